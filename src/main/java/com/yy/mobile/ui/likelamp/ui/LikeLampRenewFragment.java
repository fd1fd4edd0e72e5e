/*
 * Shows a bottom-sheet dialog where the user picks and arranges "like lamps". The lamps sit in a
 * fixed row of quick slots (the children of quickLayout) and a horizontal list of other lamps. The
 * fragment edits quickLampMap and lampList in place. selectedInfo records which area and index is
 * selected. The chosen id is saved per uid and broadcast through onSelectedIdChanged. The static
 * EditModeState.isEditing flag switches marker taps into moving lamps between the slots and the
 * list. Core events drive the rest: onLampConfig fills the view, onLampMonthState sets the expiry
 * text, and onLikeLampRenew handles renew results.
 */
package com.yy.mobile.ui.likelamp.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.likelamp.core.ILikeLampClient;
import com.yy.mobile.ui.likelamp.core.LampConfigInfo;
import com.yy.mobile.ui.likelamp.core.LikeLampCore;
import com.yy.mobile.ui.shortcutRecharge.ShortCutRechargeController;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.horizontallist.AdapterView;
import com.yy.mobile.ui.widget.horizontallist.HListView;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.List;

/**
 * 点赞灯续费页面
 */
public class LikeLampRenewFragment extends BasePopupComponent implements View.OnClickListener,
        LampConfigAdapter.CornerMarkListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private View rootView;
    private TextView renewInfoText;
    private RecycleImageView emptyImage;
    private LinearLayout quickLayout;
    private Button editButton;
    private HListView otherListView;
    private LinearLayout contentLayout;

    /**
     * Keys are slot indexes in quickLayout. A slot with no key is shown as empty.
     */
    private ArrayMap<Integer, LampConfigInfo> quickLampMap;
    /**
     * Positions match the adapter's positions. Each item's selected and isEditable flags drive how
     * the adapter draws it.
     */
    private List<LampConfigInfo> lampList;
    /**
     * When true, slot 0 is pinned. It shows the hot icon, cannot be removed, does not start edit
     * mode on long press, and is skipped by the edit refreshes.
     */
    private boolean hotFirstSlot;
    // first: 1 = quick slot, 2 = other list, 0 = none; second: index within that area
    private IntPair selectedInfo;
    private LampConfigAdapter lampAdapter;
    /**
     * Holds the price from the latest "-1" renew result, so the confirm dialog's OK sends that
     * price.
     */
    private String pendingPrice = "";
    /**
     * Read from the core in onViewCreated. It is cleared after a successful renew.
     */
    private boolean isTrial = false;
    private DialogLinkManager linkManager;

    /**
     * Static, so every instance shares it. key1 holds the current top channel id, set in onCreate
     * and updated on each channel join.
     */
    public static final Property hiidoProperty = new Property();

    /**
     * Makes the dialog full width, anchored to the bottom, with a transparent background, and
     * closes it on an outside tap. The no-title feature is requested here because Dialog only
     * accepts window features before its content is set.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setCanceledOnTouchOutside(true);
        //去掉标题栏
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    /**
     * Only a logged-in user triggers the config and month-state requests. Their answers arrive
     * later through onLampConfig and onLampMonthState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if (isLogined()) {
            ICoreManagerBase.getCore(LikeLampCore.class).requestLampConfig(LoginUtil.getUid());
            ICoreManagerBase.getCore(LikeLampCore.class).requestMonthState(LoginUtil.getUid());
        }
        hiidoProperty.putString("key1", String.valueOf(ICoreManagerBase.getChannelCore().getChannelInfo().topSid));

        linkManager = new DialogLinkManager(getActivity());
        // Taken here, before any view exists, so that refreshLampState in onViewCreated already
        // has both collections.
        quickLampMap = ICoreManagerBase.getCore(LikeLampCore.class).getQuickLamps();
        lampList = ICoreManagerBase.getCore(LikeLampCore.class).getOtherLamps();
    }

    /**
     * Wires every quick slot. Each slot child must be a RelativeLayout with the lamp image at
     * child 0 and the corner marker at child 1, or the casts below fail.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_likelamp_renew, container, false);
        // The flag is static and outlives instances, so each new view starts outside edit mode.
        EditModeState.isEditing = false;
        renewInfoText = (TextView) rootView.findViewById(R.id.tv_renew_info);
        emptyImage = (RecycleImageView) rootView.findViewById(R.id.iv_blank_default);
        quickLayout = (LinearLayout) rootView.findViewById(R.id.ll_quick);
        for (int i = 0; i < quickLayout.getChildCount(); i++) {
            final RelativeLayout itemParentLayout = (RelativeLayout) quickLayout.getChildAt(i);
            itemParentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!EditModeState.isEditing) {
                        // The index comes from the tapped view's position in the row, so it
                        // matches the keys of quickLampMap.
                        int slotNum = quickLayout.indexOfChild(v);
                        // Taps on empty slots are ignored. Tapping the slot that is already
                        // selected changes nothing.
                        if (quickLampMap.containsKey(slotNum)) {
                            IntPair newSelectedInfo = new IntPair(1, slotNum);
                            if (newSelectedInfo.second != selectedInfo.second ||
                                    newSelectedInfo.first != selectedInfo.first) {
                                switchSelection(newSelectedInfo);
                            }
                        }
                    }
                }
            });
            itemParentLayout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    final RelativeLayout itemParentLayout = (RelativeLayout) v;
                    // Long press is ignored in edit mode and on the pinned hot slot.
                    if (EditModeState.isEditing || (hotFirstSlot && quickLayout.indexOfChild(itemParentLayout) == 0)) {
                        return false;
                    }
                    // An empty slot, whose image is GONE, does not start edit mode.
                    if (itemParentLayout.getChildAt(0).getVisibility() == View.GONE) {
                        return false;
                    }
                    enterEditMode();
                    // Returning false leaves the press unconsumed. By the time the click fires,
                    // isEditing is already true, so the slot's click handler does nothing.
                    return false;
                }
            });

            final RecycleImageView marker = (RecycleImageView) itemParentLayout.getChildAt(1);
            // The tag carries the slot index for the marker's handler below.
            marker.setTag(i);
            marker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The marker acts as a remove button only in edit mode. Outside edit mode it
                    // only shows the selected or hot icon.
                    if (EditModeState.isEditing) {
                        int dropIndex = (Integer) marker.getTag();
                        final RelativeLayout itemParentLayout = (RelativeLayout) quickLayout.getChildAt(dropIndex);
                        if (hotFirstSlot && dropIndex == 0) {
                            return;
                        }
                        ((RecycleImageView) itemParentLayout.getChildAt(0)).setVisibility(View.GONE);
                        itemParentLayout.setBackgroundResource(R.drawable.likelamp_none_bg);
                        LampConfigInfo dropConfig = quickLampMap.get(dropIndex);
                        // If the removed lamp was the selected one, the selection moves with it:
                        // the lamp is flagged selected in the list and its id is saved again.
                        if (selectedInfo.first == 1 && selectedInfo.second == dropIndex) {
                            dropConfig.selected = true;
                            saveSelectedId(dropConfig.id);
                        }
                        // The lamp goes to the front of the list, which shifts every existing list
                        // index up by one. The loop below therefore finds the selected item again.
                        // For example, a selection at list index 2 becomes (2, 3).
                        lampList.add(0, dropConfig);
                        if (lampList.size() > 0) {
                            emptyImage.setVisibility(View.GONE);
                        }
                        if (lampAdapter != null) {
                            lampAdapter.notifyDataSetChanged();
                        }
                        // The entry is removed only after dropConfig has been read and moved into
                        // the list.
                        quickLampMap.remove(dropIndex);
                        for (int j = 0; j < lampList.size(); j++) {
                            if (lampList.get(j).selected) {
                                selectedInfo = new IntPair(2, j);
                                break;
                            }
                        }
                        // Redraws the markers. Because a slot is now empty, the list items get
                        // their add marks.
                        refreshEditState();
                    }
                }
            });
        }
        otherListView = (HListView) rootView.findViewById(R.id.hlv_other);
        otherListView.addHeaderView(new View(getContext()));
        editButton = (Button) rootView.findViewById(R.id.btn_edit_ok);
        editButton.setOnClickListener(this);
        // Root of the content, which stays hidden while configs are loading.
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_root);

        return rootView;
    }

    /**
     * Builds the view state first and only then reads the trial flag. One of two display events is
     * reported, depending on whether a trial is active.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLampState();
        isTrial = ICoreManagerBase.getCore(LikeLampCore.class).isTryActive();
        if (isTrial) {
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51016", "0014");
        } else {
            //0001 点赞灯续费浮层展示
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventWithProperty(LoginUtil.getUid(), "51016", "0001",
                    hiidoProperty);
        }
    }

    /**
     * Rebuilds the selection and all slot views from the core data. With no configs yet, it shows
     * loading and hides the content, and onLampConfig calls it again once configs arrive.
     */
    private void refreshLampState() {
        if (ICoreManagerBase.getCore(LikeLampCore.class).getLampConfigs() == null) {
            showLoading();
            contentLayout.setVisibility(View.GONE);
        } else {
            hotFirstSlot = ICoreManagerBase.getCore(LikeLampCore.class).hasHotLampFlag();
            // The saved id is looked up in the quick slots first, then in the list. If neither
            // holds it, selection falls back to the first filled slot, then the first list item,
            // then (0, 0) for nothing.
            if (PrefUtil.getInstance().getString("SELECTED_ID_PREF_KEY" + LoginUtil.getUid()) != null) {
                String selectId = PrefUtil.getInstance().getString("SELECTED_ID_PREF_KEY" + LoginUtil.getUid());
                for (Integer index : quickLampMap.keySet()) {
                    if (selectId.equals(quickLampMap.get(index).id)) {
                        selectedInfo = new IntPair(1, index);
                        // A hit in a quick slot clears every list flag, so the adapter never shows
                        // a second selection.
                        for (LampConfigInfo info : lampList) {
                            info.selected = false;
                        }
                        break;
                    }
                }
                if (selectedInfo == null) {
                    for (int i = 0; i < lampList.size(); i++) {
                        if (selectId.equals(lampList.get(i).id)) {
                            selectedInfo = new IntPair(2, i);
                            lampList.get(i).selected = true;
                            break;
                        }
                    }
                }
                if (selectedInfo == null) {
                    if (quickLampMap.size() > 0) {
                        // ArrayMap orders entries by key hash, and an Integer hashes to its own
                        // value, so keyAt(0) is the lowest filled slot. For example, filled slots
                        // {2, 0} give slot 0.
                        selectedInfo = new IntPair(1, quickLampMap.keyAt(0));
                        selectId = quickLampMap.valueAt(0).id;
                    } else if (lampList.size() > 0) {
                        selectedInfo = new IntPair(2, 0);
                        selectId = lampList.get(0).id;
                        lampList.get(0).selected = true;
                    } else {
                        selectedInfo = new IntPair(0, 0);
                    }
                    // Only a fallback choice is broadcast and saved. A matched saved id is already
                    // stored.
                    ICoreManagerBase.notifyClients(ILikeLampClient.class, "onSelectedIdChanged", selectId);
                    saveSelectedId(selectId);
                }

            } else {
                // With no saved id, the core's default lamp is searched the same way. This branch
                // has no fallback, and it neither broadcasts nor saves.
                LampConfigInfo lamp = ICoreManagerBase.getCore(LikeLampCore.class).getDefaultLamp();
                if (lamp != null) {
                    String selectId = lamp.id;
                    for (Integer index : quickLampMap.keySet()) {
                        if (selectId.equals(quickLampMap.get(index).id)) {
                            selectedInfo = new IntPair(1, index);
                            for (LampConfigInfo info : lampList) {
                                info.selected = false;
                            }
                            break;
                        }
                    }
                    if (selectedInfo == null) {
                        for (int i = 0; i < lampList.size(); i++) {
                            if (selectId.equals(lampList.get(i).id)) {
                                selectedInfo = new IntPair(2, i);
                                lampList.get(i).selected = true;
                                break;
                            }
                        }
                    }
                } else {
                    // (0, 0) matches no slot check (first == 1) or list check (first == 2), so
                    // nothing is drawn as selected.
                    selectedInfo = new IntPair(0, 0);
                }
            }
            if (lampList.size() == 0) {
                emptyImage.setVisibility(View.VISIBLE);
            } else {
                emptyImage.setVisibility(View.GONE);
            }

            // Each slot first gets the normal background. It is then overridden for empty slots
            // and for the selected slot.
            for (int i = 0; i < quickLayout.getChildCount(); i++) {
                RelativeLayout itemParentLayout = (RelativeLayout) quickLayout.getChildAt(i);
                RecycleImageView image = (RecycleImageView) itemParentLayout.getChildAt(0);
                RecycleImageView marker = (RecycleImageView) itemParentLayout.getChildAt(1);
                itemParentLayout.setBackgroundResource(R.drawable.likelamp_normal_bg);
                if (quickLampMap.containsKey(i)) {
                    ImageLoader.displayImage(quickLampMap.get(i).imgurl, image,
                            ImageOptions.getDefaultOptions(), 0);
                } else {
                    itemParentLayout.setBackgroundResource(R.drawable.likelamp_none_bg);
                    image.setVisibility(View.GONE);
                }
                // The marker is cleared first so icons from earlier states do not linger. The
                // selected icon is set after the hot icon, so it wins on slot 0.
                marker.setImageDrawable(null);
                if (hotFirstSlot && i == 0) {
                    marker.setImageResource(R.drawable.likelamp_hot_icon);
                }
                if (selectedInfo.first == 1 && selectedInfo.second == i) {
                    itemParentLayout.setBackgroundResource(R.drawable.likelamp_selected_bg);
                    marker.setImageResource(R.drawable.likelamp_selected_icon);
                }
            }
            // A new adapter is built on each refresh, over the same lampList that the edit
            // handlers change.
            lampAdapter = new LampConfigAdapter(lampList, getContext());
            lampAdapter.setCornerMarkListener(this);
            otherListView.setOnItemClickListener(this);
            otherListView.setOnItemLongClickListener(this);
            otherListView.setAdapter(lampAdapter);
        }
    }

    /**
     * In edit mode, moves the tapped list lamp into the leftmost empty slot. refreshEditState
     * makes corner marks editable only while some slot is empty, so a free slot is expected here.
     */
    @Override
    public void onCornerMarkClick(int markerIndex, View v) {
        if (EditModeState.isEditing && markerIndex < lampList.size()) {
            for (int i = 0; i < quickLayout.getChildCount(); i++) {
                final RelativeLayout itemParentLayout = (RelativeLayout) quickLayout.getChildAt(i);
                if (!quickLampMap.containsKey(i)) {
                    RecycleImageView image = (RecycleImageView) itemParentLayout.getChildAt(0);
                    LampConfigInfo info = lampList.get(markerIndex);
                    quickLampMap.put(i, info);
                    ImageLoader.displayImage(quickLampMap.get(i).imgurl, image,
                            ImageOptions.getDefaultOptions(), 0);
                    image.setVisibility(View.VISIBLE);
                    // If the moved lamp was selected, the selection follows it into the slot: its
                    // list flag is cleared, the slot is highlighted, and its id is saved.
                    if (selectedInfo.first == 2 && selectedInfo.second == markerIndex) {
                        info.selected = false;
                        itemParentLayout.setBackgroundResource(R.drawable.likelamp_selected_bg);
                        selectedInfo = new IntPair(1, i);
                        saveSelectedId(info.id);
                    } else {
                        itemParentLayout.setBackgroundResource(R.drawable.likelamp_normal_bg);
                    }
                    break;
                }
            }
            // Removal shifts the later items down by one, so a list selection is found again
            // below. For example, a selection at 3 becomes 2 after moving the item at 1.
            lampList.remove(markerIndex);
            if (lampList.size() == 0) {
                emptyImage.setVisibility(View.VISIBLE);
            }
            if (lampAdapter != null) {
                lampAdapter.notifyDataSetChanged();
            }
            if (selectedInfo.first == 2) {
                for (int i = 0; i < lampList.size(); i++) {
                    if (lampList.get(i).selected) {
                        selectedInfo = new IntPair(2, i);
                        break;
                    }
                }
            }
            // Gives the newly filled slot its minus marker and recomputes whether list items can
            // still be added.
            refreshEditState();
        }
    }

    /**
     * Clears the old highlight, applies the new one, then stores, broadcasts and saves the new id.
     * selectedId stays "" when the new target is (0, 0) or an index beyond the list.
     */
    private void switchSelection(IntPair selected) {
        String selectedId = "";
        if (selectedInfo.first == 1) {
            final RelativeLayout itemParentLayout = (RelativeLayout) quickLayout.getChildAt(selectedInfo.second);
            itemParentLayout.setBackgroundResource(R.drawable.likelamp_normal_bg);
            RecycleImageView marker = (RecycleImageView) itemParentLayout.getChildAt(1);
            // A pinned hot slot gets its hot icon back instead of having its marker hidden.
            if (hotFirstSlot && selectedInfo.second == 0) {
                marker.setImageResource(R.drawable.likelamp_hot_icon);
            } else {
                marker.setVisibility(View.GONE);
            }
        } else if (selectedInfo.first == 2) {
            // The bound check guards against a stale index after the list has changed.
            if (selectedInfo.second < lampList.size()) {
                lampList.get(selectedInfo.second).selected = false;
            }
            if (lampAdapter != null) {
                lampAdapter.notifyDataSetChanged();
            }
        }
        if (selected.first == 1) {
            final RelativeLayout itemParentLayout = (RelativeLayout) quickLayout.getChildAt(selected.second);
            itemParentLayout.setBackgroundResource(R.drawable.likelamp_selected_bg);
            RecycleImageView marker = (RecycleImageView) itemParentLayout.getChildAt(1);
            marker.setVisibility(View.VISIBLE);
            marker.setImageResource(R.drawable.likelamp_selected_icon);
            // Callers only pass a quick slot that quickLampMap contains, so this lookup finds an
            // entry.
            selectedId = quickLampMap.get(selected.second).id;
        } else if (selected.first == 2) {
            if (selected.second < lampList.size()) {
                lampList.get(selected.second).selected = true;
            }
            if (lampAdapter != null) {
                lampAdapter.notifyDataSetChanged();
            }
            if (selected.second < lampList.size()) {
                selectedId = lampList.get(selected.second).id;
            }
        }
        selectedInfo = selected;
        ICoreManagerBase.notifyClients(ILikeLampClient.class, "onSelectedIdChanged", selectedId);
        saveSelectedId(selectedId);
    }

    /**
     * Filled, non-pinned slots show the minus marker and empty ones hide it. If any slot is empty,
     * every list item becomes editable. For example, four slots with three filled gives
     * defaultShow true.
     */
    private void refreshEditState() {
        boolean defaultShow = false;
        for (int i = 0; i < quickLayout.getChildCount(); i++) {
            final RelativeLayout itemParentLayout = (RelativeLayout) quickLayout.getChildAt(i);
            if (hotFirstSlot && i == 0) {
                continue;
            }
            RecycleImageView marker = (RecycleImageView) itemParentLayout.getChildAt(1);
            if (!quickLampMap.containsKey(i)) {
                defaultShow = true;
                marker.setVisibility(View.GONE);
            } else {
                marker.setImageResource(R.drawable.likelamp_minus_icon);
                marker.setVisibility(View.VISIBLE);
            }
        }
        for (LampConfigInfo info : lampList) {
            if (defaultShow) {
                info.isEditable = true;
            } else {
                info.isEditable = false;
            }
        }
        if (lampAdapter != null) {
            lampAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Restores the slot markers after editing: the selected slot gets the selected icon and the
     * other filled slots hide theirs. The pinned slot and empty slots are not touched. The caller
     * resets isEditing.
     */
    private void exitEditState() {
        for (int i = 0; i < quickLayout.getChildCount(); i++) {
            final RelativeLayout itemParentLayout = (RelativeLayout) quickLayout.getChildAt(i);
            if (hotFirstSlot && i == 0) {
                continue;
            }
            if (quickLampMap.containsKey(i)) {
                RecycleImageView marker = (RecycleImageView) itemParentLayout.getChildAt(1);
                if (selectedInfo.first == 1 && i == selectedInfo.second) {
                    marker.setImageResource(R.drawable.likelamp_selected_icon);
                } else {
                    marker.setVisibility(View.GONE);
                }
            }
        }
        for (LampConfigInfo info : lampList) {
            info.isEditable = false;
        }
        if (lampAdapter != null) {
            lampAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The edit button toggles edit mode. Leaving edit mode also saves the order of the quick
     * slots.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit_ok:
                if (!EditModeState.isEditing) {
                    enterEditMode();
                    //点赞灯续费浮层-编辑
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventWithProperty(LoginUtil.getUid(), "51016", "0006",
                            hiidoProperty);
                } else {
                    exitEditState();
                    saveQuickIds();
                    editButton.setBackgroundResource(R.drawable.likelamp_sel_edit_btn_bg);
                    EditModeState.isEditing = false;
                    //点赞灯续费浮层-完成
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventWithProperty(LoginUtil.getUid(), "51016", "0007",
                            hiidoProperty);
                }
                break;
        }
    }

    /**
     * Only the button's background and the static flag mark edit mode. Nothing in refreshEditState
     * reads the flag, so calling it first is harmless.
     */
    private void enterEditMode() {
        refreshEditState();
        editButton.setBackgroundResource(R.drawable.likelamp_sel_ok_btn_bg);
        EditModeState.isEditing = true;
    }

    /**
     * position is used directly as the lampList index for the new selection.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!EditModeState.isEditing) {
            IntPair newSelectedInfo = new IntPair(2, position);
            if (newSelectedInfo.second != selectedInfo.second ||
                    newSelectedInfo.first != selectedInfo.first) {
                switchSelection(newSelectedInfo);
            }
        }
    }

    /**
     * Long press on a list item starts edit mode and leaves the event unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!EditModeState.isEditing) {
            enterEditMode();
        }
        return false;
    }

    /**
     * A null result is ignored, so the loading state stays.
     */
    @CoreEvent(clientClass = ILikeLampClient.class)
    public void onLampConfig(List<LampConfigInfo> result) {
        if (result != null) {
            hideStatus();
            contentLayout.setVisibility(View.VISIBLE);
            refreshLampState();
        }
    }

    /**
     * Saves the quick lamp ids as one comma-joined string in map order, which is ascending slot
     * index. For example, slots 0 and 2 holding "a" and "c" give "a,c". Empty slots leave no gap,
     * so slot positions are not kept.
     */
    private void saveQuickIds() {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (LampConfigInfo info : quickLampMap.values()) {
            if (i < quickLampMap.size() - 1) {
                builder.append(info.id).append(",");
            } else {
                builder.append(info.id);
            }
            i++;
        }
        PrefUtil.getInstance().putString("QUICK_ID_PREF_KEY" + LoginUtil.getUid(), builder.toString());
    }

    /**
     * The key is per uid. refreshLampState reads this value back to restore the selection.
     */
    private void saveSelectedId(String id) {
        PrefUtil.getInstance().putString("SELECTED_ID_PREF_KEY" + LoginUtil.getUid(), id);
    }

    /**
     * During a trial, shows the free-trial text in red. Otherwise real_examination is read as days
     * left: 1 to 3 shows a countdown (for example "2" gives "2天后过期"), 0 shows "expires today", and
     * any other value shows the examination date.
     */
    @CoreEvent(clientClass = ILikeLampClient.class)
    public void onLampMonthState(String examination, String real_examination) {
        if (isTrial) {
            renewInfoText.setText("当前为免费体验时间");
            renewInfoText.setTextColor(getResources().getColor(R.color.color_lamp_dialog_red));
        } else {
            int expire = StringUtil.safeParseInt(real_examination);
            if (expire <= 3 && expire > 0) {
                renewInfoText.setText(expire + "天后过期");
            } else if (expire == 0) {
                renewInfoText.setText("今天将过期");
            } else {
                renewInfoText.setText("有效期至: " + examination);
            }
        }
    }

    /**
     * Keeps the shared statistics property on the channel most recently joined.
     */
    @CoreEvent(clientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        hiidoProperty.putString("key1", String.valueOf(channelInfo.topSid));
    }

    /**
     * "0" means success: the new end date is shown. A trial user also has the trial pref cleared,
     * and the trial, config and month state are requested again, which reloads the view through
     * onLampConfig. "-1" asks the user to confirm at the returned price.
     */
    @CoreEvent(clientClass = ILikeLampClient.class)
    public void onLikeLampRenew(String result, String err, String price, String endTime) {
        if ("0".equals(result)) {
            renewInfoText.setText("有效期至: " + endTime);
            renewInfoText.setTextColor(getResources().getColor(R.color.color_lamp_dialog_gray));
            if (isTrial) {
                showToast("开通成功！");
                isTrial = false;
                PrefUtil.getInstance().putBoolean("LIKE_LAMP_TRY", false);
                ICoreManagerBase.getCore(LikeLampCore.class).requestTry(LoginUtil.getUid());
                ICoreManagerBase.getCore(LikeLampCore.class).requestLampConfig(LoginUtil.getUid());
                ICoreManagerBase.getCore(LikeLampCore.class).requestMonthState(LoginUtil.getUid());
            } else {
                showToast("续费成功！");
            }
        } else if (result.equals("-1")) {
            // Stored in a field so the dialog's OK handler sends the price from this result.
            pendingPrice = price;
            if (isTrial) {
                linkManager.showConfirmDialog(
                        "抱歉，个性点赞现价 " + price + "Y币/月，是否开通？",
                        "开通",
                        "取消",
                        true, false,
                        new DialogLinkManager.OkCancelDialogListener() {

                            @Override
                            public void onOk() {
                                ICoreManagerBase.getCore(LikeLampCore.class).requestRenew(LoginUtil.getUid(), pendingPrice);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            } else {
                linkManager.showConfirmDialog(
                        "抱歉，个性点赞现价 " + price + "Y币/月，是否续费？",
                        "续费",
                        "取消",
                        true, false,
                        new DialogLinkManager.OkCancelDialogListener() {

                            @Override
                            public void onOk() {
                                ICoreManagerBase.getCore(LikeLampCore.class).requestRenew(LoginUtil.getUid(), pendingPrice);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        }

        // These two error codes open the recharge dialog whatever the result. The static
        // itemDialogShowing flag stops a second copy from opening.
        if ("103002".equals(err) || "103168".equals(err)) {
            ShortCutRechargeController dialog;
            dialog = ShortCutRechargeController.newWebInstance(true, 3);
            if (!ShortCutRechargeController.itemDialogShowing) {
                ShortCutRechargeController.itemDialogShowing = true;
                dialog.updatePrice(StringUtil.toFloat(price));
                dialog.show(getFragmentManager(), ShortCutRechargeController.class.toString());
            }
        }
        // For "-2", a generic failure dialog appears only when the recharge dialog was not chosen
        // above.
        if ("-2".equals(result)) {
            if (!"103002".equals(err) && !"103168".equals(err)) {
                linkManager.showOkDialog(
                        "续费失败",
                        new DialogLinkManager.OkDialogListener() {
                            @Override
                            public void onOk() {

                            }
                        }
                );
            }
        }
    }

    /**
     * Closes the dialog on a core event, but only if it is showing.
     */
    @CoreEvent(clientClass = ILikeLampClient.class)
    public void hideLampLikeEdit() {
        if (isShowing()) {
            hideSelf();
        }
    }

    /**
     * Clears the edit flag on every lamp, in both the list and the slots, so no lamp keeps the
     * edit mark after the view is gone.
     */
    @Override
    public void onDestroyView() {
        if (lampList != null) {
            for (LampConfigInfo info : lampList) {
                if (info != null) {
                    info.isEditable = false;
                }
            }
        }
        if (quickLampMap != null) {
            for (LampConfigInfo info : quickLampMap.values()) {
                if (info != null) {
                    info.isEditable = false;
                }
            }
        }

        // performClick runs the exit branch of onClick while the views still exist. That restores
        // the markers, saves the quick ids, clears the static flag and reports the done event.
        if (EditModeState.isEditing) {
            editButton.performClick();
        }
        super.onDestroyView();
    }

}
