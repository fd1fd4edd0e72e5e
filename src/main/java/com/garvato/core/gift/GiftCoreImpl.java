/*
 * Sends gift, free-prop, union-effect and guide requests to the entertainment service, and turns
 * its gift responses and broadcasts into container entries, channel chat messages and client
 * notifications. A gift send fills the protocol fields, adds sender, noble, medal, true-love,
 * knight and device entries to EXTEND_INFO, and sends; paid sends and some free sends also store
 * themselves in the pending fields that onComboClick replays. Incoming packets enter through
 * onReceive, which routes each main and sub command to one handler. Paid-gift and all-channel
 * combo handling share per-sender caches, channel and login events reset or re-query state, and
 * payment confirmation runs through the nested confirm classes.
 */
package com.garvato.core.gift;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.duowan.mobile.livecore.R;
import com.google.gson.JsonObject;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.hiidostatis.defs.obj.Property;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.liveapi.gift.IGiftClientExternal;
import com.yy.mobile.liveapi.gift.GiftInfo;
import com.yy.mobile.liveapi.gift.GiftApiInterface;
import com.yy.mobile.liveapi.gift.GiftInterceptor;
import com.yy.mobile.liveapi.gift.GiftCondition;
import com.yy.mobile.liveapi.gift.GiftListCallback;
import com.yy.mobile.liveapi.gift.GiftItem;
import com.yy.mobile.richtext.MedalRules;
import com.yy.mobile.ui.actmedal.core.ActMedalInfo;
import com.yy.mobile.ui.actmedal.core.MedalDataManager;
import com.yy.mobile.ui.actmedal.core.ActMedalCore;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.ui.publicchat.SongChooseTailManager;
import com.yy.mobile.ui.truelove.TreasureBadgeCache;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.utils.TimeUtils;
import com.yy.mobile.util.DeviceUtil;
import com.yy.mobile.util.CryptoUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.DateUtil;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.yyprotocol.core.Uint16;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.BaseEnv;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.cavalier.CavalierInfo;
import com.garvato.core.cavalier.UserMedalInfo;
import com.garvato.core.cavalier.CavalierCore;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.revenue.ChannelRevenueCore2;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.noble.NobleCore3;
import com.garvato.core.noble.bean.NobleInfoBean;
import com.garvato.core.paosao.PaoSaoUtil;
import com.garvato.core.truelove.ITrueLoveCore;
import com.garvato.core.truelove.TrueLoveInfo;
import com.garvato.core.user.IUserCore;
import com.garvato.core.webview.IWebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Construction registers the instance as a core client, which is how the CoreEvent-annotated
 * methods below receive channel, login, chat-emotion and entertainment-protocol events.
 */
public class GiftCoreImpl extends AbstractBaseCore implements GiftCore {

	private static final long RETRY_DELAY_MS = 5000L;
	/**
	 * Bounds both retry tasks. Each run compares the counter before incrementing it, so a counter
	 * at 0 lets runs at 0 and 1 re-query and the third run stops. Only reset() puts the counters
	 * back to 0, so a chain that ran out stays out until the next reset.
	 */
	private static final int MAX_RETRY_COUNT = 2;
	/**
	 * In the Dev service setting, both the confirm URL and the callback address have PAY_HOST
	 * replaced by TEST_PAY_HOST before the HTTP request is made.
	 */
	private static final String TEST_PAY_HOST = "test-billing.example";
	private static final String PAY_HOST = "billing.example";
	/**
	 * Appended to both URLs that MoneyConfirmHandler requests: the confirm URL from the server and
	 * the callback URL built from the decrypted response.
	 */
	private static final String URL_SUFFIX = "&t=7";
	/**
	 * These four keys, with FLAG_ON and FLAG_OFF standing for the two booleans, make up the plain
	 * query string that encryptConfirmData encrypts before it goes into the callback URL.
	 */
	private static final String KEY_CONFIRM = "confirm";
	private static final String KEY_URL_TYPE = "urlType";
	private static final String KEY_DEDUCT_SETTINGS = "deductSettings";
	private static final String KEY_URL_KEY = "urlKey";
	private static final String KEY_VER = "ver";
	private static final String KEY_CALLBACK_ADDR = "callbackAddr";
	/**
	 * KEY_DATA and KEY_VER name the two query parameters of the callback URL built in
	 * requestConfirmUrl: the encrypted choice and a fixed protocol version string.
	 */
	private static final String KEY_DATA = "data";
	private static final String KEY_CODE = "code";
	private static final String KEY_INFO = "info";
	private static final String KEY_DISPLAY_MESSAGE = "displayMessage";
	private static final String KEY_SUCCESS = "success";
	private static final String KEY_COIN = "duowanb";
	private static final String KEY_COMMISSION = "commission";
	private static final String FLAG_ON = "1";
	private static final String FLAG_OFF = "0";
	/**
	 * Shared CryptoUtil key on both legs of the URL confirm flow: it decrypts the confirm URL's
	 * response and encrypts the user's choice sent to the callback address.
	 */
	private static final String CONFIRM_DATA_KEY = "CONFIRM_DATA_KEY_PLACEHOLDER";
	public static final String YB_CACHE = "yb_cache";

	/**
	 * Latest guide config. handleGiftGuildConfigRsp parses later responses into this same object,
	 * increaseGuildCount bumps its counters locally, and onLoginSucceed drops it to null.
	 */
	private GiftCoreImpl.GiftGuildInfo giftGuildInfo;

	private Resources resources;
	/**
	 * Last union status response; null until queryUnionStatus gets an answer and again after
	 * reset(). Its CURRENT_UNION_IDS list is trimmed in place when the user's own union send
	 * succeeds, so hasUnionGiftIds and getUnionGiftIds follow that change.
	 */
	private GiftProtocol.UnionEffectsStatusMobRsp unionStatus;
	/**
	 * Preferred union id for getDefaultUnionId, honoured only while UNION_STATUS contains it as a
	 * key.
	 */
	private Uint32 selectedUnionId;

	/**
	 * The last send, which onComboClick replays. pendingToId 0, pendingNum 0 or pendingGiftType -1
	 * means there is nothing to replay, and reset() restores those values.
	 */
	private long pendingToId;
	private int pendingNum;
	private int pendingSendType;
	/**
	 * A non-null value sends onComboClick down the extras path, which skips the top-mic check. Set
	 * by setPendingExtras; set to null by sendGift, by the prepaid and first-charge branches of
	 * sendFreeGift and by reset(). sendGiftWithExtras leaves it as it is.
	 */
	private Map<String, String> pendingExtras;
	private long lastRequestTime = 0L;
	private String lastRequestKey = null;
	private int requestCount = 0;
	/**
	 * Per-sender caches keyed by broadcast FROM_ID. postPaidGiftMessage fills all five and clears
	 * a map whole once it holds more than 100 entries; handleComboAllChannelBroadcast also writes
	 * the two noble maps, and reads all five to fill its chat line.
	 */
	private Map<Uint32, Integer> nobleLevels = new HashMap<Uint32, Integer>();
	private Map<Uint32, Integer> actNobleTypes = new HashMap<Uint32, Integer>();
	private Map<Uint32, String> trueLoveMedals = new HashMap<Uint32, String>();
	private Map<Uint32, Boolean> trueLoveCbaFlags = new HashMap<Uint32, Boolean>();
	private Map<Uint32, Integer> trueLoveLevels = new HashMap<Uint32, Integer>();
	/**
	 * Read and written only through the synchronized accessors below, so changes are seen across
	 * threads; starts at 1.
	 */
	private int displayMode = 1;
	private Map<String, Integer> giftCountCache = new HashMap<String, Integer>();
	/**
	 * Bound to the main looper, so the retry tasks and the delayed config reload run on the main
	 * thread. reset() removes every callback and message posted to it, including pending reloads.
	 */
	private Handler handler = new UiHandler(Looper.getMainLooper());
	/**
	 * Plain holder for callers through getCachedSid and setCachedSid; reset() leaves it as it is.
	 */
	private long cachedSid = 0L;
	private int giftConfigRetryCount = 0;
	private int freeGiftRetryCount = 0;
	/**
	 * Removes its own pending post first so only one copy is ever queued, then re-queries while
	 * under MAX_RETRY_COUNT. queryGiftConfig posts this task again, so the chain continues until a
	 * plain config response cancels it or the count runs out.
	 */
	private Runnable queryGiftConfigRetryTask = new Runnable() {

		@Override
		public void run() {
			Logger2.info(this, "alex, mQueryGiftConfigRetryTask run(), count = " + giftConfigRetryCount, new Object[0]);
			handler.removeCallbacks(queryGiftConfigRetryTask);
			if (giftConfigRetryCount++ < MAX_RETRY_COUNT) {
				queryGiftConfig();
			}
		}
	};

	/**
	 * Same scheme for free props. queryFreeGift posts this task again only while the user is
	 * logged in, so after a logout a run ends the chain without another post.
	 */
	private Runnable queryFreeGiftRetryTask = new Runnable() {

		@Override
		public void run() {
			Logger2.info(this, "alex, mQueryFreeGiftRetryTask run(), count = " + freeGiftRetryCount, new Object[0]);
			handler.removeCallbacks(queryFreeGiftRetryTask);
			if (freeGiftRetryCount++ < MAX_RETRY_COUNT) {
				queryFreeGift();
			}
		}
	};

	/**
	 * Target of every flash, item, union gift, text line and chat message built in this class;
	 * reset() clears it and a channel join calls its resetState.
	 */
	protected GiftContainer giftContainer = new GiftContainer();
	/**
	 * -1 marks that no gift is pending; pendingIsFree picks sendFreeGift instead of the paid sends
	 * when onComboClick replays.
	 */
	private int pendingGiftType = -1;
	private boolean pendingIsFree = false;
	/**
	 * Handles confirm requests that carry a confirm URL; requests without one are answered through
	 * MoneyMinConfirm instead.
	 */
	protected MoneyConfirmHandler moneyConfirmHandler = new MoneyConfirmHandler();
	/**
	 * Keeps the most recent gifts received by one chosen uid, fed by the paid and free broadcast
	 * handlers.
	 */
	private GiftCoreImpl.GiftRecordTracker giftRecordTracker = new GiftCoreImpl.GiftRecordTracker();
	/**
	 * Set by a show broadcast with true and cleared only by the dismiss event.
	 */
	private boolean chatInputShowing = false;
	/**
	 * Set by markFirstAddShown, cleared on login, and returned as-is by isFirstRechargeEligible.
	 */
	private boolean firstAddShown = false;

	/**
	 * When set, onComboClick replays only while canShow() returns true; null never blocks a
	 * replay.
	 */
	private GiftCondition arSendFilter = null;
	/**
	 * When set, sees each paid broadcast as a list of GiftItems before anything else and can
	 * swallow the whole broadcast by returning true.
	 */
	private GiftListCallback paidGiftInterceptor = null;
	/**
	 * When set, sees each combo broadcast as a GiftInfo first and can swallow it by returning
	 * true.
	 */
	private GiftInterceptor comboGiftInterceptor = null;

	/**
	 * Registers with the core manager first so the CoreEvent callbacks start arriving, registers
	 * the gift protocols with GiftProtocol, loads the local gift config through GiftConfigParser
	 * and requests the GiftStickerListener core.
	 */
	public GiftCoreImpl() {
		ICoreManagerBase.addClient(this);
		GiftProtocol.registerProtocols();
		this.cachedSid = 0L;
		GiftConfigParser.getInstance().loadLocalGiftConfig();
		ICoreManagerBase.getCore(GiftStickerListener.class);
	}

	public synchronized int getDisplayMode() {
		return displayMode;
	}

	public synchronized void setDisplayMode(int mode) {
		this.displayMode = mode;
	}

	/**
	 * Looks up the application resources once through AppConfig and reuses them for all later
	 * string formatting.
	 */
	private Resources getAppResources() {
		if (this.resources == null) {
			this.resources = AppConfig.getInstance().getAppContext().getResources();
		}
		return resources;
	}

	/**
	 * The two checks look at different parts of the status: CURRENT_UNION_IDS here and
	 * UNION_STATUS in hasUnionEffects. Both are false while no status has been received.
	 */
	public boolean hasUnionGiftIds() {
		return this.unionStatus != null && this.unionStatus.CURRENT_UNION_IDS.size() > 0;
	}

	public boolean hasUnionEffects() {
		return this.unionStatus != null && this.unionStatus.UNION_STATUS.size() > 0;
	}

	/**
	 * Returns null, not an empty list, when no status is stored; otherwise a new list of the ids
	 * converted to Integer.
	 */
	public List<Integer> getUnionGiftIds() {
		return this.unionStatus == null ? null : toIntList(this.unionStatus.CURRENT_UNION_IDS);
	}

	/**
	 * Picks, in order: selectedUnionId if UNION_STATUS has it, else the first UNION_STATUS key in
	 * the map's iteration order, else the first CURRENT_UNION_IDS entry, else 0. Example: with
	 * UNION_STATUS empty and CURRENT_UNION_IDS [12, 30] the result is 12; with no status at all it
	 * is 0.
	 */
	public int getDefaultUnionId() {
		int unionId = 0;
		if (this.unionStatus != null) {
			if (this.unionStatus.UNION_STATUS.containsKey(this.selectedUnionId)) {
				unionId = this.selectedUnionId.intValue();
			} else {
				Iterator<Map.Entry<Uint32, Map<Uint32, Uint32>>> iterator =
						this.unionStatus.UNION_STATUS.entrySet().iterator();
				if (iterator.hasNext()) {
					Map.Entry<Uint32, Map<Uint32, Uint32>> entry = iterator.next();
					unionId = entry.getKey().intValue();
				} else if (this.unionStatus.CURRENT_UNION_IDS.size() > 0) {
					unionId = this.unionStatus.CURRENT_UNION_IDS.get(0).intValue();
				}
			}
		}
		return unionId;
	}

	/**
	 * Returns the effect map of the requested union, or the first UNION_STATUS entry when that
	 * union is absent, or null when there is no status or UNION_STATUS is empty. Keys and values
	 * are converted into a new Integer map, so callers cannot change the stored status.
	 */
	public Map<Integer, Integer> getUnionEffectMap(int unionId) {
		Uint32 key = new Uint32(unionId);
		Map<Integer, Integer> effectMap;
		if (this.unionStatus != null && this.unionStatus.UNION_STATUS.containsKey(key)) {
			effectMap = toIntMap(this.unionStatus.UNION_STATUS.get(key));
		} else {
			if (this.unionStatus != null) {
				Iterator<Map.Entry<Uint32, Map<Uint32, Uint32>>> iterator =
						this.unionStatus.UNION_STATUS.entrySet().iterator();
				if (iterator.hasNext()) {
					Map.Entry<Uint32, Map<Uint32, Uint32>> entry = iterator.next();
					return toIntMap(entry.getValue());
				}
			}

			effectMap = null;
		}
		return effectMap;
	}

	public GiftConfigParser.ComboGiftConfigItem getComboGiftConfig(int giftType) {
		return GiftConfigParser.getInstance().getComboGiftItem(giftType);
	}

	/**
	 * Each call restarts the 5-second retry timer; handleGiftConfigRsp cancels it only for a plain
	 * response, one without template ids and without the BROADCAST marker.
	 */
	@Override
	public void queryGiftConfig() {
		GiftProtocol.PGiftConfigReq req = new GiftProtocol.PGiftConfigReq();
		sendEntRequest(req);
		Logger2.info(this, "alex queryGiftConfig:" + req, new Object[0]);
		this.handler.removeCallbacks(this.queryGiftConfigRetryTask);
		this.handler.postDelayed(this.queryGiftConfigRetryTask, 5000L);
	}

	/**
	 * Template variant: the key is sent in EXTEND_INFO and echoed in the response, where
	 * handleGiftConfigRsp uses it to hand the data to the same template that is marked loading
	 * here. No retry task is scheduled for this request.
	 */
	@Override
	public void queryGiftConfigWithXml(Map<String, String> extendInfo, String templateKey) {
		GiftProtocol.PGiftConfigReq req = new GiftProtocol.PGiftConfigReq();
		req.EXTEND_INFO.putAll(extendInfo);
		req.EXTEND_INFO.put("TEMPLATE_GIFT_XML_KEY_BY_MORGAN", templateKey);
		GiftTemplateManager.getInstance().getTemplate(templateKey).markLoading();
		this.sendEntRequest(req);
		Logger2.info("GiftCoreImpl", "rs queryGiftConfig:" + req, new Object[0]);
	}

	/**
	 * When not logged in nothing is sent and no retry task is posted.
	 */
	@Override
	public void queryFreeGift() {
		if (LoginUtil.isLogined()) {
			GiftProtocol.MobFreePropsReq req = new GiftProtocol.MobFreePropsReq();
			req.EXT_DATA.put("req_jifen", String.valueOf(1));
			req.EXT_DATA.put("version", String.valueOf(1));
			String version = VersionUtil.getLocalVer(AppConfig.getInstance().getAppContext()).getVersionName();
			req.EXT_DATA.put("yyversion", version);
			this.sendEntRequest(req);
			Logger2.info(this, "alex queryFreeGift:" + req, new Object[0]);
			this.handler.removeCallbacks(this.queryFreeGiftRetryTask);
			this.handler.postDelayed(this.queryFreeGiftRetryTask, 5000L);
		}
	}

