/*
 * Shows an anchor's labels as a RecyclerView list of buttons, optionally followed by an add
 * button. onCreateViewHolder inflates an item, and LabelViewHolder caches its button, its gap view
 * and its original text colors. onBindViewHolder hands each position to bindLabel, which styles
 * either a label or the trailing add button. getItemCount and bindLabel both depend on labels and
 * anchorId: the add slot is counted only when the logged-in user is not the anchor set through
 * setAnchorId. Tapping a label opens a label list through the navigation API, and each label bind
 * also sends a statistic event.
 */
package com.yy.mobile.ui.anchorInfoCard;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreFactory;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;

public class AnchorLabelAdapter extends RecyclerView.Adapter<AnchorLabelAdapter.LabelViewHolder> {
    /**
     * Labels shown in order, stored by reference from setLabels; while null, the list has no items
     * at all.
     */
    ArrayList<String> labels;
    ViewGroup parentGroup;
    /**
     * Reused for every statistic event: it is created lazily on the first label bind, and its two
     * keys are overwritten on each bind.
     */
    Property statProperty;
    Activity activity;
    OnClickListener addClickListener;
    OnClickListener extraClickListener;
    /**
     * Compared with the logged-in uid in isSelfAnchor, so it decides whether the add slot is
     * counted.
     */
    long anchorId;

    @Override
    public void onBindViewHolder(LabelViewHolder holder, int position) {
        bindLabel(holder, position);
    }

    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLabelViewHolder(parent, viewType);
    }

    /**
     * A position equal to labels.size() is the add slot, and smaller positions are labels. Example
     * with three labels and a viewer who is not the anchor: getItemCount is 4, positions 0 to 2
     * show labels and position 3 shows the add button.
     */
    public void bindLabel(final LabelViewHolder holder, final int position) {
        if (labels != null) {
            // The position after the last label holds the "add" button
            if (labels.size() == position) {
                holder.labelButton.setBackgroundResource(R.drawable.liveroom_card_addtag_small_bg_seletor);
                holder.labelButton.setText("添加");
                holder.labelButton.setTextColor(Color.parseColor("#999999"));
                if (addClickListener != null) {
                    holder.labelButton.setOnClickListener(addClickListener);
                }
                // The add button is the last item, so no gap follows it.
                holder.gapView.setVisibility(View.GONE);
            } else  {
                // Restores the colors captured when the holder was created, because a recycled
                // holder may have shown the grey add button before.
                holder.labelButton.setTextColor(holder.defaultTextColors);
                holder.gapView.setVisibility(View.VISIBLE);
                // Only positions 1 and 2 get a background here; other label positions keep
                // whatever background the view already has.
                if (position == 1) {
                    holder.labelButton.setBackgroundResource(R.drawable.anchord_expression_bg2_selector);
                }
                else if (position == 2) {
                    holder.labelButton.setBackgroundResource(R.drawable.anchord_expression_bg3_selector);
                }
                holder.labelButton.setText(labels.get(position));
                // The click reads labels.get(position) at tap time, so it uses the list that is
                // current when tapped; nothing happens if setActivity was never called.
                holder.labelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(activity != null) {

                            NavigationUtilApi navigationUtilApi = CoreApiManager.getInstance().getApi(NavigationUtilApi.class);

                            navigationUtilApi.navTo(activity, "garvato://YY5LiveIndex/labelList/" + labels.get(position) + "/7");
                        }
                    }
                });

                if (statProperty == null) {
                    statProperty = new Property();
                }
                // Sent on every bind of a label row, so scrolling a label back into view sends the
                // event again; the label is URI-encoded only for the statistic.
                statProperty.putString("key1", "" + anchorId);
                statProperty.putString("key2", Uri.encode(labels.get(position)));
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51004", "0021", statProperty);
            }
        }
    }

    @Override
    public int getItemCount() {
        // For the anchor's own card the count is exactly labels.size(), with no add slot; for
        // anyone else it is one more. Because anchorId is read here and setAnchorId does not
        // refresh the list, setting the anchor id before setLabels keeps the count consistent.
        return labels == null ? 0 : isSelfAnchor() ? labels.size() : labels.size() + 1;
    }

    public void setAnchorId(long anchorUid) {
        this.anchorId = anchorUid;
    }


    public LabelViewHolder createLabelViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_anchor_list_label, null);
        parentGroup = parent;
        return new LabelViewHolder(view);
    }

    /**
     * Replaces the list reference and triggers a full rebind through notifyDataSetChanged.
     */
    public void setLabels(ArrayList<String> labels) {
        this.labels = labels;
        notifyDataSetChanged();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAddClickListener(OnClickListener listener) {
        this.addClickListener = listener;
    }

    public void setExtraClickListener(OnClickListener listener) {
        this.extraClickListener = listener;
    }

    protected boolean isSelfAnchor() {
        // False whenever no user is logged in, so logged-out viewers always get the add slot.
        return LoginUtil.isLogined() && LoginUtil.getUid() == anchorId;
    }

    static class LabelViewHolder extends RecyclerView.ViewHolder {
        Button labelButton;
        View gapView;
        /**
         * Text colors as inflated, kept so that bindLabel can undo the grey text of the add
         * button.
         */
        ColorStateList defaultTextColors;

        public LabelViewHolder(View itemView) {
            super(itemView);
            labelButton = (Button) itemView.findViewById(R.id.anchor_label_btn);
            gapView = itemView.findViewById(R.id.anchor_label_gap);
            defaultTextColors = labelButton.getTextColors();
        }
    }
}
