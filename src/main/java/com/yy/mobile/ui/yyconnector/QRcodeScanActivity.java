/*
 * Scans a QR code, either by camera or from a picked image, to get a guid for the PC connection.
 * The guid goes back to the caller in the result Intent under KEY_PC_CONNECTOR_GUID. initViews
 * wires the screen and places a CaptureFragment in the container, holding it back behind a
 * first-use guide until the guide is acknowledged. Camera results arrive in scanCallback and
 * picked images are decoded in onActivityResult, and both validate through parseGuid. An invalid
 * code shows a failure overlay, and tapping it restarts the preview through resetCapture.
 */
package com.yy.mobile.ui.yyconnector;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.lib_zxing.activity.CaptureFragment;
import com.lib_zxing.activity.CodeUtils;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.liveapi.game.GameCategoryCore;
import com.yy.mobile.liveapi.game.GameInfo;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.yyconnector.IYYConnectorClient;

import java.util.Map;

/**
 * pc连接的二维码扫描界面
 */
public class QRcodeScanActivity extends LiveBaseActivity {

	public static final String TAG24 = QRcodeScanActivity.class.getSimpleName().toString();
	/**
	 * 按选择相册获取图片
	 */
	public static final int REQUEST_CODE_PIC = 1001;
	/**
	 * Extra key that is passed to the photo picker and then read back from the result Intent to
	 * get the chosen image's file path.
	 */
	public static final String KEY_QRCODE_PIC_PATH = "params_qrcode_pic_path";
	/**
	 * 保存guid信息
	 */
	public static final String KEY_PC_CONNECTOR_GUID = "pc_connector_guid";
	/**
	 * Preference flag read with a default of true, so the first-use guide appears until the user
	 * dismisses it once.
	 */
	public static final String KEY_PC_CONNECTOR_FIRST_USE = "pc_connector_first_use";
	/**
	 * Null until the capture fragment is created; on first use that happens only after the guide
	 * is acknowledged. resetCapture reads its handler.
	 */
	private CaptureFragment captureFragment;

	private View firstGuideLayout;
	private ImageView firstGuideKnownButton;

	private View scanFailedLayout;


	private ImageView backButton;
	private ImageView helpButton;
	private TextView selectAlbumText;
	/**
	 * Requested orientation captured in initViews. 0 is Android's SCREEN_ORIENTATION_LANDSCAPE,
	 * which selects the landscape scan layouts and is also passed to the picker as a boolean.
	 */
	private int orientation;

	private LinearLayout gameSelectLayout;
	private TextView gameSelectText;
	private RecycleImageView gameSelectIcon;

