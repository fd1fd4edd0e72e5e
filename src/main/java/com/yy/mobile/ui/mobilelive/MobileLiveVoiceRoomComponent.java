/*
 * Shows the logged-in user's avatar, blurred, as the background of a voice-room screen.
 * onCreateView uses cached user info when present; otherwise it requests basic info for the
 * current uid, and onRequestBasicUserInfo picks the matching entry when the reply arrives.
 * loadBlurBackground fetches the avatar bitmap, blurs it on an RxJava io thread and sets it on the
 * background view on the main thread. onDestroyView disposes that pipeline.
 */
package com.yy.mobile.ui.mobilelive;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.stackblur.NativeBlurProcess;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.UserInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MobileLiveVoiceRoomComponent extends Component {

    private static final String LOG_TAG = "MobileLiveVoiceRoomComponent";

    private RecycleImageView bgImageView;
    /**
     * Holds the latest blur subscription so onDestroyView can cancel it; each load replaces it.
     */
    private Disposable blurDisposable;

    /**
     * Reusable request list; it is cleared and then holds only the current uid.
     */
    private List<Long> userIdList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "MobileLiveVoiceRoomComponent onCreateView", new Object[0]);
        }

        View rootView = inflater.inflate(R.layout.fragment_mobile_live_voice_room, container, false);

        bgImageView = (RecycleImageView) rootView.findViewById(R.id.img_bg_open_voice_room);

        //获取自身背景
        UserInfo userInfo = ICoreManagerBase.getUserCore().getCachedUserInfo(LoginUtil.getUid());
        // Cached info lets the background load at once; a cache miss defers the load to the
        // user-info callback.
        if (userInfo != null) {
            loadBlurBackground(userInfo);
        } else {
            userIdList.clear();
            userIdList.add(LoginUtil.getUid());
            ICoreManagerBase.getUserCore().requestBasicUserInfo(userIdList, true);
        }

        return rootView;
    }

    private void loadBlurBackground(UserInfo userInfo) {
        ImageLoader.loadBitmap(getContext(), getAvatarUrl(userInfo), new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                final Bitmap blurBitmap = bitmap;
                // The blur runs on Schedulers.io() to keep it off the main thread, and only its
                // result is delivered on the main thread, where the view is updated.
                blurDisposable = Observable.create(new ObservableOnSubscribe<Bitmap>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<Bitmap> emitter) throws Exception {
                        Bitmap bitmap = NativeBlurProcess.blur(blurBitmap, 5F, false);
                        emitter.onNext(bitmap);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(@NonNull Bitmap bitmap) throws Exception {
                                Logger2.info(LOG_TAG, "loadBlurImg accept bitmap" + bitmap + ", bgImageView:" + bgImageView, new Object[0]);
                                // These checks skip the update when the blur yields no bitmap or
                                // the view reference is absent.
                                if (bitmap != null && bgImageView != null) {
                                    bgImageView.setImageBitmap(bitmap);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                // Blur errors are only logged, and the background keeps whatever
                                // it showed before.
                                Logger2.info(LOG_TAG, "loadBlurImg error:" + throwable.getMessage(), new Object[0]);
                            }
                        });
            }

            @Override
            public void onLoadFailed(Exception e) {
                Logger2.info(LOG_TAG, "loadBlurImg onLoadFailed", new Object[0]);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing stops a blur still in progress from delivering its bitmap after the view is
        // torn down.
        if (blurDisposable != null && !blurDisposable.isDisposed()) {
            blurDisposable.dispose();
        }
    }

    /**
     * Prefers the 100x100 icon and falls back to the full icon URL. If neither is set, or the user
     * is null, the initial default is returned.
     */
    private String getAvatarUrl(final UserInfo presenterInfo) {
        String avatarUrl = "";
        if (presenterInfo != null) {
            if(!TextUtils.isEmpty(presenterInfo.iconUrl_100_100)){
                avatarUrl = presenterInfo.iconUrl_100_100;
            } else if(!TextUtils.isEmpty(presenterInfo.iconUrl)){
                avatarUrl = presenterInfo.iconUrl;
            }
        }

        return avatarUrl;
    }

    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestBasicUserInfo(List<Long> userIdList, List<UserInfo> userInfoList,
        boolean longTimeCache, CoreError coreError, String msg) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this,
                "onRequestBasicUserInfo userIdList = " + userIdList.size() + " userInfoList = " + userInfoList.size(),
                new Object[0]);
        }

        // Failed responses, and any that arrive while the view does not exist, are dropped.
        if (coreError != null || getView() == null) {
            // A failed or late reply does not start a load, so the background stays unset until
            // another load happens.
            return;
        }

        // Only the entry for the current uid matters; the first match starts the load and ends the
        // scan.
        for (UserInfo userInfo : userInfoList) {
            if (userInfo != null && userInfo.userId == LoginUtil.getUid()) {
                loadBlurBackground(userInfo);
                break;
            }
        }
    }
}
