package com.garvato.core.prepare;

public class ChannelLinkPrepareBase {
}
