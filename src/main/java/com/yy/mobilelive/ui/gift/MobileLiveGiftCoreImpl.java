/*
 * Turns free and paid gift broadcasts into GiftDanMuInfo items and queues each one once it has an
 * icon bitmap. Both broadcast handlers build an item for each non-null entry while receiving is
 * true and pass it to queueGift. queueGift picks the icon: for a senderAvatar that matches
 * URL_PATTERN it uses a cached drawable or starts an HTTP image request, and otherwise it loads
 * the default gift drawable. Network-loaded items join giftItems from the request's response or
 * error listener, so they can land after gifts that arrived later. Channel join, leave and TuoRen
 * events empty the queue.
 */
package com.yy.mobilelive.ui.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.Request;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.ImageRequest;
import com.yy.mobile.http.ImageCache;
import com.yy.mobile.http.HttpHeaders;
import com.yy.mobile.http.ReportRequestImpl;
import com.yy.mobile.http.DefaultRetryPolicy;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpRequestParams;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.imageloader.BitmapDrawables;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobilelive.ui.danmu.gift.GiftDanMuInfo;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.IGiftClient;
import com.garvato.core.gift.GiftProtocol;

import java.util.LinkedList;
import java.util.regex.Pattern;

/**
 * 处理gift 消息，并缓存消息
 */
public class MobileLiveGiftCoreImpl extends AbstractBaseCore implements IMobileLiveGiftCore {

    /**
     * Items are offered here only through addGiftItem, after their icon is set; getGiftItems
     * returns this same list.
     */
    private LinkedList<GiftDanMuInfo> giftItems; // LinkedList 队列
    /**请求的header*/
    private final HttpHeaders httpHeaders = new HttpHeaders();
    /**是否接收礼物消息*/
    private boolean receiving = false;
    public static final String GIFT_MESSAGE_TAG = "MobileLiveGiftMessage";
    public static final String URL_PATTERN = "\\(?" + "(http://|www[.])" + "[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*" + "[-A-Za-z0-9+&@#/%=~_()|]";

    public MobileLiveGiftCoreImpl() {
        // Registration happens in the constructor, so the @CoreEvent handlers need no separate
        // addClient call.
        ICoreManagerBase.addClient(this);
        giftItems = new LinkedList<>();
    }

    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onMobileLiveSendFreeGiftNotify(GiftProtocol.FreePropsBroadcastMerge message) {
        for (GiftProtocol.FreePropsBroadcastSingle freePropsBroadcast : message.BROADCAST_ARRAY) {
            // Null entries are skipped and receiving is checked for each entry. Count, type and
            // sender id are unwrapped with intValue or longValue, and the icon path comes from
            // GiftConfigParser by type.
            if (freePropsBroadcast != null && receiving) {
                String headUrl = freePropsBroadcast.EXTEND.get("headUrl");
                String giftPath = GiftConfigParser.getInstance().getGiftIconPath(freePropsBroadcast.TYPE.intValue());
                GiftDanMuInfo giftItem = new GiftDanMuInfo(freePropsBroadcast.FROM_NAME, freePropsBroadcast.NUM.intValue(),
                        giftPath, headUrl, freePropsBroadcast.FROM_ID.longValue());
                queueGift(giftItem);
            }
        }
    }

    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onMobileLiveSendPaidGiftNotify(GiftProtocol.PPaidGiftBroadcastMerge message) {
        for (GiftProtocol.PPaidGiftBroadcastSingle paidGiftBroadcast : message.BROADCAST_ARRAY) {
            // Same steps as the free-gift handler, applied to the paid broadcast entries.
            if (paidGiftBroadcast != null && receiving) {
                String headUrl = paidGiftBroadcast.EXTEND.get("headUrl");
                String giftPath = GiftConfigParser.getInstance().getGiftIconPath(paidGiftBroadcast.TYPE.intValue());
                GiftDanMuInfo giftItem = new GiftDanMuInfo(paidGiftBroadcast.FROM_NAME, paidGiftBroadcast.NUM.intValue(),
                        giftPath, headUrl, paidGiftBroadcast.FROM_ID.longValue());
                queueGift(giftItem);
            }
        }
    }

    /**
     * 清除礼物
     */
    @Override
    public void clearGiftItems(){
        if(giftItems != null && giftItems.size() > 0) {
            giftItems.clear();
        }
    }

    @Override
    public void setReceiveGifts(boolean isReceiveGifts) {
        this.receiving = isReceiveGifts;
    }

    @Override
    public LinkedList<GiftDanMuInfo> getGiftItems() {
        // Both branches return the live list, empty or not, so callers read and change the core's
        // own queue.
        if(giftItems != null && giftItems.size() > 0) {
            return giftItems;
        }else {
            return giftItems;
        }
    }

    /**
     * 弹幕队列
     */
    private void queueGift(GiftDanMuInfo giftDanMuInfo) {
        if(giftDanMuInfo != null && receiving){
            // Three outcomes: a URL with a cached drawable is queued at once, a URL without one
            // waits for the network, and anything else, including null or empty, is queued with
            // the default gift bitmap.
            if(isUrl(giftDanMuInfo.senderAvatar)){
                // 使用图片载入框架加载网络图片
                BitmapDrawable cachedDrawable = ImageLoader.getCachedDrawable(giftDanMuInfo.senderAvatar);
                if (cachedDrawable == null) {
                    // This is asynchronous: a listener adds the item later, even if a channel
                    // event has cleared the queue in the meantime.
                    loadGiftImage(giftDanMuInfo, AppConfig.getInstance().getAppContext());
                } else {
                    giftDanMuInfo.icon = cachedDrawable.getBitmap();
                    addGiftItem(giftDanMuInfo);
                }
            }else{
                giftDanMuInfo.icon = ImageLoader.loadResourceDrawable(R.drawable.ic_default_gift, ImageOptions.iconOptions()).getBitmap();
                addGiftItem(giftDanMuInfo);
            }
        }
    }

