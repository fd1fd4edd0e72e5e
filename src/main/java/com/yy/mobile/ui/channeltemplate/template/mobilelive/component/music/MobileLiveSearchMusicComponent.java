/*
 * Full-screen music search dialog built on BaseMusicComponent, whose rootView, keyword, list,
 * footer, showLoading and onLoadResult it reuses. Each text change is trimmed of ASCII and
 * full-width spaces, stored in trimmedSearchStr, and debounced by 500 ms. searchRunnable then
 * copies the text into keyword and calls startSearch, which queries MobileLiveMusicCore. Results
 * come back through onQuerySearchMusicListRsp and go to onLoadResult. The soft keyboard opens 100
 * ms after the view is created and closes on the back button or on an editor action.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.widget.EasyClearEditText;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileliveMusicClient;
import com.garvato.core.mobilelive.MusicInfo;
import com.garvato.core.mobilelive.MobileLiveMusicCore;
import com.garvato.liveapi.R;

import java.util.List;

public class MobileLiveSearchMusicComponent extends BaseMusicComponent{
    private EasyClearEditText searchInput;
    private View searchBackButton;
    private String trimmedSearchStr = "";
    private static final int SEARCH_MAX_LENGTH = 18;

    public static MobileLiveSearchMusicComponent newInstance() {
        return new MobileLiveSearchMusicComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape uses a fullscreen style and portrait a translucent one, both without a title.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setStyle(STYLE_NO_TITLE, R.style.fullscreen_micgragment);
        } else {
            this.setStyle(STYLE_NO_TITLE, R.style.translucent_micgragment);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        searchBackButton = rootView.findViewById(com.duowan.mobile.entlive.R.id.search_back_img);
        searchBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(getActivity());
                // The popup is hidden only while the fragment is still attached; the keyboard is
                // hidden either way.
                if ( isAdded()) {
                    hideSelf();
                }
            }
        });
        searchInput = (EasyClearEditText) rootView.findViewById(com.duowan.mobile.entlive.R.id.search_input);
        // The filter caps input at SEARCH_MAX_LENGTH + 1 characters, which is 19.
        searchInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(SEARCH_MAX_LENGTH+1)});
        searchInput.setSmartIconClickListener(EasyClearEditText.getDefaultSmartIconClickListener());
        searchInput.setBackgroundResource(R.drawable.bg_search_top_btn_unactived_new);
        searchInput.addTextChangedListener(searchTextWatcher);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action hides the keyboard. Enter key events are consumed by returning
                // true, and other actions fall through with false.
                KeyboardUtil.hideKeyboardForView(getActivity(), searchInput);
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The 100 ms delay lets the dialog window settle before focus and the keyboard are
        // requested.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput();
            }
        }, 100);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Clearing the restored text fires searchTextWatcher, which schedules a search with an
        // empty keyword.
        searchInput.setText("");
    }

    @Override
    public View createHeaderView(LayoutInflater inflater) {
        // Returning null means the result list gets no header.
        return null;
    }

    private void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is toggled and the input focused only when the input method reports it is
        // active.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            searchInput.requestFocus();
        }
    }

    public void hideSoftInput() {
        KeyboardUtil.hideKeyboardForView(getActivity(), searchInput);
    }


    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String searchStr = s.toString().trim();
            try {
                while (searchStr.startsWith("\u3000")) {//(全角)
                    searchStr = searchStr.substring(1, searchStr.length()).trim();
                }
                while (searchStr.endsWith("\u3000")) {//(全角)
                    searchStr = searchStr.substring(0, searchStr.length() - 1).trim();
                }
            } catch (Exception e) {
                Logger2.error("searchMusic", "\u6570\u636e\u8d8a\u754c\u5f02\u5e38: ", e);
            }
            trimmedSearchStr = searchStr;
            if (null != searchStr && searchStr.length() > 0) {
                searchInput.setBackgroundResource(R.drawable.bg_search_top_btn_unactived_new);
            } else {
                searchInput.setBackgroundResource(R.drawable.bg_search_top_btn_unactived_new);
            }
            try {
                // Removing any pending run before reposting means only the last edit within 500 ms
                // starts a search.
                getHandler().removeCallbacks(searchRunnable);
                getHandler().postDelayed(searchRunnable, 500);
            } catch (Exception e) {
                Logger2.warn(this, "startSearchRunable:" + e);
            }
        }
    };

    private final Runnable searchRunnable = new Runnable() {

        @Override
        public void run() {
            // The runnable can fire after the dialog is gone, so it does nothing once the view is
            // detached. An empty keyword skips the loading indicator but still calls startSearch,
            // and the old footer is removed before new results arrive.
            if (isViewAttached()) {
                keyword = trimmedSearchStr;
                if (!StringUtils.isEmpty(keyword)) {
                    showLoading(rootView,0,0);
                }
                if (pullToRefreshListView != null && pullToRefreshListView.getRefreshableView() != null && footerView != null) {
                    pullToRefreshListView.getRefreshableView().removeFooterView(footerView);
                }
                startSearch();
            }

        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(com.duowan.mobile.entlive.R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(com.duowan.mobile.entlive.R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Unlike a bottom sheet, the window fills the screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public void onSearchReset() {

    }

    @Override
    public void startSearch() {
        Logger2.info(this, "mSearchStr = " + keyword);
        // Searches whatever keyword holds, including an empty string.
        ICoreManagerBase.getCore(MobileLiveMusicCore.class).querySearchMusic(keyword);
    }

    @CoreEvent(IMobileliveMusicClient.class)
    public void onQuerySearchMusicListRsp(int result, List<MusicInfo> musicInfos, int tFlag) {
        Logger2.info(this, "onQuerySearchMusicListRsp result = " + result + "musicInfos = " + musicInfos);
        // The result code, list and flag are passed unchanged to the inherited onLoadResult.
        onLoadResult(result, musicInfos, tFlag);
    }

    @Override
    public PopupComponent getPopupComponent() {
        // The component is itself the popup that the base class manages.
        return this;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
