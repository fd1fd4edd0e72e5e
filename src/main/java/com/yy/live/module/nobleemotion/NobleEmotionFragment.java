/*
 * Builds the noble emotion panel: a ViewPager filled from NobleEmotionManager's emotion list with
 * a row of page dots, or an empty-state text when that list is null. A tap on an emotion must pass
 * three checks: the static emotionEnabled flag kept by NobleChatEmotionTipWindow, then the channel
 * type, then a count of '#'-separated pieces in the LiveSidebarApi draft. Only then is the
 * emotion's shortcut appended to the input. Statistics events are sent after the channel check,
 * whether or not the shortcut was appended.
 */
package com.yy.live.module.nobleemotion;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.live.livetemplate.LiveComponent;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.liveapi.panel.LiveSidebarApi;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.noble.emotion.ChatEmotion;
import com.garvato.core.noble.emotion.NobleEmotionManager;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：贵族表情fragement
 *
 */
public class NobleEmotionFragment extends Component {

    View rootView;
    ViewPager emotionPager;
    NobleEmotionPagerAdapter emotionAdapter;

    protected LinearLayout cursorLayout;

    EditText inputEditText;

    /**
     * Rebuilt from scratch by updateCursorLayout: one ImageView per page, in page order.
     */
    protected List<ImageView> cursorImages = new ArrayList<ImageView>();
    /**
     * Index of the selected page, kept by pageChangeListener and used to choose which dot is drawn
     * as selected.
     */
    private int currentPage = 0;

