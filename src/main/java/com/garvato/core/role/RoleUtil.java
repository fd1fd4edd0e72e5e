/*
 * Turns a user's channel admin role into display data: a numeric role, a vice-owner-or-above
 * check, a gendered badge Drawable and a public-chat announcement. The uid-based methods look up
 * AdminInfo through ICoreManagerBase.getChannelLinkCore() and log the result at debug level. The
 * AdminInfo-based methods switch on role or preRole and use isMan() to choose the male or female
 * resource. announceNewAdmin builds a styled message that carries the role badge and hands it to
 * IHandlerCore for delivery to IChannelLinkClient listeners.
 */
package com.garvato.core.role;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.ui.widget.CenteredImageSpan;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.AdminInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channel.PublicChatMessage;
import com.garvato.core.utils.IHandlerCore;

/**
 * 通过uid获取每个频道管理对应的drawable对象
 *
 */
public class RoleUtil {

    /**
     * Returns true only when an AdminInfo exists and its role is at least 230. Among the roles
     * getRoleDrawable maps, that admits 230, 255, 300, 400 and 1000, but not 150 or 200.
     */
    public static boolean isViceOwnerOrAbove(long uid) {//是否是副团长及以上身份
        AdminInfo adminInfo = ICoreManagerBase.getChannelLinkCore().getAdminInfo(uid);
        // The guard keeps the log string from being concatenated unless debug logging is enabled.
        if(!Logger2.isLogLevelAboveDebug()) Logger2.debug("RoleMobuleUtil", "uid = " + uid + "  adminInfo = " + adminInfo , new Object[] {});

        if (adminInfo != null && adminInfo.role >= 230)
            return true;
        else
            return false;
    }

    /**
     * Yields the stored role, or 0 when the uid has no AdminInfo or its role is zero or negative.
     * Callers can therefore treat 0 as "no admin role".
     */
    public static int getRole(long uid) {
        AdminInfo adminInfo = ICoreManagerBase.getChannelLinkCore().getAdminInfo(uid);
        if(!Logger2.isLogLevelAboveDebug()) Logger2.debug("RoleMobuleUtil", "uid = " + uid + "  adminInfo = " + adminInfo , new Object[] {});

        if (adminInfo != null && adminInfo.role > 0)
            return adminInfo.role;
        else
            return 0;
    }


    /**
     * Returns null when the uid has no AdminInfo. Otherwise it delegates to getRoleDrawable, which
     * can also return null for a role it does not map.
     */
    public static Drawable getRoleDrawableByUid(long uid){/*根据不同uid 获取不同的drawable*/
        AdminInfo adminInfo = ICoreManagerBase.getChannelLinkCore().getAdminInfo(uid);
        if(!Logger2.isLogLevelAboveDebug()) Logger2.debug("RoleMobuleUtil", "uid = " + uid + "  adminInfo = " + adminInfo , new Object[] {});

        if(adminInfo != null){
            return  getRoleDrawable(adminInfo);
        }else{
            return null;
        }
    }

