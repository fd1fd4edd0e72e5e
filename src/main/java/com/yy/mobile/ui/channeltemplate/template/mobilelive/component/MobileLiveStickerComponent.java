/*
 * Shows a bottom-anchored dialog holding a horizontal list of face stickers, led by a fixed "none"
 * entry, and lets the user pick, download and apply one. The sticker core supplies the stickers of
 * tabs 1 and 2. A tap either starts a download (status 1), applies a downloaded sticker (status
 * 3), or clears the current choice. When the core raises the decompressStickerFileSuccess event,
 * the adapter hops to the main thread, checks that the selected row still holds that sticker, and
 * builds a texture module for clients to draw. The adapter's selectedView and noneView fields
 * carry the selection between clicks, download callbacks and ready events, and each row's holder,
 * kept as the view tag, links the row to its StickerInfo.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.DownloadProgress;
import com.yy.mobile.http.DownloadProgressCallback;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.sdkwrapper.video.texture.TextureBridge;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.dynamictags.DynamicTagsInfo;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.dynamictags.DynamicTagsModule;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.dynamictags.DynamicTextureModule;
import com.yy.mobile.ui.widget.horizontallist.HListView;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.media.ILiveConfig;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.mobilelive.IMobileLiveStickerClient;
import com.garvato.core.mobilelive.IMobileLiveStickerCore;
import com.garvato.core.mobilelive.StickerInfo;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.sticker.IMobileLiveStickerCoreEXT;

import java.util.List;

/**
 * Popup shown as a dialog. The window's size and look are set in onCreateDialog and the list
 * margins in onCreateView, both from the orientation at the time of creation.
 */
public class MobileLiveStickerComponent extends PopupComponent {

    private static final String TAG = "MobileLiveStickerComponent";

    private View rootView;
    private HListView stickerList;
    private StickerAdapter adapter;

    /**
     * Bound to the main looper so the adapter and its views are only touched on the UI thread,
     * whatever thread a core event or animation callback arrives on.
     */
    private UiHandler mainHandler = new UiHandler(Looper.getMainLooper());

    public static MobileLiveStickerComponent newInstance() {
        return new MobileLiveStickerComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before super.onCreate so the dialog built later uses a no-title base
        // theme; onCreateDialog then trims it to a transparent bottom strip.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sticker_layout, container, false);

        stickerList = (HListView) rootView.findViewById(R.id.sticker_list);

        // Orientation is read once here; the margins are not recomputed unless the view is created
        // again.
        final boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        adjustListMargins(landscape);

        // The adapter keeps the list returned for tabs 1 and 2. If that list is empty, the adapter
        // constructor asks the core to request the list again, and only the "none" entry shows.
        adapter = new StickerAdapter(((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).getStickersOfTabs(1, 2));
        stickerList.setAdapter(adapter);

        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        final boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Tapping outside the strip dismisses it, and clearing FLAG_DIM_BEHIND below keeps the
        // live video behind it undimmed.
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Full width, with height 140dp in landscape and 200dp in portrait, converted to pixels
        // for the current density.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (DensityUtil.dipToPx(landscape ? 140F : 200F, getContext())));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    /**
     * Only the top margin differs by orientation (14dp landscape, 8dp portrait). Left 10dp, right
     * 4dp and the 4dp divider are the same in both; requestLayout makes the new margins take
     * effect.
     */
    private void adjustListMargins(boolean isLandscape) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) stickerList.getLayoutParams();
        if(isLandscape) {
            params.leftMargin = (int) (DensityUtil.dipToPx(10F, getContext()));
            params.topMargin = (int) (DensityUtil.dipToPx(14F, getContext()));
            params.rightMargin = (int) (DensityUtil.dipToPx(4F, getContext()));
            stickerList.setDividerWidth((int) (DensityUtil.dipToPx(4F, getContext())));
        }
        else {
            params.leftMargin = (int) (DensityUtil.dipToPx(10F, getContext()));
            params.topMargin = (int) (DensityUtil.dipToPx(8F, getContext()));
            params.rightMargin = (int) (DensityUtil.dipToPx(4F, getContext()));
            stickerList.setDividerWidth((int) (DensityUtil.dipToPx(4F, getContext())));
        }
        stickerList.requestLayout();
    }

