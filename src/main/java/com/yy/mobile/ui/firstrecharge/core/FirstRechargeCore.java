/*
 * Fetches the logged-in user's first-recharge status and recharge-effect prompts from the
 * entertainment service, and keeps the status in per-user preferences. The constructor registers
 * this instance for core events and registers the message classes. The query methods then send
 * requests, and the replies arrive later in onReceive. A successful status reply is written under
 * the current uid and broadcast to IFirstRechargeClient listeners, and getFirstRechargeInfo reads
 * back whatever was last stored. Effect replies are forwarded to listeners unless the user's
 * played-effect preference flag is set.
 */
package com.yy.mobile.ui.firstrecharge.core;

import android.os.Build;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PreferenceUtil;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;

public class FirstRechargeCore extends AbstractBaseCore implements FirstRechargeApi {
	/**
	 * Preference keys for the stored status; LOCAL_FLAG_KEY marks that a status was saved for this
	 * user, and loadLocalInfo reads the other keys only when it is set.
	 */
	public static final String LOCAL_FLAG_KEY = "FIRST_RECHARGE_LOCAL";
	public static final String REG_DATE_KEY = "FIRST_RECHARGE_REGDATE_KEY";
	public static final String PAY_TIMES_KEY = "FIRST_RECHARGE_PAYTIMES_KEY";
	public static final String FIRST_PAY_KEY = "FIRST_RECHARGE_FIRSTPAY_KEY";
	public static final String SHOW_FLASH_KEY = "FIRST_RECHARGE_SHOWFLASH_KEY";
	public static final String NEED_SHOW_FLASH_KEY = "FIRST_RECHARGE_NEED_SHOWFLASH_KEY";

	public static final int TYPE_FIRST = 1;
	public static final int TYPE_REPEAT = 2;

	/**
	 * Last status read from preferences; it survives between calls, so a load that finds no saved
	 * flag returns the previous value, or null if nothing was ever loaded.
	 */
	public FirstRechargeInfo mCachedInfo;

	/**
	 * Registers for event callbacks such as onReceive and registers the message classes with the
	 * protocol mapper, both before any query can be sent.
	 */
	public FirstRechargeCore() {
		ICoreManagerBase.addClient(this);
		FirstRechargeProtocols.registerProtocols();
	}

	@Override
	public FirstRechargeInfo getFirstRechargeInfo() {
		// Reads preferences again on every call instead of returning only the cached field.
		return loadLocalInfo();

	}

	@Override
	public void queryFirstRechargeInfo() {
		FirstRechargeProtocols.FirstRechargeInfoReq req = new FirstRechargeProtocols.FirstRechargeInfoReq();
		req.version = VersionUtil.getLocalVersion(AppConfig.getInstance().getContext()).getVersionName();
		// Built by getUserAgent from the OS release string.
		req.userAgent = getUserAgent();
		if (!Logger2.isLogDisabled()) {
			Logger2.info(this, "[queryFirstRechargeInfo],userAgent=" + getUserAgent());
		}
		sendEntRequest(req);
	}

	@Override
	public void queryFlashEffect(String type) {
		FirstRechargeProtocols.FlashEffectRequest req = new FirstRechargeProtocols.FlashEffectRequest();
		req.version = VersionUtil.getLocalVersion(AppConfig.getInstance().getContext()).getVersionName();
		req.userAgent = getUserAgent();
		req.flashType = type;
		sendEntRequest(req);
	}

