/*
 * Backs a horizontal RecyclerView of face stickers: row 0 is a fixed clear entry and rows 1..n
 * show the stickers list shifted by one. Each bind asks the sticker core whether a sticker is
 * ready or selected, and reads the sticker's status field to pick the selected mark and status
 * icon. The core is fetched through ICoreManagerBase.getCore and cast to IMobileLiveStickerCoreEXT
 * on every use. A click either removes the sticker in slot 4, or starts a download and reports a
 * statistic. Download results, setStickers and the decompress event all end in
 * notifyDataSetChanged, so every row is redrawn from the core's current state rather than patched
 * one by one.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.DownloadProgress;
import com.yy.mobile.http.DownloadProgressCallback;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveStickerClient;
import com.garvato.core.mobilelive.IMobileLiveStickerCore;
import com.garvato.core.mobilelive.StickerInfo;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.sticker.EmotionUpdateProgressClient;
import com.garvato.core.sticker.IMobileLiveStickerCoreEXT;
import com.garvato.core.sticker.EmotionStickerInfo;

import java.util.List;

class FaceStickerAdapter extends RecyclerView.Adapter<FaceStickerAdapter.StickerViewHolder> {
    /**
     * Holds the list object handed in, not a copy; edits made to it elsewhere show up only after a
     * notify call such as setStickers.
     */
    private List<EmotionStickerInfo> stickers;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Bound to the context's main looper in the constructor. The download callbacks post through
     * it, so notifyDataSetChanged runs on that thread whichever thread delivers the response.
     */
    Handler mainHandler;

    public FaceStickerAdapter(Context context, List<EmotionStickerInfo> stickers) {
        this.context = context;
        this.stickers = stickers;
        inflater = LayoutInflater.from(context);
        mainHandler = new Handler(context.getMainLooper());
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.face_sticker_horizontal_item, null);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        // The first entry shows its selected mark only while the core reports no sticker ready.
        // Clicking it sends onUpdateProgress 4, calls removeFaceStickerInSlot(4) and rebinds everything.
        if (position == 0) {
            if(!Logger2.isRelease()) {
                Logger2.debug("FaceStickerAdapter", "onBindViewHolder position 0 isUsingFaceSticker = " + isUsingFaceSticker());
            }
            holder.statusView.setVisibility(View.GONE);
            holder.thumbView.setImageDrawable(context.getResources().getDrawable(R.drawable.sticker_disabled));
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!Logger2.isRelease()) {
                        Logger2.debug("FaceStickerAdapter", "onBindViewHolder onFirstButtonClick");
                    }
                    ICoreManagerBase.notifyClients(EmotionUpdateProgressClient.class, "onUpdateProgress", 4);
                    IMobileLiveStickerCoreEXT core = (IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class);
                    core.removeFaceStickerInSlot(4);
                    notifyDataSetChanged();
                }
            });
            if (!isUsingFaceSticker()) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }
        } else {
            // Guards a stale position. Position p needs p - 1 < size, so when the list has shrunk
            // the method returns without binding, and the holder keeps what it showed before.
            if(stickers.size() < position)
                return;
            EmotionStickerInfo sticker = stickers.get(position - 1);
            // A new listener is made on each bind and captures this row's sticker, so a recycled
            // holder never acts on a sticker it showed earlier.
            holder.itemLayout.setOnClickListener(new StickerClickListener(sticker));
            // The mark needs both the core's isSelected and status 3; a selected sticker in any
            // other status shows no mark.
            if (isStickerUsable(sticker) && sticker.status == 3) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }
            updateStatusIcon(sticker, holder.statusView);
            Glide.with(context).load(sticker.thumb2).into(holder.thumbView);
        }
    }

    @Override
    public int getItemCount() {
        // Counts one extra row for the clear entry: three stickers give 4 rows, and row 3 binds
        // stickers.get(2). A null list gives 0, so row 0 is not shown either.
        return stickers != null ? stickers.size() + 1 : 0;
    }


    class StickerViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        RecycleImageView thumbView;
        ImageView selectedView;
        ImageView statusView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.face_sticker_item_layout);
            thumbView = (RecycleImageView) itemView.findViewById(R.id.face_sticker_item_thumb);
            selectedView = (ImageView) itemView.findViewById(R.id.face_sticker_item_selected);
            statusView = (ImageView) itemView.findViewById(R.id.face_sticker_item_status);
        }
    }

    /**
     * Handles a click on a sticker row. If the row shows the selected mark, it removes slot 4 just
     * as row 0 does. Otherwise it sends onUpdateProgress 0, starts the download and reports a
     * statistic.
     */
    class StickerClickListener implements View.OnClickListener {
        StickerInfo stickerInfo;

        public StickerClickListener(StickerInfo stickerInfo) {
            this.stickerInfo = stickerInfo;
        }

        @Override
        public void onClick(View v) {
            Logger2.info("FaceStickerAdapter", "FaceStickerAdapter onClick : stickerInfo.id="+ stickerInfo.id);
            // This only requests a rebind, which happens after the handler returns. The visibility
            // read on the next line still reflects the row's last bind, so the branch follows what
            // the user saw.
            notifyDataSetChanged();
            if (v.findViewById(R.id.face_sticker_item_selected).getVisibility() == View.VISIBLE) {
                ICoreManagerBase.notifyClients(EmotionUpdateProgressClient.class, "onUpdateProgress", 4);
                IMobileLiveStickerCoreEXT core = (IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class);
                core.removeFaceStickerInSlot(4);
                notifyDataSetChanged();
            } else {
                ICoreManagerBase.notifyClients(EmotionUpdateProgressClient.class, "onUpdateProgress", 0);
                IMobileLiveStickerCoreEXT core = (IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class);
                // Success and error both post the same rebind, so the rows afterwards show
                // whatever state the core and the sticker hold; download progress is not used
                // here.
                core.downloadSticker(stickerInfo, new ResponseListener<Object>() {
                    @Override
                    public void onResponse(Object result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }, new DownloadProgressCallback() {
                    @Override
                    public void onProgress(DownloadProgress progress) {

                    }
                });

                Property property = new Property();
                property.putString("key1", String.valueOf(stickerInfo.id));
                // key1 is the sticker id and key2 is getStickerProgress for that id, falling back
                // to getScale when the progress is negative; both are sent with the current uid.
                float frameIndex = core.getStickerProgress(stickerInfo.id);
                if (frameIndex < 0) {
                    frameIndex = core.getScale();
                }
                property.putString("key2", String.valueOf(frameIndex));
                CoreFactory.getCore(IHiidoStatisticCore.class).reportStatisticWithProperty(LoginUtil.getUid(), "51314", "0004", property);
            }
        }
    }


    /**
     * Looks the core up on each call, like isUsingFaceSticker below, and returns its isSelected
     * answer for the sticker.
     */
    private boolean isStickerUsable(StickerInfo stickerInfo) {
        IMobileLiveStickerCoreEXT core = (IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class);
        return core.isSelected(stickerInfo);
    }

    private boolean isUsingFaceSticker() {
        IMobileLiveStickerCoreEXT core = (IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class);
        return core.isStickerReady();
    }

    /**
     * Holders are reused, so each branch resets what an earlier bind may have left. Status 2 or 4
     * shows the icon and spins it, 3 hides it, and 1 stops the spin and shows the download image.
     * Any other status only logs, leaving the icon as it was last bound.
     */
    private void updateStatusIcon(StickerInfo stickerInfo, ImageView iconView) {
        if (stickerInfo.status == 2 || stickerInfo.status == 4) {
            iconView.setVisibility(View.VISIBLE);
            startLoadingAnimation(iconView);
        } else if (stickerInfo.status == 3) {
            iconView.setVisibility(View.GONE);
        } else if (stickerInfo.status == 1) {
            iconView.clearAnimation();
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.sticker_download);
        } else {
            Logger2.info(this, "sticker download status error");
        }
    }

    /**
     * Swaps the backing list by reference and rebinds every row; passing null makes getItemCount
     * return 0.
     */
    public void setStickers(List<EmotionStickerInfo> stickers) {
        this.stickers = stickers;
        notifyDataSetChanged();
    }

    /**
     * Loads the animation afresh on each call; the cast needs the resource to be a rotate
     * animation. The linear interpolator keeps the spin speed constant, and the downloading image
     * is set before the spin starts.
     */
    private void startLoadingAnimation(ImageView loadingView) {

        RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context,
                R.anim.sticker_loading_animation);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);

        loadingView.setImageDrawable(context.getResources().getDrawable(
                R.drawable.sticker_downloading_1));
        loadingView.startAnimation(rotateAnimation);
    }

    /**
     * Rebinds every row when this core event is delivered; the key argument is ignored.
     */
    @CoreEvent(clientClass = IMobileLiveStickerClient.class)
    public void decompressFaceStickerFileSuccess(String key) {
        Logger2.info(this, "decompressFaceStickerFileSuccess");
        notifyDataSetChanged();
    }

}
