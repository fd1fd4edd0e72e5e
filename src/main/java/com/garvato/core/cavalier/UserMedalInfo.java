package com.garvato.core.cavalier;

import com.yy.mobile.yyprotocol.core.Uint32;

import java.util.List;

/**
 * The medals a user shows; the first id of the list is the highest-priority one.
 */
public class UserMedalInfo {
    public long uid;
    public int count;
    public Uint32 MaxPriorityMedalId;
    public List<Uint32> medalIdList;
}
