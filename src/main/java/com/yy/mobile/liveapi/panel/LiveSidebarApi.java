/*
 * Core contract for a live chat sidebar panel. Many members come as setter and getter pairs over
 * one piece of panel state: input and draft text, two switch listeners and their checked flags,
 * send state, keyboard height, chat input visibility and the last update time. Messages travel as
 * mutable ItemState objects through sendMessage, applyFilter and cacheChatMessage, while
 * sendOwnMessage takes a plain string. The nested single-method interfaces let callers plug in the
 * send checker, item filter, a view and two kinds of fragment without subclassing the panel.
 */
package com.yy.mobile.liveapi.panel;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;

import com.yy.mobile.liveapi.forbidden.PanelEntry;
import com.yy.mobile.richtext.RichTextManager;
import com.garvato.core.IBaseCore;
import com.garvato.core.basechannel.SessOnText;

import java.util.List;

public interface LiveSidebarApi extends IBaseCore {
    void clearPanel();

    /**
     * Replaces the current checker; only one is kept.
     */
    void setSendChecker(LiveSidebarApi.VisibilityCondition sendChecker);

    boolean isSendBlocked();

    void setViewProvider(LiveSidebarApi.ViewProvider provider);

    LiveSidebarApi.ViewProvider getViewProvider();

    /**
     * Takes a full ItemState, while sendOwnMessage below takes only the text.
     */
    void sendMessage(LiveSidebarApi.ItemState message);

    void sendOwnMessage(String message);

    void setItemFilter(LiveSidebarApi.ItemFilter filter);

    /**
     * Same ItemState-in, ItemState-out shape as ItemFilter.filterItem, whose implementation is
     * supplied through setItemFilter.
     */
    LiveSidebarApi.ItemState applyFilter(LiveSidebarApi.ItemState state);

    void setSwitchEnabled(boolean enabled);

    boolean isSwitchEnabled();

    void setSwitchListener(CompoundButton.OnCheckedChangeListener listener);

    CompoundButton.OnCheckedChangeListener getSwitchListener();

    /**
     * Checked flag paired with the switch listener above; setSecondSwitchChecked is the
     * counterpart for the second switch listener.
     */
    void setHanHuaChecked(boolean checked);

    boolean isHanHuaChecked();

    void setDraftText(String draftText);

    String getDraftText();

    void setInputText(String text);

    String getInputText();

    void appendTextToInput(String text);

    void setInputTextSilently(String text);

    void setMsgSendState(int state);

    int getMsgSendState();

    void setSecondSwitchListener(CompoundButton.OnCheckedChangeListener listener);

    CompoundButton.OnCheckedChangeListener getSecondSwitchListener();

    void setSecondSwitchChecked(boolean checked);

    void setContentProvider(LiveSidebarApi.ContentFragmentProvider provider);

    LiveSidebarApi.ContentFragmentProvider getContentProvider();

    /**
     * Features added here are read back as a list by getFeatures.
     */
    void addFeature(RichTextManager.Feature feature);

    List<RichTextManager.Feature> getFeatures();

    void deleteInputMsg();

    void cacheChatMessage(LiveSidebarApi.ItemState message);

    /**
     * Takes a SessOnText, the session text type from the core basechannel package, rather than an
     * ItemState.
     */
    boolean isTextSupported(SessOnText text);

    void clearCachedMessages();

    void setKeyboardHeight(int height);

    int getKeyboardHeight();

    void requestQuickSpeech();

    /**
     * Entries are of type PanelEntry from the forbidden package.
     */
    List<PanelEntry> getPanelEntries();

    void setChatInputShown(boolean shown);

    boolean isChatInputShown();

    void setFragmentProvider(LiveSidebarApi.FragmentProvider provider);

    LiveSidebarApi.FragmentProvider getFragmentProvider();

    void requestQueryUserMoral();

    void broadcastShowChatInput(boolean show);

    void addNoticeMessage(String message);

    void requestMoralQualityState();

    void saveMoralNoticeToastTime();

    boolean shouldShowMoralNoticeToast();

    void setLastUpdateTime(long time);

    long getLastUpdateTime();

    /**
     * Same shape as FragmentProvider but registered through its own setter, setContentProvider.
     */
    public interface ContentFragmentProvider {
        Fragment getContentFragment();
    }

    public interface FragmentProvider {
        Fragment getFragment();
    }

    /**
     * No-argument boolean test; setSendChecker takes one of these.
     */
    public interface VisibilityCondition {
        boolean test();
    }

    public interface ViewProvider {
        View getView();
    }

    /**
     * Receives and returns an ItemState; because ItemState is mutable, an implementation may edit
     * the argument in place and return that same object.
     */
    public interface ItemFilter {
        LiveSidebarApi.ItemState filterItem(LiveSidebarApi.ItemState state);
    }

    /**
     * Mutable state shared by ItemFilter, applyFilter and cacheChatMessage. Fields left unset default to
     * null, 0 or false.
     */
    public static class ItemState {
        public String title;
        public String msgToSend;
        /**
         * A separate field that is not computed from msgToSend, so whoever fills an ItemState must
         * keep the two consistent.
         */
        public int msgLength;
        public boolean selected;
        public boolean enabled;
    }
}
