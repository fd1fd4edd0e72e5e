package com.garvato.core.artist;

/**
 * A user's sign-in with one anchor.
 */
public class IsSignin2EntValue {
    public int seq;
    public int contCount;
    public int userExperience;
    public int anchorDaySignCount;
    public int userForAnchorTotalCount;
    public int maxContSignCount;
    public int rank;
}
