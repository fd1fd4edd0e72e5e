package com.garvato.core.channel.micinfo;

public class MicTopInfo {
}
