/*
 * Keeps the location shown on a mobile-live preview screen and the flag for whether the streamer
 * shares it. The constructor starts from the persisted cached location. requestLocation registers
 * a listener and, on a scheduler thread, asks the location API for a fresh fix tagged with a newly
 * generated task id. The listener accepts only a reply with that id, turns the cache into a
 * LocationInfo through parseLocation and pushes the city to the view. The share flag is read from
 * and saved to one preference key. View updates happen only after attachView has been called.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.presenter;

import android.text.TextUtils;
import android.view.View;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.ui.MobileLivePreviewForShow;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.LocationApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.foundation.ILocationClient;
import com.garvato.core.foundation.ILocationCore;
import com.garvato.core.foundation.LocationCache;
import com.garvato.core.im.TaskIDUtil;
import com.garvato.core.live.livedata.LocationInfo;
import com.garvato.core.statistic.IHiidoStatisticCore;

public class MobileLiveLocationPresenter {

    public static final String TAG = "MobileLiveLocationPresenter";
    /**
     * Starts as an empty LocationInfo and is only ever replaced by parseLocation on a non-null
     * cache, so getLocationInfo and refreshView never see null.
     */
    private LocationInfo locationInfo = new LocationInfo();
    private MobileLivePreviewForShow showView;
    /**
     * Written on the scheduler thread when a request is made and compared in the listener. It
     * stays 0 until the first requestLocation.
     */
    private long taskId;
    /**
     * Defaults to true when the preference has never been stored.
     */
    private boolean shareLocation = PrefUtil.getInstance().getBoolean("PERF_CAMERA_SHARE_LOCATION", true);

    public MobileLiveLocationPresenter() {
        // Seeds locationInfo from the persisted cache before any fresh fix is requested. Without a
        // cache the instance created at the field stays.
        LocationCache cache = CoreApiManager.getInstance().getApi(LocationApi.class).getPersistCacheLocation();
        if (cache != null) {
            locationInfo = parseLocation(cache);
        }
    }

    public void attachView(MobileLivePreviewForShow showView) {
        this.showView = showView;
    }

    public void requestLocation() {
        // The listener is added again on every call. It removes itself after the first event it
        // receives.
        ICoreManagerBase.addClient(locationListener);
        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                taskId = TaskIDUtil.getInstance().generateTaskId();
                Logger2.info(TAG, " getRealRecentLocation mGetLSBTaskId =" + taskId);
                // The reply does not come back here. It arrives later as an ILocationClient event
                // at locationListener.
                CoreApiManager.getInstance().getApi(LocationApi.class).getRealRecentLocation(taskId,0);
            }
        }, 0L);
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    /**
     * Does nothing before attachView. Otherwise it hands over both the share flag and the current
     * city.
     */
    public void refreshView() {
        if (showView != null) showView.setLocation(shareLocation, locationInfo.city);
    }

    /**
     * Example: if the flag is true, it becomes false, the location tip is shown and false is
     * saved. If it is false and the city is empty, it becomes true, is reverted to false and the
     * no-permission toast is shown. If it is false and a city is known, it stays true and is
     * saved.
     */
    public void toggleShareLocation() {
        shareLocation = !shareLocation;
        CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(),"51301", "0013");
        if (shareLocation) {
            if (TextUtils.isEmpty(locationInfo.city)) {
                // Sharing cannot be turned on without a known city, so the flag goes straight back
                // to false.
                shareLocation = false;
                PrefUtil.getInstance().putBoolean("PERF_CAMERA_SHARE_LOCATION", shareLocation);
                ToastUtils.showToast(R.string.mobilelive_location_no_permission);
            }
        } else {
            if (showView != null) {
                showView.setLocationTipVisibility(View.VISIBLE);
            }
        }
        // The final value is saved so that a new presenter reads it in its field initializer.
        PrefUtil.getInstance().putBoolean("PERF_CAMERA_SHARE_LOCATION", shareLocation);
        if (showView != null) showView.setLocation(shareLocation, locationInfo.city);
    }

    public boolean isShareLocation() {
        return shareLocation;
    }

    /**
     * Returns null only for null input. Otherwise it copies the cache fields and then rebuilds
     * addr from province, city and district.
     */
    private LocationInfo parseLocation(LocationCache bdLocation) {
        LocationInfo locationInfo = null;
        if (bdLocation == null) {
            Logger2.warn(this, "BDLocation null ");
            return locationInfo;
        }
        locationInfo = new LocationInfo();
        locationInfo.addr = bdLocation.addr;
        locationInfo.country = bdLocation.country;
        locationInfo.province = bdLocation.province;
        locationInfo.city = bdLocation.city;
        locationInfo.district = bdLocation.district;
        locationInfo.street = bdLocation.street;
        locationInfo.latitude = bdLocation.latitude;
        locationInfo.longitude = bdLocation.longitude;
        // This is provisional. It is overwritten below by the location core's verdict on the type
        // code.
        locationInfo.isValidLatLongitude = true;
        locationInfo.errorCode = bdLocation.type;
        locationInfo.msg = 1;

        // addr is rebuilt only when a province is present. Example with one of the three listed
        // cities: "广东", "广州", "天河" gives "广东 广州 天河", and "上海", "上海", "浦东" gives "上海 浦东". Example
        // with any other city: "浙江", "杭州" gives "浙江 杭州", and a province equal to its city gives
        // just the city.
        if (locationInfo.province != null && locationInfo.province.length() > 0) {
            boolean isn = false;
            if (locationInfo.city != null && (locationInfo.city.contains("广州") || locationInfo.city.contains("上海") || locationInfo.city.contains("北京"))) {
                isn = true;
            }
            if (isn) {
                if (bdLocation.province.equals(bdLocation.city)) {
                    locationInfo.addr = bdLocation.province + " " + bdLocation.district;
                } else {
                    locationInfo.addr = bdLocation.province + " " + bdLocation.city + " " + bdLocation.district;
                }
            } else {
                if (bdLocation.province.equals(bdLocation.city)) {
                    locationInfo.addr = bdLocation.city;
                } else {
                    locationInfo.addr = bdLocation.province + " " + bdLocation.city;
                }
            }
        }
        // Falls back to the default string resource when there is no province and the cache held
        // no addr.
        if (locationInfo.addr == null || locationInfo.addr.length() == 0) {
            locationInfo.addr = AppConfig.getInstance().getContext().getString(R.string.mobile_live_local_default);
        }
        // The same type code is also stored as errorCode above.
        locationInfo.isValidLatLongitude = ICoreManagerBase.getCore(ILocationCore.class).isValidLocation(bdLocation.type);

        Logger2.info(TAG, "locationInfo : " + locationInfo.toString());
        Logger2.info(TAG, "time : " + bdLocation.timeStr + " error code : " + bdLocation.type);

        return locationInfo;
    }

    Object locationListener = new Object() {
        @CoreEvent(value = ILocationClient.class)
        public void onReceiveLocation(long taskId, LocationCache cache) {
            Logger2.info(TAG, " mGetLSBTaskId=" + MobileLiveLocationPresenter.this.taskId + " taskId=" + taskId);
            // Replies for other task ids, and null caches, leave the current locationInfo and the
            // view unchanged.
            if (taskId == MobileLiveLocationPresenter.this.taskId) {
                if (cache != null) {
                    locationInfo = parseLocation(cache);
                    refreshView();
                }
            }
            // Runs for every event, matching or not, so only the first event after registration is
            // handled.
            ICoreManagerBase.removeClient(locationListener);
        }
    };
}
