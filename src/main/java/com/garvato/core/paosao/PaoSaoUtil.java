/*
 * Connects the cached group info to other code. It adds group name and level to maps or JSON
 * payloads, tags rebate props, opens the feature page and decides visibility. The group-info
 * helpers read from the core service and do nothing unless isPaoSaoEnabled returns true. The
 * singleton also draws medal badges: a level background with the nickname on top. Its sizes and
 * text paint are set up on first use.
 */
package com.garvato.core.paosao;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.LinkUriProvider;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaoSaoUtil {

    /**
     * createMedalDrawable is an instance method because it keeps the paints and pixel sizes; those
     * sizes stay 0 until its first call.
     */
    private static final PaoSaoUtil INSTANCE = new PaoSaoUtil();

    private Paint bitmapPaint = new Paint();
    private Paint textPaint = new Paint();
    private int iconWidth;
    private int iconHeight;
    private int textSize;
    private int textPaddingRight;
    private int strokeWidth;

    public static PaoSaoUtil getInstance() {
        return INSTANCE;
    }

    public static String GNAME_KEY = "runningman_gname";
    public static String GLEVEL_KEY = "runningman_glevel";

    /**
     * A null map or a disabled feature leaves props unchanged. Otherwise the team name and the
     * level, converted to a string, are added.
     */
    public static void putPaoSaoParams(Map<String, String> props) {
        if (props == null) {
            return;
        }

        if (!isPaoSaoEnabled()) {
            return;
        }

        UserTuanInfo groupInfo = ICoreManagerBase.getCore(PaoSaoCore.class).getGroupInfo();
        if (groupInfo != null) {
            props.put(GNAME_KEY, groupInfo.teamName);
            props.put(GLEVEL_KEY, String.valueOf(groupInfo.level));
        }
    }

    /**
     * Unlike putPaoSaoParams, this also requires groupId > 0 and stores the level as a JSON number
     * rather than a string.
     */
    public static void addPaoSaoToJson(JSONObject sendSvcGiftReq){
        if (sendSvcGiftReq == null) {
            return;
        }

        if (!isPaoSaoEnabled()) {
            return;
        }

        try {
            UserTuanInfo groupInfo = ICoreManagerBase.getCore(PaoSaoCore.class).getGroupInfo();
            if (groupInfo != null && groupInfo.groupId > 0) {
                sendSvcGiftReq.put(GNAME_KEY, groupInfo.teamName);
                sendSvcGiftReq.put(GLEVEL_KEY, groupInfo.level);
            }
        }catch (JSONException e) {
            Logger2.info("addPaoSaoIfNeed", "addPaoSaoIfNeed error=" + e, new Object[0]);
        }
    }

    public static void putRebateBiz(Map<String, String> props) {
        if (props == null) {
            return;
        }

        // Independent of isPaoSaoEnabled: props are tagged only when the task type is 4 and its
        // status is 1.
        int typeTag = ICoreManagerBase.getCore(IWishsTask.class).getTaskType();
        if (typeTag == 4) {
            int statusTag = ICoreManagerBase.getCore(IWishsTask.class).getTaskStatus();
            if (statusTag == 1) {
                props.put("prop_rebate_biz", "paosao");
            }
        }
    }

    public static void gotoPaoSao(Activity context) {
        // A logged-out user is sent to the login page and the feature page is not opened.
        if (!LoginUtil.isLogined()) {
            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).
                    toLoginFrom(context, "MAIN_ON_LOGIN_SUCCEED_FROM_MOBILE_LIVE");
            return ;
        }

        boolean isRnSwitchOn = ICoreManagerBase.getCore(PaoSaoCore.class).isRnSwitchOn();
        // The render switch chooses between the plugin page and the web view at the configured
        // URL.
        if (isRnSwitchOn) {
            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).
                    navTo(context, "garvato://Plugin/PushReactNative?id=122&module=index");
        } else {
            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).
                    toJSSupportedWebView(context, LinkUriProvider.PAOSAO_URL);
        }
    }

    /**
     * Returns false when there is no group info. displayMode is checked only when dType is
     * not 1, and only dOpen 2 shows the feature.
     */
    public static boolean isPaoSaoEnabled() {
        UserTuanInfo userTuanInfo = ICoreManagerBase.getCore(PaoSaoCore.class).getGroupInfo();
        if (userTuanInfo != null) {
            // Example: dType 1 with a true-love anchor gives false; dType 2 with dOpen 2 gives
            // true; dType 2 with dOpen 1 gives false.
            if (userTuanInfo.dType == 1) {
                // hidden while the current anchor is a true-love anchor
                return !ICoreManagerBase.getCore(PaoSaoCore.class).isCurrentAnchorTrueLove();
            } else if (userTuanInfo.dOpen == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Levels 1 to 7 each map to their own background, and any other level, such as 0 or 8, falls
     * back to the level-1 background.
     */
    public static int getMedalBg(int level) {
        int icon = com.garvato.baseapi.R.drawable.run_medal1_bg;
        switch (level) {
            case 1:
                icon = com.garvato.baseapi.R.drawable.run_medal1_bg;
                break;
            case 2:
                icon = com.garvato.baseapi.R.drawable.run_medal2_bg;
                break;
            case 3:
                icon = com.garvato.baseapi.R.drawable.run_medal3_bg;
                break;
            case 4:
                icon = com.garvato.baseapi.R.drawable.run_medal4_bg;
                break;
            case 5:
                icon = com.garvato.baseapi.R.drawable.run_medal5_bg;
                break;
            case 6:
                icon = com.garvato.baseapi.R.drawable.run_medal6_bg;
                break;
            case 7:
                icon = com.garvato.baseapi.R.drawable.run_medal7_bg;
                break;
        }
        return icon;
    }

    /**
     * Same level mapping as getMedalBg, but uses the 90-size icons from this module's R class;
     * out-of-range levels also fall back to level 1.
     */
    public static int getMedalIcon90(int level) {
        int icon = R.drawable.run_medal1_90;
        switch (level) {
            case 1:
                icon = R.drawable.run_medal1_90;
                break;
            case 2:
                icon = R.drawable.run_medal2_90;
                break;
            case 3:
                icon = R.drawable.run_medal3_90;
                break;
            case 4:
                icon = R.drawable.run_medal4_90;
                break;
            case 5:
                icon = R.drawable.run_medal5_90;
                break;
            case 6:
                icon = R.drawable.run_medal6_90;
                break;
            case 7:
                icon = R.drawable.run_medal7_90;
                break;
        }
        return icon;
    }

    public Drawable createMedalDrawable(int medalLevel, String nickname, Context appContext) {
        // iconWidth of 0 marks the setup as not yet done. Sizes are converted once using the first
        // context passed, and later contexts do not change them.
        if (iconWidth <= 0) {
            iconWidth = DensityUtils.dip2px(appContext, 52);
            iconHeight = DensityUtils.dip2px(appContext, 22);

            textSize = DensityUtils.sp2px(appContext, 9);
            textPaddingRight = DensityUtils.dip2px(appContext, 15);
            strokeWidth = DensityUtils.dip2px(appContext, 0.5f);

            textPaint.setAntiAlias(true);
            textPaint.setTextSize(textSize);

            textPaint.setColor(ContextCompat.getColor(
                    appContext, R.color.live_common_color_9));
        }

        // The cache key combines nickname and level, for example "abc_runmedal_3". This method
        // only reads that cache and does not store the bitmap it draws below.
        String tag = nickname + "_runmedal_" + medalLevel;
        BitmapDrawable bitmapDrawable = ImageLoader.getCachedDrawable(tag);
        if (bitmapDrawable != null) {
            bitmapDrawable.setBounds(0, 0, iconWidth, iconHeight);
        } else {
            int bgId = getMedalBg(medalLevel);
            //背景
            BitmapDrawable bgDrawable = ImageLoader.loadBitmapDrawable(bgId, ImageOptions.defaultOptions());
            // If the background cannot be loaded, null is returned, so callers must handle a null
            // drawable.
            if (bgDrawable == null) {
                return null;
            }

            // The background bitmap is drawn unscaled at the origin of an icon-sized ARGB_4444
            // bitmap.
            Bitmap bitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);

            //背景
            canvas.drawBitmap(bgDrawable.getBitmap(), 0, 0, bitmapPaint);

            //文字
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            // top is negative, so this centres the text vertically. For example, height 44, top
            // -20 and bottom 5 give (44 - 5 + 20) / 2 = 29.
            int baseline = (iconHeight - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
            float textWidth = textPaint.measureText(nickname);
            // The text is centred in the width plus the right padding, then shifted left by two
            // stroke widths. For example, width 104, padding 30 and text width 40 give (104 + 30 -
            // 40) * 0.5 = 47, minus 2 for a 1 px stroke, giving 45.
            canvas.drawText(nickname, ((iconWidth + textPaddingRight - textWidth) * 0.5f) - strokeWidth * 2, baseline - strokeWidth, textPaint);

            bitmapDrawable = new BitmapDrawable(appContext.getResources(), bitmap);
            bitmapDrawable.setBounds(0, 0, iconWidth, iconHeight);
        }
        return bitmapDrawable;
    }
}
