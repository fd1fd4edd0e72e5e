// Stand-in for the host's channel SDK: keeps the joined channel, its users, mic queue and text, and answers each call with the event the channel service would send.
package com.yy.mobile.sdkwrapper.yylive;

import android.util.SparseArray;

import com.yy.mobile.bizmodel.channel.SubChannelItem;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.bizmodel.userinfo.UserInfoItem;
import com.yy.mobile.sdkwrapper.yylive.event.ChannelInfoListEvent;
import com.yy.mobile.sdkwrapper.yylive.event.ChanTextEvent;
import com.yy.mobile.sdkwrapper.yylive.event.ChangeFolderResponse;
import com.yy.mobile.sdkwrapper.yylive.event.ForbidUsersListEvent;
import com.yy.mobile.sdkwrapper.yylive.event.ForbiddenTextEvent;
import com.yy.mobile.sdkwrapper.yylive.event.LineStatEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MicAddEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MicDisableEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MicKickEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MicLeaveEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MicMutiInviteEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MicReplyMutiInviteEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SessJoinResponse;
import com.yy.mobile.sdkwrapper.yylive.event.SessListEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SubChannelInfoEvent;
import com.yy.mobile.sdkwrapper.yylive.event.UpdateChannelMemberEvent;
import com.yy.mobile.sdkwrapper.yylive.event.UserInfoEvent;
import com.yy.mobile.sdkwrapper.yylive.event.UserInfoPageEvent;
import com.garvato.core.channellink.ChannelSendRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The channel SDK as the channel core drives it. Events go to the handler given to
 * SdkChannelApi.initEventHandler, or to the SDK's own handler when none was given. A pushed user
 * list (SessListEvent) tells it who is in the channel; the user queries answer with those records,
 * and the online counts count them and the user who joined, in the joined sub-channel.
 */
public enum YyLiveSdk {
    INSTANCE;

    /** Receives every event the SDK sends. */
    public interface EventHandler {
        void onEvent(Object event);
    }

    private EventHandler sdkHandler;
    private EventHandler channelHandler;
    private boolean initialized;
    private long topSid;
    private long subSid;
    private long seq;
    private final Map<Long, List<Long>> micQueues = new HashMap<>();
    private final Map<Long, List<Long>> multiMicLists = new HashMap<>();
    private final Map<Long, List<Long>> forbiddenUids = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<Long, SparseArray<byte[]>> channelFields = new HashMap<>();
    private final Map<Long, Map<Long, UserInfoItem>> channelUsers = new HashMap<>();

    public YyLiveSdk getSdk() {
        return this;
    }

    public void initialize() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initEventHandler(EventHandler handler) {
        sdkHandler = handler;
    }

    /** Hands an event to the SDK's listeners, as the service's pushes arrive. */
    public void post(Object event) {
        if (event instanceof SessListEvent) {
            Map<Long, UserInfoItem> users = users(((SessListEvent) event).getTopSid());
            for (UserInfoItem item : ((SessListEvent) event).getItems()) {
                users.put(item.getUid(), item);
            }
        }
        EventHandler handler = channelHandler != null ? channelHandler : sdkHandler;
        if (handler != null) {
            handler.onEvent(event);
        }
        if (event instanceof SessListEvent && ((SessListEvent) event).getTopSid() == topSid) {
            // The joined channel's count changed: the service pushes it as it answers requestOnlineCount.
            SdkChannelApi.getInstance().requestOnlineCount(topSid);
        }
    }

    public long getTopSid() {
        return topSid;
    }

    public long getSubSid() {
        return subSid;
    }

    synchronized List<Long> queue(Map<Long, List<Long>> queues, long sid) {
        List<Long> queue = queues.get(sid);
        if (queue == null) {
            queue = new ArrayList<>();
            queues.put(sid, queue);
        }
        return queue;
    }

    /** The records of the users a pushed user list has shown in the channel, by uid, in the order they came. */
    synchronized Map<Long, UserInfoItem> users(long topSid) {
        Map<Long, UserInfoItem> users = channelUsers.get(topSid);
        if (users == null) {
            users = new LinkedHashMap<>();
            channelUsers.put(topSid, users);
        }
        return users;
    }

    List<Long> micQueue(long sid) {
        return queue(micQueues, sid);
    }

    List<Long> multiMicLists(long sid) {
        return queue(multiMicLists, sid);
    }

