/*
 * Shows a bottom-sheet grid of face stickers for one page of a sticker picker. Page 0 lists
 * recently used stickers, rebuilt from a JSON list kept in preferences and matched against every
 * emotion group from the sticker core. Any other page lists the stickers of group pagePosition -
 * 1. The page comes from the arguments in onCreateView, and the grid and adapter are built in
 * onActivityCreated. Two core events later push a fresh list into the same adapter, and the
 * decompression event only does so on page 0.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.common.GridSpacingItemDecoration;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.json.JsonUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveStickerClient;
import com.garvato.core.mobilelive.IMobileLiveStickerCore;
import com.garvato.core.sticker.IMobileLiveStickerCoreEXT;
import com.garvato.core.sticker.IMobileLiveStickerSelected;
import com.garvato.core.sticker.StickerTiming;
import com.garvato.core.sticker.EmotionStickerGroup;
import com.garvato.core.sticker.EmotionStickerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p/>
 * 人脸贴纸控制
 */
public class MobileLiveFaceStickerComponent extends PopupComponent {
    /**
     * Grid columns: 8 in landscape and 5 in portrait.
     */
    private static final int LANDSCAPE_SPAN_COUNT = 8;
    private static final int PORTRAIT_SPAN_COUNT = 5;

    private View rootView;
    private FaceStickerAdapter adapter;
    private static final String LOG_TAG = "MobileLiveFaceStickerComponent";
    public static final String ARG_STICKER_PAGE_POSITION = "stickerPagePosition";
    private int pagePosition;
    /**
     * Bound to the main looper in onCreateView and used to move the decompression callback's
     * refresh onto that thread.
     */
    Handler mainHandler;

    public static MobileLiveFaceStickerComponent newInstance() {
        return new MobileLiveFaceStickerComponent();
    }

