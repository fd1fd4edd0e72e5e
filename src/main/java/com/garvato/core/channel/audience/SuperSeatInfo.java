package com.garvato.core.channel.audience;

public class SuperSeatInfo {
}
