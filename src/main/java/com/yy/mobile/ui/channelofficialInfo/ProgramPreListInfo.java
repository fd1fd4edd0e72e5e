package com.yy.mobile.ui.channelofficialInfo;

import java.util.ArrayList;

/**
 * The program preview list reply: its programs.
 */
public class ProgramPreListInfo {
    public ArrayList<ProgramPreItemInfo> data;
}
