package com.garvato.core.mobilelive;

import java.io.File;

public class PhotoUploadRequest {
    public File file;
    public String token;
}
