package com.garvato.core.mic.uicore;

public class OnlineProvider {
}