    /**
     * Needs a non-null adminInfo, because it reads role directly. Each mapped role has a pair of
     * resources chosen by isMan(); for example, role 400 on a non-man gives sa_w. Any role outside
     * 150, 200, 230, 255, 300, 400 and 1000 falls to the default case and returns null.
     */
    public static Drawable getRoleDrawable(AdminInfo adminInfo){/*根据不同管理身份 获取不同的drawable*/
        Drawable roleDrawable = null;
        switch (adminInfo.role) {
            case 150:
                roleDrawable = adminInfo.isMan() ?
                        ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.cmanager_m)
                        : ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.cmanager_w);
                break;
            case 200:
                roleDrawable = adminInfo.isMan() ?
                        ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.mananger_m)
                        : ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.mananger_w);
                break;
            case 230:
                roleDrawable = adminInfo.isMan() ?
                        ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.vice_owner_m)
                        : ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.vice_owner_w);
                break;
            case 255:
                roleDrawable = adminInfo.isMan() ?
                        ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.owner_m)
                        : ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.owner_w);
                break;

            // These three role values share one badge pair, sa_m and sa_w.
            case 300:
            case 400:
            case 1000:
                roleDrawable = adminInfo.isMan() ?
                        ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.sa_m)
                        : ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.sa_w);
                break;
            default:
                break;
        }
        return roleDrawable;
    }

    /**
     * Uses the same value-to-resource table as getRoleDrawable, but is keyed on preRole instead of
     * role. isMan() still picks the gendered resource, and unmapped values return null. Like
     * getRoleDrawable, it needs a non-null adminInfo.
     */
    public static Drawable getPreRoleDrawable(AdminInfo adminInfo){/*根据之前的管理身份 获取不同的drawable*/
        Drawable roleDrawable = null;
        switch (adminInfo.preRole) {
            case 150:
                roleDrawable = adminInfo.isMan() ?
                        ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.cmanager_m)
                        : ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.cmanager_w);
                break;
            case 200:
                roleDrawable = adminInfo.isMan() ?
                        ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.mananger_m)
                        : ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.mananger_w);
                break;
            case 230:
                roleDrawable = adminInfo.isMan() ?
                        ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.vice_owner_m)
                        : ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.vice_owner_w);
                break;
            case 255:
                roleDrawable = adminInfo.isMan() ?
                        ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.owner_m)
                        : ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.owner_w);
                break;
            case 300:
            case 400:
            case 1000:
                roleDrawable = adminInfo.isMan() ?
                        ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.sa_m)
                        : ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.sa_w);
                break;
            default:
                break;
        }
        return roleDrawable;
    }
    /**
     * 宣布新管理到公屏
     */
    public static void announceNewAdmin(long uid,AdminInfo adminInfo){
        // The prefix length fixes where the colour ends and the badge begins. With userName "ab",
        // the prefix is 12 characters, and appending "[role]" makes 18.
        String prefix = "恭喜["+adminInfo.userName  +"]成为频道管理";
        PublicChatMessage headLineMessage = new PublicChatMessage();
        headLineMessage.nickname = adminInfo.userName;
        headLineMessage.uid=uid;
        // The uid and roleLevel are taken from the arguments as given; neither is looked up again
        // here.
        headLineMessage.roleLevel=adminInfo.role;
        headLineMessage.channel_message_type = ChannelMessage.ChannelMsgType.CUSTOMS_MESSAGE_TYPE;
        SpannableStringBuilder ss = new SpannableStringBuilder(prefix + "[role]");/*SpannableStringBuilder携带有丰富textspan的字符串*/
        // Colours only the prefix. In the "ab" example the colour covers 0 to 12, leaving 12 to 18
        // for the placeholder.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#bae05d")), 0, (prefix).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Drawable roleDrawable = getRoleDrawable(adminInfo);
        if (roleDrawable != null) {
            // An image span draws its Drawable within the Drawable's bounds, so the bounds are set
            // to the intrinsic size before the span is created.
            roleDrawable.setBounds(0, 0, roleDrawable.getIntrinsicWidth(), roleDrawable.getIntrinsicHeight());
            // The image span covers exactly the "[role]" placeholder, so the badge is drawn in
            // place of that text. When no badge exists, spannable is never assigned and the
            // message is sent without it.
            ss.setSpan(new CenteredImageSpan(roleDrawable,2.0F),(prefix).length(), ss.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            headLineMessage.spannable = ss;
        }
        // The callback is named by a string, so the compiler does not check it against
        // IChannelLinkClient; the name must match the client method exactly.
        ICoreManagerBase.getCore(IHandlerCore.class).
                notifyClients(IChannelLinkClient.class, "onAppendChannelMsg", new Object[]{headLineMessage});
    }

    /**
     * Delegates unchanged to getRoleDrawableByUid, so it also returns null for a missing AdminInfo
     * or an unmapped role.
     */
    public static Drawable getDrawalbeRole(long userId) {
        return getRoleDrawableByUid(userId);
    }

    /**
     * Delegates unchanged to getRole, so it returns 0 when the user holds no positive role.
     */
    public static int getSaticRole(long userId) {
        return getRole(userId);
    }
}
