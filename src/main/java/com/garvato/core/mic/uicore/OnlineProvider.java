package com.garvato.core.mic.uicore;

public interface OnlineProvider {
}
