package com.garvato.core.artist;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The answer to a sign-in query, with the sign-in with each anchor by anchor uid.
 */
public class PCliIsSignin2RspEntValue {
    public int seq;
    public int resultCode;
    public long totalCount;
    public Set<Long> idSet = new HashSet<Long>();
    public String pageToken;
    public int signDays;
    public int contSignDays;
    public int userExperience;
    public int rankValue;
    public int bonusCount;
    public Map<Long, IsSignin2EntValue> anthorSigninInfoMap = new HashMap<Long, IsSignin2EntValue>();
    public String nextToken;
    public Map<String, String> extraInfo;
}
