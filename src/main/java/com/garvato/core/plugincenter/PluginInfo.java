/*
 * Plain data holder for a channel's plugin state, with channel ids, uid, timestamp, plugin items,
 * status and an ow-rights flag. Its nested AuthorityInfo is the per-user record that
 * AuthorityHelper.collectAdminUids fills and stores in PluginCenterCore's map.
 */
package com.garvato.core.plugincenter;

import com.yy.mobile.util.DontProguardClass;
import com.garvato.liveapi.plugincenter.PluginItem;

import java.util.ArrayList;

@DontProguardClass
public class PluginInfo {

	public static class AuthorityInfo {

		public long uid;

		/*
		 * 用户角色类型
		 */
		public int role;

		/*
		 * 用户昵称
		 */
		public String nick = "";

		/**
		 * 如果性别为 -1 则默认按男的显示  如果性别为 1 按男的显示
		 * 如果性别为 2  按女的显示
		 */
		public int sex = -1;

		/*
		 * 是否选中
		 */
		public int select;

		public int iconIndex;

		public String iconUrl = "";

		public String iconUrl100 = "";


		/**
		 * Returns true for sex 1 and for the default -1, so an unset sex shows as male; 2 or any
		 * other value gives false.
		 */
		public boolean isMan() {
			return sex == 1 || sex == -1;
		}


		@Override
		public String toString() {
			return "AuthorityInfo{" +
					"uid=" + uid +
					", role=" + role +
					", nick='" + nick + '\'' +
					", sex=" + sex +
					", select=" + select +
					", iconIndex=" + iconIndex +
					", iconUrl='" + iconUrl + '\'' +
					", iconUrl_100_100='" + iconUrl100 + '\'' +
					'}';
		}
	}

	
	public long topCid;
	
	public long subCid;
	
	public long uid;
	
	public long ts;
	
	/**
	 * Starts as an empty list, so a new PluginInfo never holds a null plugs field.
	 */
	public ArrayList<PluginItem> plugs = new ArrayList<PluginItem>();

	public int statusCode;

	public String statusMsg;

	public boolean owRights = false;

}
