/*
 * Shows a popup dialog where the user picks up to four impression tags for an anchor, either from
 * a grid of candidate tags supplied by the anchor tag core or by typing custom ones, and then
 * submits the set. onCreateDialog inflates the layout, wires the listeners, reads the anchor uid
 * from the arguments or saved state, and requests the anchor's tags and user details. The core
 * answers through the @CoreEvent methods: onAnchorTag fills the chips and the grid, and
 * onRequestDetailUserInfo sets the tip label. The chosen tags live only as child views of
 * meLayout, so every read of the selection walks those children, and the grid adapter is kept in
 * step through setData and unselectTag. Completing compares the selection with
 * anchorTagInfo.myTags and either sends it or just closes; the input response also closes the
 * dialog, and dismiss tells IAnchorTagClient listeners the final texts.
 */
package com.yy.mobile.ui.anchortag;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.anchortag.AnchorTagInfo;
import com.garvato.core.anchortag.IAnchorTagClient;
import com.garvato.core.anchortag.IAnchorTagCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.sensitivewords.ISensitiveWordsCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.statistic.LoadTimeStatistic;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Popup fragment holding the selection state; its views are null until onCreateDialog inflates
 * them.
 */
public class AnchorImpressionComponent extends BasePopupComponent {

    public static final String TAG = AnchorImpressionComponent.class.getSimpleName();

    /**
     * Looked up in onCreateDialog after the content is set, so the exchange and complete handlers
     * check it for null.
     */
    private IAnchorTagCore anchorTagCore;

    /**
     * Zero means the uid is not known yet; completing only submits when it is above zero, and
     * user-info replies are ignored while it is zero.
     */
    private long anchorUid = 0;
    /**
     * Set from the current channel's topSid, falling back to topASid when topSid is zero.
     */
    private long channelTopSid = 0;
    /**
     * True while the custom-tag editor is shown; toggled only by the new button.
     */
    private boolean isEditMode = false;
    /**
     * Starts as an empty object and is replaced only by a successful onAnchorTag; its myTags is
     * the baseline isImpressionChanged compares against.
     */
    private AnchorTagInfo anchorTagInfo = new AnchorTagInfo();
    private GridView fansGridView;
    private ViewGroup meLayout;
    private ImpressionAdapter adapter;
    private View newButton;

    private View tipLayout;
    private TextView tipText;
    private View editLayout;
    private EditText editText;
    private View editAddButton;

    public static final String ANCHOR_UID_KEY = "Anchor_Uid";
    /**
     * The negated class matches anything other than ASCII digits, upper- and lowercase ASCII
     * letters, CJK ideographs U+4E00 to U+9FA5, CR and LF, so every match is a character to
     * remove.
     */
    private static final String INVALID_CHAR_REGEX = "[^\\u0030-\\u0039\\u0061-\\u007a\\u0041-\\u005a\\u4e00-\\u9fa5\\r\\n]";
    /**过滤特殊字符*/
    public String filterInvalidChars(String strText) {
        // Null or empty input is returned as it is.
        if (!StringUtil.isNullOrEmpty(strText)) {
            Matcher mcInvalid = invalidCharPattern.matcher(strText);
            StringBuffer sbText = new StringBuffer();
            // Each match is replaced with nothing and appendTail copies the rest, so "ab#c!"
            // becomes "abc".
            while (mcInvalid.find()) {
                mcInvalid.appendReplacement(sbText, "");
            }
            mcInvalid.appendTail(sbText);
            strText = sbText.toString();
        }
        return strText;
    }
    /**
     * Instance field initializers run at construction, so the pattern is ready before any call to
     * filterInvalidChars.
     */
    private Pattern invalidCharPattern = Pattern.compile(INVALID_CHAR_REGEX);

    /*****************
     * 业务 Implementation
     ****************************/

