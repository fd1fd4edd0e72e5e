/*
 * Hosts the casting screen: a two-page ViewPager of device lists (a video page and a mirror page),
 * a searching or not-found area, and a popup dialog. onCreate reads the intent extras, then builds
 * the views, the fragments and the device search in that order, because each step reads state the
 * step before it set. Devices come either from the CastDeviceHolder cache or from a browse started
 * with a BrowseResultListener, and are copied into devices, which both fragments receive through
 * updateDevices. The push type held by the LinkManager singleton picks the starting page and
 * decides whether setPushResource pushes a URL or starts mirroring. onDestroy drops listeners, the
 * receiver, the handler and the popup, and resets shared static state.
 */
package com.hpplay.link;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.happly.link.R;
import com.hpplay.report.ReportUtil;
import com.hpplay.device.CastDevice;
import com.hpplay.util.CastDeviceHolder;
import com.hpplay.util.Logger2;
import com.hpplay.util.AirPlayManager;
import com.hpplay.callback.DeviceSearchListener;
import com.hpplay.callback.ConnectCallback;
import com.hpplay.callback.DeviceListListener;
import com.hpplay.callback.StateListener;
import com.hpplay.callback.ControlListener;

import java.util.ArrayList;
import java.util.List;

public class HpplayLinkActivity extends FragmentActivity implements View.OnClickListener {
    Activity activity;
    LinearLayout deviceLayout;
    PopupWindow popupWindow;
    View dialogView;
    View searchingDeviceLayout, seacherDeviceLayout, notSearchDeviceLayout;
    private TextView notSearchDeviceText;
    private int screenWidth, screenHeight, screenHeightFull;
    private boolean isWifiConnected;
    /**
     * Working copy of the found devices, refilled by showDeviceView and from the CastDeviceHolder
     * cache and handed to both fragments' updateDevices.
     */
    List<CastDevice> devices = new ArrayList<CastDevice>();
    private BroadcastReceiver receiver;
    private DeviceListListener deviceCallback;
    private SharedPreferences prefs;
    /**
     * Listener taken from LinkManager; when present, mirror and push listeners are created and
     * onPrepared is called in onDestroy, otherwise a broadcast receiver is registered and a
     * dismiss broadcast is sent on destroy instead.
     */
    StateListener session;
    /**
     * Push type from the intent, -1 when the extra is absent; -1 keeps the tab bar visible, any
     * other value is stored into LinkManager and hides it.
     */
    private int pushType;
    CastDevice currentDevice;
    LinkManager pushManager;
    private DeviceSearchListener browseListener;
    ConnectCallback mirrorListener;
    ControlListener pushListener;
    /**
     * Public and static, so it is reachable without an instance; set in initDeviceSearch and
     * cleared in onDestroy.
     */
    public static PushReadyListener pushReadyListener;
    String playUrl;
    int mediaType;
    private ViewPager viewPager;
    private ImageView videoImage, mirrorImage;
    private TextView videoText, mirrorText;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    HomePagerAdapter pagerAdapter = null;
    /**
     * Receives messages 7, 8 and 9 from this class; it is set to null in onDestroy, so every
     * sender checks it for null first.
     */
    Handler handler = new LinkHandler(this);
    boolean unusedFlag;
    int startPosition = 0;
    String pendingUrl = null;
    String pendingTitle = null;
    HpplayVideoFragment videoFragment;
    HpplayMirrorFragment mirrorFragment;
    int mirrorState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hpplay_link_main_layout);
        pushManager = LinkManager.getInstance();
        session = pushManager.getDeviceListener();
        activity = this;
        // Each new screen starts with the shared connect state at -1; onDestroy sets it back to -1
        // as well.
        CastDeviceHolder.connectState = -1;
        prefs = getSharedPreferences("hpplay_link", 0);
        try {
            // If either read throws, the fields keep their defaults, playUrl null and
            // startPosition 0, and onCreate carries on.
            playUrl = getIntent().getStringExtra("playurl");
            startPosition = getIntent().getIntExtra("start_position", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mediaType defaults to 4 and pushType to -1; pushType has to be read here, before
        // initViews, whose setupTitleLayout branches on it.
        mediaType = getIntent().getIntExtra("mediaType", 4);
        pushType = getIntent().getIntExtra("pushType", -1);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // screenHeightFull starts equal to screenHeight; showDialog later refreshes it from the
        // current metrics.
        screenHeightFull = screenHeight = dm.heightPixels;
        // Order matters: initViews finds viewPager and runs setupTitleLayout, which may store
        // pushType into LinkManager; initFragments needs viewPager and reads that push type to
        // pick the page; initDeviceSearch then hands devices to the fragments just created.
        initViews();
        initFragments();
        initDeviceSearch();
    }

    private void initFragments() {
        Logger2.d("HpplayLinkActivity", "---initFragment-----");
        try {
            fragments.clear();
            // One callback object is shared by both fragments; the mirror fragment keeps it in a
            // static field.
            deviceCallback = new ActivityDeviceCallback(this);
            boolean wifiChanged = false;
            String name = AirPlayManager.getWifiName(this);
            // a changed WiFi name is remembered and reported to the fragments
            if (!prefs.getString("wifiname", "").equals(name)) {
                // commit writes synchronously, so the new name is stored before the fragments are
                // built.
                prefs.edit().putString("wifiname", name).commit();
                wifiChanged = true;
            }
            videoFragment = new HpplayVideoFragment();
            mirrorFragment = new HpplayMirrorFragment();
            fragments.add(videoFragment);
            fragments.add(mirrorFragment);
            videoFragment.setDeviceCallback(deviceCallback, wifiChanged);
            mirrorFragment.setDeviceCallback(deviceCallback, wifiChanged);
            pagerAdapter = new HomePagerAdapter(this.getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);
            // Push type 2 opens the mirror page at index 1; every other type opens the video page
            // at index 0.
            if (LinkManager.getInstance().getPushType() == 2) {
                viewPager.setCurrentItem(1);
            } else {
                viewPager.setCurrentItem(0);
            }
            pagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to LinkManager first; super then does the framework's own dispatch to
        // fragments.
        LinkManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initDeviceSearch() {
        try {
            isWifiConnected = AirPlayManager.isWifiConnected(getApplicationContext());
            pushReadyListener = new PushReadyNotifier(this);
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Only when WiFi is neither connected nor enabled, and the text view exists, is the
            // not-found layout shown; this return also skips the listener and receiver setup after
            // the try block.
            if (!isWifiConnected && notSearchDeviceText != null && !AirPlayManager.isWifiEnabled(wm)) {
                if (seacherDeviceLayout != null && notSearchDeviceLayout != null) {
                    Log.d("HpplayLinkActivity", "HappyLinkActivity,init,begin to set layout visable!!");
                    seacherDeviceLayout.setVisibility(View.GONE);
                    notSearchDeviceLayout.setVisibility(View.VISIBLE);
                }
                notSearchDeviceText.setText("手机需与电视连接同一WiFi");
                return;
            }
            Logger2.d("HpplayLinkActivity", screenHeight + "----------------" + screenWidth);
            Logger2.d("HpplayLinkActivity", "current mdns brossing status:" + CastDeviceHolder.browsing);
            // A browse already running is reused: the cached devices are copied instead of
            // starting a second browse, and an empty cache shows the not-found layout.
            if (CastDeviceHolder.browsing) {
                this.devices.clear();
                this.devices.addAll(CastDeviceHolder.getInstance().getDevices());
                if (devices.size() > 0) {
                    Logger2.i("HpplayLinkActivity", "browser device successfully,begin to init deviceViewlist,device list size:" + devices.size());
                    // Devices found: the searching layout gives way to the device list, and both
                    // fragments get the list with status false.
                    deviceLayout.setVisibility(View.VISIBLE);
                    searchingDeviceLayout.setVisibility(View.GONE);
                    if (videoFragment != null && mirrorFragment != null) {
                        videoFragment.updateDevices(devices, false);
                        mirrorFragment.updateDevices(devices, false);
                    }
                    if (pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                } else if (seacherDeviceLayout != null && notSearchDeviceLayout != null) {
                    seacherDeviceLayout.setVisibility(View.GONE);
                    notSearchDeviceLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // No browse running, so one is started; its results come back through
                // browseListener.
                browseListener = new BrowseResultListener(this);
                LinkManager.getInstance().browseDevices(getApplicationContext(), browseListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the try block threw, but not after the early return above.
        if (session != null) {
            mirrorListener = new MirrorEventListener(this);
            pushListener = new PushEventListener(this);
        } else {
            // Without a LinkManager listener, connect and disconnect events arrive as these two
            // broadcasts; onDestroy unregisters the receiver.
            receiver = new ConnectionReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.hpplaysdk.happycast.mirrorsconnected");
            filter.addAction("com.hpplaysdk.happycast.disconnectdevice");
            AirPlayManager.registerReceiver(this, receiver, filter);
        }
    }

    /**
     * Synchronized on the activity so that two calls cannot interleave the clear and addAll on
     * devices.
     */
    final synchronized void showDeviceView(List<CastDevice> list) {
        try {
            Logger2.i("HpplayLinkActivity", (handler != null) + "----showDeviceView-----" + list.size());
            devices.clear();
            devices.addAll(list);
            // View work is left to message 9; once onDestroy has cleared the handler the list is
            // still replaced but nothing is posted.
            if (handler != null)
                handler.sendEmptyMessage(9);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupTitleLayout() {
        try {
            // -1 means the intent carried no type: the tab bar is shown and the tab for
            // LinkManager's type is highlighted, video for 1 or -1, mirror for 2, and any other
            // value leaves the highlight as it is.
            if (pushType == -1) {
                findViewById(R.id.hpplay_window_title_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.hpplay_window_title_line).setVisibility(View.VISIBLE);
                if (LinkManager.getInstance().getPushType() == 1 || LinkManager.getInstance().getPushType() == -1) {
                    this.updateTabSelection(1);
                } else if (LinkManager.getInstance().getPushType() == 2) {
                    this.updateTabSelection(2);
                }
                findViewById(R.id.hpplay_video_layout).setOnClickListener(this);
                findViewById(R.id.hpplay_mirror_layout).setOnClickListener(this);
            } else {
                // A type from the intent overrides LinkManager's and the tabs are hidden, so the
                // page chosen in initFragments cannot be switched by the user.
                LinkManager.getInstance().setPushType(pushType);
                findViewById(R.id.hpplay_window_title_layout).setVisibility(View.GONE);
                findViewById(R.id.hpplay_window_title_line).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void initViews() {
        try {
            ReportUtil.reportEvent("打开自带界面搜索", null);
            isWifiConnected = AirPlayManager.isWifiConnected(getApplicationContext());
            deviceLayout = (LinearLayout) findViewById(R.id.hpplay_window_device_layout);
            findViewById(R.id.content_layout).setOnClickListener(this);
            viewPager = (ViewPager) findViewById(R.id.hpplay_listview_viewpager);
            searchingDeviceLayout = findViewById(R.id.seaching_device_layout);
            seacherDeviceLayout = findViewById(R.id.seacher_device_layout);
            notSearchDeviceLayout = findViewById(R.id.not_seach_device_layout);
            notSearchDeviceText = (TextView) findViewById(R.id.not_seach_device_tx);
            // The screen starts in the searching state, device list hidden, until initDeviceSearch
            // finds devices.
            deviceLayout.setVisibility(View.GONE);
            searchingDeviceLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.hpplay_push_cusre_bt).setOnClickListener(this);
            mirrorImage = (ImageView) findViewById(R.id.hpplay_mirror_img);
            videoImage = (ImageView) findViewById(R.id.hpplay_video_img);
            videoText = (TextView) findViewById(R.id.hpplay_video_tx);
            mirrorText = (TextView) findViewById(R.id.hpplay_mirror_tx);
            findViewById(R.id.hpplay_positivebutton).setOnClickListener(this);
            findViewById(R.id.hpplay_back_view).setOnClickListener(this);
            Logger2.d("HpplayLinkActivity", pushType + "---PushType--" + LinkManager.getInstance().getPushType());
            // Must run after the tab image and text views above are found, because
            // updateTabSelection uses them.
            setupTitleLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void showDialog() {
        try {
            if (!activity.isFinishing()) {
                // When the popup is already showing, only its touch handling is turned off and no
                // second popup is built.
                if (dialogView != null && popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.setTouchable(false);
                    popupWindow.setOutsideTouchable(false);
                } else {
                    DisplayMetrics dm = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int dpi = dm.densityDpi;
                    int width = dm.widthPixels;
                    // Width shrinks by 400 px above 1920, by 200 px above 1000 and by 100 px
                    // otherwise; for example 1080 becomes 880, and the height 880 / 54 * 32 uses
                    // integer division, 16 * 32 = 512.
                    if (width > 1920) {
                        width = width - 400;
                    } else if (width > 1000) {
                        width = width - 200;
                    } else if (width > 720) {
                        width = width - 100;
                    } else
                        width = width - 100;

                    Logger2.d("---------------", "----------------" + dpi);
                    dialogView = View.inflate(activity, R.layout.hpplay_dialog_full_layout, null);
                    View installLayout = dialogView.findViewById(R.id.hpplay_install_layuot);
                    TextView cancelTxt = (TextView) dialogView.findViewById(R.id.hpplay_dialog_bt_tx);
                    // currentDevice must be set before this runs, or the call throws into the
                    // catch and no dialog appears; version below 30 hides the install row, 30 to
                    // 49 shows it with its own click listener, and 50 or more skips both branches
                    // and keeps the layout's defaults.
                    int score = currentDevice.getVersion();
                    if (currentDevice.getVersion() < 30) {
                        cancelTxt.setText("知道了");
                        installLayout.setVisibility(View.GONE);
                    } else if (score >= 30 && score < 50) {
                        cancelTxt.setText("取消");
                        installLayout.setVisibility(View.VISIBLE);
                        installLayout.setOnClickListener(new CancelClickListener(this));
                    }
                    cancelTxt.setOnClickListener(new ConfirmClickListener(this));
                    popupWindow = new PopupWindow(dialogView, width, width / 54 * 32);
                    popupWindow.setTouchable(true);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);
                    screenHeightFull = dm.heightPixels;
                    // The popup is moved up by half the gap between the full display height and
                    // the decor view height, for example 1920 and 1800 give -60, so it centers on
                    // the visible window.
                    int y = getWindow().getDecorView().getHeight();
                    // Checked again because the activity may have started finishing while the
                    // dialog was being built.
                    if (!activity.isFinishing())
                        popupWindow.showAtLocation(deviceLayout, Gravity.CENTER, 0, -(screenHeightFull - y) / 2);
                    popupWindow.setOnDismissListener(new PopupDismissListener(this));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void showToast(String message) {
        try {
            if (activity != null) {
                // Uses the application context and centers the toast; nothing is shown when
                // activity is null.
                Toast toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final synchronized void startTask() {
        // The task runs from its constructor; LinkManager keeps it so that onDestroy can cancel it
        // through LinkManager.getPushVideoTask.
        pushManager.pushVideoTask = new PushVideoTask(this, null, 0);
    }

    final void setPushResource() {
        try {
            Logger2.d("HpplayLinkActivity", "-----setPushResource--------" + LinkManager.getInstance().getPushType());
            // resetPush runs first on both branches.
            LinkManager.getInstance().resetPush();
            if (LinkManager.getInstance().getPushType() == 1
                    || LinkManager.getInstance().getPushType() == -1) {
                Logger2.d("HpplayLinkActivity", "-----setPushResource--------" + (handler == null));
                // URL push types, 1 or -1, post message 7 when playUrl is non-empty and 8
                // otherwise; nothing is posted once the handler is null.
                if (handler != null)
                    if (playUrl != null && !TextUtils.isEmpty(playUrl))
                        handler.sendEmptyMessage(7);
                    else
                        handler.sendEmptyMessage(8);
            } else {
                Logger2.d("HpplayLinkActivity", "-----setPushResource--------castStartMirror");
                // Every other type, such as 2, starts mirroring with pushListener, which stays
                // null when no LinkManager listener existed in initDeviceSearch.
                LinkManager.getInstance().startMirror(this, pushListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.d("HpplayLinkActivity", "-----onDestroy-------");
        // With a LinkManager listener it is told onPrepared and dropped; otherwise the dismiss
        // action is broadcast.
        if (session != null) {
            session.onPrepared();
            session = null;
        } else {
            AirPlayManager.sendAction("com.hpplay.window.dismiss");
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        // Shared static state is reset so that the next screen starts fresh.
        AirPlayManager.instance = null;
        CastDeviceHolder.connectState = -1;
        // Cancels the task that startTask stored in LinkManager, if one exists.
        if (LinkManager.getInstance().getPushVideoTask() != null)
            LinkManager.getInstance().getPushVideoTask().cancel();
        mirrorListener = null;
        pushReadyListener = null;
        deviceCallback = null;
        browseListener = null;
        pushListener = null;
        fragments = null;
        mirrorFragment = null;
        videoFragment = null;
        try {
            if (handler != null) {
                // A null token removes every pending message before the handler is dropped, so no
                // queued message runs against this destroyed activity.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Each remaining step has its own try so that one failure does not skip the ones after
            // it.
            LinkManager.getInstance().resetPush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (popupWindow != null)
                popupWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single callback, created as pushReadyListener in initDeviceSearch.
     */
    interface PushReadyListener {
        void onReady();
    }

    /**
     * Index 1 highlights the video tab; any other value highlights the mirror tab.
     */
    private void updateTabSelection(int index) {
        try {
            if (index == 1) {
                videoImage.setSelected(true);
                videoText.setTextColor(getResources().getColor(R.color.hpplay_tx_title));
                mirrorImage.setSelected(false);
                mirrorText.setTextColor(getResources().getColor(R.color.aplha_back_50));
            } else {
                mirrorImage.setSelected(true);
                mirrorText.setTextColor(getResources().getColor(R.color.hpplay_tx_title));
                videoImage.setSelected(false);
                videoText.setTextColor(getResources().getColor(R.color.aplha_back_50));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A tab tap acts only when the pager is not already on that page; the page becoming
        // current gets updateDevices with true, the other with false.
        if (id == R.id.hpplay_video_layout) {
            if (viewPager == null || viewPager.getCurrentItem() != 0) {
                updateTabSelection(1);
                viewPager.setCurrentItem(0);
                if (videoFragment != null && mirrorFragment != null) {
                    videoFragment.updateDevices(devices, true);
                    mirrorFragment.updateDevices(devices, false);
                }
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        } else if (id == R.id.hpplay_mirror_layout) {
            if (viewPager == null || viewPager.getCurrentItem() != 1) {
                updateTabSelection(2);
                viewPager.setCurrentItem(1);
                if (videoFragment != null && mirrorFragment != null) {
                    videoFragment.updateDevices(devices, false);
                    mirrorFragment.updateDevices(devices, true);
                }
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        } else if (id == R.id.hpplay_positivebutton || id == R.id.hpplay_back_view) {
            finish();
        } else if (id == R.id.hpplay_push_cusre_bt) {
            // Opens HpplayCusreActivty and finishes this activity.
            Intent intent = new Intent();
            intent.setClass(HpplayLinkActivity.this, HpplayCusreActivty.class);
            startActivity(intent);
            this.finish();
        }
    }

}