    /**
     * Failed decompressions are only logged. Events that arrive before onCreateView has created
     * the adapter are dropped, and the rest are posted to the main thread because onStickerReady
     * changes views.
     */
    @CoreEvent(coreClientClass = IMobileLiveStickerClient.class)
    public void decompressStickerFileSuccess(boolean success, final StickerInfo info) {
        Logger2.info(this, "decompress success = " + success + " info = " + info);
        if (success && adapter != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.onStickerReady(info);
                }
            });
        }
    }

    /**
     * Position 0 is the "none" entry and positions 1..n map to stickers[position - 1], so getCount
     * is n + 1 and an empty list still yields one row.
     */
    private class StickerAdapter extends BaseAdapter {

        private List<StickerInfo> stickers;
        /**
         * Row view currently treated as selected, or null. Clicks, download success, ready events
         * and animation end all read and replace it.
         */
        private View selectedView;
        /**
         * Row of position 0 from its last binding, used to fall back to "none" when a repeating
         * animation finishes.
         */
        private View noneView;

        /**
         * An empty list triggers a fresh request, but this adapter keeps the empty list it was
         * given.
         */
        public StickerAdapter(List<StickerInfo> items) {
            if (items.size() == 0) {
                Logger2.info(TAG, "StickerAdapter sticker list size is 0 , so reRequest.");
                ICoreManagerBase.getCore(IMobileLiveStickerCore.class).requestStickerList();
            }
            stickers = items;
        }

        @Override
        public int getCount() {
            return stickers.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Position 0 has no StickerInfo, so getItem returns null and getItemId returns 0 for
            // it.
            return position > 0 ? stickers.get(position - 1) : null;
        }

        @Override
        public long getItemId(int position) {
            return position > 0 ? stickers.get(position - 1).id : 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The count is always at least 1, because the "none" entry is always present.
            if (getCount() > 0) {
                final StickerItemHolder holder;
                boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                // Rows are recycled; a new row gets a holder stored as its tag, and a reused row
                // reads it back.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.sticker_item, null);
                    holder = new StickerItemHolder();
                    holder.itemLayout = convertView.findViewById(R.id.sticker_item_layout);
                    holder.itemImage = convertView.findViewById(R.id.sticker_item_image);
                    holder.disableImage = (ImageView) convertView.findViewById(R.id.sticker_item_disable);
                    holder.selectedImage = (ImageView) convertView.findViewById(R.id.sticker_item_selected);
                    holder.thumbImage = (RecycleImageView) convertView.findViewById(R.id.sticker_item_thumb);
                    holder.statusImage = (ImageView) convertView.findViewById(R.id.sticker_item_status);
                    holder.downloadText = (TextView) convertView.findViewById(R.id.sticker_item_download);
                    holder.downloadImage = (ImageView) convertView.findViewById(R.id.sticker_item_download_image);
                    holder.nameText = (TextView) convertView.findViewById(R.id.sticker_item_name);
                    convertView.setTag(holder);
                } else {
                    holder = (StickerItemHolder) convertView.getTag();
                }

                // Sizes are applied on every bind because they depend on orientation, which is
                // read afresh for each row.
                updateItemSize(landscape, holder);

                // The sticker in face slot 2 decides which row is marked selected while binding;
                // null means "none" is marked.
                final StickerInfo curSticker = ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).getFaceStickerInSlot(2);

                // The "none" row hides the thumbnail, status and download overlays and shows the
                // disable image instead.
                if (position == 0) {
                    holder.disableImage.setVisibility(View.VISIBLE);
                    holder.selectedImage.setVisibility(View.GONE);
                    holder.thumbImage.setVisibility(View.GONE);
                    holder.statusImage.setVisibility(View.GONE);
                    holder.downloadText.setVisibility(View.GONE);
                    holder.downloadImage.setVisibility(View.GONE);
                    holder.nameText.setText("无");

                    final View emptyItemView = convertView;
                    // Tapping "none" clears the current choice (removing its face sticker and
                    // cancelling any dynamic texture), then marks this row.
                    holder.itemImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearSelection(selectedView);
                            selectView(emptyItemView);
                        }
                    });

                    if (curSticker == null) {
                        selectView(convertView);
                    }
                    // Remembered on each bind so later code can return the selection to this row.
                    noneView = convertView;
                } else {
                    // The holder's sticker is set only in this branch, and selection and download
                    // code read it from the tag.
                    final StickerInfo sticker = stickers.get(position - 1);
                    holder.sticker = sticker;
                    holder.disableImage.setVisibility(View.GONE);
                    holder.selectedImage.setVisibility(View.GONE);
                    holder.thumbImage.setVisibility(View.VISIBLE);
                    //load the website image to the view
                    ImageLoader.loadImage(landscape ? sticker.landscapeThumbUrl : sticker.portraitThumbUrl, holder.thumbImage, ImageOptions.defaultOptions(), 0);
                    // 贴纸需要下载时显示下载图标
                    holder.statusImage.setVisibility(sticker.status == 1 ? View.VISIBLE : View.GONE);
                    // The download icon is set even when the status view is hidden, so it is ready
                    // if the row is bound again with status 1.
                    holder.statusImage.setImageResource(R.drawable.sticker_download2);
                    holder.downloadText.setVisibility(View.GONE);
                    holder.downloadImage.setVisibility(View.GONE);
                    holder.nameText.setText(sticker.name);

                    // Rows are matched to the active sticker by id, not by object identity.
                    if (curSticker != null && curSticker.id == sticker.id) {
                        selectView(convertView);
                    }

                    final View itemView = convertView;
                    holder.itemImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Every tap on a sticker row clears the previous choice first, so at
                            // most one face sticker is removed per tap before the new one is
                            // handled.
                            clearSelection(selectedView);

                            // Status 1 starts a download and status 3 applies at once. Status 2,
                            // set while a download runs, and any other value fall through, so a
                            // repeat tap mid-download only clears the selection and sends the
                            // event.
                            switch (sticker.status) {
                                case 1: {
                                    // 需要下载，需要先开始动画
                                    sticker.status = 2;

                                    // The loading animation replaces the download icon on the
                                    // row's status image while the download is running.
                                    AnimationDrawable loadAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.sticker_loading_animation_list);
                                    if (loadAnimation != null) {
                                        final StickerItemHolder loadHolder = (StickerItemHolder) itemView.getTag();
                                        loadHolder.statusImage.setImageDrawable(loadAnimation);
                                        loadAnimation.start();
                                    }

                                    // On success the status becomes 3 and the progress overlays
                                    // are hidden before applying. On error it returns to 1 so a
                                    // later tap retries. Progress updates resize the overlay.
                                    ICoreManagerBase.getCore(IMobileLiveStickerCore.class).downloadSticker(sticker, new ResponseListener() {
                                        @Override
                                        public void onResponse(Object response) {
                                            Logger2.info(this, response.toString());
                                            sticker.status = 3;
                                            // The holder is read from the row's tag when the
                                            // callback runs, not captured when the row was bound.
                                            StickerItemHolder oneHolder = (StickerItemHolder) itemView.getTag();
                                            oneHolder.downloadText.setVisibility(View.GONE);
                                            oneHolder.downloadImage.setVisibility(View.GONE);

                                            applySticker(itemView, sticker);
                                        }
                                    }, new ErrorListener() {
                                        @Override
                                        public void onErrorResponse(RequestError error) {
                                            Logger2.error(this, error);
                                            sticker.status = 1;
                                        }
                                    }, new DownloadProgressCallback() {
                                        @Override
                                        public void onProgress(DownloadProgress progress) {
                                            // The progress text is built and logged only when
                                            // verbose logging is enabled.
                                            if (!Logger2.isLogLevelAboveVerbose()) {
                                                Logger2.verbose(this, progress.toString());
                                            }
                                            showDownloadProgress(itemView, progress);
                                        }
                                    });
                                    break;
                                }
                                case 3:
                                    applySticker(itemView, sticker);
                                    break;
                            }

                            // Sent on every sticker-row tap whatever the status, carrying the user
                            // id and the sticker id.
                            Property property = new Property();
                            property.putString("key1", String.valueOf(LoginUtil.getUid()));
                            property.putString("key2", String.valueOf(sticker.id));
                            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatisticWithProperty
                                    (LoginUtil.getUid(), "51307", "0003", property);
                        }
                    });
                }
            }
            return convertView;
        }

        /**
         * The overlay covers the part not yet downloaded. For example, with a measured item height
         * of 200px and progress 30 of 120, the ratio is 0.75 and the overlay becomes 150px tall.
         */
        private void showDownloadProgress(View view, DownloadProgress progress) {
            StickerItemHolder holder = (StickerItemHolder) view.getTag();
            holder.downloadImage.setVisibility(View.VISIBLE);
            int overlayHeight = holder.itemImage.getMeasuredHeight();
            ViewGroup.LayoutParams params = holder.downloadImage.getLayoutParams();
            float ratio = 1f - (progress.getProgress() / (float) progress.getTotal());
            params.height = (int) (overlayHeight * ratio);
            holder.downloadImage.requestLayout();
        }

        /**
         * Deselects the row and removes the face sticker held by its holder. The
         * cancel-dynamic-texture notice goes out on every call, even when view is null.
         */
        private void clearSelection(View view) {
            deselectView(view);

            if (view != null) {
                StickerItemHolder holder = (StickerItemHolder) view.getTag();
                ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).removeFaceSticker(holder.sticker);
            }
            // 取消动态贴纸
            ICoreManagerBase.notifyClients(IMobileLiveStickerClient.class, "onCancelDynamicTexture", new Object[0]);
        }

        /**
         * Hides the selected and status marks of the current selection; selectedView is reset to
         * null in every case.
         */
        private void deselectView(View view) {
            if (view != null) {
                StickerItemHolder holder = (StickerItemHolder) selectedView.getTag();
                holder.selectedImage.setVisibility(View.GONE);
                holder.statusImage.setVisibility(View.GONE);
            }
            selectedView = null;
        }

        /**
         * A null view is ignored and leaves selectedView as it was. A row that is selected also
         * loses its status icon.
         */
        private void selectView(View view) {
            if (view != null) {
                selectedView = view;
                StickerItemHolder holder = (StickerItemHolder) selectedView.getTag();
                holder.selectedImage.setVisibility(View.VISIBLE);
                holder.statusImage.setVisibility(View.GONE);
            }
        }

        /**
         * Records the row as selected without showing its selected mark; onStickerReady shows the
         * mark later, when the ready sticker matches this row.
         */
        private void applySticker(View view, StickerInfo sticker) {
            clearSelection(selectedView);
            selectedView = view;
            ICoreManagerBase.getCore(IMobileLiveStickerCore.class).applySticker(sticker);
        }

        /**
         * Acts only when the selected item still holds the sticker that finished decompressing,
         * matched by id. A sticker that becomes ready after the user has picked another one is
         * therefore never shown. addFaceSticker runs on every match, even when there are no
         * bitmaps.
         */
        public void onStickerReady(StickerInfo info) {
            // The statistic event is sent for every ready event, matched or not.
            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51309", "0004");
            if (selectedView != null) {
                StickerItemHolder holder = (StickerItemHolder) selectedView.getTag();
                if (!Logger2.isLogLevelAboveVerbose()) {
                    Logger2.verbose(this, "lihua holder:" + holder);
                }
                if (holder != null && holder.sticker != null) {
                    final StickerInfo inSticker = holder.sticker;
                    if (inSticker.id == info.id) {
                        selectView(selectedView);//重新选择，修改状态图片
                        // The orientation at ready time sets the module's starting layout.
                        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                        // Offsets are stored as percentages and turned into ratios; for example, a
                        // portraitXOffset of 25 becomes 0.25. The video size comes from the live
                        // config.
                        if (info.bitmaps != null && info.bitmaps.size() > 0) {
                            ILiveConfig config = ICoreManagerBase.getCore(IMediaCore.class).getLiveConfig();
                            TextureBridge module = null;
                            // Type 1 uses only the first bitmap as a still texture. Type 2 plays
                            // all bitmaps as frames using frameInterval and repeatCount. With any
                            // other type the module stays null and is still sent to clients.
                            if (info.type == 1) {
                                module = new DynamicTextureModule(info.bitmaps.get(0), config.getVideoWidth(), config.getVideoHeight(), info.portraitXOffset / 100f, info.portraitYOffset / 100f)
                                        .setLandscape(landscape)
                                        .setLandscapeXOffsetRatio(info.landscapeXOffset / 100f)
                                        .setLandscapeYOffsetRatio(info.landscapeYOffset / 100f);
                            } else if (info.type == 2) {
                                DynamicTagsInfo tagsInfo = new DynamicTagsInfo(info.bitmaps,
                                        config.getVideoWidth(), config.getVideoHeight(), info.portraitXOffset / 100f, info.portraitYOffset / 100f,
                                        info.landscapeXOffset / 100f, info.landscapeYOffset / 100f,
                                        info.frameInterval, info.repeatCount)
                                        .setLandscape(landscape);
                                // When the set repeats are done, the selection returns to "none"
                                // on the main thread, which also sends the cancel-texture notice.
                                module = new DynamicTagsModule(tagsInfo, new DynamicTagsModule.AnimationListener() {
                                    @Override
                                    public void onRepeatFinished() {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                clearSelection(selectedView);
                                                selectView(noneView);
                                            }
                                        });
                                    }
                                });
                            }
                            // Clients receive the module via the named callback; the same event
                            // name with no arguments is used elsewhere to cancel.
                            ICoreManagerBase.notifyClients(IMobileLiveStickerClient.class, "onSetDynamicTexture", new Object[]{module});
                        }
                        ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).addFaceSticker(info);
                    }
                }
            }
        }

        /**
         * Landscape swaps width and height: the image is 137x77dp in landscape and 77x137dp in
         * portrait. The outer layout is 6dp larger each way (143x83 or 83x143), and the name's top
         * margin is 12dp or 7dp.
         */
        private void updateItemSize(boolean landscape, StickerItemHolder holder) {
            {
                int size = (int) (DensityUtil.dipToPx(landscape ? 137F : 77F, getContext()));
                int secondSize = (int) (DensityUtil.dipToPx(landscape ? 77F : 137F, getContext()));
                ViewGroup.LayoutParams params = holder.itemImage.getLayoutParams();
                params.width = size;
                params.height = secondSize;
                holder.itemImage.requestLayout();
            }
            {
                int size = (int) (DensityUtil.dipToPx(landscape ? 143F : 83F, getContext()));
                int secondSize = (int) (DensityUtil.dipToPx(landscape ? 83F : 143F, getContext()));
                ViewGroup.LayoutParams params = holder.itemLayout.getLayoutParams();
                params.width = size;
                params.height = secondSize;
                holder.itemLayout.requestLayout();
            }
            {
                int top = (int) (DensityUtil.dipToPx(landscape ? 12F : 7F, getContext()));
                ((LinearLayout.LayoutParams) holder.nameText.getLayoutParams()).setMargins(0, top, 0, 0);
                holder.nameText.requestLayout();
            }
        }
    }

    /**
     * Per-row view references kept as the row's tag. The sticker field is assigned only when a
     * sticker row is bound, and selection code uses it to identify which sticker the row holds.
     */
    public class StickerItemHolder {
        public RecycleImageView thumbImage;
        public ImageView statusImage;
        public ImageView selectedImage;
        public ImageView disableImage;
        public ImageView downloadImage;
        public TextView nameText;
        public TextView downloadText;
        public View itemImage;
        public View itemLayout;
        public StickerInfo sticker;
    }

}
