/*
 * Runs anchor live authorization: requestAuth stamps the parameters with the elapsed-realtime
 * clock and asks the mobile live core, whose answers arrive through the @CoreEvent methods once
 * the constructor has registered this object. An answer carrying the latest stamp becomes the
 * stored result, which goes first to the dispatcher (AuthResultDialogs by default) and then to the
 * listener. When the core instead offers channels to bind, a dialog lets the user pick one, cancel
 * or quit. Picking or cancelling sends a new request built on the same parameters object.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.auth;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

import com.yy.mobile.ui.auth.AuthResultDialogs;
import com.yy.mobile.ui.auth.AuthResultDispatcher;
import com.yy.mobile.ui.auth.AuthResultListener;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.utils.dialog.LiveDialogManager;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.AnchorAuthParam;
import com.garvato.core.mobilelive.AnchorAuthResult;
import com.garvato.core.mobilelive.BindChannelReasonInfo;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * 直播权限鉴权辅助类.
 */
public class AnchorAuthHelperImpl implements AnchorAuthHelper {
	private Activity activity;
	private AuthResultListener authResultListener;
	private LiveDialogManager liveDialogManager;
	private AnchorAuthParam authParam;

	private AnchorAuthResult authResult;//鉴权结果.
	private AuthResultDispatcher authResultDispatcher;


	/**
	 * Registers with the core manager so onGetAnchorAuth and onGetAnchorChAuth are delivered, and
	 * release undoes this. authParam starts non-null so the callbacks can read it before any
	 * request is made.
	 */
	public AnchorAuthHelperImpl(Activity activity) {
		ICoreManagerBase.addClient(this);

		this.activity = activity;
		authParam = new AnchorAuthParam(null, "", "", "");
		liveDialogManager = new LiveDialogManager(this.activity);

		authResultDispatcher = new AuthResultDialogs(activity);
	}

	@Override
	public void requestAuth(AnchorAuthParam anchorAuthParams) {
		if (anchorAuthParams == null) {return;}
		authParam = anchorAuthParams;
		// The stamp identifies the request: onGetAnchorAuth drops any response whose echoed stamp
		// differs, so only the newest request's answer is kept. The caller's object is held and
		// changed here, not copied.
		authParam.lastTimesTamp = String.valueOf(SystemClock.elapsedRealtime());
		CoreFactory.getCore(IMobileLiveCore.class).getAnchorAuth(authParam);//注意, AnchorAuth里面包含了最后鉴权的一些参数信息.
	}

	@Override
	public void setAuthResultListener(AuthResultListener authResultListener) {
		this.authResultListener = authResultListener;
	}

	@Override
	public void setAuthResultDispatcher(AuthResultDispatcher authResultDispatcher){
		this.authResultDispatcher = authResultDispatcher;
	}

	@Override
	public void release() {
		ICoreManagerBase.removeClient(this);

		liveDialogManager = null;
		activity = null;
		if (authResultDispatcher != null) {
			authResultDispatcher.release();
		}
	}

	/**
	 * Replays the stored result to the dispatcher only, not to the listener. Before any result
	 * exists, it passes null.
	 */
	@Override
	public void refreshAuthResult() {
		dispatchAuthResult(authResult);
	}

	public AnchorAuthResult getAuthResult() {
		return authResult;
	}

	@CoreEvent(coreClientClass = IMobileLiveClient.class)
	public void onGetAnchorAuth(long result, long cid, String Msg, String lastTimesTamp, String dynamicEnable, int authType, int time) {
		Logger2.info(this, "onGetAnchorAuth/result="+result+" msg ="+Msg+" cid="+cid+" lastTimesTamp="+lastTimesTamp+" mLastTimesTamp="+authParam.lastTimesTamp+
				"  programID=" + dynamicEnable + " continueFlag=" + time);
		if ((authParam.lastTimesTamp != null) && authParam.lastTimesTamp.equals(lastTimesTamp)) {//保证Service返回的是最后一次发送请求的结果.
			// The continue flag stays on authParam, so the next requestAuth, such as one after a
			// channel choice, sends it back.
			authParam.setContinueFlag(time);
			// Round trip in milliseconds: a request stamped 100000 and answered at 100250 logs
			// 250.
			Logger2.info(this, " AnchorAuth use time:" + (SystemClock.elapsedRealtime() - StringUtil.parseLong(authParam.lastTimesTamp)));
			AnchorAuthResult newAuthResult = new AnchorAuthResult((int) result, cid, Msg, dynamicEnable, authType);
			setAuthResult(newAuthResult);
		}
	}