	/**
	 * Builds and sends one free-gift request. Prepaid and first-charge items also become the
	 * pending send for onComboClick; other free items leave the pending fields as they were.
	 */
	@Override
	public void sendFreeGift(int giftType, long toId, int num) {
		GiftProtocol.PSendFreeGiftReq req = new GiftProtocol.PSendFreeGiftReq();

		long uid = LoginUtil.getUid();
		req.TYPE = new Uint32(giftType);
		req.NUM = new Uint32(num);
		req.FROM_ID = new Uint32(uid);
		req.TO_ID = new Uint32(toId);
		// The channel id is the sub channel, or the top channel when subSid is 0; for example
		// topSid 5000 with subSid 0 sends 5000.
		long subSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
		req.CHANNEL_ID = new Uint32(subSid == 0L ? ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid : subSid);
		String headUrl;
		// Without cached login user info the account name is sent as FROM_NAME and headUrl is
		// empty; otherwise the nickname and the head URL from getHeadUrl are sent.
		if (ICoreManagerBase.getCore(IUserCore.class).getCacheLoginUserInfo() == null) {
			req.FROM_NAME = LoginUtil.getAccountName();
			headUrl = "";
		} else {
			req.FROM_NAME = ICoreManagerBase.getCore(IUserCore.class).getCacheLoginUserInfo().nickName;
			headUrl = getHeadUrl(ICoreManagerBase.getCore(IUserCore.class).getCacheLoginUserInfo().iconUrl_100_100,
					ICoreManagerBase.getCore(IUserCore.class).getCacheLoginUserInfo().iconIndex);
		}

		// A fixed literal receiver name is sent on every free and paid send; the receiver itself
		// is identified by TO_ID.
		req.TO_NAME = "\u9996\u9ea6\u4e3b\u64ad";
		req.EXTEND_INFO.put("2", "mobile");
		req.EXTEND_INFO.put("giftSource", "android");
		req.EXTEND_INFO.put("headUrl", headUrl);
		req.EXTEND_INFO.putAll(CoreFactory.getCore(ChannelRevenueCore2.class).getMedalInfo());
		String version = VersionUtil.getLocalVer(AppConfig.getInstance().getAppContext()).getVersionName();
		req.EXTEND_INFO.put("yyversion", version);
		// Two noble models. In the newer one, unless nobility is hidden, the noble type is sent,
		// or failing that the activity noble type, each with imageUri and sex when an image is
		// set. In the old one, types outside the open range (0, max) are sent as nobleV2 = type +
		// level × 10000, so type 8 with max 8 and level 3 gives 30008; types inside the range are
		// sent as noble.
		if (!ICoreManagerBase.getCore(NobleCore3.class).isOldNoble()) {
			if (!EntIdentity.isNobleHidden()) {
				if (EntIdentity.UserNobleInfo.nobleType > 0) {
					req.EXTEND_INFO.put("noble", EntIdentity.UserNobleInfo.nobleType + "");
					if (!TextUtils.isEmpty(EntIdentity.imageUri)) {
						req.EXTEND_INFO.put("imageUri", EntIdentity.imageUri);
						req.EXTEND_INFO.put("sex", EntIdentity.userInfo.sex);
					}
				} else if (EntIdentity.UserNobleInfo.actNobleType > 0) {
					req.EXTEND_INFO.put("actNobleType", EntIdentity.UserNobleInfo.actNobleType + "");
					if (!TextUtils.isEmpty(EntIdentity.imageUri)) {
						req.EXTEND_INFO.put("imageUri", EntIdentity.imageUri);
						req.EXTEND_INFO.put("sex", EntIdentity.userInfo.sex);
					}
				}
			}
		} else {
			NobleInfoBean nobleInfo = ICoreManagerBase.getCore(NobleCore3.class).getNobleInfo();
			if (nobleInfo != null) {
				if (nobleInfo.type <= 0 || nobleInfo.type >= ICoreManagerBase
						.getCore(NobleCore3.class).getMaxNobleType()) {
					String nobleV2 = String.valueOf(nobleInfo.type + nobleInfo.level * 10000);
					req.EXTEND_INFO.put("nobleV2", nobleV2);
				} else {
					req.EXTEND_INFO.put("noble", String.valueOf(nobleInfo.type));
				}
			}
		}

		// These helpers write into the same map in order, so a later helper overwrites an earlier
		// one on a shared key.
		addTrueLoveInfo(req.EXTEND_INFO);
		PaoSaoUtil.putPaoSaoParams(req.EXTEND_INFO);
		PaoSaoUtil.putRebateBiz(req.EXTEND_INFO);
		addKnightInfo(req.EXTEND_INFO);
		ICoreManagerBase.getCore(UserMedalCore.class).fillMedalWallParams(req.EXTEND_INFO);
		// getFreeGiftItem may return null; the instanceof test and the null checks below then skip
		// all item-specific fields.
		GiftConfigParser.FreeGiftConfigItem item = GiftConfigParser.getInstance().getFreeGiftItem(giftType);
		// Prepaid free items are sent with a send type of 1, their price, device fields and medal
		// info. They are also stored as a pending free send so onComboClick can repeat them
		// through sendFreeGift.
		if (item instanceof GiftConfigParser.PrePaidGiftConfigItem) {
			req.EXTEND_INFO.put(GiftProtocol.KEY_SEND_TYPE, "1");
			req.EXTEND_INFO.put("Y_Price", item.price + "");
			if (EntIdentity.UserNobleInfo.nobleType > 0 && !TextUtils.isEmpty(EntIdentity.imageUri)) {
				req.EXTEND_INFO.put("imageUri", EntIdentity.imageUri);
				req.EXTEND_INFO.put("sex", EntIdentity.userInfo.sex);
			}

			String mac = DateUtil.getMacAddress(AppConfig.getInstance().getAppContext());
			String imei = DateUtil.getImei(AppConfig.getInstance().getAppContext());
			String channelSource = DeviceUtil.getChannelSource(AppConfig.getInstance().getAppContext());
			req.EXTEND_INFO.put("mac", mac);
			req.EXTEND_INFO.put("imei", imei);
			req.EXTEND_INFO.put("channelSource", channelSource);
			addMedalInfo(req.EXTEND_INFO);
			this.pendingGiftType = giftType;
			this.pendingToId = toId;
			this.pendingExtras = null;
			this.pendingNum = num;
			this.pendingSendType = 1;
			this.pendingIsFree = true;
		}

		// First-charge items get the same pending record as prepaid ones but none of the prepaid
		// price, device or medal fields, unless the item is also prepaid.
		if (item != null && item.business == GiftConfigParser.FreeGiftConfigItem.Business.first_charge) {
			this.pendingGiftType = giftType;
			this.pendingToId = toId;
			this.pendingExtras = null;
			this.pendingNum = num;
			this.pendingSendType = 1;
			this.pendingIsFree = true;
		}

		// The broadcast handlers treat isGlobalGift "1" like a hit gift: the sender's own combo
		// callbacks are not raised for it.
		if (item != null && item.business == GiftConfigParser.FreeGiftConfigItem.Business.first_send) {
			req.EXTEND_INFO.put("isGlobalGift", "1");
		}

		// The suggestion token is only sent while mic info is present and the link core returns a
		// non-null token.
		if (ICoreManagerBase.getChannelLinkCore().getCurrentMicInfo() != null) {
			String suggToken = ICoreManagerBase.getCore(IChannelLinkCore.class).getSuggestToken();
			if (suggToken != null) {
				req.EXTEND_INFO.put("sugg_token", suggToken);
			}
		}

		this.sendEntRequest(req);
		Logger2.info(this, "alex, sendFreeGift req:" + req, new Object[0]);
	}

	@Override
	public void setPendingExtras(Map<String, String> extras) {
		this.pendingExtras = extras;
	}

	@Override
	public void queryUnionStatus(long anchorUid) {
		if (!Logger2.isDebugDisabled()) {
			Logger2.debug(this, "alex, queryUnionStatus : %d", new Object[] { anchorUid });
		}

		if (anchorUid > 0L) {
			GiftProtocol.UnionEffectsStatusMobReq req = new GiftProtocol.UnionEffectsStatusMobReq();
			req.UID = new Uint32(anchorUid);
			this.sendEntRequest(req);
			Logger2.info(this, "alex, queryUnionStatus req:" + req, new Object[0]);
		}

	}

	@Override
	public void sendUnionGift(long uid, long toId, int unionType) {
		if (uid != 0L && toId != 0L) {
			GiftProtocol.GiftUnionEffectsMobReq req = new GiftProtocol.GiftUnionEffectsMobReq();
			req.TOP_CH =
					new Uint32(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);
			req.SUB_CH =
					new Uint32(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid);
			req.UID =
					new Uint32(uid);
			req.TO_ID =
					new Uint32(toId);
			req.UNION_ID =
					new Uint32(unionType);
			if (ICoreManagerBase.getCore(IUserCore.class).getCacheLoginUserInfo() == null) {
				req.FROM_NICK =
						LoginUtil.getAccountName();
			} else {
				req.FROM_NICK = ICoreManagerBase.getCore(IUserCore.class).getCacheLoginUserInfo().nickName;
			}

			// The receiver nickname is the literal "uid" followed by the uid argument, for example
			// "uid42" for uid 42.
			req.TO_NICK =
					"uid" + uid;
			addKnightInfo(req.EXTEND);
			ICoreManagerBase.getCore(UserMedalCore.class).fillMedalWallParams(req.EXTEND);
			addMedalInfo(req.EXTEND);
			this.sendEntRequest(req);
			Logger2.info(this, "alex, sendUnionGift req:" + req, new Object[0]);
		} else {
			Logger2.error(this,
					"sendUnionGift uid or toId can not be 0, uid=%d , toId=%d", new Object[] { uid, toId });
		}

	}

	/**
	 * Requests without an order id are logged and never sent, so the server gets no answer for
	 * them.
	 */
	public void confirmPay(GiftProtocol.PMoneyConfirmRsp rsp) {
		if (rsp.ORDER_ID == null) {
			Logger2.error(this, "alex, illegal orderId : null", new Object[0]);
		} else {
			Logger2.info(this, "alex, confirmPay rsp:" + rsp, new Object[0]);
			this.sendEntRequest(rsp);
		}

	}

	@Override
	public GiftContainer getGiftContainer() {
		return this.giftContainer;
	}

	@Override
	public void sendGiftWithExtras(int giftType, long toId, int num, int sendType, Map<String, String> extras) {
		try {
			// Unknown or non-paid gift types are sent with price 0 and without the big-gift flag.
			GiftConfigItemBase configItem = GiftConfigParser.getInstance().getGiftItem(giftType);
			int price = 0;
			boolean isBig = false;
			if (configItem instanceof GiftConfigParser.PaidGiftConfigItem) {
				price = ((GiftConfigParser.PaidGiftConfigItem) configItem).price;
				isBig = ((GiftConfigParser.PaidGiftConfigItem) configItem).isBig;
			}

			GiftProtocol.PSendGiftReq req = new GiftProtocol.PSendGiftReq();
			long uid = LoginUtil.getUid();
			req.TYPE = new Uint32(giftType);
			req.NUM = new Uint32(num);
			req.FROM_ID = new Uint32(uid);
			req.TO_ID = new Uint32(toId);
			long subSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
			req.CHANNEL_ID = new Uint32(subSid == 0L ? ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid : subSid);
			String headUrl;
			if (ICoreManagerBase.getCore(IUserCore.class).getCacheLoginUserInfo() == null) {
				req.FROM_NAME = LoginUtil.getAccountName();
				headUrl = "";
			} else {
				req.FROM_NAME = ICoreManagerBase.getCore(IUserCore.class).getCacheLoginUserInfo().nickName;
				headUrl = getHeadUrl(ICoreManagerBase.getCore(IUserCore.class).getCacheLoginUserInfo().iconUrl_100_100,
						ICoreManagerBase.getCore(IUserCore.class).getCacheLoginUserInfo().iconIndex);
			}

			req.TO_NAME = "\u9996\u9ea6\u4e3b\u64ad";
			req.EXTEND_INFO.put("2", "mobile");
			req.EXTEND_INFO.put("giftSource", "android");
			req.EXTEND_INFO.put("headUrl", headUrl);
			req.EXTEND_INFO.putAll(CoreFactory
					.getCore(ChannelRevenueCore2.class).getMedalInfo());
			req.EXTEND_INFO.put(GiftProtocol.KEY_SEND_TYPE, "" + sendType);
			req.EXTEND_INFO.put("Y_Price", "" + price);
			if (GiftConfigParser.getInstance().hasVrGift(giftType)) {
				req.EXTEND_INFO.put("isargift", "1");
			}

			if (!ICoreManagerBase.getCore(NobleCore3.class).isOldNoble()) {
				if (!EntIdentity.isNobleHidden()) {
					if (EntIdentity.UserNobleInfo.nobleType > 0) {
						req.EXTEND_INFO.put("noble", EntIdentity.UserNobleInfo.nobleType + "");
						if (!TextUtils.isEmpty(EntIdentity.imageUri)) {
							req.EXTEND_INFO.put("imageUri", EntIdentity.imageUri);
							req.EXTEND_INFO.put("sex", EntIdentity.userInfo.sex);
						}
					} else if (EntIdentity.UserNobleInfo.actNobleType > 0) {
						req.EXTEND_INFO.put("actNobleType", EntIdentity.UserNobleInfo.actNobleType + "");
						if (!TextUtils.isEmpty(EntIdentity.imageUri)) {
							req.EXTEND_INFO.put("imageUri", EntIdentity.imageUri);
							req.EXTEND_INFO.put("sex", EntIdentity.userInfo.sex);
						}
					}
				}
			} else {
				NobleInfoBean nobleInfo = ICoreManagerBase.getCore(NobleCore3.class).getNobleInfo();
				if (nobleInfo != null) {
					if (nobleInfo.type <= 0 || nobleInfo.type >= ICoreManagerBase
							.getCore(NobleCore3.class).getMaxNobleType()) {
						String nobleV2 = String.valueOf(nobleInfo.type + nobleInfo.level * 10000);
						req.EXTEND_INFO.put("nobleV2", nobleV2);
					} else {
						req.EXTEND_INFO.put("noble", String.valueOf(nobleInfo.type));
					}
				}
			}

			// Device and build fields go on every paid send; free sends carry them only for
			// prepaid items.
			String mac = DateUtil.getMacAddress(AppConfig.getInstance().getAppContext());
			String imei = DateUtil.getImei(AppConfig.getInstance().getAppContext());
			String channelSource = DeviceUtil.getChannelSource(AppConfig.getInstance().getAppContext());
			String version = VersionUtil.getLocalVer(AppConfig.getInstance().getAppContext()).getVersionName();
			req.EXTEND_INFO.put("mac", mac);
			req.EXTEND_INFO.put("imei", imei);
			req.EXTEND_INFO.put("channelSource", channelSource);
			req.EXTEND_INFO.put("yyversion", version);
			// Plugin entries add one more numeric key pair to mark where the send came from.
			if (UiUtils.isPluginEntry()) {
				req.EXTEND_INFO.put("10", "502");
			}

			if (extras != null) {
				req.EXTEND_INFO.putAll(extras);
			}

			addTrueLoveInfo(req.EXTEND_INFO);
			PaoSaoUtil.putPaoSaoParams(req.EXTEND_INFO);
			PaoSaoUtil.putRebateBiz(req.EXTEND_INFO);
			addKnightInfo(req.EXTEND_INFO);
			ICoreManagerBase.getCore(UserMedalCore.class)
					.fillMedalWallParams(req.EXTEND_INFO);
			addMedalInfo(req.EXTEND_INFO);
			if (isBig) {
				req.EXTEND_INFO.put("isbiggift", "1");
			}

			if (ICoreManagerBase.getChannelLinkCore().getCurrentMicInfo() != null) {
				String suggToken = ICoreManagerBase.getCore(IChannelLinkCore.class).getSuggestToken();
				if (suggToken != null) {
					req.EXTEND_INFO.put("sugg_token", suggToken);
				}
			}

			sendEntRequest(req);
			Logger2.info(this, "alex, sendGift:" + req, new Object[0]);
			Logger2.info(this, "kt, sendGift:subSid== " + subSid, new Object[0]);
			// The pending fields are what onComboClick repeats. They are written only after a
			// successful send call.
			this.pendingGiftType = giftType;
			this.pendingToId = toId;
			this.pendingNum = num;
			this.pendingSendType = sendType;
			this.pendingIsFree = false;
		} catch (Exception e) {
			Logger2.logException(this, e);
		}

	}

	/**
	 * Adds nothing unless a treasure group is cached. The room id sent is always the current top
	 * channel, and the medal type is "1" for CBA medals and "0" otherwise.
	 */
	public static void addTrueLoveInfo(Map<String, String> params) {
		TrueLoveInfo.TreasureGroupData groupData = TreasureBadgeCache.getCurrentGroupData();
		if (groupData != null) {
			params.put("treasureGroupMedalName", groupData.actualMedal);
			params.put("treasureGroupRoomId",
					ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid + "");
			params.put("treasureFansLevel", groupData.actualFansLevel);
			params.put("treasureGroupMedalType", groupData.isCBA ? "1" : "0");
			if (!Logger2.isDebugDisabled()) {
				Logger2.debug("GiftCoreImpl",
						"[addTrueLoveIfNeed],,update;"
								+ ICoreManagerBase.getCore(ITrueLoveCore.class).isBadgeUpdated() + ",update;bgLevel:" + TreasureBadgeCache.getInstance().getTreasureName() + ",bgLevel:" + groupData.bgLevel,
						new Object[0]);
			}

			// superStarLevelV2 takes the cached treasure name once the badge has been updated;
			// otherwise the group's bgLevel, and it is left out when that is empty.
			if (ICoreManagerBase.getCore(ITrueLoveCore.class).isBadgeUpdated()) {
				params.put("superStarLevelV2", TreasureBadgeCache.getInstance().getTreasureName());
			} else if (!TextUtils.isEmpty(groupData.bgLevel)) {
				params.put("superStarLevelV2", groupData.bgLevel);
			}

		}
	}

