package com.garvato.core.previewgame;

public interface LiveGameCore {
}
