package com.yy.mobile.liveapi.message;

/**
 * The account signed in on another device pushed this one out of the channel; kickInfo is the SDK's data of it.
 */
public class MultiKickInfo {
    public byte[] kickInfo;
}