    /**
     * The properties the service keeps for a channel, by field code (256 name, 257 sid, 262 parent sid,
     * 275 style: 0 free, 1 admin, 2 mic queue; 8196 template id). A new channel is an ent template
     * channel in mic queue style.
     */
    public synchronized SparseArray<byte[]> channelFields(long sid) {
        SparseArray<byte[]> fields = channelFields.get(sid);
        if (fields == null) {
            fields = new SparseArray<>();
            fields.put(275, "2".getBytes());
            fields.put(8196, "16777217".getBytes());
            channelFields.put(sid, fields);
        }
        return fields;
    }

    private SubChannelItem channelItem(long sid, long parentSid) {
        SparseArray<byte[]> fields = channelFields(sid).clone();
        fields.put(257, String.valueOf(sid).getBytes());
        fields.put(262, String.valueOf(parentSid).getBytes());
        return new SubChannelItem(fields);
    }

    private long nextSeq() {
        return ++seq;
    }

    /** Channel session calls: join, sub-channel, text and the mic queue. */
    public static class SdkChannelApi {
        private static final SdkChannelApi instance = new SdkChannelApi();

        public static SdkChannelApi getInstance() {
            return instance;
        }

        public static SdkChannelApi getSdkChannel() {
            return instance;
        }

        public void initEventHandler(EventHandler handler) {
            INSTANCE.channelHandler = handler;
        }

        public void join(long topSid, long subSid, SparseArray<byte[]> extras, int from, byte[] context) {
            INSTANCE.topSid = topSid;
            INSTANCE.subSid = subSid == 0 ? topSid : subSid;
            INSTANCE.post(new SessJoinResponse(true, 200, topSid, topSid, INSTANCE.subSid));
        }

        public void changeSubChannel(long topSid, long subSid, String password) {
            INSTANCE.subSid = subSid;
            INSTANCE.post(new ChangeFolderResponse(200, topSid, topSid, subSid, subSid, ""));
        }

        public String fetchChannelPassword(long topSid, long subSid) {
            return INSTANCE.passwords.get(topSid + "/" + subSid);
        }

        public void saveChannelPassword(long topSid, long subSid, String password) {
            INSTANCE.passwords.put(topSid + "/" + subSid, password);
        }

        public void reqBulletin(long topSid, long subSid) {
        }

        public void requestSubChannelInfo(long topSid, long subSid) {
            INSTANCE.post(new SubChannelInfoEvent(Collections.singletonList(
                    INSTANCE.channelItem(subSid, subSid == topSid ? 0 : topSid))));
        }

        /** Answers the joined channel's list: the top channel, then the joined sub-channel. */
        public void requestChannelInfo(long topSid) {
            List<SubChannelItem> list = new ArrayList<>();
            list.add(INSTANCE.channelItem(topSid, 0));
            if (INSTANCE.subSid != 0 && INSTANCE.subSid != topSid) {
                list.add(INSTANCE.channelItem(INSTANCE.subSid, topSid));
            }
            INSTANCE.post(new ChannelInfoListEvent(list));
        }

        public void subscribeOnlineStatChangeEvent(long topSid, boolean subscribe) {
        }

        /** Answers the channel's user records from startPos on. */
        public void requestSubChannelUserStructByPos(long topSid, long subSid, int startPos) {
            List<UserInfoItem> users = new ArrayList<>(INSTANCE.users(topSid).values());
            INSTANCE.post(new UserInfoPageEvent(new ArrayList<>(users.subList(Math.min(startPos, users.size()), users.size()))));
        }

        /** Answers the count of the joined sub-channel, where the stand-in's users are, with the user who joined (once). */
        public void requestOnlineCount(long topSid) {
            TreeMap<Long, Integer> counts = new TreeMap<>();
            Map<Long, UserInfoItem> users = INSTANCE.users(topSid);
            counts.put(INSTANCE.subSid, users.size() + (users.containsKey(LoginUtil.getUid()) ? 0 : 1));
            INSTANCE.post(new LineStatEvent(true, 0, counts, 0));
        }

        public void reqSubChannelAdminList(long topSid, long subSid) {
        }

        public void queryUserForbidden(long uid, long topSid, long subSid) {
        }

        public void reqUserPermissions(long sid, long uid) {
        }

        /** The service echoes a public line to everyone in the sub-channel, the sender too. */
        public void sendMessage(ChannelSendRequest req, String gender) {
            SparseArray<byte[]> extra = new SparseArray<>();
            if (gender != null) {
                extra.put(1, gender.getBytes());
            }
            INSTANCE.post(new ChanTextEvent(0, INSTANCE.nextSeq(), System.currentTimeMillis(), req.topSid, req.subSid,
                    LoginUtil.getUid(), req.message, extra));
        }

