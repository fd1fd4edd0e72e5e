/*
 * Invite-to-mic state: whether inviting is allowed, whether an invite is in progress and the
 * inviter's uid, with reset restoring the defaults.
 */
package com.garvato.core.lianmai;

/**
 * 邀请上麦状态
 */
public class LianMaiInviteState extends LianMaiStateBase {

    public boolean allowInvite = true;
    public boolean inviting = false;
    public long inviterUid;

    @Override
    public void reset() {
        super.reset();

        allowInvite = true;
        inviting = false;
        inviterUid = 0;
    }
}
