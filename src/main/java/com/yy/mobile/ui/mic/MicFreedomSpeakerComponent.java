/*
 * Shows the current free-mode speakers as a grid inside the mic component. onCreate measures the
 * screen and derives column spacing for three 73dp columns. onViewCreated and orientation events
 * turn that spacing into grid layout parameters. Speaker lists arrive as media events and are
 * passed to the adapter only while the activity is valid and the channel is in free mode.
 * onDestroy releases the adapter.
 */
package com.yy.mobile.ui.mic;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.widget.FreeMicGridView;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.MicSpeaker;
import com.garvato.core.media.IMicSpeakerCore;

import java.util.LinkedList;
import java.util.List;

public class MicFreedomSpeakerComponent extends Component {
    private static final String LOG_TAG = MicFreedomSpeakerComponent.class.getSimpleName();

    private IMediaCore mediaCore;
    private IChannelLinkCore channelLinkCore;
    private IMicSpeakerCore speakerCore;
    private View rootView;
    private GridView speakerGrid;
    private SpeakerAdapter speakerAdapter;
    /**
     * In horizontal mode this is the display height, otherwise the width, in pixels, captured once
     * in onCreate.
     */
    private int screenSize;
    /**
     * Gap between the three columns, shared by the side margins and the horizontal spacing.
     */
    private int itemSpacing;
    private int verticalSpacing;
    private int verticalSpacingPortrait;

    protected boolean horizontalMode;


    public static MicFreedomSpeakerComponent newInstance() {
        return new MicFreedomSpeakerComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Logger2.isDebugLogDisabled()) {
            Logger2.debug(LOG_TAG, "onCreate");
        }
        mediaCore = ICoreManagerBase.getMediaCore();
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        speakerCore = ICoreManagerBase.getCore(IMicSpeakerCore.class);
        horizontalMode = ICoreManagerBase.getCore(IBasicFunctionCore.class).getShowMode() == 2 ? true : false;
        if (horizontalMode) {
            screenSize = getActivity().getWindowManager().getDefaultDisplay().getHeight();
            // Example at density 3: 73*3 dp is 657 px. Portrait width 1080 gives (1080 - 657) / 4
            // = 105. Horizontal height 1080 plus 50dp (150 px) gives (1080 + 150 - 657) / 4 = 143
            // after integer division.
            itemSpacing = (screenSize + DensityUtil.dpToPx(getActivity(), 50) - DensityUtil.dpToPx(getActivity(), 73 * 3)) / 4;
        } else {
            screenSize = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            itemSpacing = (screenSize - DensityUtil.dpToPx(getActivity(), 73 * 3)) / 4;
        }
        // Row gaps are 30dp in horizontal mode and 50dp in portrait.
        verticalSpacing = DensityUtil.dpToPx(getActivity(), 30);
        verticalSpacingPortrait = DensityUtil.dpToPx(getActivity(), 50);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!Logger2.isDebugLogDisabled()) {
            Logger2.debug(LOG_TAG, "onCreateView");
        }
        rootView = inflater.inflate(R.layout.layout_channel_video_free_speaker_grid, container, false);
        speakerGrid = (FreeMicGridView) rootView.findViewById(R.id.lv_free_mode_speaker_list);
        speakerAdapter = new SpeakerAdapter(getActivity());
        // The adapter is only filled when the channel is already in free mode. Otherwise the grid
        // stays empty until a speaker-list event arrives.
        if (checkActivityValid() && getChannelMode() == ChannelInfo.ChannelMode.Free_Mode) {
            speakerAdapter.setSpeakers(speakerCore.getMicSpeakers());
        }

        speakerGrid.setAdapter(speakerAdapter);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (horizontalMode) {
            // Horizontal layout: the grid is the measured size plus 50dp wide and 280dp tall, with
            // itemSpacing on each side and a 60dp top margin. In portrait the width is screenSize
            // minus two itemSpacing, for example 1080 - 210 = 870, with a 150dp top margin.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenSize + DensityUtil.dpToPx(getActivity(), 50), DensityUtil.dpToPx(getActivity(), 280), Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            params.setMargins(itemSpacing, DensityUtil.dpToPx(getActivity(), 60), itemSpacing, 0);
            speakerGrid.setLayoutParams(params);

            speakerGrid.setHorizontalSpacing(itemSpacing);
            speakerGrid.setVerticalSpacing(verticalSpacing);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenSize - itemSpacing * 2, DensityUtil.dpToPx(getActivity(), 280), Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            params.setMargins(0, DensityUtil.dpToPx(getActivity(), 150), 0, 0);
            speakerGrid.setLayoutParams(params);

            speakerGrid.setHorizontalSpacing(itemSpacing);
            speakerGrid.setVerticalSpacing(verticalSpacingPortrait);
        }
    }

    /**
     * Lists that arrive while the activity is invalid or the mode is not free are dropped.
     */
    @CoreEvent(value = IMediaClient.class)
    public void onQueneMicSpeakerList(LinkedList<MicSpeaker> list) {
        if (checkActivityValid() && getChannelMode() == ChannelInfo.ChannelMode.Free_Mode) {
            setSpeakers(list);
        }
    }
    /**
     * Creates the adapter if it does not exist yet. A null list is ignored, so the previous
     * speakers stay on screen.
     */
    public void setSpeakers(List<MicSpeaker> speakers){
        if(speakerAdapter == null){
            speakerAdapter = new SpeakerAdapter(getActivity());
        }
        if (speakers != null) {
            speakerAdapter.setSpeakers(speakers);
            if (!Logger2.isDebugLogDisabled()) {
                Logger2.debug("rroe", "setFreeModeCurMicDate size = " + speakers.size());
            }
        }
    }

    private ChannelInfo.ChannelMode getChannelMode() {
        return  (channelLinkCore.getCurrentChannelInfo() != null && channelLinkCore.getCurrentChannelInfo().channelMode != null) ?
                channelLinkCore.getCurrentChannelInfo().channelMode: ChannelInfo.ChannelMode.MicQueue_Mode;
    }

    /**
     * Applies the same parameters as onViewCreated. screenSize and itemSpacing are not recomputed,
     * so they keep the values measured in onCreate.
     */
    @CoreEvent(value = IBasicFunctionClient.class)
    public void onScreenOrientationChanged(int orientation, int oldOrientation) {
        if (Configuration.ORIENTATION_LANDSCAPE == oldOrientation) {
            horizontalMode = true;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenSize + DensityUtil.dpToPx(getActivity(), 50), DensityUtil.dpToPx(getActivity(), 280), Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            params.setMargins(itemSpacing, DensityUtil.dpToPx(getActivity(), 60), itemSpacing, 0);
            speakerGrid.setLayoutParams(params);

            speakerGrid.setHorizontalSpacing(itemSpacing);
            speakerGrid.setVerticalSpacing(verticalSpacing);
        } else if (Configuration.ORIENTATION_PORTRAIT == oldOrientation) {
            horizontalMode = false;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenSize - itemSpacing * 2, DensityUtil.dpToPx(getActivity(), 280), Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            params.setMargins(0, DensityUtil.dpToPx(getActivity(), 150), 0, 0);
            speakerGrid.setLayoutParams(params);

            speakerGrid.setHorizontalSpacing(itemSpacing);
            speakerGrid.setVerticalSpacing(verticalSpacingPortrait);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (speakerAdapter != null) {
            speakerAdapter.release();
            speakerAdapter = null;
        }
    }
}