	/**
	 * Adds nothing unless the current user has cavalier info. knightLevel is 0 when
	 * TimeUtils.compare(now, dueTime) is non-negative and the medal level otherwise;
	 * comboTaskLevel is added only while compare(now, comboDueTime) is negative.
	 */
	public static void addKnightInfo(Map<String, String> params) {
		CavalierInfo cavalierInfo = ICoreManagerBase
				.getCore(CavalierCore.class).getCavalierInfo(LoginUtil.getUid());
		if (cavalierInfo != null) {
			if (TimeUtils.compare(TimeUtils.now(), cavalierInfo.dueTime) >= 0L) {
				params.put("knightLevel", "0");
			} else {
				params.put("knightLevel", String.valueOf(cavalierInfo.medalLevel));
			}

			if (TimeUtils.compare(TimeUtils.now(), cavalierInfo.comboDueTime) < 0L) {
				params.put("comboTaskLevel", String.valueOf(cavalierInfo.comboLevel));
			}

			if (SongChooseTailManager.getInstance().hasActiveTail()) {
				params.put("songchooseTail", "true");
			}
		}

	}

	/**
	 * Activity medal params go in first and MedalDataManager params second, so the latter win on a
	 * shared key. The anchor's medal wall is sent as the List toString form, for example ids 3 and
	 * 7 become "[3, 7]"; a failure while building it only produces a debug line.
	 */
	public static void addMedalInfo(Map<String, String> params) {
		Map<String, String> actMedalParams = ICoreManagerBase.getCore(ActMedalCore.class)
				.getUserMedalParams();
		Map<String, String> medalParams = MedalDataManager.getInstance().
				getMedalParams();
		if (actMedalParams != null) {
			params.putAll(actMedalParams);
		}

		if (medalParams != null) {
			params.putAll(medalParams);
		}

		UserMedalInfo anchorMedalInfo = MedalDataManager.getInstance().
				getAnchorMedalInfo();
		if (anchorMedalInfo != null && anchorMedalInfo.medalIdList != null && anchorMedalInfo.medalIdList.size() > 0) {
			try {
				List<Integer> medalIds = new ArrayList<Integer>();
				for (Uint32 medalId : anchorMedalInfo.medalIdList) {
					medalIds.add(Integer.valueOf(medalId.intValue()));
				}

				params.put("AnchorMedalWallKey", medalIds.toString());
			} catch (Exception e) {
				if (!Logger2.isDebugDisabled()) {
					Logger2.debug("ActMedal", "mwl", new Object[0]);
				}
			}
		}

	}

	@Override
	public void notifyComboFinished() {
		this.notifyClients(IGiftClient.class, "onComboFinished", new Object[0]);
	}

	public void setContainerEnabled(boolean enabled) {
		this.giftContainer.setFreeGiftEnabled(enabled);
	}

	/**
	 * Replays the last send. With pendingExtras set, a paid replay uses sendGiftWithExtras when
	 * the map is non-empty and sendGift when it is empty. Without extras, the replay also requires
	 * the current top mic to be the pending receiver, so changing the mic stops combos to the old
	 * receiver.
	 */
	@Override
	public void onComboClick() {
		if (this.arSendFilter == null || this.arSendFilter.canShow()) {
			if (this.pendingExtras != null) {
				Logger2.info("talentscout", "tt.size=" + this.pendingExtras.size(),
						new Object[0]);
				if (this.pendingToId != 0L && this.pendingGiftType != -1 && this.pendingNum != 0) {
					if (this.pendingIsFree) {
						this.sendFreeGift(this.pendingGiftType, this.pendingToId,
								this.pendingNum);
					} else if (this.pendingExtras.size() > 0) {
						this.sendGiftWithExtras(this.pendingGiftType,
								this.pendingToId, this.pendingNum, this.pendingSendType,
								this.pendingExtras);
					} else {
						this.sendGift(this.pendingGiftType,
								this.pendingToId, this.pendingNum,
								this.pendingSendType);
					}
				}
			} else if (this.pendingToId != 0L && this.pendingGiftType != -1
					&& this.pendingNum != 0 && ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId() == this.pendingToId) {
				if (this.pendingIsFree) {
					this.sendFreeGift(this.pendingGiftType, this.pendingToId,
							this.pendingNum);
				} else {
					this.sendGift(this.pendingGiftType, this.pendingToId,
							this.pendingNum, this.pendingSendType);
				}
			}

		}
	}

	// Index 999 or non-positive means a custom avatar URL rather than a built-in head index.
	private String getHeadUrl(String iconUrl, int iconIndex) {
		return iconIndex != 999 && iconIndex > 0
				? this.getAppResources().getString(R.string.str_friend_head_index_url_format, new Object[] { iconIndex }) : iconUrl;
	}

	@Override
	public void sendGift(int giftType, long toId, int num, int sendType) {
		try {
			GiftConfigItemBase configItem = GiftConfigParser.getInstance().getGiftItem(giftType);
			int price = 0;
			boolean isBig = false;
			if (configItem instanceof GiftConfigParser.PaidGiftConfigItem) {
				price = ((GiftConfigParser.PaidGiftConfigItem) configItem).price;
				isBig = ((GiftConfigParser.PaidGiftConfigItem) configItem).isBig;
			}

			GiftProtocol.PSendGiftReq req = new GiftProtocol.PSendGiftReq();
			long uid = LoginUtil.getUid();
			req.TYPE = new Uint32(giftType);
			req.NUM = new Uint32(num);
			req.FROM_ID = new Uint32(uid);
			req.TO_ID = new Uint32(toId);
			long subSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
			req.CHANNEL_ID = new Uint32(subSid == 0L ? ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid : subSid);
			String headUrl;
			if (ICoreManagerBase.getCore(IUserCore.class).getCacheLoginUserInfo() == null) {
				req.FROM_NAME = LoginUtil.getAccountName();
				headUrl = "";
			} else {
				req.FROM_NAME = ICoreManagerBase.getCore(IUserCore.class).getCacheLoginUserInfo().nickName;
				headUrl = this.getHeadUrl(ICoreManagerBase.getCore(IUserCore.class)
								.getCacheLoginUserInfo().iconUrl_100_100,
						ICoreManagerBase.getCore(IUserCore.class).getCacheLoginUserInfo().iconIndex);
			}

			req.TO_NAME = "\u9996\u9ea6\u4e3b\u64ad";
			req.EXTEND_INFO.put("2", "mobile");
			req.EXTEND_INFO.put("giftSource", "android");
			req.EXTEND_INFO.put("headUrl", headUrl);
			req.EXTEND_INFO.putAll(CoreFactory
					.getCore(ChannelRevenueCore2.class).getMedalInfo());
			req.EXTEND_INFO.put(GiftProtocol.KEY_SEND_TYPE, "" + sendType);
			req.EXTEND_INFO.put("Y_Price", "" + price);
			if (GiftConfigParser.getInstance().hasVrGift(giftType)) {
				req.EXTEND_INFO.put("isargift", "1");
			}

			if (!ICoreManagerBase.getCore(NobleCore3.class).isOldNoble()) {
				if (!EntIdentity.isNobleHidden()) {
					if (EntIdentity.UserNobleInfo.nobleType > 0) {
						req.EXTEND_INFO.put("noble", EntIdentity.UserNobleInfo.nobleType + "");
						if (!TextUtils.isEmpty(EntIdentity.imageUri)) {
							req.EXTEND_INFO.put("imageUri", EntIdentity.imageUri);
							req.EXTEND_INFO.put("sex", EntIdentity.userInfo.sex);
						}
					} else if (EntIdentity.UserNobleInfo.actNobleType > 0) {
						req.EXTEND_INFO.put("actNobleType", EntIdentity.UserNobleInfo.actNobleType + "");
						if (!TextUtils.isEmpty(EntIdentity.imageUri)) {
							req.EXTEND_INFO.put("imageUri", EntIdentity.imageUri);
							req.EXTEND_INFO.put("sex", EntIdentity.userInfo.sex);
						}
					}
				}
			} else {
				NobleInfoBean nobleInfo = ICoreManagerBase.getCore(NobleCore3.class).getNobleInfo();
				if (nobleInfo != null) {
					if (nobleInfo.type <= 0 || nobleInfo.type >= ICoreManagerBase
							.getCore(NobleCore3.class).getMaxNobleType()) {
						String nobleV2 = String.valueOf(nobleInfo.type + nobleInfo.level * 10000);
						req.EXTEND_INFO.put("nobleV2", nobleV2);
					} else {
						req.EXTEND_INFO.put("noble", String.valueOf(nobleInfo.type));
					}
				}
			}

			String mac = DateUtil.getMacAddress(AppConfig.getInstance().getAppContext());
			String imei = DateUtil.getImei(AppConfig.getInstance().getAppContext());
			String channelSource = DeviceUtil.getChannelSource(AppConfig.getInstance().getAppContext());
			String version = VersionUtil.getLocalVer(AppConfig.getInstance().getAppContext()).getVersionName();
			req.EXTEND_INFO.put("mac", mac);
			req.EXTEND_INFO.put("imei", imei);
			req.EXTEND_INFO.put("channelSource", channelSource);
			req.EXTEND_INFO.put("yyversion", version);
			if (UiUtils.isPluginEntry()) {
				req.EXTEND_INFO.put("10", "502");
			}

			addTrueLoveInfo(req.EXTEND_INFO);
			PaoSaoUtil.putPaoSaoParams(req.EXTEND_INFO);
			PaoSaoUtil.putRebateBiz(req.EXTEND_INFO);
			addKnightInfo(req.EXTEND_INFO);
			ICoreManagerBase.getCore(UserMedalCore.class)
					.fillMedalWallParams(req.EXTEND_INFO);
			addMedalInfo(req.EXTEND_INFO);
			if (isBig) {
				req.EXTEND_INFO.put("isbiggift", "1");
			}

			if (ICoreManagerBase.getChannelLinkCore().getCurrentMicInfo() != null) {
				String suggToken = ICoreManagerBase.getCore(IChannelLinkCore.class).getSuggestToken();
				if (suggToken != null) {
					req.EXTEND_INFO.put("sugg_token", suggToken);
				}
			}

			this.sendEntRequest(req);
			Logger2.info(this, "alex, sendGift:" + req, new Object[0]);
			Logger2.info(this, "kt, sendGift:subSid== " + subSid, new Object[0]);
			this.pendingGiftType = giftType;
			this.pendingToId = toId;
			this.pendingNum = num;
			this.pendingSendType = sendType;
			this.pendingExtras = null;
			this.pendingIsFree = false;
		} catch (Exception e) {
			Logger2.logException(this, e);
		}

	}

	@CoreEvent(coreClientClass = IEntClient.class)
	public void onReceive(IEntProtocol protocol) {
		if (protocol.getMainCmd().equals(GiftProtocol.MainCmd.GIFT_MAIN)) {
			Uint32 subCmd = protocol.getSubCmd();
			if (subCmd.equals(GiftProtocol.PGiftConfigRsp.SUB_CMD)) {
				this.handleGiftConfigRsp(protocol);
			} else if (subCmd.equals(GiftProtocol.PSendGiftRsp.SUB_CMD)) {
				this.handlePaidGiftRsp(protocol);
			} else if (subCmd.equals(GiftProtocol.PMoneyConfirmReq.SUB_CMD)) {
				this.handleMoneyConfirmReq(protocol);
			} else if (subCmd.equals(GiftProtocol.PPaidGiftBroadcastMerge.SUB_CMD)) {
				this.handlePaidGiftBroadcast(protocol);
			} else if (subCmd.equals(GiftProtocol.ComboFloatEffectsMobBC.SUB_CMD)) {
				this.handleComboGiftBroadcast(protocol);
			} else if (subCmd.equals(GiftProtocol.ComboAllChannelNotifyMobBC.SUB_CMD)) {
				this.handleComboAllChannelBroadcast(protocol);
			} else if (subCmd.equals(GiftProtocol.GiftUnionEffectMobBC.SUB_CMD)) {
				this.handleUnionEffectBroadcast(protocol);
			} else if (subCmd.equals(GiftProtocol.UnionEffectsStatusMobRsp.SUB_CMD)) {
				this.handleUnionEffectStatusRsp(protocol);
			} else if (subCmd.equals(GiftProtocol.GiftUnionEffectsMobResp.SUB_CMD)) {
				this.handleGiftUnionEffectRsp(protocol);
			} else if (subCmd.equals(GiftProtocol.MobFreePropsRsp.SUB_CMD)) {
				this.handleMobFreePropsRsp(protocol);
			} else if (subCmd.equals(GiftProtocol.PSendFreeGiftRsp.SUB_CMD)) {
				this.handleSendFreeGiftRsp(protocol);
			} else if (subCmd.equals(GiftProtocol.FreePropsBroadcastMerge.SUB_CMD)) {
				this.handleFreePropsBroadcast(protocol);
			}
		} else if (protocol.getMainCmd().equals(GiftProtocol.MainCmd.GIFT_STATUS_MAIN)) {
			if (protocol.getSubCmd().equals(GiftProtocol.GiftInfoRsp.SUB_CMD)) {
				this.handleGiftGuildConfigRsp(protocol);
			} else if (protocol.getSubCmd().equals(GiftProtocol.GetStatusOfHitIconRsp.SUB_CMD)) {
				this.handleHitIconRsp((GiftProtocol.GetStatusOfHitIconRsp) protocol);
			} else if (protocol.getSubCmd().equals(GiftProtocol.GetStatusOfHitIconRspV2.SUB_CMD2)) {
				this.handleHitIconBroadcast((GiftProtocol.GetStatusOfHitIconRspV2) protocol);
			}
		} else if (protocol.getMainCmd().equals(GiftProtocol.MainCmd.FC_MAIN)) {
			if (protocol.getSubCmd().equals(GiftProtocol.FCComboFloatEffectsMobBC.SUB_CMD)) {
				this.handleNewComboGiftBroadcast(protocol);
			}
		} else if (protocol.getMainCmd().equals(GiftProtocol.MainCmd.TEAM_PK_MAIN) &&
				protocol.getSubCmd().equals(GiftProtocol.PTeamPkFreeGiftNotice.SUB_CMD)) {
			this.handleTeamPkFreeGiftNotice(protocol);
		}

	}

	private void handleHitIconBroadcast(GiftProtocol.GetStatusOfHitIconRspV2 broadcast) {
		// Same notification as handleHitIconRsp; the second argument is true here to mark a pushed
		// broadcast, and the icon flag becomes true only when ICON_FLAG equals 1.
		if (!Logger2.isDebugDisabled()) {
			Logger2.debug(this, "onGetStatusOfHitIconBroadcast rsp=" + broadcast, new Object[0]);
		}

		this.notifyClients(IGiftClient.class, "onGetStatusOfHitIcon",
				new Object[] { broadcast.RESULT.intValue(), Boolean
						.valueOf(true), broadcast.TYPE.intValue(), broadcast.NUM.intValue(), broadcast
						.TOTAL_NUM.intValue(), broadcast.ICON_FLAG.intValue() != 1
						? Boolean.valueOf(false) : Boolean.valueOf(true), broadcast.EXTEND_INFO });
	}

	/**
	 * Answer to a status query: the second argument is false, the other fields are passed through
	 * as ints and the extend map is passed as-is.
	 */
	private void handleHitIconRsp(GiftProtocol.GetStatusOfHitIconRsp rsp) {
		if (!Logger2.isDebugDisabled()) {
			Logger2.debug(this, "onGetStatusOfHitIconRsp rsp=" + rsp, new Object[0]);
		}

		this.notifyClients(IGiftClient.class, "onGetStatusOfHitIcon",
				new Object[] { rsp.RESULT.intValue(), Boolean
						.valueOf(false), rsp.TYPE.intValue(), rsp.NUM.intValue(), rsp
						.TOTAL_NUM.intValue(), rsp.ICON_FLAG.intValue() != 1
						? Boolean.valueOf(false) : Boolean.valueOf(true), rsp.EXTEND_INFO });
	}

	/**
	 * True when the local gift config has no item for the type. Most handlers drop packets for
	 * such types so nothing is shown for gifts the client cannot name or draw.
	 */
	private boolean isGiftMissing(int giftType) {
		return GiftConfigParser.getInstance().getGiftItem(giftType) == null;
	}

