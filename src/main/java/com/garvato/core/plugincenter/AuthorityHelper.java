/*
 * Static helpers for the plugin center's authority feature. collectAdminUids filters a mic list
 * down to users whose admin role lies in 200 to 229, stores their AuthorityInfo in
 * PluginCenterCore's shared ow-user map and asks IUserCore for their profiles. The two request
 * methods pass the logged-in uid and current channel ids to PluginCenterCore to fetch or set the
 * ow-user list. getRoleDrawable picks a drawable for a role and sex.
 */
package com.garvato.core.plugincenter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.AdminInfo;
import com.garvato.core.channel.micinfo.MicTopInfo;
import com.garvato.core.user.IUserCore;

import java.util.ArrayList;
import java.util.List;

/**
 * PluginCenterCore Authority 模块的方法类
 */
public class AuthorityHelper {

	/**
	 * Returns the uids of kept users in list order; an empty list gives an empty result and no
	 * user-info request. The logged-in user and anyone already in getOwUserIds are skipped before
	 * any lookup.
	 */
	public static List<Long> collectAdminUids(List<MicTopInfo> list){
		List<Long> adminUids = new ArrayList<>();
		long myUid = LoginUtil.getUid();
		for (int j = 0; j < list.size(); j++) {
			//这里过滤了自己，自己不能给自己赋权限
			if(list.get(j).uid != myUid && !ICoreManagerBase.getCore(PluginCenterCore.class).getOwUserIds().contains(list.get(j).uid)){
				// Reuses the map's existing entry so fields not set here, such as the icon data,
				// survive; a new object is made only for users not yet in the map.
				PluginInfo.AuthorityInfo info = ICoreManagerBase.getCore(PluginCenterCore.class).getOwUserMap().get(list.get(j).uid);
				if(info == null){
					info = new PluginInfo.AuthorityInfo();
				}
				info.uid = list.get(j).uid;
				info.select = 0;
				// An empty or null nickname keeps the previous nick, or the default empty string
				// for a new entry.
				if(!TextUtils.isEmpty(list.get(j).nickname))info.nick = list.get(j).nickname;
				AdminInfo adminInfo = ICoreManagerBase.getChannelLinkCore().getAdminInfo(list.get(j).uid);
				// Only roles from 200 to 229 pass. For example, role 230 or 255 takes the first
				// branch, role 150 or a missing AdminInfo takes the second, and role 210 falls
				// through. A skipped user's new AuthorityInfo is dropped and never put in the map.
				if(null != adminInfo && adminInfo.role >= 230){
					continue;
				} else if (null == adminInfo || adminInfo.role < 200) {
					continue;
				}
				info.role = adminInfo.role;
				// Stores 1 when AdminInfo reports male and 2 otherwise, so the default -1 is never
				// kept by this method.
				if(adminInfo.isMan()){
					info.sex = 1;
				} else {
					info.sex = 2;
				}
				adminUids.add(list.get(j).uid);
				ICoreManagerBase.getCore(PluginCenterCore.class).getOwUserMap().put(list.get(j).uid,info);
			}
		}
		// Sends one batched profile request for all kept uids, with the second argument false.
		if(adminUids.size() > 0){
			ICoreManagerBase.getCore(IUserCore.class).requestUserInfo(adminUids, false);
		}
		return adminUids;
	}

	/**
	 * Results arrive through PluginCenterCore, not as a return value.
	 */
	public static void requestGetOwUserList() {

		if(!Logger2.isDebugDisabled()){
			Logger2.debug("Authority","requestGetOwUserList");
		}
		long uid = LoginUtil.getUid();
		// Requires a current channel, since topSid and subSid are read from getCurrentChannelInfo
		// without a null check.
		long topSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
		long subSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
		ICoreManagerBase.getCore(PluginCenterCore.class).requestOwUsers(uid,topSid,subSid);
	}

	/**
	 * The size of uids is read only when debug logging is enabled; the list is then passed
	 * unchanged to setOwUsers.
	 */
	public static void requestSetOwUserList(List<Long> uids) {

		if(!Logger2.isDebugDisabled()){
			Logger2.debug("Authority","requestSetOwUserList uids size %d",uids.size());
		}

		long uid = LoginUtil.getUid();
		long topSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
		long subSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
		ICoreManagerBase.getCore(PluginCenterCore.class).setOwUsers(uid,topSid,subSid,uids);
	}

	/**
	 * Any role not listed returns null. For example, role 210, which collectAdminUids can keep,
	 * yields null. Roles 300, 400 and 1000 share one drawable pair.
	 */
	public static Drawable getRoleDrawable(int role,boolean isMan){
		Drawable drawable = null;
		switch (role) {
			case 200:
				drawable = isMan?ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.mananger_m):ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.mananger_w);
				break;
			case 255:
				drawable = isMan?ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.owner_m):ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.owner_w);
				break;
			case 300:
			case 400:
			case 1000:
				drawable = isMan?ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.sa_m):ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.sa_w);
				break;
			case 230:
				drawable = isMan?ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.vice_owner_m):ICoreManagerBase.getAppContext().getResources().getDrawable(R.drawable.vice_owner_w);
				break;
		}
		return drawable;
	}

}