	@CoreEvent(clientClass = IEntClient.class)
	public void onReceive(IEntProtocol protocol) {
		// Filters by service id first, then dispatches on the command uri; replies for other
		// services are ignored.
		if (protocol.getServiceType().equals(FirstRechargeProtocols.FirstRechargeServiceType.SERVICE_ID)) {
			if (protocol.getUri().equals(FirstRechargeProtocols.FirstRechargeInfoRsp.RSP_URI)) {
				FirstRechargeProtocols.FirstRechargeInfoRsp rsp = (FirstRechargeProtocols.FirstRechargeInfoRsp) protocol;
				if (!Logger2.isLogDisabled()) {
					Logger2.info(this, "[onReceive]:FirstRechargeInfoRsp" + rsp.toString());
				}
				// A non-zero result is dropped: nothing is saved or notified, so the stored status
				// stays as it was.
				if (rsp.result.intValue() == 0) {
					saveAndNotifyInfo(rsp.info);
				}
			} else if (protocol.getUri().equals(FirstRechargeProtocols.FirstRechargeEffectRsp.RSP_URI)) {
				FirstRechargeProtocols.FirstRechargeEffectRsp rsp = (FirstRechargeProtocols.FirstRechargeEffectRsp) protocol;
				if (!Logger2.isLogDisabled()) {
					Logger2.info(this, "[onReceive]:FirstRechargeEffectRsp" + rsp.toString() + "，type:" + rsp.type);
				}

				// The flag key is the uid with this suffix appended, e.g. uid 123 gives
				// "123play_new_effect_finish"; while that flag is true the effect is not forwarded
				// to listeners.
				String hasPlayedEffect = "play_new_effect_finish";
				boolean flag = PrefUtil.instance().getBoolean(LoginUtil.getUid() + hasPlayedEffect, false);
				if(!flag){
					notifyClients(IFirstRechargeClient.class, "onRechargeEffect", rsp.flashType, rsp.hasCherishMedal);
				}

			}
		}
	}


	private FirstRechargeInfo loadLocalInfo() {
		PreferenceUtil preferenceUtil = PreferenceUtil.forUser(LoginUtil.getUid());
		if (preferenceUtil.getBoolean(LOCAL_FLAG_KEY, false)) {

			mCachedInfo = new FirstRechargeInfo();
			mCachedInfo.regDate = preferenceUtil.getInt(REG_DATE_KEY, -1);
			mCachedInfo.payTimes = preferenceUtil.getInt(PAY_TIMES_KEY, 0);
			mCachedInfo.isFirstPay = preferenceUtil.getBoolean(FIRST_PAY_KEY, false);
			mCachedInfo.isShowFlash = preferenceUtil.getBoolean(SHOW_FLASH_KEY, false);
			mCachedInfo.isNeedShow = preferenceUtil.getBoolean(NEED_SHOW_FLASH_KEY, false);
		}
		return mCachedInfo;
	}

	private void saveLocalInfo(FirstRechargeInfo info) {
		// Skips writing when no user is logged in (uid not positive) or info is null;
		// saveAndNotifyInfo still notifies listeners in that case.
		if (info != null && LoginUtil.getUid() > 0) {
			PreferenceUtil preferenceUtil = PreferenceUtil.forUser(LoginUtil.getUid());
			preferenceUtil.putBoolean(LOCAL_FLAG_KEY, true);
			preferenceUtil.putInt(REG_DATE_KEY, info.regDate);
			preferenceUtil.putInt(PAY_TIMES_KEY, info.payTimes);
			preferenceUtil.putBoolean(FIRST_PAY_KEY, info.isFirstPay);
			preferenceUtil.putBoolean(SHOW_FLASH_KEY, info.isShowFlash);
			preferenceUtil.putBoolean(NEED_SHOW_FLASH_KEY, info.isNeedShow);
		}
	}

	private void saveAndNotifyInfo(FirstRechargeInfo info) {
		// Saves before notifying, so a listener that calls getFirstRechargeInfo sees the new
		// values whenever a uid was available to save under.
		saveLocalInfo(info);
		notifyClients(IFirstRechargeClient.class, "onFirstRechargeInfo", info);
	}

	private void reset() {
	}


	private String getUserAgent() {
		// Produces "Android " followed by Build.VERSION.RELEASE; both request kinds send it.
		return "Android " + Build.VERSION.RELEASE;
	}



}