    public static AnchorImpressionComponent newInstance(long anchorUid) {
        // The uid goes into the arguments so it survives the fragment being recreated;
        // onCreateDialog reads it back.
        AnchorImpressionComponent fragment = new AnchorImpressionComponent();
        Bundle args = new Bundle();
        args.putLong(ANCHOR_UID_KEY, anchorUid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Starts the load-time measurement; onAnchorTag ends it when the tag reply arrives.
        StatisticManager.instance().getStatistic(LoadTimeStatistic.class).markStart();

        View content = null;

        try {
            content = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_anchor_impression, null);
            meLayout = (ViewGroup) content.findViewById(R.id.anchor_impression_me_layout);
            fansGridView = (GridView) content.findViewById(R.id.anchor_impression_fans_gridview);
            adapter = new ImpressionAdapter(getActivity());
            fansGridView.setAdapter(adapter);
            fansGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a grid item toggles it: a text already shown as a chip is removed
                    // through hasImpression(text, true) and deselected. Otherwise the item is
                    // marked selected only if addImpressionView succeeded, which fails once four
                    // chips exist.
                    ImpressionAdapter.ImpressionItem item = (ImpressionAdapter.ImpressionItem) adapter.getItem(position);
                    if (item != null) {
                        if (hasImpression(item.getText(), true)) {
                            item.setSelected(false);
                            adapter.notifyDataSetChanged();
                        } else {
                            if (addImpressionView(item.getText())) {
                                item.setSelected(true);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    hideKeyboard();
                    CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51004", "0012");
                }});

            content.findViewById(R.id.anchor_impression_exchange).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (anchorTagCore != null) {
                        // Replaces the grid with the next batch and passes the current chip texts,
                        // which is null when no chip exists.
                        List<String> tags = anchorTagCore.getNextTags();
                        if (tags != null) {
                            adapter.setData(tags, getImpressionTexts());
                            adapter.notifyDataSetChanged();
                        }
                    }
                    hideKeyboard();
                    CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51004", "0013");
                }
            });

            newButton = content.findViewById(R.id.anchor_impression_new);
            newButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Leaving edit mode shows the tip instead of meLayout when no chips remain.
                    if (isEditMode) {
                        if (meLayout.getChildCount() == 0) {
                            meLayout.setVisibility(View.INVISIBLE);
                            tipLayout.setVisibility(View.VISIBLE);
                        } else {
                            meLayout.setVisibility(View.VISIBLE);
                            tipLayout.setVisibility(View.INVISIBLE);
                        }
                        editLayout.setVisibility(View.INVISIBLE);
                        isEditMode = !isEditMode;
                        hideKeyboard();
                    } else {
                        // The editor only opens while there is room for another chip; at four
                        // chips only the limit toast is shown.
                        if (meLayout.getChildCount() < 4) {
                            isEditMode = !isEditMode;
                            editLayout.setVisibility(View.VISIBLE);
                            editText.requestFocus();
                            KeyboardUtil.showSoftInput(getActivity(), editText);
                        } else {
                            editLayout.setVisibility(View.INVISIBLE);
                            showToast(getString(R.string.anchor_impression_custom_add_tip));
                        }

                        // Both branches show the chip row and hide the tip, even when the row is
                        // empty.
                        meLayout.setVisibility(View.VISIBLE);
                        tipLayout.setVisibility(View.INVISIBLE);
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51004", "0014");
                    }
                }
            });

            content.findViewById(R.id.anchor_impression_cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51004", "0015");
                    hideKeyboard();
                    hideSelf();
                }
            });

            content.findViewById(R.id.anchor_impression_complete).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51004", "0016");
                    hideKeyboard();
                    // Non-empty chip texts are collected in display order, which matters because
                    // isImpressionChanged compares by position.
                    List<String> tags = new ArrayList<String>();
                    if (meLayout != null && meLayout.getChildCount() > 0) {
                        for (int i = 0; i < meLayout.getChildCount(); i++) {
                            View itemView = meLayout.getChildAt(i);
                            TextView textView = (TextView) itemView.findViewById(com.garvato.liveapi.R.id.tv_text);
                            if (textView != null && textView.getText() != null) {
                                String text = textView.getText().toString();
                                if (!text.isEmpty()) {
                                    tags.add(text);
                                }
                            }
                        }
                    }

                    // The dialog stays open after sending; onAnchorTagInput or
                    // onAnchorTagInputError closes it. With an unknown uid or no change it closes
                    // at once.
                    if (anchorTagCore != null && anchorUid > 0 && tags != null) {
                        if (isImpressionChanged(tags)) {
                            anchorTagCore.requestAnchorTagInput(anchorUid, false, tags);
                        } else {
                            hideSelf();
                        }
                    } else {
                        hideSelf();
                    }
                }
            });

            tipLayout = content.findViewById(R.id.anchor_impression_tip_layout);
            tipText = (TextView)content.findViewById(R.id.anchor_impression_tip_text);
            editLayout = content.findViewById(R.id.anchor_impression_edit_layout);
            editText = (EditText)content.findViewById(R.id.anchor_impression_edit);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable edit) {
                    // Spaces and filtered characters are stripped. The text is written back only
                    // when it got shorter, and that setText runs this watcher again; the second
                    // pass removes nothing, so it does not loop.
                    if (edit != null) {
                        String strText = edit.toString();

                        int originLen = strText.length();
                        // Both paths end in break, so the body runs at most once and the loop
                        // serves as a breakable if. For example, typing "a b" writes back "ab".
                        while (strText != null && !strText.isEmpty()) {
                            try {
                                strText = strText.replaceAll(" ", "");
                                strText = filterInvalidChars(strText);

                                if (originLen > strText.length()) {
                                    editText.setText(strText);
                                }
                            } catch (Exception e) {
                                Logger2.warn(this, "afterTextChanged strText filter err = " + e.getMessage());
                            }

                            //过滤高敏感词汇
                            if (ICoreManagerBase.getCore(ISensitiveWordsCore.class).containHighSensitiveWord(strText)) {
                                // Clearing the text fires the watcher again with an empty string,
                                // which skips the loop.
                                showToast(getString(R.string.str_forbid_send_with_sensitive_word));
                                editText.setText("");
                                break;
                            }

                            break;
                        }
                    }
                }
            });

            editAddButton = content.findViewById(R.id.anchor_impression_edit_add);
            editAddButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (editText != null && editText.getText() != null) {
                        String strText = editText.getText().toString();
                        // The duplicate check does not remove anything. If the row is full,
                        // addImpressionView shows the limit toast and still returns; the field is
                        // cleared either way.
                        if (hasImpression(strText, false)) {
                            showToast(getString(R.string.anchor_impression_custom_add_exist_tip));
                        } else {
                            addImpressionView(strText);
                            editText.setText("");

                            // Once the fourth chip is added no more input is possible, so the
                            // keyboard is put away.
                            if (meLayout != null && meLayout.getChildCount() == 4) {
                                hideKeyboard();
                            }
                        }
                    }
                }
            });

        } catch (InflateException e) {
            // A failed inflate makes onCreateDialog return null instead of a dialog.
            Logger2.error(TAG, "onCreateView ", e);
            return null;
        } catch (OutOfMemoryError e) {
            Logger2.error(TAG, "onCreateView ", e);
            return null;
        }

        dialog.setContentView(content);

        anchorTagCore = ICoreManagerBase.getCore(IAnchorTagCore.class);

        if (anchorTagCore != null) {
            if (getArguments() != null) {
                // Arguments win over saved state; both fall back to the current value, which is
                // zero on a fresh instance.
                anchorUid = getArguments().getLong(ANCHOR_UID_KEY, anchorUid);
            } else if (savedInstanceState != null) {
                anchorUid = savedInstanceState.getLong(ANCHOR_UID_KEY, anchorUid);
            }

            // The tag reply arrives in onAnchorTag; without a network no request is made and the
            // tip stays as laid out.
            if (isNetworkAvailable())
                anchorTagCore.requestAnchorTags(anchorUid);
        }

        if (ICoreManagerBase.getUserCore() != null && isNetworkAvailable()) {
            // The reply arrives in onRequestDetailUserInfo, which matches it against anchorUid.
            ICoreManagerBase.getUserCore().requestDetailUserInfo(anchorUid, true);
        }

        if (ICoreManagerBase.getChannelLinkCore() != null) {
            ChannelInfo info = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
            if (info != null ) {
                channelTopSid = info.topSid;
                if (channelTopSid == 0)
                    channelTopSid = info.topASid;
            }
        }

        return dialog;
    }

    public static final int DIALOG_WIDTH_DP = 300;
    public static final int DIALOG_HEIGHT_DP = 310;

    private void updateWindowSize() {
        try {
            Window window = getDialog().getWindow();
            
            // The 300 by 310 dp size is converted to pixels, and setLayout is called only when the
            // window is not already that size.
            int width = (int)DensityUtil.dipToPx(DIALOG_WIDTH_DP, getActivity());
            int height = (int)DensityUtil.dipToPx(DIALOG_HEIGHT_DP, getActivity());
            
            if (window.getAttributes().width != width || window.getAttributes().height != height) {
                window.setLayout(width, height);
                window.setGravity(Gravity.CENTER);
            }
            
        } catch (Throwable e) {
            Logger2.warn(this, "initWindowSize error! " + e);
        }
    }

    /**
     * The size is applied here, when the dialog's window exists.
     */
    public void onResume() {
        super.onResume();
        updateWindowSize();
    }

    /**
     * Returns null, not an empty list, when there are no chips; the adapter and the dismiss
     * notification receive that null.
     */
    private List<String> getImpressionTexts() {
        List<String> tags = null;
        if (meLayout != null && meLayout.getChildCount() > 0) {
            tags = new ArrayList<String>();
            for (int i = 0; i < meLayout.getChildCount(); i++) {
                View itemView = meLayout.getChildAt(i);
                if (itemView != null) {
                    TextView textView = (TextView) itemView.findViewById(com.garvato.liveapi.R.id.tv_text);
                    if (textView != null && textView.getText() != null) {
                        tags.add(textView.getText().toString());
                    }
                }
            }
        }
        
        return tags;
    }

    /**
     * Relies on editText being set, which only holds after onCreateDialog inflated the content.
     */
    private void hideKeyboard() {
        editText.clearFocus();
        KeyboardUtil.hideSoftInput(getActivity(), editText);
    }

    
    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden only while checkActivityValid reports a usable activity.
        if (checkActivityValid())
            hideKeyboard();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (checkActivityValid())
            hideKeyboard();
    }

    public void dismiss() {
        // Listeners are notified before super.dismiss, while the chip views still hold the final
        // selection.
        ICoreManagerBase.notifyClients(IAnchorTagClient.class, "onAnchorImpressionComponentDismiss", getImpressionTexts());
        super.dismiss();
    }

    /**
     * Applies a tag reply: chips for the anchor's saved tags, the grid for candidates, then the
     * visibility of the chip row, tip and editor.
     */
    private void applyAnchorTagInfo() {

        if (anchorTagInfo != null) {

            boolean addAnyImpression = false;

            if (anchorTagInfo.myTags != null && anchorTagInfo.myTags.size() > 0) {
                for (int i = 0; i < anchorTagInfo.myTags.size(); i++) {
                    // Only the first four saved tags become chips, matching the limit in
                    // addImpressionView. Existing chips are not cleared first.
                    if (i < 4)
                        addImpressionView(anchorTagInfo.myTags.get(i));
                }

                // Set whenever myTags is non-empty, so the chip row is shown instead of the tip.
                addAnyImpression = true;
            }

            if (anchorTagInfo.candidateTags != null && anchorTagInfo.candidateTags.size() > 0) {
                // The chips are added first, so the current selection passed here already includes
                // the saved tags.
                adapter.setData(anchorTagInfo.candidateTags, getImpressionTexts());
                adapter.notifyDataSetChanged();
            }

            meLayout.setVisibility(addAnyImpression ? View.VISIBLE : View.INVISIBLE);
            editLayout.setVisibility(View.INVISIBLE);
            tipLayout.setVisibility(addAnyImpression ? View.INVISIBLE : View.VISIBLE);

        } else {
            meLayout.setVisibility(View.INVISIBLE);
            editLayout.setVisibility(View.INVISIBLE);
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates a chip for the text. Tapping the chip deselects it in the adapter and removes it.
     * Returns false for null or empty text or a full row.
     */
    private boolean addImpressionView(String strText) {

        boolean added = false;

        if (strText != null && !strText.isEmpty()) {
            if (meLayout != null) {
                if (meLayout.getChildCount() < 4) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_anchor_impression_view, null);
                    if (view != null) {
                        TextView textView = (TextView) view.findViewById(com.garvato.liveapi.R.id.tv_text);
                        textView.setText(strText);
                        textView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (v.getParent() != null) {
                                    TextView textView = (TextView) v;
                                    if (textView != null && textView.getText() != null) {
                                        adapter.unselectTag(textView.getText().toString());
                                    }
                                    // The click target is the TextView inside the item layout, so
                                    // its parent is the view removed from the row.
                                    meLayout.removeView((View) v.getParent());
                                }

                                // While the editor is open the empty row stays visible; otherwise
                                // the tip takes its place.
                                if (meLayout.getChildCount() == 0 && editLayout.getVisibility() == View.INVISIBLE) {
                                    meLayout.setVisibility(View.INVISIBLE);
                                    tipLayout.setVisibility(View.VISIBLE);
                                }

                                hideKeyboard();
                            }
                        });

                        ((ImageView) view.findViewById(com.garvato.liveapi.R.id.iv_close)).setVisibility(View.VISIBLE);

                        // Each chip is 60 by 28 dp, converted to pixels with the dialog's context.
                        int itemWidth = (int) DensityUtil.dipToPx(60, getContext());
                        int itemHeight = (int) DensityUtil.dipToPx(28, getContext());

                        // 固定宽度 itemWidth，右边距 8dp
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                        params.setMargins(0, 0, (int) DensityUtil.dipToPx(8, getContext()), 0);
                        meLayout.addView(view, params);
                    }

                    meLayout.setVisibility(View.VISIBLE);
                    tipLayout.setVisibility(View.INVISIBLE);
                    added = true;
                } else {
                    showToast(getString(R.string.anchor_impression_custom_add_tip));
                }
            }
        } else {
            Logger2.debug(TAG, "strText = " + strText);
        }

        return added;
    }

    /**
     * Looks for a chip whose text equals strText exactly, stops at the first match, and removes
     * that chip when remove is true. Empty text or an empty row gives false.
     */
    private boolean hasImpression(String strText, boolean remove) {
        boolean has = false;
        if (strText != null && !strText.isEmpty() && meLayout != null && meLayout.getChildCount() > 0) {
            for (int i = 0; i < meLayout.getChildCount(); i++) {
                View itemView = meLayout.getChildAt(i);
                if (itemView != null) {
                    TextView textView = (TextView) itemView.findViewById(com.garvato.liveapi.R.id.tv_text);
                    if (textView != null && textView.getText() != null && strText.equals(textView.getText().toString())) {
                        has = true;
                        if (remove)
                            meLayout.removeView(itemView);
                        break;
                    }
                }
            }
        }

        return has;
    }

    /**
     * Compares by position, so a reordered selection counts as changed; for example, saved [a, b]
     * against [b, a] is a change. Two empty lists are unchanged, and different sizes are changed.
     */
    private boolean isImpressionChanged(List<String> tags) {
        boolean changed = false;
        if (tags != null && anchorTagInfo != null && anchorTagInfo.myTags != null) {

            if (tags.size() == 0 && anchorTagInfo.myTags.size() == 0)
                return changed;

            if (tags.size() == anchorTagInfo.myTags.size()) {
                for (int i = 0; i < tags.size(); i++) {
                    if (!tags.get(i).equals(anchorTagInfo.myTags.get(i))) {
                        changed = true;
                        break;
                    }
                }
            } else {
                changed = true;
            }
        } else if (tags != null && tags.size() == 0) {
            changed = false;
        } else if (tags != null) {
            changed = true;
        }

        return changed;
    }


    /*****************
     * Life Cycle
     ****************************/

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreateDialog when the fragment has no arguments.
        outState.putLong(ANCHOR_UID_KEY, anchorUid);
    }

    /*****************
     * CoreClient Event
     ****************************/

    @CoreEvent(coreClientClass = IAnchorTagClient.class)
    public void onAnchorTag(int retCode, AnchorTagInfo anchorTagInfo) {

        // Ends the measurement started in onCreateDialog, whether or not the reply succeeded.
        StatisticManager.instance().getStatistic(LoadTimeStatistic.class).markEnd();

        // A zero code with a non-null info replaces the baseline and rebuilds the views; any other
        // code only shows a toast with that code.
        if (retCode == 0) {
            if (anchorTagInfo != null) {
                this.anchorTagInfo = anchorTagInfo;
                applyAnchorTagInfo();
            }
        } else {
            showToast(getString(R.string.anchor_impression_anchor_tag_error, retCode));
        }
    }

    @CoreEvent(coreClientClass = IAnchorTagClient.class)
    public void onAnchorTagError(int exceptionCode) {
        showToast(getString(R.string.anchor_impression_anchor_tag_error, exceptionCode));
    }

    @CoreEvent(coreClientClass = IAnchorTagClient.class)
    public void onAnchorTagInput(int retCode) {
        // The dialog closes first, then the result toast is shown.
        hideSelf();
        if (retCode == 0) {
            showToast(getString(R.string.anchor_impression_anchor_tag_rsp));
        } else {
            showToast(getString(R.string.anchor_impression_anchor_tag_error, retCode));
        }
    }

    @CoreEvent(coreClientClass = IAnchorTagClient.class)
    public void onAnchorTagInputError(int exceptionCode) {
        hideSelf();
        showToast(getString(R.string.anchor_impression_anchor_tag_error, exceptionCode));
    }

    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestDetailUserInfo(long requestId, UserInfo userInfo, boolean fromCache, CoreError coreError) {
        // Only a successful reply for this anchor updates the tip; reserve1 is used when it is
        // non-empty, otherwise the fixed default label.
        if (anchorUid == requestId && anchorUid != 0 && userInfo != null && coreError == null) {
            if (userInfo.reserve1 != null && !userInfo.reserve1.isEmpty()) {
                if (tipText != null)
                    tipText.setText(userInfo.reserve1);
            } else {
                if (tipText != null)
                    tipText.setText("主播");
            }
        }
    }

}
