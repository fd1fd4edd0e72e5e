package com.garvato.core.mobilelive;

import java.io.File;

public class Photo {
    public File file;
    public String authorization;
    public String token;
}
