/*
 * Shows a bottom-anchored popup dialog where the user picks one of six colour filters from a
 * horizontal list and adjusts beauty and thin-face levels with two seek bars. onCreateDialog sizes
 * the window, and onCreateView finds the views, seeds both bars from BeautyFilterCore and then
 * builds the FilterAdapter, whose constructor reads views found earlier in that method. Picking a
 * filter broadcasts onApplyEffectTable to IMobileLiveFilterClient listeners, while dragging a bar
 * broadcasts beauty or thin-face values to IMobileLiveStickerClient listeners. The optional
 * FaceStickerToggleListener is told true when the view is built and false when the dialog is
 * dismissed.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RoundConerImageView;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.widget.horizontallist.AdapterView;
import com.yy.mobile.ui.widget.horizontallist.HListView;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveFilterClient;
import com.garvato.core.mobilelive.IMobileLiveStickerClient;
import com.garvato.core.mobilelive.IMobileLiveStickerCore;
import com.garvato.core.mobilelive.BeautyFilterCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.sticker.IMobileLiveStickerCoreEXT;

public class MobileLiveFilterSelectComponent extends PopupComponent implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "MobileLiveFilterSelectComponent";
    private ViewGroup filterContainer;
    private FilterAdapter filterAdapter;
    private HListView filterList;
    private ViewGroup filterLayout;
    private SeekBar beautySeekBar;
    private TextView beautyProgressText;
    private SeekBar thinFaceSeekBar;
    private TextView thinFaceProgressText;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch. While it is false,
     * onProgressChanged updates the label but broadcasts nothing, so the setProgress calls in
     * onCreateView do not resend the stored levels.
     */
    private boolean isTracking = false;
    private View beautyLayout;
    private View thinFaceLayout;
    /**
     * May be null. It must be set through setCallback before onCreateView runs, or the opening
     * onToggle(true) is missed.
     */
    private FaceStickerToggleListener callback;
    private View rootView;

    public static MobileLiveFilterSelectComponent newInstance() {
        return new MobileLiveFilterSelectComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle only takes effect if it runs before the dialog is created, so it comes ahead of
        // super.onCreate and onCreateDialog.
        setStyle(0, android.R.style.Theme_Black_NoTitleBar);
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        dialog.setCanceledOnTouchOutside(true);
        // requestWindowFeature has to be called before content is set, and this dialog has no
        // content yet.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Without the dim flag, whatever is behind the popup stays fully visible.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Landscape is shorter. For example, 240dp on a screen with density 3 gives a 720px tall
        // portrait window, and the window spans the full width at the bottom.
        int height = (int) DensityUtil.dipToPx(isLandscape ? 180 : 240, getContext());
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @SuppressWarnings("ConstantConditions")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mobile_live_filter_select, container, false);
        filterContainer = (RelativeLayout) rootView.findViewById(R.id.mobile_live_filter);
        filterList = (HListView) rootView.findViewById(R.id.mobile_live_filter_list);
        filterLayout = (ViewGroup) rootView.findViewById(R.id.mobile_live_filter_layout);

        IMobileLiveCore mobileLiveCore = ICoreManagerBase.getCore(IMobileLiveCore.class);
        // Only horizontal live keeps the filter layout's own background.
        if (!mobileLiveCore.isHorizontalLive()) {
            filterLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        beautyLayout = rootView.findViewById(R.id.layout_beauty_adjust);
        beautySeekBar = (SeekBar) rootView.findViewById(R.id.sb_beauty_adjust);
        beautyProgressText = (TextView) rootView.findViewById(R.id.tv_beauty_progress);
        thinFaceLayout = rootView.findViewById(R.id.layout_thin_face_adjust);
        thinFaceSeekBar = (SeekBar) rootView.findViewById(R.id.sb_thin_face_adjust);
        thinFaceProgressText = (TextView) rootView.findViewById(R.id.tv_thin_face_progress);
        beautySeekBar.setOnSeekBarChangeListener(this);
        // Each listener is attached before setProgress, so onProgressChanged runs and sets the
        // label text. isTracking is false at this point, so no parameter is broadcast.
        beautySeekBar.setProgress(ICoreManagerBase.getCore(BeautyFilterCore.class).getBeautyLevel());
        thinFaceSeekBar.setOnSeekBarChangeListener(this);
        thinFaceSeekBar.setProgress(ICoreManagerBase.getCore(BeautyFilterCore.class).getThinFaceLevel());
        if (callback != null) {
            callback.onToggle(true);
        }

        // In the DOUBLE live type, the thin-face row and its label are removed from layout
        // entirely.
        if (((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type == LiveConfig.Type.DOUBLE) {
            thinFaceLayout.setVisibility(View.GONE);
            thinFaceProgressText.setVisibility(View.GONE);
        }

        // On assist or external devices, the thin-face bar is disabled and dimmed to 60% alpha. A
        // click on its row shows one of two toasts, chosen by isDualPhoneMode.
        if (((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).isAssistOrOutDevice()) {
            thinFaceSeekBar.setEnabled(false);
            thinFaceSeekBar.setAlpha(0.6F);
            View thinImage = rootView.findViewById(R.id.iv_thin_face);
            thinImage.setAlpha(0.6F);
            thinFaceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String label = ((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).isDualPhoneMode() ? "双手机模式下无法使用瘦脸" : "外设模式下无法使用瘦脸";
                    Toast.makeText(MobileLiveFilterSelectComponent.this.getContext(), label, Toast.LENGTH_SHORT).show();
                }
            });
        }

        // The FilterAdapter constructor uses filterLayout, filterContainer and dismissListener, so
        // it must be created after those views are found.
        filterAdapter = new FilterAdapter();
        filterList.setAdapter(filterAdapter);

        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reports the clicked position with both levels divided by 100 as floats. For
                // example, a beauty level of 70 is sent as "0.7".
                Property property = new Property();
                property.putString("key1", "" + position);
                property.putString("key2", "" + ICoreManagerBase.getCore(BeautyFilterCore.class).getBeautyLevel() / 100.0F);
                property.putString("key3", "" + ICoreManagerBase.getCore(BeautyFilterCore.class).getThinFaceLevel() / 100.0F);
                CoreFactory.getCore(IHiidoStatisticCore.class).reportProperty(LoginUtil.getUid(), "51314", "0004", property);
                // Listeners get the new position before selectedIndex changes. The redraw below
                // then moves the highlight.
                ICoreManagerBase.notifyClients(IMobileLiveFilterClient.class, "onApplyEffectTable", new Object[]{Integer.valueOf(position)});
                filterAdapter.selectedIndex = position;
                // The first entry hides filterLayout, and a tap on the container dismisses the
                // popup. Any other entry shows the layout and removes that dismiss-on-tap, so the
                // two states never overlap.
                if (filterAdapter.selectedIndex == 0) {
                    filterLayout.setVisibility(View.GONE);
                    filterContainer.setOnClickListener(dismissListener);
                } else {
                    filterLayout.setVisibility(View.VISIBLE);
                    filterContainer.setOnClickListener(null);
                }

                filterAdapter.notifyDataSetChanged();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without sticker support, the root gets 36dp of bottom padding. The beauty row is pinned
        // 49dp from the top, and passing 0 to addRule removes its vertical centring.
        if (!ICoreManagerBase.getCore(IMobileLiveStickerCore.class).isStickerSupported()) {
            rootView.setPadding(0, 0, 0, (int) DensityUtil.dipToPx(36, getContext()));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) beautyLayout.getLayoutParams();
            lp.topMargin = (int) DensityUtil.dipToPx(49, getContext());
            lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        }
        // The layout params were changed in place rather than through setLayoutParams, so a new
        // layout pass is requested to apply them.
        rootView.requestLayout();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both bars share this listener, and reference equality picks which parameter to send.
        if (seekBar == this.beautySeekBar) {
            if (isTracking) {
                Logger2.e(TAG, "Beauty filter progress bar onProgressChanged : " + progress, new Object[0]);
                ICoreManagerBase.notifyClients(IMobileLiveStickerClient.class, "onSetBeautyParam", new Object[]{Integer.valueOf(progress)});
            }

            updateProgressLabel(seekBar);
        } else if (seekBar == this.thinFaceSeekBar) {
            if (isTracking) {
                Logger2.e(TAG, "ThinFace filter progress bar onProgressChanged : " + progress, new Object[0]);
                ICoreManagerBase.notifyClients(IMobileLiveStickerClient.class, "onSetThinFaceParam", new Object[]{Integer.valueOf(progress)});
            }

            updateProgressLabel(seekBar);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Set before updateProgressLabel so that drag moves from here on are broadcast.
        isTracking = true;
        updateProgressLabel(seekBar);
        if (seekBar == beautySeekBar) {
            beautyProgressText.setVisibility(View.VISIBLE);
        } else if (seekBar == thinFaceSeekBar) {
            thinFaceProgressText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Hides the drag label. Only releasing the beauty bar reports a statistics event.
        isTracking = false;
        if (seekBar == this.beautySeekBar) {
            beautyProgressText.setVisibility(View.INVISIBLE);
            CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51309", "0002");
        } else if (seekBar == this.thinFaceSeekBar) {
            thinFaceProgressText.setVisibility(View.INVISIBLE);
        }
    }

    // Shows the progress value and centers the label above the seek bar thumb.
    private void updateProgressLabel(SeekBar seekBar) {
        int thumbWidth;
        int labelLeft;
        RelativeLayout.LayoutParams layoutParams;
        if (seekBar == this.beautySeekBar) {
            beautyProgressText.setText(String.valueOf(seekBar.getProgress() / 10));
            thumbWidth = 38;
            // SeekBar.getThumb exists only from API 16, so older devices fall back to a fixed 38px
            // thumb width.
            if (Build.VERSION.SDK_INT >= 16) {
                thumbWidth = seekBar.getThumb().getIntrinsicWidth();
            }

            layoutParams = (RelativeLayout.LayoutParams) beautyProgressText.getLayoutParams();
            labelLeft = seekBar.getLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * seekBar.getProgress() / seekBar.getMax() - (beautyProgressText.getMeasuredWidth() / 2);
            layoutParams.leftMargin = labelLeft + (thumbWidth / 2);
        } else if (seekBar == this.thinFaceSeekBar) {
            thinFaceProgressText.setText(String.valueOf(seekBar.getProgress() / 10));
            thumbWidth = 38;
            if (Build.VERSION.SDK_INT >= 16) {
                thumbWidth = seekBar.getThumb().getIntrinsicWidth();
            }

            layoutParams = (RelativeLayout.LayoutParams) thinFaceProgressText.getLayoutParams();
            labelLeft = seekBar.getLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * seekBar.getProgress() / seekBar.getMax() - (thinFaceProgressText.getMeasuredWidth() / 2);
            layoutParams.leftMargin = labelLeft + (thumbWidth / 2);
        }
    }

    /**
     * Attached to filterContainer only while the first filter entry is selected.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MobileLiveFilterSelectComponent.this.dismiss();
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The callback hears false on every dismiss, whether from a tap outside or from
        // dismissListener.
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onToggle(false);
        }
    }

    public void setCallback(FaceStickerToggleListener callback) {
        this.callback = callback;
    }

    /**
     * Caches the three child views of a filter_item row, so recycled rows avoid repeated
     * findViewById calls.
     */
    private class FilterViewHolder {
        public RoundConerImageView icon;
        public ImageView selectedIcon;
        public TextView label;

        private FilterViewHolder() {
        }
    }

    private class FilterAdapter extends BaseAdapter {
        /**
         * filterIcons and filterNames are parallel arrays of six entries each. getCount uses the
         * icon array's length, so both must stay the same length or getView goes out of bounds.
         */
        private int[] filterIcons = new int[]{R.drawable.sticker_disabled, R.drawable.mobile_live_filter1, R.drawable.mobile_live_filter2, R.drawable.mobile_live_filter3, R.drawable.mobile_live_filter4, R.drawable.mobile_live_filter5};
        private String[] filterNames = new String[]{"原图", "自然", "初夏", "暖阳", "春日", "甜美"};
        /**
         * Read by getView to highlight one row, and written by the constructor and the item click
         * listener.
         */
        protected int selectedIndex = 0;

        public FilterAdapter() {
            // A saved index of -1 means nothing was stored, and the second entry (index 1) becomes
            // the default. If stickers are ready, the first entry is forced and no effect is
            // broadcast. Otherwise the chosen index is broadcast so the effect applies when the
            // popup opens.
            this.selectedIndex = ICoreManagerBase.getCore(BeautyFilterCore.class).getSavedFilterIndex();
            if (this.selectedIndex == -1) {
                this.selectedIndex = 1;
            }

            if (((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).isStickerReady()) {
                this.selectedIndex = 0;
                this.notifyDataSetChanged();
            } else {
                this.notifyDataSetChanged();
                ICoreManagerBase.notifyClients(IMobileLiveFilterClient.class, "onApplyEffectTable", new Object[]{Integer.valueOf(this.selectedIndex)});
            }

            // Mirrors the click handler's first-entry branch. The other branch is not needed here
            // because filterLayout is left in its inflated state.
            if (this.selectedIndex == 0) {
                filterLayout.setVisibility(View.GONE);
                filterContainer.setOnClickListener(dismissListener);
            }
        }

        @Override
        public int getCount() {
            return this.filterIcons.length;
        }

        @Override
        public Object getItem(int position) {
            // Rows are bound by position alone, so item objects and ids are never used.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterViewHolder holder = null;
            if (convertView == null) {
                holder = new FilterViewHolder();
                // Inflates with a null parent, so the root layout params of filter_item are not
                // applied from a parent.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.filter_item, null);
                holder.icon = (RoundConerImageView) convertView.findViewById(R.id.filter_item_icon);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.filter_item_icon_select);
                holder.label = (TextView) convertView.findViewById(R.id.filter_item_text);
                convertView.setTag(holder);
            } else {
                holder = (FilterViewHolder) convertView.getTag();
            }

            holder.icon.setImageResource(this.filterIcons[position]);
            holder.label.setText(this.filterNames[position]);
            // The corner radius is 10dp converted to pixels and is reapplied on every bind.
            holder.icon.setRoundConerRadius(DensityUtils.dpToPx(getContext(), 10.0F));
            // Recycled rows keep their previous state, so both the hidden and the highlighted
            // cases set the check icon and the text colour explicitly.
            if (this.selectedIndex != position) {
                holder.selectedIcon.setVisibility(View.GONE);
                holder.label.setTextColor(getResources().getColor(R.color.common_color_11_transparent_40));
            } else {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.label.setTextColor(getResources().getColor(R.color.common_new_gold_color));
            }

            return convertView;
        }
    }
}