    public static MobileLiveFaceStickerComponent newInstance(int stickerPagePosition) {
        MobileLiveFaceStickerComponent component = new MobileLiveFaceStickerComponent();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_STICKER_PAGE_POSITION, stickerPagePosition);
        component.setArguments(bundle);
        return component;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the dialog built afterwards uses this no-title theme.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        boolean isLand = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);// 添加动画
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The sheet spans the full width at the bottom, 180 dp tall in landscape or 260 dp in
        // portrait, with no dimming behind it, and it closes on an outside touch.
        int heightPixels = (int) DensityUtil.dp2px(isLand ? 180 : 260, getContext());
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                heightPixels);

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_sticker_layout, container, false);
        // Arguments come from newInstance(int); the no-argument factory sets none, giving page 0.
        pagePosition = getArguments() != null ? getArguments().getInt(ARG_STICKER_PAGE_POSITION) : 0;
        mainHandler = new Handler(getContext().getMainLooper());
        if (!Logger2.isReleaseVersion()) {
            Logger2.d(LOG_TAG, "onCreateView stickerPagePosition = " + pagePosition);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRecyclerView();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.face_sticker_list);
        GridLayoutManager gridLayoutManager = isLandscape() ?
                new GridLayoutManager(getActivity(), LANDSCAPE_SPAN_COUNT, LinearLayoutManager.VERTICAL, false)
                : new GridLayoutManager(getActivity(), PORTRAIT_SPAN_COUNT, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The same 15 dp value is passed twice to the spacing decoration.
        int gap = (int) DensityUtil.dp2px(15, AppConfig.getInstance().getAppContext());
        if (!Logger2.isReleaseVersion()) {
            Logger2.d(LOG_TAG, "initRecyclerView stickerPagePosition = " + pagePosition);
        }
        // Page 0 is the recent list; page n shows group n - 1, so page 1 maps to the first emotion
        // group.
        if (pagePosition == 0) {
            adapter = new FaceStickerAdapter(getActivity(), getCurrentUsedStickers());
        } else {
            IMobileLiveStickerCoreEXT stickerCore = (IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class);
            adapter = new FaceStickerAdapter(getActivity(), stickerCore.getEmotionGroups().get(pagePosition - 1).stickers);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(gap, gap, false));
    }

    /**
     * Builds the recent list. Each StickerTiming's count field holds a sticker id, and each
     * sticker of every group whose id appears there takes that entry's timestamp as expireTime and
     * is added once. The list is then ordered newest first and cut to nine. An empty preference
     * string yields an empty list.
     */
    private static List<EmotionStickerInfo> getCurrentUsedStickers() {
        if (!Logger2.isReleaseVersion()) {
            Logger2.d(LOG_TAG, "getCurrentUsedStickers");
        }
        List<EmotionStickerInfo> currentInfo = new ArrayList<>();
        if (!StringUtils.isEmpty(PrefUtil.getInstance().getString("stickerList"))) {
            String myJsonString = PrefUtil.getInstance().getString("stickerList");
            List<StickerTiming> stickerTimings = new ArrayList<>();
            // If parsing throws, the error is logged and the empty list stays, so no sticker
            // matches and the result is empty.
            try {
                stickerTimings = JsonUtil.parseJsonList(myJsonString, StickerTiming.class);
            } catch (Exception e) {
                Logger2.e(LOG_TAG, e.getMessage());
            }
            List<EmotionStickerGroup> stickerGroups = ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).getEmotionGroups();
            List<EmotionStickerInfo> stickerList = new ArrayList<>();
            for (int i = 0; i < stickerGroups.size(); i++) {
                List<EmotionStickerInfo> emotionStickerInfos = stickerGroups.get(i).stickers;
                for (int j = 0; j < emotionStickerInfos.size(); j++) {
                    int usedTime = indexOfSticker(stickerTimings, emotionStickerInfos.get(j).id);
                    // The duplicate check uses the timing's count, which equals this sticker's id.
                    // A sticker found in two groups is therefore added only once, from the first
                    // group that holds it.
                    if (usedTime >= 0 && !containsSticker(currentInfo, stickerTimings.get(usedTime).count)) {
                        emotionStickerInfos.get(j).expireTime = stickerTimings.get(usedTime).timestamp;
                        currentInfo.add(emotionStickerInfos.get(j));
                    }
                }
            }
        }
        sortByUsage(currentInfo);
        List<EmotionStickerInfo> copyInfo;
        // subList gives a view of the first nine entries: twelve matches return nine, four return
        // all four.
        if (currentInfo.size() > 9) {
            copyInfo = currentInfo.subList(0, 9);
        } else {
            copyInfo = currentInfo;
        }
        return copyInfo;
    }

    /**
     * 使用过的贴纸排序
     **/
    private static void sortByUsage(List<EmotionStickerInfo> beans) {
        // Larger expireTime comes first: timestamps 100, 300 and 200 sort as 300, 200, 100.
        Collections.sort(beans,
                new Comparator<EmotionStickerInfo>() {

                    @Override
                    public int compare(EmotionStickerInfo lhs, EmotionStickerInfo rhs) {
                        return compareByUsage(lhs, rhs);
                    }

                    public int compareByUsage(EmotionStickerInfo lhs, EmotionStickerInfo rhs) {
                        return (int) (rhs.expireTime - lhs.expireTime);
                    }
                });
    }


    /**
     * Returns the index of the first timing whose count equals the id, or -1 when none does.
     */
    private static int indexOfSticker(List<StickerTiming> stickerTimings, int targetStickerId) {
        for (int i = 0; i < stickerTimings.size(); i++) {
            if (stickerTimings.get(i).count == targetStickerId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Linear scan by sticker id that stops at the first match.
     */
    private static boolean containsSticker(List<EmotionStickerInfo> stickerList, int targetStickerId) {
        boolean result = false;
        for (int i = 0; i < stickerList.size(); i++) {
            if (stickerList.get(i).id == targetStickerId) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Rebuilds the shown list after a selection change and does nothing until initRecyclerView has
     * created the adapter.
     */
    @CoreEvent(value = IMobileLiveStickerSelected.class)
    public void onSelectedChange() {
        if (adapter != null) {
            if (!Logger2.isReleaseVersion()) {
                Logger2.d(LOG_TAG, "onSelectedChange");
            }
            if (pagePosition == 0) {
                adapter.setStickers(getCurrentUsedStickers());
            } else {
                IMobileLiveStickerCoreEXT stickerCore = (IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class);
                adapter.setStickers(stickerCore.getEmotionGroups().get(pagePosition - 1).stickers);
            }
        }
    }

    /**
     * Only the recent-list page refreshes here. The update is posted to the main looper so
     * setStickers runs on that thread.
     */
    @CoreEvent(value = IMobileLiveStickerClient.class)
    public void decompressFaceStickerFileSuccess(String filePath) {
        if (!Logger2.isReleaseVersion()) {
            Logger2.d(LOG_TAG, "decompressFaceStickerFileSuccess");
        }
        if (pagePosition == 0 && adapter != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setStickers(getCurrentUsedStickers());
                }
            });
        }
    }
}