    public static NobleEmotionFragment newInstance() {
        return new NobleEmotionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes from XML are not applied at
        // this point.
        rootView = inflater.inflate(R.layout.fragment_nobel_emotion, null);
        emotionPager = (ViewPager) rootView.findViewById(R.id.chat_emotion_viewpager);
        emotionPager.setOnPageChangeListener(pageChangeListener);

        cursorLayout = (LinearLayout) rootView.findViewById(R.id.chat_emotion_cursor_layout);

        // Handed to the adapter; the body below is the whole send path for each emotion tap it
        // reports.
        emotionAdapter = new NobleEmotionPagerAdapter(getActivity(), new EmotionClickListener() {

            @Override
            public void onEmotionItemClick(ChatEmotion emotionModel, int position) {

                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(NobleEmotionFragment.this, "onEmotionItemClickListener key=%s,uri=%s,id=%s,png=%s",
                            emotionModel.getShortcut(), emotionModel.getUrl_gif_mob(), emotionModel.getId(), emotionModel.getUrl_png_mob());
                }
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(NobleEmotionFragment.this, "[onEmotionItemClickListener],isUse=" + NobleChatEmotionTipWindow.emotionEnabled);
                }
                // While the tip window keeps emotions blocked, the tap is dropped without any
                // toast.
                if (NobleChatEmotionTipWindow.emotionEnabled) {
                    ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
                    if (channelInfo != null) {
                        // Only Ent_Type and FRIEND channels accept noble emotions. Any other type,
                        // or no current channel, shows the same refusal toast.
                        if (channelInfo.channelType == ChannelInfo.ChannelType.Ent_Type ||
                                channelInfo.channelType == ChannelInfo.ChannelType.FRIEND) {
                            String subtitle = ICoreManagerBase.getCore(LiveSidebarApi.class).getDraftText();
                            // Counted on the draft already in the input, before this emotion's
                            // shortcut is added.
                            int numNobleEmotion = getNobleEmotionCount(subtitle);
                            long honourLevel = EntIdentity.UserNobleInfo.level;
                            if (!Logger2.isLogLevelAboveDebug()) {
                                Logger2.debug(NobleEmotionFragment.this, "[onEmotionItemClickListener],nobleNum==" + numNobleEmotion + "=honourLevel==" + honourLevel);
                            }
                            sendEmotion(honourLevel, emotionModel, numNobleEmotion);
                            // These events go out even when sendEmotion refuses because the limit
                            // was reached.
                            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatisticWithProperty(
                                    LoginUtil.getUid(), "51007", "0037", LiveComponent.statisticProperty);
                            reportEmotionClick(emotionModel.getId());
                        } else {
                            Toast.makeText(getActivity(), "抱歉，该频道不支持发贵族表情", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "抱歉，该频道不支持发贵族表情", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });

        // When the list is null, the adapter is still installed but not filled, and the
        // empty-state text is shown.
        if (NobleEmotionManager.getInstance().getEmotions() != null) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "setChatEmotion");
            }
            emotionAdapter.setEmotions(NobleEmotionManager.getInstance().getEmotions());
        } else {
            ((TextView) rootView.findViewById(R.id.show_noble_empty)).setVisibility(View.VISIBLE);
        }

        // 设置适配器
        emotionPager.setAdapter(emotionAdapter);
        emotionAdapter.notifyDataSetChanged();
        // Dots are built only for more than one page, so a single page leaves the cursor row
        // empty.
        if (emotionAdapter.getCount() > 1) {
            updateCursorLayout();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        inputEditText = null;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // currentPage must be set before the rebuild so the newly selected page gets the
            // selected dot.
            currentPage = position;
            if (emotionAdapter.getCount() > 1) {
                updateCursorLayout();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void updateCursorLayout() {
        int count = emotionAdapter.getCount();
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[updateCursorLayout],count:" + count + "mCurrentPage:" + currentPage);
        }
        // Every dot is recreated instead of updated, so a change in page count between calls is
        // handled too. The margins and padding below are raw pixels.
        cursorLayout.removeAllViews();
        cursorImages.clear();
        for (int i = 0; i < count; i++) {
            ImageView cursor = new ImageView(getActivity());
            if (i == currentPage) {
                cursor.setImageResource(com.garvato.liveapi.R.drawable.dot_xuanzhong);
            } else {
                cursor.setImageResource(com.garvato.liveapi.R.drawable.dot_weixuanzhong);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.gravity = Gravity.TOP;
            cursorLayout.addView(cursor, layoutParams);
            cursorImages.add(cursor);
        }
        cursorLayout.setPadding(0, 0, 0, 20);
        cursorLayout.setBackgroundColor(Color.WHITE);
    }

    public interface EmotionClickListener {
        public void onEmotionItemClick(ChatEmotion value, int position);
    }

    /**
     * Maps each known emotion id to its own statistics event; an unknown id sends nothing. The id
     * must not be null, because a switch on a null String throws NullPointerException.
     */
    private void reportEmotionClick(String emotionid) {
        switch (emotionid) {
            case "garvaTo_01":
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatisticWithProperty(
                        LoginUtil.getUid(), "1602", "0004", LiveComponent.statisticProperty);
                break;
            case "garvaTo_02":
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatisticWithProperty(
                        LoginUtil.getUid(), "1602", "0001", LiveComponent.statisticProperty);
                break;
            case "garvaTo_03":
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatisticWithProperty(
                        LoginUtil.getUid(), "1602", "0005", LiveComponent.statisticProperty);
                break;
            case "garvaTo_04":
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatisticWithProperty(
                        LoginUtil.getUid(), "1602", "0002", LiveComponent.statisticProperty);
                break;
            case "garvaTo_05":
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatisticWithProperty(
                        LoginUtil.getUid(), "1602", "0006", LiveComponent.statisticProperty);
                break;
            case "garvaTo_06":
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatisticWithProperty(
                        LoginUtil.getUid(), "1602", "0003", LiveComponent.statisticProperty);
                break;
            default:
                break;
        }
    }

    /**
     * Refuses when the existing text already has more than 3 pieces; otherwise passes the
     * emotion's shortcut to appendTextToInput.
     */
    public void sendEmotion(long levelcode, ChatEmotion value, int numNolbeEmotion) {
        //判断是否可以发送3个表情
        if (numNolbeEmotion > 3) {
            // Draft "a#b#c#d" counts 4 and stops here; "a#b#c" counts 3 and is appended.
            Toast.makeText(getActivity(), "只能同时发送3个哦~", Toast.LENGTH_SHORT).show();
        } else {
            ICoreManagerBase.getCore(LiveSidebarApi.class).appendTextToInput(value.getShortcut());

        }
    }

    /**
     * Counts pieces, not '#' signs: "a#b#c" gives 3, text with no '#' gives 1, and String.split
     * drops trailing empties, so "a#b#" gives 2. A null draft counts 0 but an empty one counts 1.
     */
    public int getNobleEmotionCount(String emotion) {
        if (emotion == null) {
            return 0;
        } else {
            String[] strings = emotion.split("#");
            int length = strings.length;
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "[getNumNobleEmotion],length==" + length);
            }
            return length;
        }
    }

}
