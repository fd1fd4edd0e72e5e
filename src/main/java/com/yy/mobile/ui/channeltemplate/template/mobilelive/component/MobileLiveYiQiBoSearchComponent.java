/*
 * Provides the anchor search page, shown as the third tab of the invite popup. The user types a
 * number, the search action sends it to TransChannelLianMaiCore.searchAnchor, and the answer
 * arrives later through the onSearchTransLianMaiAnchor core event, which shows either the found
 * anchor with an invite button or a no-result view. A CountDownButton listener swaps the invite
 * button's click handler between a retry toast and an invite listener, both reading anchorInfo,
 * the last successful result. A KeyboardSelectLayout added over the root reports keyboard
 * visibility, which hides the result area and is broadcast so the popup can shift its window.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.memoryrecycle.views.YYTextView;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.utils.StringUtils;
import com.yy.mobile.ui.widget.CountDownButton;
import com.yy.mobile.ui.widget.EasyClearEditText;
import com.yy.mobile.ui.widget.keyboard.KeyboardSelectLayout;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint8;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.transchannellianmai.ITransChannelLianMaiClient;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore;
import com.garvato.core.transchannellianmai.TransChannelLianMaiProtocols;

/**
 * Description: 易起播搜索界面
 */
public class MobileLiveYiQiBoSearchComponent extends PopupComponent {

    //region Constant
    private static final String TAG = "MobileLiveYiQiBoSearchComponent";
    /**
     * The input filter allows MAX_INPUT_LENGTH + 1, which is 19 characters, one more than this
     * value.
     */
    private static final int MAX_INPUT_LENGTH = 18; // 最大输入长度
    /**
     * EditorInfo.IME_ACTION_SEARCH, whose value is 3; it is matched against editor actions and
     * also passed to the invite click listener.
     */
    private static final int SEARCH_ACTION_CODE = EditorInfo.IME_ACTION_SEARCH;
    //endregion Constant

    //region Widgets
    private View rootView;
    /** 搜索界面控件 */
    private EasyClearEditText searchInput;
    private KeyboardSelectLayout keyboardLayout;
    /** 主播信息和邀请按钮 */
    private View searchLayout;
    /** 未找到主播 */
    private View noResultView;
    private View resultContainer; // 搜索后的界面

    private CircleImageView headIcon;
    private YYTextView nameView;
    private CountDownButton inviteButton;