        public void reqPrivateChat(long targetUid, long topSid, String message, Map<Integer, byte[]> extras) {
        }

        public void changeMicStatus(long topSid, boolean disable) {
            INSTANCE.post(new MicDisableEvent(topSid, LoginUtil.getUid(), disable));
        }

        /** Joins (true) or leaves (false) the mic queue as the logged-in user. */
        public void changeMicUser(long topSid, boolean join) {
            long uid = LoginUtil.getUid();
            List<Long> queue = INSTANCE.queue(INSTANCE.micQueues, topSid);
            if (join) {
                if (!queue.contains(uid)) {
                    queue.add(uid);
                }
                INSTANCE.post(new MicAddEvent(topSid, uid));
            } else {
                queue.remove(Long.valueOf(uid));
                INSTANCE.post(new MicLeaveEvent(topSid, Collections.singletonList(uid)));
            }
        }

        /** An admin puts a user on the queue (true) or takes them off (false). */
        public void changeMicUserByAdmin(long uid, long topSid, boolean add) {
            List<Long> queue = INSTANCE.queue(INSTANCE.micQueues, topSid);
            if (add) {
                if (!queue.contains(uid)) {
                    queue.add(uid);
                }
                INSTANCE.post(new MicAddEvent(topSid, uid));
            } else {
                queue.remove(Long.valueOf(uid));
                INSTANCE.post(new MicKickEvent(topSid, uid, LoginUtil.getUid()));
            }
        }

        /** Answers a chorus invitation; accepting puts the user on the multi-mic list. */
        public void processMicInvited(long micUid, long topSid, boolean accept) {
            long uid = LoginUtil.getUid();
            if (accept) {
                List<Long> list = INSTANCE.queue(INSTANCE.multiMicLists, topSid);
                if (!list.contains(uid)) {
                    list.add(uid);
                }
            }
            INSTANCE.post(new MicReplyMutiInviteEvent(topSid, uid, accept));
        }

        public void reqMicInvited(long chorusUid, long modUid, long topSid, boolean invite) {
            if (invite) {
                INSTANCE.post(new MicMutiInviteEvent(topSid, chorusUid));
            } else {
                INSTANCE.queue(INSTANCE.multiMicLists, topSid).remove(Long.valueOf(chorusUid));
            }
        }

        public void changeUserRole(long uid, long topSid, long subSid, int type, int role) {
            INSTANCE.post(new UpdateChannelMemberEvent(topSid, subSid, uid, role));
        }
    }

    /** Channel-wide calls: user records, services, leave and text rules. */
    public static class ChannelApi {
        private static final ChannelApi instance = new ChannelApi();

        public static ChannelApi getInstance() {
            return instance;
        }

        /** Answers the records of the asked users that are in the channel. */
        public void queryUserStruct(long topSid, long[] uids) {
            List<UserInfoItem> found = new ArrayList<>();
            for (long uid : uids) {
                UserInfoItem item = INSTANCE.users(topSid).get(uid);
                if (item != null) {
                    found.add(item);
                }
            }
            INSTANCE.post(new UserInfoEvent(found));
        }

        public void subscribeService(int[] serviceIds, boolean subscribe) {
        }

        /** The service sends nothing back on leave; the user just leaves the queues and forgets the channel's users. */
        public void leave() {
            long uid = LoginUtil.getUid();
            INSTANCE.users(INSTANCE.topSid).clear();
            INSTANCE.queue(INSTANCE.micQueues, INSTANCE.topSid).remove(Long.valueOf(uid));
            INSTANCE.queue(INSTANCE.multiMicLists, INSTANCE.topSid).remove(Long.valueOf(uid));
            INSTANCE.topSid = 0;
            INSTANCE.subSid = 0;
        }

        public void release() {
            INSTANCE.channelHandler = null;
        }

        public void forbitUser(long uid, long topSid, long operUid, boolean forbidden, byte[] reason) {
            List<Long> uids = INSTANCE.queue(INSTANCE.forbiddenUids, topSid);
            uids.remove(Long.valueOf(uid));
            if (forbidden) {
                uids.add(uid);
            }
            INSTANCE.post(new ForbiddenTextEvent(1, topSid, INSTANCE.subSid, uid, forbidden, operUid));
        }

        public void reqSubChannelForbiddenList(long topSid, long subSid) {
            INSTANCE.post(new ForbidUsersListEvent(topSid, new ArrayList<>(INSTANCE.queue(INSTANCE.forbiddenUids, topSid))));
        }

        public void reqForbitText(long topSid, long subSid, int type) {
        }
    }
}
