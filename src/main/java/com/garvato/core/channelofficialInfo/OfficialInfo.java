package com.garvato.core.channelofficialInfo;

public class OfficialInfo {
}
