/*
 * Reports a channel role change with the anchor's nickname, fetching the user info first when it
 * is not cached. A caller stores the uid with setAnchorUid and then calls dispatchRolesChange; a
 * nonzero anchorUid marks a report still owed and is reset to 0 once one is sent. Without a cached
 * entry, the report comes either from the user-detail callback or, after 5 seconds on the main
 * looper, from the timeout with the placeholder name "TA". Whichever of the two runs first cancels
 * the other.
 */
package com.garvato.core.channelrole;

import android.os.Looper;

import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.UserInfo;

public class RolesChangeFeedbackUtils {
    public static final String TAG = "RolesChangeFeedbackUtils";
    private UiHandler handler = new UiHandler(Looper.getMainLooper());
    private long anchorUid;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile RolesChangeFeedbackUtils instance;
    /**
     * Kept only for callers through isPending and setPending; nothing else in this class reads it.
     */
    private boolean pending = false;

    private RolesChangeFeedbackUtils() {
    }

    public static RolesChangeFeedbackUtils getInstance() {
        if (instance == null) {
            synchronized (RolesChangeFeedbackUtils.class) {
                if (instance == null) {
                    instance = new RolesChangeFeedbackUtils();
                }
            }
        }
        return instance;
    }

    public void setAnchorUid(long anchorUid) {
        this.anchorUid = anchorUid;
    }

    public void dispatchRolesChange() {
        if (anchorUid != 0) {
            YLog.info(TAG, "onChannelRolesChangeFeedback mAuthUid =" + anchorUid);

            UserInfo targetUserInfo = ICoreManagerBase.getUserCore().getCachedUserInfo(anchorUid);
            if (targetUserInfo != null) {
                anchorUid = 0;
                ICoreManagerBase.notifyClients(IChannelLinkClient.class, "onChannelRolesChangeFeedback", targetUserInfo.nickName);
            } else {
                // not cached: request it and wait for the callback, falling back after a timeout
                ICoreManagerBase.getUserCore().requestDetailUserInfo(anchorUid, false);
                ICoreManagerBase.addClient(coreListener);
                // Clearing any earlier timeout restarts the 5-second window, so only one timeout
                // is queued.
                handler.removeCallbacks(timeoutTask);
                handler.postDelayed(timeoutTask, 5000);
            }
        }
    }

    Object coreListener = new Object() {
        @CoreEvent(coreClientClass = IUserClient.class)
        public void onRequestDetailUserInfo(long uid, UserInfo userInfo, boolean missUpdate, CoreError error) {
            // A null answer is ignored, and the queued timeout then sends the fallback name.
            if (userInfo == null) {
                return;
            }
            // Answers for other uids, or ones arriving after the report was already sent, are
            // skipped.
            if (uid == anchorUid && anchorUid != 0) {
                handler.removeCallbacks(timeoutTask);

                ICoreManagerBase.removeClient(coreListener);
                anchorUid = 0;

                if (!YLog.isLogLevelAboveDebug()) {
                    YLog.debug(TAG, "onRequestDetailUserInfo userId=%d,info.uid=%d,mAnchorId=%d", uid, userInfo.userId, anchorUid);
                }

                ICoreManagerBase.notifyClients(IChannelLinkClient.class, "onChannelRolesChangeFeedback", userInfo.nickName);
            }
        }
    };

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Unregisters the listener even when nothing is pending, so a late answer is not
            // handled.
            ICoreManagerBase.removeClient(coreListener);
            if (anchorUid != 0) {
                ICoreManagerBase.notifyClients(IChannelLinkClient.class, "onChannelRolesChangeFeedback", "TA");
                anchorUid = 0;
            }
        }
    };

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }


}
