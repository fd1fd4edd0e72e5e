package com.garvato.core.media;

public class BroadCastNotFoundException {
}