	/**
	 * External clients are told about every paid-send result; IGiftClient listeners only when the
	 * gift type is known locally.
	 */
	private void handlePaidGiftRsp(IEntProtocol protocol) {
		if (protocol instanceof GiftProtocol.PSendGiftRsp) {
			GiftProtocol.PSendGiftRsp rsp = (GiftProtocol.PSendGiftRsp) protocol;
			// When the result is the extend code, the real code is taken from extend key "2"; for
			// example "2" = "1005" makes RESULT 1005, while a missing or unparseable value leaves
			// RESULT as the extend code.
			if (rsp.RESULT.equals(GiftProtocol.PSendGiftRsp.RESULT_EXTEND_CODE)) {
				int extendCode = parseIntSafe(rsp.EXTEND_INFO.get("2"));
				if (extendCode != 0) {
					rsp.RESULT = new Uint16(extendCode);
				}
			}

			this.notifyClients(IGiftClientExternal.class, "onSendPaidGiftRsp",
					new Object[] { rsp.RESULT.intValue(), rsp.TYPE.intValue(), rsp.NUM.intValue() });
			Logger2.info(this, "alex, RspGiftDWBProps = " + rsp, new Object[0]);

			if (!this.isGiftMissing(rsp.TYPE.intValue())) {
				this.notifyClients(IGiftClient.class, "onSendPaidGift",
						new Object[] { rsp.RESULT.intValue(), rsp.TYPE.intValue(), rsp.NUM.intValue() });
				this.notifyClients(IGiftClient.class, "onSendPaidGiftExtend",
						new Object[] { rsp.RESULT.intValue(), rsp.TO_ID.longValue(), rsp.TYPE
								.intValue(), rsp.NUM.intValue(), rsp.EXTEND_INFO });
			}
		}
	}

	/**
	 * Three cases. A response with both template id and key fills that template from M_INFO under
	 * "CT" plus the id. Without them, a response lacking the BROADCAST marker cancels the retry
	 * and applies config entry "109" at once. A broadcast applies the same entry after the spread
	 * delay of scheduleGiftConfigCheck.
	 */
	private void handleGiftConfigRsp(IEntProtocol protocol) {
		if (protocol instanceof GiftProtocol.PGiftConfigRsp) {
			GiftProtocol.PGiftConfigRsp rsp = (GiftProtocol.PGiftConfigRsp) protocol;
			Logger2.info(this, "alex, onGiftConfigRspReceive: " + rsp, new Object[0]);
			String templateId = rsp.EXTEND_INFO.get("CLIENT_TEMPID");
			String templateKey = rsp.EXTEND_INFO.get("TEMPLATE_GIFT_XML_KEY_BY_MORGAN");
			if (StringUtils.isNullOrEmpty(templateId) || StringUtils.isNullOrEmpty(templateKey)) {
				if (rsp.EXTEND_INFO == null || rsp.EXTEND_INFO.get("BROADCAST") == null) {
					this.handler.removeCallbacks(this.queryGiftConfigRetryTask);
					String configData = rsp.M_INFO.get("109");
					GiftConfigParser.getInstance().updateGiftConfig(configData);
					return;
				}

				Logger2.info(this, "giftconfigBroadcast", new Object[0]);
				this.scheduleGiftConfigCheck(rsp.M_INFO.get("109"));
				return;
			}

			String templateData = rsp.M_INFO.get("CT" + templateId);
			GiftTemplateManager.getInstance().getTemplate(templateKey).onConfigReceived(templateData);
		}

	}

