/*
 * Maps a numeric role code and a gender flag to a drawable resource id, then loads that drawable
 * through the application context. getIdentityIconRes returns 0 for any role it does not list, and
 * getIdentityIcon turns that 0 into null instead of loading anything.
 */
package com.yy.mobile.ui.utils;

import android.graphics.drawable.Drawable;

import com.duowan.mobile.livecore.R;
import com.garvato.core.ICoreManagerBase;

/**
 * 
 * 登录用户身份图标
 *
 */
public class IdentityIconUtil {
	/**
	 * true picks the first resource of each pair. Roles 1000 and 400 share one pair, as do 50 and
	 * 20.
	 */
	public static int getIdentityIconRes(int role, boolean gender) {
		int res = 0;
		switch (role) {
		case 1000:
			res = gender ? R.drawable.sa_m : R.drawable.sa_w;
			break;
		case 400:
			res = gender ? R.drawable.sa_m : R.drawable.sa_w;
			break;
		case 300:
			res = gender ? R.drawable.icon_identity_male_kefu : R.drawable.icon_identity_female_kefu;
			break;
		case 255:
			res = gender ? R.drawable.owner_m : R.drawable.owner_w;
			break;
		case 230:
			res = gender ? R.drawable.vice_owner_m : R.drawable.vice_owner_w;
			break;
		case 200:
			res = gender ? R.drawable.mananger_m : R.drawable.mananger_w;
			break;
		case 175:
			res = gender ? R.drawable.icon_identity_male_ca : R.drawable.icon_identity_female_ca;
			break;
		case 150:
			res = gender ? R.drawable.cmanager_m : R.drawable.cmanager_w;
			break;
		case 100:
			res = gender ? R.drawable.icon_identity_male_r : R.drawable.icon_identity_female_r;
			break;
		case 88:
			res = gender ? R.drawable.icon_identity_male_vip : R.drawable.icon_identity_female_vip;
			break;
		case 66:
			res = gender ? R.drawable.icon_identity_male_g : R.drawable.icon_identity_female_g;
			break;
		case 50:
			res = gender ? R.drawable.icon_identity_male_gray : R.drawable.icon_identity_female_gray;
			break;
		case 25:
			res = gender ? R.drawable.icon_identity_male_u : R.drawable.icon_identity_female_u;
			break;
		case 20:
			res = gender ? R.drawable.icon_identity_male_gray : R.drawable.icon_identity_female_gray;
			break;
		default:
			break;
		}
		return res;
	}

	public static Drawable getIdentityIcon(int role, boolean gender) {
		int identityIconRes = getIdentityIconRes(role, gender);
		// 0 marks "no icon", because Android resource ids are never 0.
		if (identityIconRes != 0) {
			return loadDrawable(identityIconRes);
		}
		return null;
	}

	private static Drawable loadDrawable(int resId) {
		return ICoreManagerBase.getAppContext().getResources().getDrawable(resId);
	}

}
