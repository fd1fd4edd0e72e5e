/*
 * Keeps the PK-session flags (in progress, ready) and whether the chat input is showing, and
 * forwards PK lifecycle and sticker requests to the lianmai and sticker cores. The constructor
 * registers the instance so its @CoreEvent methods receive channel and chat-emotion events.
 * Joining or leaving a channel resets all three flags. The PK calls cast ILianMaiCore to
 * LianMaiCoreExt, and the sticker calls cast the sticker core to IMobileLiveStickerCoreEXT, so
 * either cast throws ClassCastException if the registered core is of another type.
 */
package com.yy.live.module.pk;

import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.DownloadProgress;
import com.yy.mobile.http.DownloadProgressCallback;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.liveapi.competition.CompetitionActApi;
import com.yy.mobile.liveapi.pk.PkStateCore;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.lianmai.LianMaiCoreExt;
import com.garvato.core.mobilelive.IMobileLiveStickerCore;
import com.garvato.core.mobilelive.StickerInfo;
import com.garvato.core.sticker.IMobileLiveStickerCoreEXT;
import com.garvato.core.sticker.EmotionStickerGroup;
import com.garvato.core.sticker.EmotionStickerInfo;

import java.util.List;

public class PkCoreImpl extends AbstractBaseCore implements PkStateCore {

    public static String TAG = "PkCoreImpl";

    private boolean pkInProgress = false;
    private boolean pkReady = false;

    private boolean chatInputShowing = false;

    public PkCoreImpl() {
        // Without this registration none of the @CoreEvent handlers below would be invoked.
        ICoreManagerBase.addClient(this);
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelProgress(long topSid, long subSid, int retCode) {
        this.pkInProgress = false;
        this.pkReady = false;
        this.chatInputShowing = false;
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        this.pkInProgress = false;
        this.pkReady = false;
        this.chatInputShowing = false;
        // The API lookup may return null and is checked before use; leaving also clears its
        // switches.
        if (CoreApiManager.getInstance().getApi(CompetitionActApi.class) != null) {
            CoreApiManager.getInstance().getApi(CompetitionActApi.class).clearSwitches();
        }
    }

    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onChatEmotionComponentDismiss() {
        Logger2.info(TAG, "[onChatEmotionComponentDismiss]", new Object[0]);
        this.chatInputShowing = false;
    }

    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onShowChatInputBroadcast(boolean camreaOrientationChange) {
        Logger2.info(TAG, "[onShowChatInputBroadcast]", new Object[0]);
        // Set on the chat-input broadcast and cleared only by the emotion-dismiss event or a
        // channel change.
        this.chatInputShowing = true;
    }

    @Override
    public void setPkInProgress(boolean pkInProgress) {
        this.pkInProgress = pkInProgress;
    }

    @Override
    public boolean isPkInProgress() {
        return this.pkInProgress;
    }

    /**
     * Start info is stored before onPkStarted is signalled.
     */
    @Override
    public void startPk(int pkContinueTime, long myUid, long otherUid, int anchorPkUid) {
        ((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).setPkStartInfo(pkContinueTime, myUid, otherUid, anchorPkUid);
        ((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).onPkStarted();
    }

    /**
     * Order is end info, then the ended signal, then the state reset, so the reset comes after the
     * end has been reported.
     */
    @Override
    public void endPk(int howWin, long oppositeUid, long oppositeScore, int extInfo) {
        ((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).setPkEndInfo(howWin, oppositeUid, oppositeScore, extInfo);
        ((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).onPkEnded();
        ((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).resetPkState();
    }

    /**
     * Searches the groups in order and loads only the first sticker whose id matches, then
     * returns. The empty callbacks mean success, failure and progress are all ignored. A null
     * group list, null sticker lists or no match do nothing.
     */
    @Override
    public void sendStickerById(int id) {
        Logger2.info(TAG, "id=" + id, new Object[0]);
        List<EmotionStickerGroup> stickerGroupList = ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).getStickerGroups();
        if (stickerGroupList != null) {
            for (int i = 0; i < stickerGroupList.size(); i++) {
                List<EmotionStickerInfo> emojiInfoList = stickerGroupList.get(i).stickers;
                if (emojiInfoList != null) {
                    for (int j = 0; j < emojiInfoList.size(); j++) {
                        StickerInfo sticker = emojiInfoList.get(j);
                        if (sticker != null && sticker.id == id) {
                            ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).loadSticker(sticker, new ResponseListener() {
                                @Override
                                public void onResponse(Object response) {
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onErrorResponse(RequestError error) {
                                }
                            }, new DownloadProgressCallback() {
                                @Override
                                public void onProgress(DownloadProgress progress) {
                                }
                            });
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStickerSelected(StickerInfo stickerInfo) {
    }

    @Override
    public void cancelPk() {
        ((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).cancelPk();
    }

    /**
     * Uses the same type constant 4 as clearStickers, so the default sticker belongs to the set
     * that clearStickers removes.
     */
    @Override
    public StickerInfo getDefaultSticker() {
        return ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).getStickerOfType(4);
    }

    @Override
    public void clearStickers() {
        ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).clearStickersOfType(4);
    }

    /**
     * Changed only through setPkReady and the channel join/leave resets.
     */
    @Override
    public boolean isPkReady() {
        return this.pkReady;
    }

    @Override
    public void setPkReady(boolean pkReady) {
        this.pkReady = pkReady;
    }

    @Override
    public boolean isChatInputShowing() {
        return this.chatInputShowing;
    }
}