    /**
     * Last anchor found with result code 1; the countdown-finish listener reads it, and it stays
     * null until a search succeeds.
     */
    private TransChannelLianMaiProtocols.LianMaiAnchorInfo anchorInfo;
    //endregion Widgets

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mobile_live_yiqibo_invite_search, container,false);

        searchLayout = rootView.findViewById(R.id.yiqibo_invite_search_layout);
        noResultView = rootView.findViewById(R.id.yiqibo_search_no_result);
        // 搜索后的整体布局
        resultContainer = rootView.findViewById(R.id.yiqibo_invite_result_container);
        // 主播信息
        headIcon = (CircleImageView) rootView.findViewById(R.id.yiqibo_invite_search_headicon);
        nameView = (YYTextView) rootView.findViewById(R.id.yiqibo_invite_search_name);
        inviteButton = (CountDownButton) rootView.findViewById(R.id.yiqibo_invite_search_invite);
        // The button starts with no click handler; onSearchTransLianMaiAnchor installs one when
        // the found anchor can be invited.
        inviteButton.setOnClickListener(null);
        // While a countdown runs, clicks only show a retry toast; when it finishes, clicks invite
        // the current anchorInfo again.
        inviteButton.setCountDownListener(new CountDownButton.CountDownListener() {
            @Override
            public void onCountDownStart(CountDownButton view) {
                if(!Logger2.isRelease()) {
                    Logger2.debug(TAG, "setCountDownListener onStart");
                }
                inviteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(MobileLiveYiQiBoSearchComponent.this.getContext(), "请稍后再试",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCountDownFinish(CountDownButton view) {
                if(!Logger2.isRelease()) {
                    Logger2.debug(TAG, "setCountDownListener onStop");
                }
                // The literal 3 equals SEARCH_ACTION_CODE, so this listener gets the same argument
                // as the one built in onSearchTransLianMaiAnchor.
                inviteButton.setOnClickListener(new YiQiBoInviteOnClickListener(MobileLiveYiQiBoSearchComponent.this.getContext(), anchorInfo, 3));
            }
        });
        //region 初始化控件
        initSearchInput();  // 搜索输入的控件
        //endregion 初始化控件

        initKeyboardLayout(rootView);
        return rootView;
    }

    /**
     * 初始化搜索的输入编辑器
     */
    void initSearchInput() {
        searchInput = (EasyClearEditText) rootView.findViewById(R.id.yiqibo_invite_search_input);
        searchInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_INPUT_LENGTH + 1)});

        searchInput.setSmartIconClickListener(EasyClearEditText.getDefaultSmartIconClickListener());
        searchInput.setSmartIcon(R.drawable.yiqibo_search_clear);

        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == SEARCH_ACTION_CODE) {
                    // Reported for every search action before the input is checked, so empty and
                    // invalid searches are counted as well.
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getCurrentUid(),
                            "51036", "0017");
                    String id = searchInput.getText().toString();
                    Logger2.info(TAG, "searchInput onEditorAction : search YY_Number= " + id);
                    // Empty text sends nothing, and text that Long.parseLong rejects, such as
                    // letters or the 19 nines the filter still allows (above Long.MAX_VALUE), is
                    // logged and dropped.
                    if (!StringUtil.isEmpty(id)) {
                        try {
                            ICoreManagerBase.getCore(TransChannelLianMaiCore.class).searchAnchor(Long.parseLong(id));
                        } catch (NumberFormatException e) {
                            Logger2.error(TAG, "searchInput onEditorAction : invalid YY_Number= " + id, e);
                        }
                    }
                }
                // The keyboard is hidden for any editor action, not only search, and returning
                // false leaves the event unconsumed so the view's default handling still runs.
                KeyboardUtil.hideKeyboard(getActivity(), searchInput);
                return false;
            }
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                // Gaining and losing focus both set the same background drawable.
                v.setBackgroundResource(R.drawable.yiqibo_search_bg);
            }
        });

    }

    /**
     * 窗口的大小位置
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The search page fills the screen in both orientations and uses the bottom slide
        // animation, unlike the popup that hosts it.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        boolean ifLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        return dialog;
    }




    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString().trim();
            try {
                // String.trim removes only characters up to U+0020, so the ideographic space
                // U+3000 survives it; each loop strips one such space from an end and trims again.
                // For example, U+3000, a space, 12, a space and U+3000 ends as 12.
                while (input.startsWith("\u3000")) {
                    input = input.substring(1, input.length()).trim();
                }
                while (input.endsWith("\u3000")) {
                    input = input.substring(0, input.length() - 1).trim();
                }
            } catch (Exception e) {
                Logger2.error(TAG, "数据越界异常: ",e);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Asks ITransChannelLianMaiClient listeners to close the keyboard before this page's own
        // teardown in super.onDestroy.
        ICoreManagerBase.notifyClients(ITransChannelLianMaiClient.class, "hideSoftKeyboard");
        super.onDestroy();
    }


    private void initKeyboardLayout(View rootView) {
        // The layout params are RelativeLayout ones, so ALIGN_PARENT_BOTTOM applies only when the
        // inflated root is a RelativeLayout.
        keyboardLayout = new KeyboardSelectLayout(getActivity(), searchInput);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((ViewGroup) rootView).addView(keyboardLayout, lp);
        keyboardLayout.setOnKeyboardListener(new KeyboardSelectLayout.OnKeyboardVisibilityListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean isVisible) {
                // The popup receives this and moves its window up 100 dp while the keyboard shows,
                // and the result area is hidden while typing and shown again when the keyboard
                // closes.
                ICoreManagerBase.notifyClients(ITransChannelLianMaiClient.class, "onSoftKeyboardVisible" , isVisible);
                if (isVisible) {
                    resultContainer.setVisibility(View.GONE);
                } else {
                    resultContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onKeyboardFocusChanged(View view, boolean hasFocus) {

            }
        });

    }

    //region Core Client

    @CoreEvent(value = ITransChannelLianMaiClient.class)
    public void onSearchTransLianMaiAnchor(int searchResultCode, TransChannelLianMaiProtocols.LianMaiAnchorInfo anchorInfo) {
        Logger2.info(TAG, "onSearchTransLianMaiAnchor : searchResultCode=" + searchResultCode + ", anchorInfo=" + anchorInfo);
        /**
         *  搜索结果  1：成功  2：没找到   3：太频繁
         */
        if (searchResultCode == 1) {
            // Stored so the countdown-finish listener can rebuild the invite handler for this same
            // object.
            this.anchorInfo = anchorInfo;
            searchLayout.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);

            nameView.setText(StringUtils.truncateToWidth(anchorInfo.name, 20));
            // logoUrl is rewritten in place on the stored anchor object, so later readers of
            // anchorInfo see the resolved URL.
            anchorInfo.logoUrl = FaceHelperFactory.resolveUrl(anchorInfo.logoUrl, StringUtil.isUrlValid(anchorInfo.logoUrl));
            Glide.with(getActivity()).load(anchorInfo.logoUrl)
                    .placeholder(com.garvato.liveapi.R.drawable.default_portrait_140_140)
                    .into(headIcon);

            // 邀请按钮的状态
            if (anchorInfo.status.intValue() == 0 && anchorInfo.uid.longValue() != LoginUtil.getUid()) {
                inviteButton.setMainBackgroundResource(R.drawable.yiqibo_invite_btn_selector);
                inviteButton.setMainTextColor(Color.parseColor("#1d1d1d"));
                inviteButton.setOnClickListener(new YiQiBoInviteOnClickListener(getContext(), this.anchorInfo, SEARCH_ACTION_CODE));
                // Remaining cooldown for this anchor comes from the core; a positive value
                // restarts the countdown, whose start listener replaces the handler set just above
                // with the retry toast.
                int time = (int) ICoreManagerBase.getCore(TransChannelLianMaiCore.class).getCountDown(this.anchorInfo.uid.longValue());
                if (time > 0) {
                    inviteButton.startCountDown(time);
                }
            } else {
                if (LoginUtil.isLogined()&&anchorInfo.uid.longValue() == LoginUtil.getUid()) {
                    // The status change also lands on this.anchorInfo, since it was set to this
                    // same object above.
                    anchorInfo.status = new Uint8(9); // 搜索到的是自己时，将状态置为9
                }
                inviteButton.setMainBackgroundResource(R.drawable.yiqibo_invite_btn_disable);
                inviteButton.setMainTextColor(Color.parseColor("#1affffff"));
                inviteButton.setOnClickListener(null);
            }
            /**
             *  无结果
             */
        } else if (searchResultCode == 2) {
            searchLayout.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
            // hiido
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getCurrentUid(),
                    "51036", "0018");
            /**
             *  查询太频繁
             */
        } else if (searchResultCode == 3) {
            searchLayout.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
            Toast.makeText(getContext(), "搜索太频繁，请稍后重试", Toast.LENGTH_SHORT).show();
        } else {
            searchLayout.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
            Toast.makeText(getContext(), "未知错误", Toast.LENGTH_SHORT).show();
        }
    }

    @CoreEvent(value = ITransChannelLianMaiClient.class)
    public void hideSoftKeyboard() {
        Logger2.info(TAG, "hideSoftKeyboard");
        // The event comes from the popup's tab switch and from this page's onDestroy, and the null
        // check covers its arrival before onCreateView has assigned searchInput.
        if (searchInput != null) {
            KeyboardUtil.hideKeyboard(getActivity(), searchInput);
        }
    }

}
