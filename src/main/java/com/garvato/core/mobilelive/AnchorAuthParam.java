package com.garvato.core.mobilelive;

public class AnchorAuthParam {
}