	protected void initViews() {
		// onScreenCapGameSelected later reads the selected game from this same core.
		ICoreManagerBase.getCore(GameCategoryCore.class).requestGameList();
		orientation = getRequestedOrientation();
		final GuideDismissListener guideDismissListener = new GuideDismissListener();
		gameSelectLayout = (LinearLayout) findViewById(R.id.layout_game_select);
		gameSelectLayout.setVisibility(View.GONE);
		gameSelectText = (TextView) findViewById(R.id.text_game_select);
		gameSelectText.setVisibility(View.GONE);
		gameSelectIcon = (RecycleImageView) findViewById(R.id.img_game_select_icon);
		//选择游戏面板
		gameSelectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// show game select dialog
				getDialogHelper().showGameSelectDialog();
			}
		});

		backButton = (ImageView) findViewById(R.id.qrcode_back);
		helpButton = (ImageView) findViewById(R.id.qrcode_help);
		firstGuideLayout = findViewById(R.id.qrcode_first_guide_layout);
		firstGuideKnownButton = (ImageView) findViewById(R.id.qrcode_first_guide_known);
		selectAlbumText = (TextView) findViewById(R.id.qrcode_select_album);
		scanFailedLayout = findViewById(R.id.qrcode_scan_failed_layout);

		firstGuideKnownButton.setOnClickListener(guideDismissListener);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reopens the guide as a help overlay and blocks help and back until
				// GuideDismissListener enables them again.
				firstGuideLayout.setVisibility(View.VISIBLE);
				helpButton.setClickable(false);
				backButton.setClickable(false);
			}
		});

		selectAlbumText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// REQUEST_CODE_PIC and KEY_QRCODE_PIC_PATH are the same values that
				// onActivityResult checks and reads, which is how the picked path is found there.
				CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toQrcodePhotoPickActivityForResult(
						QRcodeScanActivity.this, true, orientation == 0, REQUEST_CODE_PIC, KEY_QRCODE_PIC_PATH);

			}
		});

		scanFailedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanFailedLayout.setVisibility(View.GONE);
				// After hiding the overlay, resetCapture restarts the camera preview so another
				// code can be read.
				resetCapture();
			}
		});

		// On first use the guide covers the screen, every button is disabled and there is no
		// capture fragment yet. The camera starts only after the user acknowledges the guide.
		if (PrefUtil.instance().getBoolean(KEY_PC_CONNECTOR_FIRST_USE, true)) {
			firstGuideLayout.setVisibility(View.VISIBLE);
			selectAlbumText.setClickable(false);
			backButton.setClickable(false);
			helpButton.setClickable(false);
			firstGuideKnownButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					firstGuideLayout.setVisibility(View.GONE);
					// Clearing the flag here means the guide shows automatically only until the
					// first acknowledgement, across launches.
					PrefUtil.instance().putBoolean(KEY_PC_CONNECTOR_FIRST_USE, false);
					selectAlbumText.setClickable(true);
					helpButton.setClickable(true);
					backButton.setClickable(true);
					captureFragment = new CaptureFragment();
					if (orientation == 0) {
						CodeUtils.setFragmentArgs(captureFragment,
								R.layout.fragment_qrcode_scan_landscape);
						// 为二维码扫描界面设置定制化界面
					} else {
						CodeUtils.setFragmentArgs(captureFragment,
								R.layout.fragment_qrcode_scan);
						// 为二维码扫描界面设置定制化界面
					}
					captureFragment.setAnalyzeCallback(scanCallback);
					getSupportFragmentManager().beginTransaction().replace(R.id.qrcode_fragment, captureFragment).commit();

					// Switches back to the shared dismiss listener. A guide reopened later through
					// help then only hides itself and does not create a second capture fragment.
					firstGuideKnownButton.setOnClickListener(guideDismissListener);
				}
			});
		} else {
			captureFragment = new CaptureFragment();
			// Same setup as the first-use path, but run at once: landscape layout when orientation
			// is 0, portrait otherwise. The fragment then replaces whatever is in the
			// qrcode_fragment container.
			if (orientation == 0) {
				CodeUtils.setFragmentArgs(captureFragment, R.layout.fragment_qrcode_scan_landscape);
			// 为二维码扫描界面设置定制化界面
			} else {
				CodeUtils.setFragmentArgs(captureFragment, R.layout.fragment_qrcode_scan);
				// 为二维码扫描界面设置定制化界面
			}

			captureFragment.setAnalyzeCallback(scanCallback);

			/**
			 * 替换我们的扫描控件
			 */
			getSupportFragmentManager().beginTransaction().replace(R.id.qrcode_fragment, captureFragment).commit();
		}
	}

	CodeUtils.AnalyzeCallback scanCallback = new CodeUtils.AnalyzeCallback() {

		public void onAnalyzeSuccess(Bitmap bitmap, String result) {
			Logger2.info(QRcodeScanActivity.this, result, new Object[0]);
			// Reports a statistics event for the current uid for every decoded code, before the
			// guid is checked.
			CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51310", "0002");
			// 确定解析结果合法
			String guid = parseGuid(result);
			// An empty or missing guid keeps the screen open with the failure overlay. A valid
			// guid is returned with RESULT_OK and the activity finishes.
			if (StringUtil.isNullOrEmpty(guid)) {
				showScanFailed();
			} else {
				// 回传
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString(KEY_PC_CONNECTOR_GUID, guid);
				resultIntent.putExtras(bundle);
				QRcodeScanActivity.this.setResult(RESULT_OK, resultIntent);
				QRcodeScanActivity.this.finish();
			}
		}

		public void onAnalyzeFailed() {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			// A camera decode failure still finishes with RESULT_OK. It carries result_type 2 and
			// an empty result_string but no guid key, so a caller must look for
			// KEY_PC_CONNECTOR_GUID and not rely on the result code alone.
			bundle.putInt("result_type", 2);
			bundle.putString("result_string", "");
			resultIntent.putExtras(bundle);
			QRcodeScanActivity.this.setResult(RESULT_OK, resultIntent);
			QRcodeScanActivity.this.finish();
		}
	};

	@Override
	protected void onActivityResult(final int requestCode,final int resultCode, final Intent intent) {
		Logger2.info(TAG24,
				"onActivityResult requestCode = " + requestCode + "resultCode = " + resultCode, new Object[0]);
        /**获取选择图片**/
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PIC) {
			if (intent != null) {
				String localPicPath = intent.getStringExtra(KEY_QRCODE_PIC_PATH);
				if (StringUtil.isNullOrEmpty(localPicPath)) {
					Logger2.info(TAG24, "QRCodeScan : local pic path is empty", new Object[0]);
					showScanFailed();
					return;
				}

				try {
					// Decodes the image file with the same guid rules as the camera path. A decode
					// failure here only shows the overlay and does not finish, and an exception
					// from analyzeBitmap is just logged.
					CodeUtils.analyzeBitmap(localPicPath,
						new CodeUtils.AnalyzeCallback() {
							@Override
							public void onAnalyzeSuccess(Bitmap bitmap, String result) {
								Logger2.info(TAG24, "QRCodeScan onAnalyzeSuccess : " + result, new Object[0]);
								CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51310", "0002");
								// 确定解析结果合法
								String guid = parseGuid(result);
								if (StringUtil.isNullOrEmpty(guid)) {
									showScanFailed();
								} else {
									// 回传
									Intent resultIntent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString(KEY_PC_CONNECTOR_GUID, guid);
									resultIntent.putExtras(bundle);
									QRcodeScanActivity.this.setResult(RESULT_OK, resultIntent);
									QRcodeScanActivity.this.finish();
								}
							}

							@Override
							public void onAnalyzeFailed() {
								Logger2.info(TAG24, "QRCodeScan onAnalyzeFailed", new Object[0]);
								showScanFailed();
							}
						});
				} catch (Exception e) {
					Logger2.error(TAG24, e.toString(), new Object[0]);
				}
			}
		}
	}

	@CoreEvent(coreClientClass = IMobileLiveClient.class)
	public void mobileLiveStopped(int resultCode, String desc, long sid, long uid, long tid, Map<String, String> extendInfo) {
		this.finish();
	}

	private void showScanFailed() {
		scanFailedLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Takes the text after the first '?' and splits it on '='; for example "scheme?guid=abc" gives
	 * ["guid", "abc"] and returns "abc". "scheme?id=5" shows the overlay and returns null, and so
	 * does "scheme?guid=", because split drops the trailing empty piece and leaves one element.
	 * Text without '?' returns null and leaves the overlay to the caller.
	 */
	private String parseGuid(String qrcodeString) {
		/**PC解析返回结果**/
		String guid = null;
		if (qrcodeString.contains("?")) {
			String paramStr = qrcodeString.substring(qrcodeString.indexOf("?") + 1, qrcodeString.length());
			String[] params = paramStr.split("=");
			if (params.length > 1 && params[0].equals("guid")) {
				guid = params[1];
			} else {
				showScanFailed();
			}
		}
		return guid;
	}

	/**
	 * Shared dismiss handler for the guide. It hides the guide and re-enables the album, help and
	 * back controls without touching the capture fragment.
	 */
	class GuideDismissListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			firstGuideLayout.setVisibility(View.GONE);
			selectAlbumText.setClickable(true);
			helpButton.setClickable(true);
			backButton.setClickable(true);
		}
	}

	private void resetCapture() {
		// Posts restart_preview to the capture fragment's handler so the camera resumes decoding.
		// This relies on captureFragment already having been created.
		Message.obtain(captureFragment.getHandler(), R.id.restart_preview).sendToTarget();
	}
	/**当前用户选择游戏**/
	@CoreEvent(coreClientClass = IYYConnectorClient.class)
	public void onScreenCapGameSelected(){
		// Shows the selected game's name in white with its icon, then closes the game select
		// dialog.
		GameInfo selectedGame = ICoreManagerBase.getCore(GameCategoryCore.class).getSelectedGame();
		Logger2.info(this, "onScreenCapGameSelected : " + selectedGame.id + "," + selectedGame.name, new Object[0]);
		gameSelectText.setText(selectedGame.name);
		gameSelectText.setTextColor(0xffffffff);
		gameSelectIcon.setVisibility(View.VISIBLE);
		ImageLoader.loadImage(selectedGame.icon, gameSelectIcon, ImageOptions.defaultOptions(), 0);
		getDialogHelper().dismissDialog();
	}
}