	/**
	 * Stores the result before dispatching so refreshAuthResult can replay it. The dispatcher
	 * receives even a null result, but the listener only receives a non-null one.
	 */
	public void setAuthResult(AnchorAuthResult anchorAuthResult) {
		authResult = anchorAuthResult;//记录Auth的结果.
		dispatchAuthResult(anchorAuthResult);

		if (authResultListener != null && anchorAuthResult != null) {
			authResultListener.onAuthResult(anchorAuthResult);
		}
	}

	@Override
	public void dispatchAuthResult(AnchorAuthResult authResult){
		if (authResultDispatcher != null) {
			authResultDispatcher.onAuthResult(authResult);
		}
	}

	@CoreEvent(coreClientClass = IMobileLiveClient.class)
	public void onGetAnchorChAuth(Map<Uint32, String> uidAndReason, Map<String, String> extendInfo) {
		Logger2.info(this, "onGetAnchorChAuth/uidAndReason "+uidAndReason+"extendInfo:"+extendInfo);
		// liveDialogManager is null after release, so a late callback shows no dialog.
		if (liveDialogManager != null) {
			ArrayList reasons = sortBindChannelReasons(uidAndReason, extendInfo);
			liveDialogManager.showChooseChannelDialog(reasons, new DialogLinkManager.OkCancelWithLongDialogListener() {

				@Override
				public void onCancel() {
					// Cancel binds by uid with zero bind info and asks again, while OK binds the
					// picked channel. Each retry restamps the request, so answers to earlier
					// requests are ignored.
					authParam.setLastIsChByUid(true).setLastBindInfo(0L, 0L);
					requestAuth(authParam);
				}

				@Override
				public void onOk(Long channelId) {
					authParam.setLastIsChByUid(false).setLastBindInfo(channelId, 0L);
					requestAuth(authParam);
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The third button ends the flow locally with result code 9, cid 0 and empty
					// strings; this result is stored and delivered like a core answer.
					AnchorAuthResult anchorAuthResult = new AnchorAuthResult(9, 0, "", "", 0);
					setAuthResult(anchorAuthResult);
				}
			});
		}
	}

	/**
	 * Turns the core's map into dialog rows. A value of "0" gives a row whose shortId is the key
	 * and whose channelId is the number extendInfo holds under the key's decimal text, or the key
	 * itself when that entry is absent or empty. Any other value gives a row with both ids at
	 * Long.MAX_VALUE and desc set to key, newline, value. For example, {1001:"0", 1002:"busy"}
	 * with extendInfo {"1001":"88"} yields channelId 88, then MAX_VALUE.
	 */
	private ArrayList sortBindChannelReasons(Map<Uint32, String> source, Map<String, String> extendInfo){
		ArrayList reasonInfos = new ArrayList<BindChannelReasonInfo>();
		for (Map.Entry<Uint32, String> entry : source.entrySet()) {
			if (!Logger2.isLogLevelAboveDebug()) {
				Logger2.debug(this, "sortBindChannelReason key= " + entry.getKey() + " and value= " + entry.getValue());
			}
			String channel = entry.getValue();
			// Values must be non-null, since equals is called on them, and extendInfo text must
			// parse as a long.
			if (channel.equals("0")) {
				long chId  = Long.parseLong(entry.getKey().toString());
				String longId = String.valueOf(chId);
				String ssid = extendInfo.get(longId);
				long chId1;
				if (ssid != null && ssid.length() > 0) {
					chId1 = Long.parseLong(ssid);
				}else {
					chId1 = chId;
				}
				if (!Logger2.isLogLevelAboveDebug()) {
					Logger2.debug(this, "sortBindChannelReason shortID= " + ssid + " longID=" + longId);
				}

				BindChannelReasonInfo info = new BindChannelReasonInfo();
				info.shortId = chId;
				info.channelId = chId1;
				info.desc = "0";
				reasonInfos.add(info);
			}else {
				BindChannelReasonInfo info = new BindChannelReasonInfo();
				info.channelId = Long.MAX_VALUE;
				info.shortId = Long.MAX_VALUE;
				info.desc = entry.getKey().toString()+"\n"+entry.getValue();
				reasonInfos.add(info);
			}
		}
		// 按channelId升序排列, 不可用的频道排在最后
		Collections.sort(reasonInfos, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareReasons((BindChannelReasonInfo) o1, (BindChannelReasonInfo) o2);
			}

			// Orders by channelId only. Collections.sort is stable, so rows with equal ids, such
			// as all the MAX_VALUE rows, keep the map's iteration order.
			public int compareReasons(BindChannelReasonInfo lhs, BindChannelReasonInfo rhs) {
				if (lhs.channelId < rhs.channelId) {
					return -1;
				}else if (lhs.channelId > rhs.channelId) {
					return 1;
				}
				return 0;
			}
		});
		return reasonInfos;
	}
}