    /**
     * 加载网络图片
     * @param giftDanMuInfo  弹幕数据
     * @param context  app
     */
    public void loadGiftImage(final GiftDanMuInfo giftDanMuInfo, final Context context) {

        HttpRequestParams params = new ReportRequestImpl();
        // A new empty HttpHeaders is used here, and addRequest copies it onto the request.
        params.setHeaders(new HttpHeaders());
        String url = giftDanMuInfo.senderAvatar;
        ImageCache imageHolder = BitmapDrawables.getImageCache();

        ImageRequest imageRequest = new ImageRequest(imageHolder, url, new ResponseListener<ImageRequest.ImageResponse>() {
            @Override
            public void onResponse(ImageRequest.ImageResponse response) {

                if (!Logger2.isLogLevelAboveVerbose()) {
                    Logger2.verbose("devuser", "respone = " + response);
                }
                // 使用图片载入框架将二进制数据解码为 BitmapDrawable 并缓存
                BitmapDrawable d = createCachedDrawable(giftDanMuInfo.senderAvatar, response.data);
                // Failed decoding still queues the gift with the default bitmap, so a bad avatar
                // does not drop it.
                if (d == null || d.getBitmap() == null) {
                    Logger2.warn("devuser", "Drawable d is null");
                    Bitmap bitmap = ImageLoader.loadResourceDrawable(R.drawable.ic_default_gift, ImageOptions.iconOptions()).getBitmap();
                    giftDanMuInfo.icon = bitmap;
                    addGiftItem(giftDanMuInfo);
                } else {
                    giftDanMuInfo.icon = d.getBitmap();
                    addGiftItem(giftDanMuInfo);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                Logger2.warn("devuser", "error = " + error);
                // The error path does the same, so the gift is queued whether or not the avatar
                // loads.
                Bitmap bitmap = ImageLoader.loadResourceDrawable(R.drawable.ic_default_gift, ImageOptions.iconOptions()).getBitmap();
                giftDanMuInfo.icon = bitmap;
                addGiftItem(giftDanMuInfo);
            }
        }, null);
        imageRequest.setPriority(Request.Priority.LOW);
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(4000, 1, 0f);
        imageRequest.setRetryPolicy(retryPolicy);
        addRequest(url, params, imageRequest);
    }

    public Request addRequest(String url, HttpRequestParams headersMap, Request request) {
        // With a null url or request, nothing is submitted and null is returned.
        if (url == null || request == null) {
            return null;
        }
        if(headersMap != null && headersMap.getHeaders() != null) {
            request.setHeaders(headersMap.getHeaders());
        }
        HttpRequestManager.getInstance().submitRequest(request);
        return request;
    }

    /**
     * 创建并设置缓存
     */
    public BitmapDrawable createCachedDrawable(String url, byte[] byteArray) {
        Bitmap bitmap = BitmapDrawables.decodeByteArray(byteArray, ImageOptions.defaultOptions());

        // The drawable is built even for a null bitmap, but only a non-null bitmap is cached under
        // the url; the listener then sees getBitmap() as null and falls back to the default.
        BitmapDrawable cachedDrawable = createDrawable(AppConfig.getInstance().getAppContext(), bitmap);
        if (bitmap != null) {
            ImageLoader.putCachedDrawable(url, cachedDrawable);
        }
        return cachedDrawable;
    }

    public BitmapDrawable createDrawable(Context context, Bitmap bitmap) {
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        int width = bitmapDrawable.getIntrinsicWidth();
        int height = bitmapDrawable.getIntrinsicHeight();

        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("devuser", "width = " + width + "; height = " + height, new Object[0]);
        }
        // A drawable with no bitmap reports -1 sizes, which become 0 here, so setBounds gets an
        // empty rect rather than negative bounds.
        width = width <= 0 ? 0 : width;
        height = height <= 0 ? 0 : height;
        bitmapDrawable.setBounds(0, 0, width, height);
        return bitmapDrawable;
    }

    /**
     * 载入Drawable
     */
    public BitmapDrawable loadDrawableFromResource(Context context, int drawableId) {
        Bitmap bitmap = BitmapDrawables.decodeResource(context, drawableId, ImageOptions.defaultOptions());
        return createDrawable(context, bitmap);
    }

    /**
     * 判断是否是字符URL
     */
    public boolean isUrl(String url) {
        return TextUtils.isEmpty(url) ? false : Pattern.matches("^" + URL_PATTERN + "$", url);
    }

    private void addGiftItem(GiftDanMuInfo giftItemInfo) {
        if (null != giftItems) {
            if(!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("MobileLiveGiftMessageImpl","giftItemLinkedList size " + giftItems.size(),new Object[0]);
            }
            giftItems.offer(giftItemInfo);
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onChannelTuoRenChanged(ChannelInfo channel) {
        // Like the two handlers below, this clears the queue; image requests already in flight
        // still add their items afterwards.
        if(giftItems != null) {
            giftItems.clear();
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channel) {
        if(giftItems != null ) {
            giftItems.clear();
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channel) {
        if(giftItems != null ) {
            giftItems.clear();
        }
    }
}