	/**
	 * The audience size sets the spread: mobile live audience in mobile live mode, else the online
	 * count of the current sub channel, else 0. The delayed reload is dropped if reset() runs
	 * before it fires.
	 */
	private void scheduleGiftConfigCheck(final String configData) {
		long onlineCount;
		if (ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLiveMode()) {
			onlineCount = ICoreManagerBase.getCore(IMobileLiveCore.class).getAudienceCount();
		} else if (ICoreManagerBase.getChannelLinkCore() != null) {
			long subSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
			onlineCount = ICoreManagerBase.getChannelLinkCore().getOnlineCount(subSid);
		} else {
			onlineCount = 0L;
		}

		this.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Logger2.info(this, "giftconfigBroadcast checkGiftConfig", new Object[0]);
				GiftConfigParser.getInstance().updateGiftConfig(configData);
			}
		}, 1000L * this.randomDelaySeconds(onlineCount));
	}

	// Spreads the reload of a broadcast config over users, one extra second per 10000 people online.
	private long randomDelaySeconds(long onlineCount) {
		// Example: 25000 online gives a modulus of 25000 / 10000 + 1 = 3, so uid 1234567 waits
		// 1234567 % 3 = 1 second; under 10000 online the modulus is 1 and every user reloads with
		// no delay.
		return LoginUtil.getUid() % (onlineCount / 10000L + 1L);
	}

	/**
	 * An empty confirm URL means the user answers straight from the notified MoneyMinConfirm;
	 * otherwise the URL is fetched and the decrypted result reaches clients as a ConfirmUrlResult.
	 */
	private void handleMoneyConfirmReq(IEntProtocol protocol) {
		if (protocol instanceof GiftProtocol.PMoneyConfirmReq) {
			GiftProtocol.PMoneyConfirmReq req = (GiftProtocol.PMoneyConfirmReq) protocol;
			Logger2.info(this, "alex, MoneyConfirmReq = " + req, new Object[0]);
			if (StringUtils.isNullOrEmpty(req.CONFIRM_URL)) {
				this.notifyClients(IGiftClient.class, "onMoneyMinConfirm",
						new Object[] { new GiftCoreImpl.MoneyMinConfirm(req) });
			} else {
				this.moneyConfirmHandler.onMoneyConfirm(req.ORDER_ID, req.MONEY.intValue(), req.MONEY_TYPE
						.intValue(), req.NOTIFY_TEXT, req.CONFIRM_URL, req);
			}
		}

	}

	/**
	 * Paid broadcast pipeline. An interceptor may swallow the broadcast or, through
	 * GiftApiInterface, replace it with one rebuilt from the items. Each entry with a sender and a
	 * known type then updates the container, the chat line, the records and per-gift listeners,
	 * and the whole array is announced once at the end.
	 */
	private void handlePaidGiftBroadcast(IEntProtocol protocol) {
		if (protocol instanceof GiftProtocol.PPaidGiftBroadcastMerge) {
			GiftProtocol.PPaidGiftBroadcastMerge broadcast = (GiftProtocol.PPaidGiftBroadcastMerge) protocol;
			if (this.paidGiftInterceptor != null) {
				ArrayList<GiftItem> giftItems = new ArrayList<GiftItem>();
				Iterator singleIterator = broadcast.BROADCAST_ARRAY.iterator();

				while (singleIterator.hasNext()) {
					GiftProtocol.PPaidGiftBroadcastSingle single = (GiftProtocol.PPaidGiftBroadcastSingle) singleIterator.next();
					GiftItem giftItem = new GiftItem();
					giftItem.fromId = single.FROM_ID.longValue();
					giftItem.toId = single.TO_ID.longValue();
					giftItem.type = single.TYPE.intValue();
					giftItem.num = single.NUM.intValue();
					giftItem.fromName = single.FROM_NAME;
					giftItem.toName = single.TO_NAME;
					giftItem.extend = single.EXTEND;
					giftItems.add(giftItem);
				}

				if (this.paidGiftInterceptor.onGiftsLoaded(giftItems, broadcast.EXTEND_INFO)) {
					return;
				}

				// Without a registered GiftApiInterface the original broadcast is used, so
				// interceptor edits to the items only take effect when that API exists.
				if (CoreApiManager.getInstance().getApi(GiftApiInterface.class) != null) {
					broadcast = (GiftProtocol.PPaidGiftBroadcastMerge) CoreApiManager
							.getInstance().getApi(GiftApiInterface.class)
							.toPaidGiftListProtoWithExtend(giftItems, broadcast.EXTEND_INFO);
				}
			}

			Iterator giftIterator = broadcast.BROADCAST_ARRAY.iterator();

			// The nested loops only skip entries whose FROM_ID is null; the sole exit is the end
			// of the array, after the two whole-broadcast notifications.
			while (true) {
				while (true) {
					GiftProtocol.PPaidGiftBroadcastSingle gift;
					do {
						if (!giftIterator.hasNext()) {
							this.notifyClients(IGiftClient.class, "onSendPaidGiftAllServer",
									new Object[] { broadcast.BROADCAST_ARRAY });
							this.notifyClients(IGiftClient.class, "onMobileLiveSendPaidGiftNotify",
									new Object[] { broadcast });
							return;
						}

						gift = (GiftProtocol.PPaidGiftBroadcastSingle) giftIterator.next();
					} while (gift.FROM_ID == null);

					if (!this.isGiftMissing(gift.TYPE.intValue())) {
						String giftName = "";
						GiftConfigItemBase configItem = GiftConfigParser.getInstance().getGiftItem(gift.TYPE.intValue());
						if (configItem != null) {
							giftName = configItem.name;
						}

						if (GiftConfigParser.getInstance().hasVrGift(gift.TYPE.intValue())) {
							this.notifyClients(IArGiftClient.class, "onUpdateArGiftLockInfo",
									new Object[] { gift.TYPE.intValue(), gift.FROM_ID
											.intValue(), gift.NUM.intValue() });
						}

						String isPrepaid = gift.EXTEND.get("isprepaid");
						String actId = gift.EXTEND.get("actId");
						String headUrl = gift.EXTEND.get("headUrl");
						String medalUrl = gift.EXTEND.get("medalUrl");
						String medalId = gift.EXTEND.get("medalId");
						String noble = gift.EXTEND.get("noble") == null ? "0" : gift.EXTEND.get("noble");
						String nobleV2 = gift.EXTEND.get("nobleV2") == null ? "0" : gift.EXTEND.get("nobleV2");
						String imageUri = "";
						if (gift.EXTEND.get("imageUri") != null) {
							imageUri = gift.EXTEND.get("imageUri");
						}

						String sex = "";
						if (gift.EXTEND.get("sex") != null) {
							sex = gift.EXTEND.get("sex");
						}

						// Copies only the non-empty display keys, so container entries and chat
						// lines get just the styling the server actually set.
						Map<String, String> displayParams = extractDisplayParams(gift.EXTEND);
						int actNobleType = StringUtil.safeParseInt(gift.EXTEND.get("actNobleType"));
						boolean isHitOrGlobalGift;
						// A gift counts as hit or global when its product info contains the exact
						// isHitGift text or isGlobalGift is "1"; such gifts never raise the
						// sender's own combo callback below.
						if (gift.EXTEND.get("PBUY_KEY_PRODUCTINFO") != null
								&& gift.EXTEND.get("PBUY_KEY_PRODUCTINFO").contains("{\"isHitGift\": \"true\"}")
								|| StringUtil.equal("1", gift.EXTEND.get("isGlobalGift"))) {
							isHitOrGlobalGift = true;
						} else {
							isHitOrGlobalGift = false;
						}

						// Big means listed in the local big-gift map or marked isbiggift "1" by
						// the sender.
						byte bigGiftFlag = 0;
						if (GiftConfigParser.getInstance().getBigGiftMap().containsKey(gift.TYPE.intValue()) || gift.EXTEND
								.containsKey("isbiggift") && "1".equals(gift.EXTEND.get("isbiggift"))) {
							bigGiftFlag = 1;
						}

						// Small gifts become a flash entry. Big gifts become a combo-style item
						// with combo 1 and effect 6, except at display level 2, where nothing is
						// added to the container; the chat line, records and listeners below still
						// run.
						if (bigGiftFlag == 0 || AppConfig.getInstance().displayLevel != 2) {
							if (bigGiftFlag == 0) {
								this.giftContainer.addGiftFlash(medalUrl, gift.FROM_ID.longValue(), gift.FROM_NAME, gift
														.TO_ID.longValue(), gift.TO_NAME, gift.NUM.intValue(), gift.TYPE
														.intValue(), giftName, headUrl, isHitOrGlobalGift, StringUtil
														.safeParseInt(noble), StringUtil.safeParseInt(nobleV2), true, displayParams);
							} else if (AppConfig.getInstance().displayLevel != 2) {
								this.giftContainer.addGiftItem(medalUrl, gift.FROM_ID.longValue(), headUrl, gift
														.FROM_NAME, gift.TO_ID.longValue(), gift
														.TO_NAME, gift.NUM.intValue(), gift.TYPE
														.intValue(), "", 1, parseIntSafe(noble), parseIntSafe
														(nobleV2), actNobleType, 6, imageUri, sex, true, displayParams);
								// For the sender's own big gift this mimics the first combo step:
								// combo 1, sequence 1, send type 1 and zeroes for the rest.
								if (gift.FROM_ID.longValue() == LoginUtil.getUid() && !isHitOrGlobalGift) {
									this.notifyClients(IGiftClient.class, "onSendComboGift",
											new Object[] { 1, gift.TYPE.intValue(), gift
													.NUM
													.intValue(), 1, 1, 0, 0, 0 });
								}
							}
						}

						// Missing texts fall back to 0 or false through the null checks and the
						// StringUtil parsers; a non-numeric group level is logged and left at 0.
						int medalWallLevel = ICoreManagerBase.getCore(UserMedalCore.class)
								.parseComboWeight(gift.EXTEND.get("UserMedalWallKey"));
						String comboTaskLevelText = gift.EXTEND.get("comboTaskLevel");
						int comboTaskLevel = comboTaskLevelText == null ? 0 : StringUtil.safeParseInt(comboTaskLevelText);
						boolean songChooseTail = StringUtil.safeParseBoolean(gift.EXTEND.get("songchooseTail"));
						String knightLevelText = gift.EXTEND.get("knightLevel");
						int knightLevel = knightLevelText == null ? 0 : StringUtil.safeParseInt(knightLevelText);
						String paoSaoGroupName = gift.EXTEND.get(PaoSaoUtil.GNAME_KEY);
						int paoSaoGroupLevel = 0;

						try {
							if (gift.EXTEND != null && gift.EXTEND.containsKey(PaoSaoUtil.GLEVEL_KEY)) {
								paoSaoGroupLevel = Integer.valueOf(gift.EXTEND.get(PaoSaoUtil.GLEVEL_KEY)).intValue();
							}
						} catch (Throwable e) {
							Logger2.info("onPaidGiftBroadcastMergeReceive", "paosao group level to int error=" + e, new Object[0]);
						}

						int trueLoveLevel = 0;
						if (gift.EXTEND != null) {
							trueLoveLevel = StringUtil.safeParseInt(gift.EXTEND.get("treasureFansLevel"));
						}

						// Caching the parsed activity medal lets handleComboAllChannelBroadcast
						// show it later for the same sender, since that packet's medal comes from
						// this cache.
						ActMedalInfo actMedalInfo = ICoreManagerBase.getCore(ActMedalCore.class)
								.parseMedalInfo(gift.EXTEND);
						if (actMedalInfo != null) {
							ICoreManagerBase.getCore(ActMedalCore.class)
									.cacheActMedalInfo(gift.FROM_ID.longValue(), actMedalInfo);
						}

						// Chat lines are only posted while in a channel, and bit 2 of
						// KEY_DISPLAY_TYPE suppresses them; for example "6" suppresses and "5"
						// does not.
						if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
							String sloganText = this.buildSloganText(gift.EXTEND, gift, giftName);
							if (!hasFlag(gift.EXTEND.get("KEY_DISPLAY_TYPE"), 2)) {
								this.postPaidGiftMessage(medalUrl, gift.FROM_NAME, gift
														.FROM_ID.longValue(), sloganText, gift
														.TYPE.intValue(), gift.NUM.intValue(), StringUtil
														.safeParseInt(noble), StringUtil.safeParseInt(nobleV2), actNobleType, gift
														.EXTEND.get("treasureGroupMedalName"), knightLevel, paoSaoGroupName, paoSaoGroupLevel, comboTaskLevel, songChooseTail, trueLoveLevel, actMedalInfo, gift
														.EXTEND.get("treasureGroupMedalType"), gift.TO_NAME, gift
														.TO_ID.longValue(), displayParams, medalWallLevel);
							}
						}

						// Recorded only when the receiver is the uid set through setRecordUid.
						this.giftRecordTracker.recordPaidGift(gift);
						this.notifyClients(IGiftClient.class,
								"onHostAccentGift", new Object[] { gift, null });
						this.notifyClients(IGiftClient.class,
								"onPaidGiftSendBroadcast", new Object[] { gift });
					}
				}
			}
		}

	}

	/**
	 * Prefix and suffix are both needed for slogan text; the receiver-name suffix is added when
	 * present, and display level 2 or above appends the gift type in braces. A style tag replaces
	 * that text with a fixed pattern naming the receiver. The icon suffix is appended to either
	 * result. With none of these keys the result is empty and postPaidGiftMessage uses its
	 * resource text.
	 */
	private String buildSloganText(Map<String, String> extendInfo, GiftProtocol.PPaidGiftBroadcastSingle gift, String giftName) {
		String sloganPrefix = extendInfo.get("slogan_prefix");
		String sloganSuffix = extendInfo.get("slogan_suffix");
		String showStyleTag = extendInfo.get("client_show_style_tag");
		String toNameSuffix = extendInfo.get("to_name_subfix");
		String giftIconSuffix = extendInfo.get("gift_icon_subfix");
		String text;
		if (!StringUtils.isNullOrEmpty(sloganPrefix) && !StringUtils.isNullOrEmpty(sloganSuffix)) {
			if (StringUtils.isNullOrEmpty(toNameSuffix)) {
				toNameSuffix = "";
			}

			if (AppConfig.getInstance().displayLevel < 2) {
				text = String.format(Locale.getDefault(), "%s%d\u4e2a%s", sloganPrefix + sloganSuffix + toNameSuffix, gift
						.NUM.intValue(), giftName);
			} else {
				text = String.format(Locale.getDefault(), "%s%d\u4e2a%s{%d}", sloganPrefix + sloganSuffix + toNameSuffix, gift
						.NUM.intValue(), giftName, gift.TYPE.intValue());
			}
		} else {
			text = "";
		}

		if (!StringUtils.isNullOrEmpty(showStyleTag)) {
			if (AppConfig.getInstance().displayLevel < 2) {
				text = String.format(Locale.getDefault(), "\u9001\u7ed9%s%d\u4e2a%s", gift.TO_NAME, gift
						.NUM.intValue(), giftName);
			} else {
				text = String.format(Locale.getDefault(), "\u9001\u7ed9%s%d\u4e2a%s{%d}", gift.TO_NAME, gift
						.NUM.intValue(), giftName, gift.TYPE.intValue());
			}
		}

		if (!StringUtils.isNullOrEmpty(giftIconSuffix)) {
			text = text + giftIconSuffix;
		}

		return text;
	}

	/**
	 * Returns a new map holding only the display keys that are present and non-empty; the keys
	 * keep the same names as in the broadcast.
	 */
	private Map<String, String> extractDisplayParams(Map<String, String> extendInfo) {
		Map<String, String> displayParams = new HashMap<String, String>();
		String sloganPrefix = extendInfo.get("slogan_prefix");
		if (!StringUtils.isNullOrEmpty(sloganPrefix)) {
			displayParams.put("slogan_prefix", sloganPrefix);
		}

		String sloganSuffix = extendInfo.get("slogan_suffix");
		if (!StringUtils.isNullOrEmpty(sloganSuffix)) {
			displayParams.put("slogan_suffix", sloganSuffix);
		}

		String fromNameColor = extendInfo.get("KEY_FROM_NAME_COLOR");
		if (!StringUtils.isNullOrEmpty(fromNameColor)) {
			displayParams.put("KEY_FROM_NAME_COLOR", fromNameColor);
		}

		String toNameColor = extendInfo.get("KEY_TO_NAME_COLOR");
		if (!StringUtils.isNullOrEmpty(toNameColor)) {
			displayParams.put("KEY_TO_NAME_COLOR", toNameColor);
		}

		String showStyleTag = extendInfo.get("client_show_style_tag");
		if (!StringUtils.isNullOrEmpty(showStyleTag)) {
			displayParams.put("client_show_style_tag", showStyleTag);
		}

		String toNameSuffix = extendInfo.get("to_name_subfix");
		if (!StringUtils.isNullOrEmpty(toNameSuffix)) {
			displayParams.put("to_name_subfix", toNameSuffix);
		}

		String giftIconSuffix = extendInfo.get("gift_icon_subfix");
		if (!StringUtils.isNullOrEmpty(giftIconSuffix)) {
			displayParams.put("gift_icon_subfix", giftIconSuffix);
		}

		String streamToNamePrefix = extendInfo.get("KEY_STREAM_TO_NAME_PREFIX");
		if (!StringUtils.isNullOrEmpty(streamToNamePrefix)) {
			displayParams.put("KEY_STREAM_TO_NAME_PREFIX", streamToNamePrefix);
		}

		String streamToNameSuffix = extendInfo.get("KEY_STREAM_TO_NAME_SUFFIX");
		if (!StringUtils.isNullOrEmpty(streamToNameSuffix)) {
			displayParams.put("KEY_STREAM_TO_NAME_SUFFIX", streamToNameSuffix);
		}

		String streamToName = extendInfo.get("KEY_STREAM_TO_NAME");
		if (!StringUtils.isNullOrEmpty(streamToName)) {
			displayParams.put("KEY_STREAM_TO_NAME", streamToName);
		}

		return displayParams;
	}

	/**
	 * Interceptor handling mirrors the paid path. Then, for a known type, the sender's own non-hit
	 * combo is reported with its sequence, send type and bar values, and an item is added to the
	 * container unless the gift is big at display level 2.
	 */
	private void handleComboGiftBroadcast(IEntProtocol protocol) {
		if (protocol instanceof GiftProtocol.ComboFloatEffectsMobBC) {
			GiftProtocol.ComboFloatEffectsMobBC broadcast = (GiftProtocol.ComboFloatEffectsMobBC) protocol;
			if (this.comboGiftInterceptor != null) {
				GiftInfo giftInfo = new GiftInfo();
				giftInfo.topChannel = broadcast.TOP_CH.longValue();
				giftInfo.subChannel = broadcast.SUB_CH.longValue();
				giftInfo.fromId = broadcast.FROM_ID.longValue();
				giftInfo.toId = broadcast.TO_ID.longValue();
				giftInfo.fromName = broadcast.FROM_NICK;
				giftInfo.toName = broadcast.TO_NICK;
				giftInfo.type = broadcast.TYPE.intValue();
				giftInfo.num = broadcast.NUM.intValue();
				giftInfo.showEffect = broadcast.SHOW_EFFECT.intValue();
				giftInfo.effectLv = broadcast.EFFECT_LV.intValue();
				giftInfo.nowCombo = broadcast.NOW_COMBO.intValue();
				giftInfo.nextCombo = broadcast.NEXT_COMBO.intValue();
				giftInfo.extend = broadcast.EXTEND;
				if (this.comboGiftInterceptor.intercept(giftInfo)) {
					return;
				}

				if (CoreApiManager.getInstance().getApi(GiftApiInterface.class) != null) {
					broadcast = (GiftProtocol.ComboFloatEffectsMobBC) CoreApiManager
							.getInstance().getApi(GiftApiInterface.class)
							.toArGiftItemProto(giftInfo);
				}
			}

			if (!this.isGiftMissing(broadcast.TYPE.intValue())) {
				if (broadcast.FROM_ID.longValue() == LoginUtil.getUid()) {
					// Missing or non-numeric values become 0 through parseIntSafe.
					int comboSeq = parseIntSafe(broadcast.EXTEND.get(GiftProtocol.KEY_COMBO_SEQ));
					int sendType = parseIntSafe(broadcast.EXTEND.get(GiftProtocol.KEY_SEND_TYPE));
					int bcBar = parseIntSafe(broadcast.EXTEND.get("BCBAR"));
					int bcType = parseIntSafe(broadcast.EXTEND.get("BCTYPE"));
					boolean isHitOrGlobalGift = broadcast.EXTEND.get("PBUY_KEY_PRODUCTINFO") != null && broadcast
							.EXTEND.get("PBUY_KEY_PRODUCTINFO").contains("{\"isHitGift\": \"true\"}") ||
							StringUtil.equal("1", broadcast.EXTEND.get("isGlobalGift"));
					if (!isHitOrGlobalGift) {
						// Argument order here ends with bcType then bcBar;
						// handleNewComboGiftBroadcast passes bcBar then bcType.
						this.notifyClients(IGiftClient.class, "onSendComboGift",
								new Object[] { broadcast.NOW_COMBO.intValue(), broadcast.TYPE.intValue(), broadcast
										.NUM.intValue(), comboSeq, sendType, broadcast
										.NEXT_COMBO.intValue(), bcType, bcBar });
					}
				}

				int noble = parseIntSafe(broadcast.EXTEND.get("noble"));
				int nobleV2 = parseIntSafe(broadcast.EXTEND.get("nobleV2"));
				int actNobleType = StringUtil.safeParseInt(broadcast.EXTEND.get("actNobleType"));
				broadcast.EXTEND.get("actId");
				String headUrl = broadcast.EXTEND.get("headUrl");
				String medalUrl = broadcast.EXTEND.get("medalUrl");
				broadcast.EXTEND.get("medalId");
				String imageUri = "";
				if (broadcast.EXTEND.get("imageUri") != null) {
					imageUri = broadcast.EXTEND.get("imageUri");
				}

				String sex = "";
				if (broadcast.EXTEND.get("sex") != null) {
					sex = broadcast.EXTEND.get("sex");
				}

				Map<String, String> displayParams = extractDisplayParams(broadcast.EXTEND);
				// Big gifts at display level 2 return before the container step; the own-combo
				// callback above has already been sent.
				if (broadcast.EXTEND.containsKey("isbiggift") && "1".equals(broadcast.EXTEND
						.get("isbiggift")) || GiftConfigParser.getInstance().getBigGiftMap().containsKey(broadcast.TYPE
						.intValue())) {
					if (AppConfig.getInstance().displayLevel == 2) {
						return;
					}
				}

				// The last flag is true unless the sender marked the gift isprepaid.
				this.giftContainer.addGiftItem(medalUrl, broadcast.FROM_ID.longValue(), headUrl, broadcast
						.FROM_NICK, broadcast.TO_ID.longValue(), broadcast.TO_NICK, broadcast.NUM
						.intValue(), broadcast.TYPE.intValue(), "", broadcast.NOW_COMBO.intValue(), noble, nobleV2, actNobleType, broadcast
						.SHOW_EFFECT.intValue(), imageUri, sex, !broadcast.EXTEND.containsKey("isprepaid"), displayParams);
			}
		}

	}

	/**
	 * FC variant: no interceptor. The sender's own non-hit combo raises onSendNewComboGift, and
	 * every known gift becomes a flash entry tagged "fcg" with no display params.
	 */
	private void handleNewComboGiftBroadcast(IEntProtocol protocol) {
		if (protocol instanceof GiftProtocol.FCComboFloatEffectsMobBC) {
			GiftProtocol.FCComboFloatEffectsMobBC broadcast = (GiftProtocol.FCComboFloatEffectsMobBC) protocol;
			if (!this.isGiftMissing(broadcast.TYPE.intValue())) {
				if (broadcast.FROM_ID.longValue() == LoginUtil.getUid()) {
					int comboSeq = parseIntSafe(broadcast.EXTEND.get(GiftProtocol.KEY_COMBO_SEQ));
					int sendType = parseIntSafe(broadcast.EXTEND.get(GiftProtocol.KEY_SEND_TYPE));
					int bcBar = parseIntSafe(broadcast.EXTEND.get("BCBAR"));
					int bcType = parseIntSafe(broadcast.EXTEND.get("BCTYPE"));
					boolean isHitOrGlobalGift = broadcast.EXTEND.get("PBUY_KEY_PRODUCTINFO") != null && broadcast
							.EXTEND.get("PBUY_KEY_PRODUCTINFO").contains("{\"isHitGift\": \"true\"}") ||
							StringUtil.equal("1", broadcast.EXTEND.get("isGlobalGift"));
					if (!isHitOrGlobalGift) {
						this.notifyClients(IGiftClient.class, "onSendNewComboGift",
								new Object[] { broadcast.NOW_COMBO.intValue(), broadcast.TYPE.intValue(), broadcast
										.NUM.intValue(), comboSeq, sendType, broadcast
										.NEXT_COMBO.intValue(), bcBar, bcType });
					}
				}

				int noble = parseIntSafe(broadcast.EXTEND.get("noble"));
				StringUtil.safeParseInt(broadcast.EXTEND.get("actNobleType"));
				int nobleV2 = parseIntSafe(broadcast.EXTEND.get("nobleV2"));
				broadcast.EXTEND.get("actId");
				String headUrl = broadcast.EXTEND.get("headUrl");
				String medalUrl = broadcast.EXTEND.get("medalUrl");
				broadcast.EXTEND.get("medalId");
				this.giftContainer.addGiftFlash(medalUrl, broadcast.FROM_ID.longValue(), broadcast.FROM_NICK, broadcast
						.TO_ID.longValue(), broadcast.TO_NICK, broadcast.NUM.intValue(), broadcast.TYPE.intValue()
						, "fcg", headUrl, false, noble, nobleV2, false, null);
			}
		}

	}

	/**
	 * Accepted when the type is known locally or the packet carries its own picture URL. Noble and
	 * activity noble values seen here update the sender caches; IS_BREAKCOMBO posts a chat line
	 * while in a channel, and IS_CHANNELNOTIFY adds a text entry.
	 */
	private void handleComboAllChannelBroadcast(IEntProtocol protocol) {
		if (protocol instanceof GiftProtocol.ComboAllChannelNotifyMobBC) {
			GiftProtocol.ComboAllChannelNotifyMobBC broadcast = (GiftProtocol.ComboAllChannelNotifyMobBC) protocol;
			String giftPicUrl = "";
			if (broadcast.EXTEND.containsKey("GIFT_PICURL")) {
				giftPicUrl = broadcast.EXTEND.get("GIFT_PICURL");
			}

			if (!this.isGiftMissing(broadcast.TYPE.intValue()) || !TextUtils.isEmpty(giftPicUrl)) {
				int noble = parseIntSafe(broadcast.EXTEND.get("noble"));
				int nobleV2 = parseIntSafe(broadcast.EXTEND.get("nobleV2"));
				if (noble > 0) {
					this.nobleLevels.put(broadcast.FROM_ID, noble);
				}

				if (broadcast.EXTEND.containsKey("isprepaid")) {
					;
				}

				int actNobleType = StringUtil.safeParseInt(broadcast.EXTEND.get("actNobleType"));
				if (actNobleType > 0) {
					this.actNobleTypes.put(broadcast.FROM_ID, actNobleType);
				}

				if (broadcast.EXTEND.containsKey("IS_BREAKCOMBO") && ICoreManagerBase.getChannelLinkCore()
						.getChannelState() == ChannelState.In_Channel) {
					// Noble, activity noble and the true-love medal, CBA flag and level are read
					// from the per-sender caches, so a sender never seen before shows 0, an empty
					// medal and false.
					int cachedNoble = this.nobleLevels.get(broadcast.FROM_ID) == null ? 0
							: this.nobleLevels.get(broadcast.FROM_ID).intValue();
					int cachedActNobleType = this.actNobleTypes.get(broadcast.FROM_ID) == null ? 0
							: this.actNobleTypes.get(broadcast.FROM_ID).intValue();
					int medalWallLevel = ICoreManagerBase.getCore(UserMedalCore.class)
							.parseComboWeight(broadcast.EXTEND.get("UserMedalWallKey"));
					String comboTaskLevelText = broadcast.EXTEND.get("comboTaskLevel");
					int comboTaskLevel = comboTaskLevelText == null ? 0 : StringUtil.safeParseInt(comboTaskLevelText);
					boolean songChooseTail = StringUtil.safeParseBoolean(broadcast.EXTEND.get("songchooseTail"));
					String knightLevelText = broadcast.EXTEND.get("knightLevel");
					int knightLevel = knightLevelText == null ? 0 : StringUtil.safeParseInt(knightLevelText);
					String trueLoveMedal = this.trueLoveMedals.get(broadcast.FROM_ID);
					boolean isCBA = this.trueLoveCbaFlags.get(broadcast.FROM_ID) == null ? false : this.trueLoveCbaFlags.get(broadcast.FROM_ID).booleanValue();
					if (trueLoveMedal == null) {
						trueLoveMedal = "";
					}

					int trueLoveLevel = 0;
					String paoSaoGroupName = broadcast.EXTEND.get(PaoSaoUtil.GNAME_KEY);
					int paoSaoGroupLevel = 0;

					try {
						if (broadcast.EXTEND != null && broadcast.EXTEND.containsKey(PaoSaoUtil.GLEVEL_KEY)) {
							paoSaoGroupLevel = Integer.valueOf(broadcast.EXTEND.get(PaoSaoUtil.GLEVEL_KEY)).intValue();
						}
					} catch (Throwable e) {
						Logger2.info("onComboAllChannelNotifyMobBCReceive", "paosao group level to int error=" + e, new Object[0]);
					}

					if (broadcast.EXTEND != null && this.trueLoveLevels.get(broadcast.FROM_ID) != null) {
						trueLoveLevel = this.trueLoveLevels.get(broadcast.FROM_ID).intValue();
					}

					ActMedalInfo actMedalInfo = ICoreManagerBase.getCore(ActMedalCore.class)
							.getActMedalInfo(broadcast.FROM_ID.longValue());
					this.postComboGiftMessage(broadcast.FROM_NICK, broadcast.FROM_ID
									.longValue(), broadcast.TYPE.intValue(), broadcast.NUM.intValue(), broadcast
									.COMBO_NUM.intValue(), cachedNoble, nobleV2, cachedActNobleType, trueLoveMedal, knightLevel, paoSaoGroupName, paoSaoGroupLevel, comboTaskLevel, songChooseTail, trueLoveLevel, actMedalInfo, isCBA, medalWallLevel);
					this.notifyClients(IGiftClient.class, "onComboGiftSendBroadcast",
							new Object[] { broadcast.FROM_NICK, broadcast.FROM_ID.longValue(), broadcast
									.TYPE.intValue(), broadcast.NUM.intValue(), broadcast
									.COMBO_NUM.intValue(), cachedNoble, nobleV2, cachedActNobleType, trueLoveMedal, knightLevel, comboTaskLevel, songChooseTail, actMedalInfo, isCBA, medalWallLevel });
				}

				if (broadcast.EXTEND.containsKey("IS_CHANNELNOTIFY")) {
					// The broadcast type defaults to 1 when BCTYPE is absent.
					int bcType = 1;
					if (broadcast.EXTEND.containsKey("BCTYPE")) {
						bcType = Integer.parseInt(broadcast.EXTEND.get("BCTYPE"));
					}

					this.giftContainer.addTextMessage(broadcast.FROM_NICK, broadcast
							.TYPE.intValue(), broadcast.NUM.intValue(), broadcast.COMBO_NUM.intValue(), bcType
							, broadcast.SHORT_CH.intValue());
					this.notifyClients(IGiftClient.class, "onComboAllChannelNotify",
							new Object[] { broadcast.FROM_NICK, broadcast.TYPE.intValue(), broadcast
									.NUM.intValue(), broadcast.COMBO_NUM.intValue(), bcType, broadcast
									.SHORT_CH.intValue(), 0, broadcast.TO_NICK, broadcast.TO_ID.longValue(), broadcast
									.EXTEND });
				}
			}
		}

	}

	/**
	 * Union broadcasts are checked against the gift config by UNION_ID. Senders other than the
	 * current user get a container union gift here; the user's own send is added by
	 * handleGiftUnionEffectRsp instead.
	 */
	private void handleUnionEffectBroadcast(IEntProtocol protocol) {
		if (protocol instanceof GiftProtocol.GiftUnionEffectMobBC) {
			GiftProtocol.GiftUnionEffectMobBC broadcast = (GiftProtocol.GiftUnionEffectMobBC) protocol;
			Logger2.info(this, "alex, onGiftUnionEffectMobBCReceive = " + broadcast, new Object[0]);

			if (!this.isGiftMissing(broadcast.UNION_ID.intValue())) {
				if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
					int noble = parseIntSafe(broadcast.EXTEND.get("noble"));
					int nobleV2 = parseIntSafe(broadcast.EXTEND.get("nobleV2"));
					int actNobleType = StringUtil.safeParseInt(broadcast.EXTEND.get("actNobleType"));
					int medalWallLevel = ICoreManagerBase.getCore(UserMedalCore.class)
							.parseComboWeight(broadcast.EXTEND.get("UserMedalWallKey"));
					String comboTaskLevelText = broadcast.EXTEND.get("comboTaskLevel");
					int comboTaskLevel = comboTaskLevelText == null ? 0 : StringUtil.safeParseInt(comboTaskLevelText);
					boolean songChooseTail = StringUtil.safeParseBoolean(broadcast.EXTEND.get("songchooseTail"));
					String knightLevelText = broadcast.EXTEND.get("knightLevel");
					ActMedalInfo actMedalInfo = ICoreManagerBase.getCore(ActMedalCore.class)
							.parseMedalInfo(broadcast.EXTEND);
					if (actMedalInfo != null) {
						ICoreManagerBase.getCore(ActMedalCore.class)
								.cacheActMedalInfo(broadcast.FROM_ID.longValue(), actMedalInfo);
					}

					int knightLevel = knightLevelText == null ? 0 : StringUtil.safeParseInt(knightLevelText);
					String paoSaoGroupName = broadcast.EXTEND.get(PaoSaoUtil.GNAME_KEY);
					int paoSaoGroupLevel = 0;

					try {
						if (broadcast.EXTEND != null && broadcast.EXTEND.containsKey(PaoSaoUtil.GLEVEL_KEY)) {
							paoSaoGroupLevel = Integer.valueOf(broadcast.EXTEND.get(PaoSaoUtil.GLEVEL_KEY)).intValue();
						}
					} catch (Throwable e) {
						Logger2.info("onComboAllChannelNotifyMobBCReceive", "paosao group level to int error=" + e, new Object[0]);
					}

					this.postUnionGiftMessage(broadcast.FROM_NICK, broadcast.FROM_ID
							.longValue(), broadcast.TO_NICK, broadcast.UNION_ID.intValue(), noble, nobleV2, actNobleType, broadcast
							.EXTEND.get("treasureGroupMedalName"), knightLevel, paoSaoGroupName, paoSaoGroupLevel, comboTaskLevel, songChooseTail, actMedalInfo, broadcast
							.EXTEND.get("treasureGroupMedalType"), medalWallLevel);
				}

				if (broadcast.FROM_ID.longValue() != LoginUtil.getUid()) {
					this.giftContainer.addUnionGift(broadcast.UNION_ID.intValue(), broadcast
							.FROM_ID.longValue(), broadcast.TO_ID.longValue(), "", "");
				}
			}
		}

	}

	private void handleUnionEffectStatusRsp(IEntProtocol protocol) {
		if (protocol instanceof GiftProtocol.UnionEffectsStatusMobRsp) {
			GiftProtocol.UnionEffectsStatusMobRsp rsp = (GiftProtocol.UnionEffectsStatusMobRsp) protocol;
			Logger2.info(this, "alex, onUnionEffectStatusRespReceive = " + rsp, new Object[0]);

			// The whole response is kept and replaces any earlier status, including one for a
			// different anchor.
			this.unionStatus = rsp;
			this.notifyClients(IGiftClient.class, "onQueryUnionStatus",
					new Object[] { rsp.RESULT.intValue(), rsp.UID.longValue() });
		}

	}

	/**
	 * On result 0 for the user's own send, the union id is removed from the stored
	 * CURRENT_UNION_IDS and the union gift is added to the container; the send result is reported
	 * either way for a known id.
	 */
	private void handleGiftUnionEffectRsp(IEntProtocol protocol) {
		if (protocol instanceof GiftProtocol.GiftUnionEffectsMobResp) {
			GiftProtocol.GiftUnionEffectsMobResp rsp = (GiftProtocol.GiftUnionEffectsMobResp) protocol;
			Logger2.info(this, "alex, onGiftUnionEffectRespReceive = " + rsp, new Object[0]);
			if (!this.isGiftMissing(rsp.UNION_ID.intValue())) {
				if (rsp.RESULT.intValue() == 0 && this.unionStatus != null
						&& rsp.FROM_ID.longValue() == LoginUtil.getUid()) {
					this.unionStatus.CURRENT_UNION_IDS.remove(rsp.UNION_ID);
					this.giftContainer.addUnionGift(rsp.UNION_ID.intValue(), rsp
							.FROM_ID.longValue(), rsp.TO_ID.longValue(), "", "");
				}

				this.notifyClients(IGiftClient.class, "onSendUnionGift",
						new Object[] { rsp.RESULT.intValue(), rsp.UNION_ID.intValue(), rsp
								.FROM_ID.longValue(), rsp.TO_ID.longValue() });
			}
		}

	}

	/**
	 * A free-props answer of any content ends the retry chain before updating the container.
	 */
	private void handleMobFreePropsRsp(IEntProtocol protocol) {
		if (protocol instanceof GiftProtocol.MobFreePropsRsp) {
			this.handler.removeCallbacks(this.queryFreeGiftRetryTask);
			GiftProtocol.MobFreePropsRsp rsp = (GiftProtocol.MobFreePropsRsp) protocol;
			Logger2.info(this, "alex, onMobFreePropsRspReceive = " + rsp, new Object[0]);
			this.giftContainer.setFreeGifts(rsp.PROPS_INFO_ARRAY);
			this.giftContainer.updateFreeGiftCountDown(rsp.COUNT_DOWN_ARRAY, rsp.EXT_DATA);
			this.notifyClients(IGiftClient.class, "onFreeGiftGet", new Object[0]);
			this.notifyClients(IGiftClient.class, "onFreeGiftCountChange",
					new Object[] { this.giftContainer.getFreeGiftTotalCount() });
			ICoreManagerBase.notifyClients(IGiftUIListener.class,"onFreeGiftUpdate",new Object[]{rsp.PROPS_INFO_ARRAY});
		}

	}

	/**
	 * Only a successful result refreshes the free props and their availability; both result
	 * notifications are raised for every known type, the second one also carrying the errmsg text.
	 */
	private void handleSendFreeGiftRsp(IEntProtocol protocol) {
		if (protocol instanceof GiftProtocol.PSendFreeGiftRsp) {
			GiftProtocol.PSendFreeGiftRsp rsp = (GiftProtocol.PSendFreeGiftRsp) protocol;
			Logger2.info(this, "alex, onSendFreeGiftRspReceive = " + rsp, new Object[0]);
			if (!this.isGiftMissing(rsp.TYPE.intValue())) {
				if (rsp.RESULT.equals(GiftProtocol.PSendFreeGiftRsp.RESULT_SUCCESS)) {
					this.giftContainer.setFreeGifts(rsp.PROPS_INFO_ARRAY);
					this.giftContainer.setFreeGiftAvailable(rsp.EXTEND_INFO.get("countDownArray"), rsp.EXTEND_INFO);
					this.notifyClients(IGiftClient.class, "onFreeGiftGet", new Object[0]);
					this.notifyClients(IGiftClient.class, "onFreeGiftCountChange",
							new Object[]{this.giftContainer.getFreeGiftTotalCount()});
				}

				this.notifyClients(IGiftClient.class, "onSendFreeGift",
						new Object[]{rsp.RESULT.intValue(), rsp.TYPE.intValue(), rsp.NUM.intValue()});

				this.notifyClients(IGiftClient.class, "onSendFreeGift",
						new Object[]{rsp.RESULT.intValue(), rsp.TYPE.intValue(), rsp.NUM.intValue(), rsp.EXTEND_INFO.get("errmsg")});
			}
		}

	}

	/**
	 * Handles each entry with a sender and a known type: chat line while in a channel, receiver
	 * record, then three notifications. onMobileLiveSendFreeGiftNotify is raised once per such
	 * entry, each time with the whole merged broadcast.
	 */
	private void handleFreePropsBroadcast(IEntProtocol protocol) {
		if (protocol instanceof GiftProtocol.FreePropsBroadcastMerge) {
			GiftProtocol.FreePropsBroadcastMerge broadcast = (GiftProtocol.FreePropsBroadcastMerge) protocol;
			if (AppConfig.getInstance().isDebuggable() && !Logger2.isDebugDisabled()) {
				Logger2.debug("robin", "onMobFreePropsBCMergeReceive===protocol" + broadcast, new Object[0]);
			}
			LoginUtil.getUid();
			Iterator giftIterator = broadcast.BROADCAST_ARRAY.iterator();

			while (true) {
				while (true) {
					GiftProtocol.FreePropsBroadcastSingle gift;
					do {
						if (!giftIterator.hasNext()) {
							return;
						}

						gift = (GiftProtocol.FreePropsBroadcastSingle) giftIterator.next();
					} while (gift.FROM_ID == null);

					if (!this.isGiftMissing(gift.TYPE.intValue())) {
						String actId = gift.EXTEND.get("actId");
						String headUrl = gift.EXTEND.get("headUrl");
						String medalUrl = gift.EXTEND.get("medalUrl");
						String medalId = gift.EXTEND.get("medalId");
						String noble = gift.EXTEND.get("noble") == null ? "0" : gift.EXTEND.get("noble");
						String nobleV2 = gift.EXTEND.get("nobleV2") == null ? "0" : gift.EXTEND.get("nobleV2");
						int actNobleType = StringUtil.safeParseInt(gift.EXTEND.get("actNobleType"));
						int medalWallLevel = ICoreManagerBase.getCore(UserMedalCore.class)
								.parseComboWeight(gift.EXTEND.get("UserMedalWallKey"));
						String comboTaskLevelText = gift.EXTEND.get("comboTaskLevel");
						int comboTaskLevel = comboTaskLevelText == null ? 0 : StringUtil.safeParseInt(comboTaskLevelText);
						boolean songChooseTail = StringUtil.safeParseBoolean(gift.EXTEND.get("songchooseTail"));
						String knightLevelText = gift.EXTEND.get("knightLevel");
						int knightLevel = knightLevelText == null ? 0 : StringUtil.safeParseInt(knightLevelText);
						int trueLoveLevel = 0;
						if (gift.EXTEND != null) {
							trueLoveLevel = StringUtil.safeParseInt(gift.EXTEND.get("treasureFansLevel"));
						}

						ActMedalInfo actMedalInfo = ICoreManagerBase.getCore(ActMedalCore.class)
								.parseMedalInfo(gift.EXTEND);
						if (actMedalInfo != null) {
							ICoreManagerBase.getCore(ActMedalCore.class)
									.cacheActMedalInfo(gift.FROM_ID.longValue(), actMedalInfo);
						}

						if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
							this.postFreeGiftMessage(medalUrl, gift.FROM_NAME, gift
									.FROM_ID.longValue(), gift.TYPE.intValue(), gift.NUM
									.intValue(), Integer.parseInt(noble), actNobleType, StringUtil.safeParseInt(nobleV2), gift
									.EXTEND.get("treasureGroupMedalName"), knightLevel, comboTaskLevel, songChooseTail, trueLoveLevel, actMedalInfo, gift
									.EXTEND.get("treasureGroupMedalType"), medalWallLevel);
						}

						this.giftRecordTracker.recordFreeGift(gift);
						this.notifyClients(IGiftClient.class,
								"onHostAccentGift", new Object[]{null, gift});
						this.notifyClients(IGiftClient.class,
								"onFreeGiftSendBroadcast", new Object[]{gift});
						this.notifyClients(IGiftClient.class,
								"onMobileLiveSendFreeGiftNotify", new Object[]{broadcast});
					}
				}
			}
		}

	}

	/**
	 * Only notices for the exact current top and sub channel are passed on; a first notice with a
	 * callback target also runs the freeGift script with a JSON object setting isFirst to 1.
	 */
	private void handleTeamPkFreeGiftNotice(IEntProtocol protocol) {
		if (protocol instanceof GiftProtocol.PTeamPkFreeGiftNotice) {
			GiftProtocol.PTeamPkFreeGiftNotice noticeProtocol = (GiftProtocol.PTeamPkFreeGiftNotice) protocol;
			Logger2.info(this, "onTeamPkFreeGiftNoticeReceive protocol=" + noticeProtocol, new Object[0]);
			TeamPkFreeGiftNotice notice = new TeamPkFreeGiftNotice(noticeProtocol);
			ChannelInfo channelInfo = ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo();
			if (channelInfo != null && channelInfo.topSid == notice.topCid && channelInfo.subSid == notice.subCid) {
				this.notifyClients(IGiftClient.class, "onTeamPkFreeGiftNotice", new Object[]{notice});
				if (notice.isFirst && notice.callbackTarget != null) {
					JsonObject jsonObject = new JsonObject();
					jsonObject.addProperty("isFirst", 1);
					this.notifyClients(IWebViewClient.class,
							"exeJs", new Object[]{"freeGift", jsonObject.toString(), notice.callbackTarget});
				}
			}
		}

	}

	/**
	 * Clears pending sends, the union status and the container, drops every posted callback and
	 * message on the handler, and zeroes both retry counters so later queries get their retries
	 * back.
	 */
	protected void reset() {
		Logger2.info(this, "alex, reset", new Object[0]);
		this.giftContainer.reset();
		this.pendingToId = 0L;
		this.pendingNum = 0;
		this.pendingGiftType = -1;
		this.pendingIsFree = false;
		this.pendingExtras = null;
		this.unionStatus = null;
		this.handler.removeCallbacks(this.queryFreeGiftRetryTask);
		this.handler.removeCallbacks(this.queryGiftConfigRetryTask);
		this.handler.removeCallbacksAndMessages(null);
		this.giftConfigRetryCount = 0;
		this.freeGiftRetryCount = 0;
	}

	/**
	 * Chat text omits the gift type id below display level 2. nobleLevel falls back to
	 * actNobleType when it is 0 or less, and vulgarLevel receives the nobleV2 value from the
	 * callers in this class. The CBA flag comes from medalType "1" when given, else from the medal
	 * itself. The same message object goes to the channel and the container.
	 */
	public void postFreeGiftMessage(String medalUrl, String nickname, long uid, int giftTypeId, int num, int nobleLevel, int actNobleType, int vulgarLevel, String trueLoveMedal, int knightLevel, int comboTaskLevel, boolean songChooseTail, int trueLoveLevel, ActMedalInfo actMedalInfo, String medalType, int medalWallLevel) {
		GiftConfigItemBase configItem = GiftConfigParser.getInstance().getGiftItem(giftTypeId);
		String giftName = "";
		if (configItem != null) {
			giftName = configItem.name;
		}

		String text;
		if (AppConfig.getInstance().displayLevel < 2) {
			text = this.getAppResources().getString(R.string.new_str_send_gift_text_format_low,
					new Object[] { num, giftName });
		} else {
			text = this.getAppResources().getString(R.string.new_str_send_gift_text_format,
					new Object[] { num, giftName, giftTypeId });
		}

		GiftChannelMessage message = new GiftChannelMessage(GiftChannelMessage.GiftType.FreeGift, medalUrl);
		message.giftTypeId = giftTypeId;
		message.giftName = giftName;
		message.nickname = nickname;
		message.uid = uid;
		message.text = text;
		message.nobleLevel = nobleLevel > 0 ? nobleLevel : actNobleType;
		message.vulgarLevel = vulgarLevel;
		if (comboTaskLevel > 0) {
			message.tailMap.put("comboTaskLevel", String.valueOf(comboTaskLevel));
		}

		if (songChooseTail) {
			message.tailMap.put("songchooseTail", String.valueOf(songChooseTail));
		}

		if (medalWallLevel > 0) {
			message.tailMap.put("UserMedalWallKey", String.valueOf(medalWallLevel));
		}

		message.knightLevel = knightLevel;
		message.trueloveMedal = trueLoveMedal == null ? "" : trueLoveMedal;
		message.trueLoveLevel = trueLoveLevel;
		message.actMedalInfo = actMedalInfo;
		if (medalType == null) {
			message.isCBA = MedalRules.isCbaMedal(trueLoveMedal);
		} else {
			message.isCBA = "1".equals(medalType);
		}

		ICoreManagerBase.getChannelLinkCore().appendChannelMessage(message);
		this.giftContainer.addChannelMessage(message);
	}

	/**
	 * Empty text falls back to resource text. The full message, with receiver, display params,
	 * tails and medals, goes to the channel; a lighter copy without those goes to the container.
	 * As side effects the sender's noble, activity noble and true-love values are cached for
	 * handleComboAllChannelBroadcast.
	 */
	public void postPaidGiftMessage(String medalUrl, String nickname, long uid, String text, int giftTypeId, int num, int nobleLevel, int vulgarLevel, int actNobleType, String trueLoveMedal, int knightLevel, String paoSaoGroupName, int paoSaoGroupLevel, int comboTaskLevel, boolean songChooseTail, int trueLoveLevel, ActMedalInfo actMedalInfo, String medalType, String toName, long toId, Map<String, String> additional, int medalWallLevel) {
		GiftConfigItemBase configItem = GiftConfigParser.getInstance().getGiftItem(giftTypeId);
		String giftName = "";
		if (configItem != null) {
			giftName = configItem.name;
		}

		if (StringUtils.isNullOrEmpty(text)) {
			if (AppConfig.getInstance().displayLevel < 2) {
				text = this.getAppResources().getString(R.string.new_str_send_gift_text_format_low,
						new Object[] { num, giftName });
			} else {
				text = this.getAppResources().getString(R.string.new_str_send_gift_text_format,
						new Object[] { num, giftName, giftTypeId });
			}
		}

		GiftChannelMessage message = new GiftChannelMessage(GiftChannelMessage.GiftType.PaidGift, medalUrl);
		message.giftTypeId = giftTypeId;
		message.giftName = giftName;
		message.nickname = nickname;
		message.uid = uid;
		message.text = text;
		message.toName = toName;
		message.toId = toId;
		message.additional = additional;
		message.nobleLevel = nobleLevel > 0 ? nobleLevel : actNobleType;
		message.vulgarLevel = vulgarLevel;
		message.paoSaoGroupName = paoSaoGroupName;
		message.paoSaoGroupLevel = paoSaoGroupLevel;
		if (medalType == null) {
			message.isCBA = MedalRules.isCbaMedal(trueLoveMedal);
		} else {
			message.isCBA = "1".equals(medalType);
		}

		GiftChannelMessage containerMessage = new GiftChannelMessage(GiftChannelMessage.GiftType.PaidGift, medalUrl);
		containerMessage.giftTypeId = giftTypeId;
		containerMessage.giftName = giftName;
		containerMessage.nickname = nickname;
		containerMessage.uid = uid;
		containerMessage.text = text;
		containerMessage.nobleLevel = nobleLevel > 0 ? nobleLevel : actNobleType;
		containerMessage.vulgarLevel = vulgarLevel;
		containerMessage.paoSaoGroupName = paoSaoGroupName;
		containerMessage.paoSaoGroupLevel = paoSaoGroupLevel;
		if (nobleLevel > 0) {
			// Bounded cache: once more than 100 uids are held the map is cleared whole before the
			// new entry goes in.
			if (this.nobleLevels.size() > 100) {
				this.nobleLevels.clear();
			}

			this.nobleLevels.put(new Uint32(uid), nobleLevel);
			int honorValue = GiftConfigParser.getInstance().getGiftPrice(giftTypeId) * num;
			String honorText;
			if (honorValue % 100 == 0) {
				honorText = "\uff0c\u9001\u793c \u6da8\u8363\u8000\u503c" + honorValue / 100;
			} else {
				honorText = "\uff0c\u9001\u793c \u6da8\u8363\u8000\u503c" + honorValue / 100.0D;
			}
		}

		if (actNobleType > 0) {
			if (this.actNobleTypes.size() > 100) {
				this.actNobleTypes.clear();
			}

			this.actNobleTypes.put(new Uint32(uid), actNobleType);
		}

		if (comboTaskLevel > 0) {
			message.tailMap.put("comboTaskLevel", String.valueOf(comboTaskLevel));
		}

		if (songChooseTail) {
			message.tailMap.put("songchooseTail", String.valueOf(songChooseTail));
		}

		if (medalWallLevel > 0) {
			message.tailMap.put("UserMedalWallKey", String.valueOf(medalWallLevel));
		}

		message.knightLevel = knightLevel;
		message.trueloveMedal = trueLoveMedal == null ? "" : trueLoveMedal;
		message.trueLoveLevel = trueLoveLevel;
		message.paoSaoGroupName = paoSaoGroupName;
		message.paoSaoGroupLevel = paoSaoGroupLevel;
		if (!StringUtils.isNullOrEmpty(message.trueloveMedal)) {
			// The medal and CBA maps are cleared together so a uid never keeps a stale CBA flag
			// without its medal.
			if (this.trueLoveMedals.size() > 100) {
				this.trueLoveMedals.clear();
				this.trueLoveCbaFlags.clear();
			}

			this.trueLoveMedals.put(new Uint32(uid), message.trueloveMedal);
			this.trueLoveCbaFlags.put(new Uint32(uid), message.isCBA);
		}

		if (message.trueLoveLevel > 0) {
			if (this.trueLoveLevels.size() > 100) {
				this.trueLoveLevels.clear();
			}

			this.trueLoveLevels.put(new Uint32(uid), message.trueLoveLevel);
		}

		message.actMedalInfo = actMedalInfo;
		ICoreManagerBase.getChannelLinkCore().appendChannelMessage(message);
		this.giftContainer.addChannelMessage(containerMessage);
	}

	/**
	 * Text comes from the combo resource with an empty first argument, the type, the count and the
	 * combo count. The channel gets the message with tails and true-love fields; the container
	 * copy leaves those out but carries the activity medal.
	 */
	public void postComboGiftMessage(String nickname, long uid, int giftTypeId, int num, int comboCount, int nobleLevel, int vulgarLevel, int actNobleType, String trueLoveMedal, int knightLevel, String paoSaoGroupName, int paoSaoGroupLevel, int comboTaskLevel, boolean songChooseTail, int trueLoveLevel, ActMedalInfo actMedalInfo, boolean isCBA, int medalWallLevel) {
		GiftConfigItemBase configItem = GiftConfigParser.getInstance().getGiftItem(giftTypeId);
		String giftName = "";
		if (configItem != null) {
			giftName = configItem.name;
		}

		String text = this.getAppResources().getString(R.string.str_text_combo_gift, new Object[] { "", giftTypeId, num, comboCount });
		GiftChannelMessage message = new GiftChannelMessage(GiftChannelMessage.GiftType.ComboGift);
		message.giftTypeId = giftTypeId;
		message.giftName = giftName;
		message.nickname = nickname;
		message.uid = uid;
		message.text = text;
		message.nobleLevel = nobleLevel > 0 ? nobleLevel : actNobleType;
		message.vulgarLevel = vulgarLevel;
		message.paoSaoGroupName = paoSaoGroupName;
		message.paoSaoGroupLevel = paoSaoGroupLevel;
		GiftChannelMessage containerMessage = new GiftChannelMessage(GiftChannelMessage.GiftType.ComboGift);
		containerMessage.giftTypeId = giftTypeId;
		containerMessage.giftName = giftName;
		containerMessage.nickname = nickname;
		containerMessage.vulgarLevel = vulgarLevel;
		containerMessage.uid = uid;
		containerMessage.text = text;
		containerMessage.nobleLevel = nobleLevel > 0 ? nobleLevel : actNobleType;
		containerMessage.actMedalInfo = actMedalInfo;
		containerMessage.paoSaoGroupName = paoSaoGroupName;
		containerMessage.paoSaoGroupLevel = paoSaoGroupLevel;
		if (nobleLevel > 0) {
			int honorValue = GiftConfigParser.getInstance().getGiftPrice(giftTypeId) * num * comboCount;
			String honorText;
			if (honorValue % 100 == 0) {
				honorText = "\u6da8\u8363\u8000\u503c\u5408\u8ba1" + honorValue / 100;
			} else {
				honorText = "\u6da8\u8363\u8000\u503c\u5408\u8ba1" + honorValue / 100.0D;
			}
		}

		message.trueloveMedal = trueLoveMedal == null ? "" : trueLoveMedal;
		if (comboTaskLevel > 0) {
			message.tailMap.put("comboTaskLevel", String.valueOf(comboTaskLevel));
		}

		if (songChooseTail) {
			message.tailMap.put("songchooseTail", "true");
		}

		if (medalWallLevel > 0) {
			message.tailMap.put("UserMedalWallKey", String.valueOf(medalWallLevel));
		}

		message.knightLevel = knightLevel;
		message.trueLoveLevel = trueLoveLevel;
		message.isCBA = isCBA;
		message.actMedalInfo = actMedalInfo;
		ICoreManagerBase.getChannelLinkCore().appendChannelMessage(message);
		this.giftContainer.addChannelMessage(containerMessage);
	}

	/**
	 * The gift name comes from the combo gift config, not the plain gift config, and the text
	 * names the receiver and that gift. The same message object goes to both the channel and the
	 * container.
	 */
	public void postUnionGiftMessage(String nickname, long uid, String toName, int giftTypeId, int nobleLevel, int vulgarLevel, int actNobleType, String trueLoveMedal, int knightLevel, String paoSaoGroupName, int paoSaoGroupLevel, int comboTaskLevel, boolean songChooseTail, ActMedalInfo actMedalInfo, String medalType, int medalWallLevel) {
		GiftConfigParser.ComboGiftConfigItem configItem = GiftConfigParser.getInstance().getComboGiftItem(giftTypeId);
		String giftName = "";
		if (configItem != null) {
			giftName = configItem.name;
		}

		String text = this.getAppResources().getString(R.string.str_text_union_gift, new Object[] { "", toName, giftName });
		GiftChannelMessage message = new GiftChannelMessage(GiftChannelMessage.GiftType.UnionGift);
		message.giftTypeId = giftTypeId;
		message.giftName = giftName;
		message.nickname = nickname;
		message.uid = uid;
		message.text = text;
		message.nobleLevel = nobleLevel > 0 ? nobleLevel : actNobleType;
		message.vulgarLevel = vulgarLevel;
		if (comboTaskLevel > 0) {
			message.tailMap.put("comboTaskLevel", String.valueOf(comboTaskLevel));
		}

		if (songChooseTail) {
			message.tailMap.put("songchooseTail", String.valueOf(songChooseTail));
		}

		if (medalWallLevel > 0) {
			message.tailMap.put("UserMedalWallKey", String.valueOf(medalWallLevel));
		}

		message.knightLevel = knightLevel;
		message.paoSaoGroupName = paoSaoGroupName;
		message.paoSaoGroupLevel = paoSaoGroupLevel;
		message.actMedalInfo = actMedalInfo;
		message.trueloveMedal = trueLoveMedal == null ? "" : trueLoveMedal;
		if (medalType == null) {
			message.isCBA = MedalRules.isCbaMedal(trueLoveMedal);
		} else {
			message.isCBA = "1".equals(medalType);
		}

		ICoreManagerBase.getChannelLinkCore().appendChannelMessage(message);
		this.giftContainer.addChannelMessage(message);
	}

	/**
	 * Null in, null out; otherwise a new map with each key and value converted to int.
	 */
	private Map<Integer, Integer> toIntMap(Map<Uint32, Uint32> source) {
		Map<Integer, Integer> result;
		if (source == null) {
			result = null;
		} else {
			result = new HashMap<Integer, Integer>();
			for (Map.Entry<Uint32, Uint32> entry : source.entrySet()) {
				result.put(entry.getKey().intValue(), entry.getValue().intValue());
			}
		}

		return result;
	}

	/**
	 * Null in, null out; otherwise a new list in the same order.
	 */
	private List<Integer> toIntList(List<Uint32> source) {
		List<Integer> result;
		if (source == null) {
			result = null;
		} else {
			result = new ArrayList<Integer>();
			for (Uint32 value : source) {
				result.add(Integer.valueOf(value.intValue()));
			}
		}

		return result;
	}

	/**
	 * Returns 0 for null, empty or non-numeric text such as "12a"; parse failures only produce a
	 * debug line.
	 */
	private int parseIntSafe(String text) {
		int value = 0;
		if (text != null && text.length() != 0) {
			try {
				value = Integer.valueOf(text);
			} catch (Exception e) {
				if (!Logger2.isDebugDisabled()) {
					Logger2.debug(this, "safeParseInt " + text, new Object[0]);
				}
			}
		}

		return value;
	}

	public int getGiftValue(int giftType) {
		return GiftConfigParser.getInstance().getGiftPrice(giftType);
	}

	public String getGiftUrl(int giftType) {
		return GiftConfigParser.getInstance().getGiftIconPath(giftType);
	}

	@CoreEvent(coreClientClass = IChannelLinkClient.class)
	public void onJoinChannelSuccess(ChannelInfo channelInfo) {
		if (channelInfo.topSid == 0L) {
			this.reset();
		} else {
			Logger2.info("alex", "onChannelChanged ChannelInfo " + channelInfo,
					new Object[0]);
			this.giftContainer.resetState();
			GiftConfigParser.getInstance().resetCounters();
			this.queryGiftConfig();
			if (LoginUtil.isLogined()) {
				this.queryFreeGift();
			}
		}

	}

	@CoreEvent(coreClientClass = IAuthClient.class)
	public void onLoginSucceed(long uid) {
		if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
			this.queryFreeGift();
		}

		this.giftGuildInfo = null;
		this.firstAddShown = false;
	}

	@CoreEvent(coreClientClass = IChannelLinkClient.class)
	public void leaveCurrentChannel(ChannelInfo channelInfo) {
		this.reset();
	}

	@Override
	public List<GiftContainer.ReceivedGift> getGiftRecords() {
		return new ArrayList<GiftContainer.ReceivedGift>(this.giftRecordTracker.records);
	}

	@Override
	public void resetUnreadCount() {
		this.giftRecordTracker.resetUnreadCount();
	}

	@Override
	public void setRecordUid(long uid) {
		this.giftRecordTracker.setRecordUid(uid);
	}

	@Override
	public void clearRecords() {
		this.giftRecordTracker.clearRecords();
	}

	@Override
	public void markFirstAddShown() {
		this.firstAddShown = true;
	}

	@Override
	public boolean isFirstRechargeEligible() {
		return this.firstAddShown;
	}

	@Override
	public boolean hasFreeGifts() {
		return this.giftContainer.getFreeGiftTotalCount() > 0;
	}

	@Override
	public void notifyChatMessage(ChannelMessage message) {
		this.notifyClients(IGiftClient.class, "onAddChannelChatMessage", new Object[] { message });
	}

	@Override
	public void requestGiftGuildConfig(int type, int curDayGuides, int guideDays) {
		GiftProtocol.GiftInfoReq req = new GiftProtocol.GiftInfoReq();
		req.FLAG = Uint32.toUInt(type);
		if (type == 1) {
			req.EXTEND.put("curDayGuides", String.valueOf(curDayGuides));
			req.EXTEND.put("guideDays", String.valueOf(guideDays));
		}

		this.sendEntRequest(req);
		if (!Logger2.isDebugDisabled()) {
			Logger2.debug(this, "requestGiftGuildConfig mType=" + type, new Object[0]);
		}

	}

	/**
	 * Parses into the existing guide info when there is one, so a field missing from a later
	 * response still goes through the parser rather than keeping the value held before.
	 */
	private void handleGiftGuildConfigRsp(IEntProtocol protocol) {
		if (protocol instanceof GiftProtocol.GiftInfoRsp) {
			GiftProtocol.GiftInfoRsp rsp = (GiftProtocol.GiftInfoRsp) protocol;
			GiftCoreImpl.GiftGuildInfo info = GiftGuildInfo
					.parse(rsp.EXTEND, this.giftGuildInfo == null ? new GiftCoreImpl.GiftGuildInfo()
							: this.giftGuildInfo);
			this.giftGuildInfo = info;
			Logger2.info(this, "onGiftGuildConfigRsp GiftGuildInfo " + info, new Object[0]);
			ICoreManagerBase.notifyClients(IGiftClient.class, "onGiftGuildConfigGet", new Object[]{rsp.COUNT.intValue(), rsp.TOTAL.intValue(), info});
		}

	}

	@Override
	public GiftGuildInfo getGiftGuildInfo() {
		return this.giftGuildInfo;
	}

	@Override
	public void increaseGuildCount() {
		if (this.giftGuildInfo != null) {
			if (this.giftGuildInfo.guideDays == 0) {
				this.giftGuildInfo.guideDays++;
			}

			this.giftGuildInfo.curDayGuides++;
		}
	}

	@Override
	public long getCachedSid() {
		return this.cachedSid;
	}

	@Override
	public void setCachedSid(long sid) {
		this.cachedSid = sid;
	}

	@CoreEvent(coreClientClass = IChatEmotionClient.class)
	public void onChatEmotionComponentDismiss() {
		if (!Logger2.isDebugDisabled()) {
			Logger2.debug(this, "[onChatEmotionComponentDismiss]", new Object[0]);
		}

		this.chatInputShowing = false;
	}

	@CoreEvent(coreClientClass = IChatEmotionClient.class)
	public void onShowChatInputBroadcast(boolean show) {
		if (!Logger2.isDebugDisabled()) {
			Logger2.debug(this, "[onShowChatInputBroadcast]", new Object[0]);
		}

		if (show) {
			this.chatInputShowing = true;
		}

	}

	@Override
	public boolean isChatInputShowing() {
		return this.chatInputShowing;
	}

	@Override
	public void setArSendFilter(GiftCondition filter) {
		this.arSendFilter = filter;
	}

	@Override
	public void setPaidGiftInterceptor(GiftListCallback interceptor) {
		this.paidGiftInterceptor = interceptor;
	}

	@Override
	public void setComboGiftInterceptor(GiftInterceptor interceptor) {
		this.comboGiftInterceptor = interceptor;
	}

	@Override
	public boolean hasFlag(String value, int flag) {
		return !StringUtils.isNullOrEmpty(value) && TextUtils.isDigitsOnly(value) && (Integer
				.valueOf(value).intValue() & flag) > 0;
	}

	@Override
	public void requestGiftList() {
		this.sendEntRequest(new GiftProtocol.GiftExtendReq());
	}

	@Override
	public void clearGiftCache() {
		GiftManager.getInstance().clear();
	}

	@Override
	public void saveGiftData(Map<String, String> giftData, String appKey) {
		GiftManager.getInstance().getGift(appKey).giftData.putAll(giftData);
	}

	@Override
	public void reportGiftEvent(int type, long giftId, int users, int gold, Map<String, String> remarks) {
		Property property = new Property();
		property.putString("users", String.valueOf(users));
		property.putString("gold", String.valueOf(gold));
		if (remarks != null) {
			for (Map.Entry<String, String> remark : remarks.entrySet()) {
				property.putString(remark.getKey(), remark.getValue());
			}
		}
		ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
				String.valueOf(type), String.valueOf(giftId), property);
	}

	/**
	 * Guide settings and counters parsed from the guide response's extend map; the counters are
	 * also bumped locally by increaseGuildCount.
	 */
	public static class GiftGuildInfo {
		public int effectNum;
		public int intervalSeconds;
		public int maxDailyGuides;
		public int maxGuideDays;
		public int curDayGuides;
		public int guideDays;
		public int businessSwitch;

		/**
		 * Fills and returns the given object; returns null when either the params or the object is
		 * null. The value of intervalT is stored as intervalSeconds and that of switch as
		 * businessSwitch.
		 */
		public static GiftGuildInfo parse(Map<String, String> params, GiftGuildInfo info) {
			if (params != null && info != null) {
				info.effectNum = StringUtil.safeParseInt(params.get("effectNum"));
				info.intervalSeconds = StringUtil.safeParseInt(params.get("intervalT"));
				info.maxDailyGuides = StringUtil.safeParseInt(params.get("maxDailyGuides"));
				info.maxGuideDays = StringUtil.safeParseInt(params.get("maxGuideDays"));
				info.curDayGuides = StringUtil.safeParseInt(params.get("curDayGuides"));
				info.guideDays = StringUtil.safeParseInt(params.get("guideDays"));
				info.businessSwitch = StringUtil.safeParseInt(params.get("switch"));
			} else {
				info = null;
			}
			return info;
		}

		@Override
		public String toString() {
			return "GiftGuildInfo{effectNum=" + this.effectNum + ", intervalT=" + this.intervalSeconds
					+ ", maxDailyGuides=" +
					this.maxDailyGuides + ", maxGuideDays=" + this.maxGuideDays + ", curDayGuides=" + this
					.curDayGuides + ", guideDays=" +
					this.guideDays + ", businessSwitch=" + this.businessSwitch + '}';
		}
	}

	/**
	 * Keeps at most maxRecords gifts sent to recordUid, newest first, and counts how many arrived
	 * since the last reset of the unread count.
	 */
	private class GiftRecordTracker {
		private long recordUid;
		private int unreadCount;
		private int maxRecords = 50;
		/**
		 * A Vector, so single add and remove calls are synchronized; the list is created with
		 * capacity maxRecords.
		 */
		private List<GiftContainer.ReceivedGift> records = new Vector<GiftContainer.ReceivedGift>(this.maxRecords);

		public void setRecordUid(long uid) {
			this.recordUid = uid;
		}

		/**
		 * Also clears recordUid to 0, so only gifts whose TO_ID is 0 match until setRecordUid is
		 * called again.
		 */
		public void clearRecords() {
			this.recordUid = 0L;
			this.records.clear();
			this.unreadCount = 0;
		}

		public void recordPaidGift(GiftProtocol.PPaidGiftBroadcastSingle gift) {
			// Only gifts to the chosen uid are kept; each one also raises the unread count and its
			// notification.
			if (gift != null && this.recordUid == gift.TO_ID.longValue()) {
				GiftContainer.ReceivedGift record = new GiftContainer.ReceivedGift();
				record.fromName = gift.FROM_NAME;
				record.num = gift.NUM.intValue();
				record.giftType = gift.TYPE.intValue();
				this.addRecord(record);
				this.incrementUnread();
			}

		}

		public void recordFreeGift(GiftProtocol.FreePropsBroadcastSingle gift) {
			if (gift != null && this.recordUid == gift.TO_ID.longValue()) {
				GiftContainer.ReceivedGift record = new GiftContainer.ReceivedGift();
				record.fromName = gift.FROM_NAME;
				record.num = gift.NUM.intValue();
				record.giftType = gift.TYPE.intValue();
				this.addRecord(record);
				this.incrementUnread();
			}

		}

		private void incrementUnread() {
			++this.unreadCount;
			GiftCoreImpl.this.notifyClients(IGiftClient.class, "onUnreadGiftCountChange",
					new Object[] { this.unreadCount });
		}

		/**
		 * Returns the count from before the reset.
		 */
		public int resetUnreadCount() {
			int count = this.unreadCount;
			this.unreadCount = 0;
			return count;
		}

		// Newest record first; the oldest one is dropped once the list is full.
		private void addRecord(GiftContainer.ReceivedGift record) {
			// With 50 records, index 49 (the oldest) is removed, then the new record goes to index
			// 0, so the size stays at 50.
			while (this.records.size() >= this.maxRecords) {
				this.records.remove(this.maxRecords - 1);
			}

			this.records.add(0, record);
		}
	}

	/**
	 * Holds the code and info parsed from the callback address's reply.
	 */
	public class ConfirmChoiceResult {
		public int code;
		public String info;
	}

	/**
	 * The user's answer: confirmed picks confirm over cancel, and deductSettings picks the deduct
	 * variant of confirm.
	 */
	public class ConfirmVote {
		public boolean confirmed;
		public boolean deductSettings;
	}

	/**
	 * Result of the URL confirm flow, built from the decrypted JSON. It carries the callback
	 * address and key needed to send the user's choice back; confirmReq is set by
	 * parseConfirmResult after construction.
	 */
	public class ConfirmUrlResult extends ConfirmResultBase {
		protected GiftCoreImpl.ConfirmVote vote = GiftCoreImpl.this.new ConfirmVote();
		public boolean success;
		public int code;
		public String callbackAddr;
		public int coinAmount;
		public int commission;
		public String urlKey;
		public String urlType;

		public ConfirmUrlResult(JSONObject json) {
			try {
				// The opt getters return defaults for missing keys, so an incomplete JSON still
				// builds a result; only an unexpected exception sets the fixed error text.
				this.success = json.optBoolean("success");
				this.code = json.optInt("code");
				this.callbackAddr = json.optString("callbackAddr");
				this.coinAmount = json.optInt("duowanb");
				this.commission = json.optInt("commission");
				this.urlKey = json.optString("urlKey");
				this.urlType = json.optString("urlType");
				// Code 1 shows the server's displayMessage; any other code shows the info field.
				if (this.code == 1) {
					this.displayMessage = json.optString("displayMessage");
				} else {
					this.displayMessage = json.optString("info");
				}
			} catch (Exception e) {
				this.displayMessage = "数据解析错误";
				Logger2.logException(this, e);
			}

		}

		@Override
		public void onConfirm(boolean confirmed, boolean deductSettings) {
			this.vote.confirmed = confirmed;
			this.vote.deductSettings = deductSettings;
			GiftCoreImpl.this.moneyConfirmHandler.requestConfirmUrl(this);
			GiftProtocol.PMoneyConfirmRsp rsp = new GiftProtocol.PMoneyConfirmRsp();
			if (confirmed) {
				rsp.USER_CHOICE = deductSettings ? GiftProtocol.PMoneyConfirmRsp.RESULT_CONFIRM_DEDUCT : GiftProtocol.PMoneyConfirmRsp.RESULT_CONFIRM;
			} else {
				rsp.USER_CHOICE = GiftProtocol.PMoneyConfirmRsp.RESULT_CANCEL;
			}

			// The response shares the request's EXTEND map, so the isYB entry is also added to
			// confirmReq.EXTEND.
			rsp.EXTEND_INFO = this.confirmReq.EXTEND;
			rsp.APP_DATA = this.confirmReq.APP_DATA;
			rsp.ORDER_ID = this.confirmReq.ORDER_ID;
			rsp.UID = this.confirmReq.UID;
			rsp.EXTEND_INFO.put("isYB", "1");
			// Only a cancel is sent to the service here; a confirm is answered through the
			// callback address alone.
			if (!confirmed) {
				GiftCoreImpl.this.confirmPay(rsp);
			}

		}

		public GiftCoreImpl.ConfirmVote getVote() {
			return this.vote;
		}
	}

	/**
	 * Confirm result for requests without a confirm URL. It copies the order id, uid, app data and
	 * extend map from the request and, on onConfirm, answers the service directly through
	 * confirmPay.
	 */
	public class MoneyMinConfirm extends ConfirmResultBase {
		public Map<String, String> extras;

		public String orderId;
		public Uint32 uid;
		public byte[] rawData;
		public String confirmUrl;

		public MoneyMinConfirm(GiftProtocol.PMoneyConfirmReq req) {
			// Starts as an empty map so the response has extras even when req is null; a non-null
			// req replaces it with its own EXTEND map.
			this.extras = new HashMap<String, String>();
			if (req != null) {
				this.orderId = req.ORDER_ID;
				this.uid = req.UID;
				this.rawData = req.APP_DATA;
				this.confirmUrl = req.CONFIRM_URL;
				// An empty notify text is replaced by a fixed error message.
				this.displayMessage = StringUtils.isNullOrEmpty(req
						.NOTIFY_TEXT) ? "数据解析错误" : req.NOTIFY_TEXT;
				this.extras = req.EXTEND;
				this.confirmReq = req;
			}

		}

		@Override
		public void onConfirm(boolean confirmed, boolean deductSettings) {
			GiftProtocol.PMoneyConfirmRsp rsp = new GiftProtocol.PMoneyConfirmRsp();
			rsp.ORDER_ID = this.orderId;
			rsp.APP_DATA = this.rawData;
			rsp.UID = this.uid;
			if (confirmed) {
				rsp.USER_CHOICE = deductSettings ? GiftProtocol.PMoneyConfirmRsp.RESULT_CONFIRM_DEDUCT : GiftProtocol.PMoneyConfirmRsp.RESULT_CONFIRM;
			} else {
				rsp.USER_CHOICE = GiftProtocol.PMoneyConfirmRsp.RESULT_CANCEL;
			}

			rsp.EXTEND_INFO = this.extras;
			GiftCoreImpl.this.confirmPay(rsp);
		}
	}

	/**
	 * Common shape handed to UI clients through onMoneyMinConfirm: a message to show and onConfirm
	 * to call with the user's answer.
	 */
	public abstract class ConfirmResultBase {
		public String displayMessage;
		public GiftProtocol.PMoneyConfirmReq confirmReq;

		public abstract void onConfirm(boolean confirmed, boolean deductSettings);
	}

	/**
	 * Runs the URL confirm flow: fetch the confirm URL, decrypt and parse its body, notify
	 * clients, then post the user's encrypted choice to the callback address.
	 */
	public class MoneyConfirmHandler {
		/**
		 * The body is decrypted with the shared key before JSON parsing; any failure is logged and
		 * no client is notified, so the user is never asked.
		 */
		private void parseConfirmResult(String encryptedData, GiftProtocol.PMoneyConfirmReq confirmReq) {
			try {
				Logger2.info(this, "alex, onConfirmUrlResult undecode data = " + encryptedData, new Object[0]);
				String data = CryptoUtil.decrypt(encryptedData, CONFIRM_DATA_KEY);
				Logger2.info(this, "alex, onConfirmUrlResult data decoded", new Object[0]);
				ConfirmUrlResult result = new ConfirmUrlResult(new JSONObject(data));
				result.confirmReq = confirmReq;
				GiftCoreImpl.this.notifyClients(IGiftClient.class, "onMoneyMinConfirm", new Object[]{result});
			} catch (Exception e) {
				Logger2.logException(this, e);
			}

		}

		/**
		 * Only the confirm URL and the request are used onward; the amount and text arguments are
		 * not passed on.
		 */
		private void onMoneyConfirm(String orderId, int amount, int count, String message, String confirmUrl, GiftProtocol.PMoneyConfirmReq confirmReq) {
			this.requestMoneyConfirm(confirmUrl, confirmReq);
		}

		private void requestMoneyConfirm(String confirmUrl, final GiftProtocol.PMoneyConfirmReq confirmReq) {
			if (!StringUtils.isNullOrEmpty(confirmUrl)) {
				String url = confirmUrl + URL_SUFFIX;
				if (BaseEnv.getInstance().getSvcSetting() == BaseEnv.SvcSetting.Dev) {
					url = url.replace(PAY_HOST, TEST_PAY_HOST);
				}
				Logger2.info(this, "alex, onMoneyConfirm = " + url, new Object[0]);
				HttpRequestManager.getInstance().submitStringQueryRequest(url, null,
						new ResponseListener<String>() {
							@Override
							public void onResponse(String response) {
								this.handleResponse(response);
							}

							public void handleResponse(String response) {
								MoneyConfirmHandler.this.parseConfirmResult(response, confirmReq);
							}
						},
						new ErrorListener() {
							@Override
							public void onErrorResponse(RequestError error) {
								Logger2.error(this, "onMoneyConfirm error! " + error, new Object[0]);
							}
						});
			}
		}

		/**
		 * Plain text example: confirmed true, urlType "a", deductSettings false, urlKey "k" gives
		 * "confirm=1&urlType=a&deductSettings=0&urlKey=k". It is encrypted with the shared key and
		 * URI-encoded so it fits into a query; on failure the error is logged and null is
		 * returned.
		 */
		private String encryptConfirmData(boolean confirmed, String urlType, boolean deductSettings, String urlKey) {
			String plainData = String.format("%s=%s&%s=%s&%s=%s&%s=%s", KEY_CONFIRM, confirmed ? FLAG_ON
					: FLAG_OFF, KEY_URL_TYPE, urlType, KEY_DEDUCT_SETTINGS, deductSettings
					? FLAG_ON : FLAG_OFF, KEY_URL_KEY, urlKey);
			Logger2.info(this, "encryptConfirmData urlType = " + urlType, new Object[0]);
			String encryptedData = null;
			try {
				encryptedData = CryptoUtil.encrypt(plainData, CONFIRM_DATA_KEY);
				encryptedData = Uri.encode(encryptedData);
			} catch (Exception e) {
				Logger2.logException(this, e);
			}

			return encryptedData;
		}

		/**
		 * Parses the callback reply's code and info; JSON errors are logged.
		 */
		private void parseConfirmChoice(String response) {
			try {
				JSONObject json = new JSONObject(response);
				Logger2.info(this, "onConfirmChoseResult = " + json, new Object[0]);
				ConfirmChoiceResult result = new ConfirmChoiceResult();
				result.code = json.optInt("code");
				result.info = json.optString("info");
			} catch (JSONException e) {
				Logger2.logException(this, e);
			}

		}

		/**
		 * Does nothing unless both callbackAddr and urlKey are non-empty. A missing vote is
		 * replaced by a default one, which has both flags false.
		 */
		private void requestConfirmUrl(GiftCoreImpl.ConfirmUrlResult result) {
			if (!StringUtils.isNullOrEmpty(result.callbackAddr) && !StringUtils.isNullOrEmpty(result.urlKey)) {
				GiftCoreImpl.ConfirmVote vote = result.getVote();
				if (vote == null) {
					Logger2.error(this, "alex, Money Confirm Vote is null", new Object[0]);
					vote = new ConfirmVote();
				}

				String data = this.encryptConfirmData(vote.confirmed, result.urlType, vote.deductSettings, result
						.urlKey);
				if (BaseEnv.getInstance().getSvcSetting() == BaseEnv.SvcSetting.Dev) {
					result.callbackAddr = result.callbackAddr.replace(PAY_HOST, TEST_PAY_HOST);
				}
				String url = (new StringBuilder(result.callbackAddr)).append("?").append(KEY_DATA).toString()
						 + "=" + data + "&" +
						KEY_VER + "=" + "1.2" + URL_SUFFIX;
				HttpRequestManager.getInstance().submitStringQueryRequest(url, null,
						new ResponseListener<String>() {
							@Override
							public void onResponse(String response) {
								this.handleConfirmChoiceResponse(response);
							}

							public void handleConfirmChoiceResponse(String response) {
								MoneyConfirmHandler.this.parseConfirmChoice(response);
							}
						},
						new ErrorListener() {
							@Override
							public void onErrorResponse(RequestError error) {
								Logger2.error(this, "onMoneyConfirm error! " + error, new Object[0]);
							}
						});
			}
		}
	}
}
