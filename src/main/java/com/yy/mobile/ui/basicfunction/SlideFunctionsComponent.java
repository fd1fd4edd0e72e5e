package com.yy.mobile.ui.basicfunction;

import android.graphics.Color;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.duowan.mobile.entlive.R;

import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.ui.basicchanneltemplate.BackPressedListener;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.ui.channellinklist.ChannelLinkSubListActivity;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.ui.privatechat.AbstractPrivateChatComponent;
import com.yy.mobile.ui.privatechat.PrivateChatComponent;
import com.yy.mobile.ui.privatechat.uicore.PrivateChatCore;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's slide menu: the room's brightness, the businesses' entries (IBasicFunctionCore.getActionInfos) and the
 * room's own functions (IBasicFunctionCore.getFunctionMenuOptions). The core shows it (showSlideFunctions) and hides it
 * (hideSlideFunctions); isListenShowEnabled tells whether it shows. A brightness the user sets holds for the channel
 * (the core's BrightnessHolder, which the room applies again while it stays in that channel).
 */
public class SlideFunctionsComponent extends Component implements BackPressedListener {

    private View rootView;
    private ActionListAdapter bizAdapter;
    private ActionListAdapter functionAdapter;
    private int backPressedToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.BOTTOM);
        root.setBackgroundColor(Color.argb(0xB0, 0, 0, 0));
        bizAdapter = new ActionListAdapter(getActivity(), new ArrayList<>(getCore().getActionInfos()), 1);
        functionAdapter = new ActionListAdapter(getActivity(), buildBasicFunctionDataList(
                new ArrayList<>(getCore().getFunctionMenuOptions()), getResources().getConfiguration().orientation), 0);
        root.addView(newBrightnessBar());
        root.addView(newGrid(bizAdapter));
        root.addView(newGrid(functionAdapter));
        // A tap beside the entries closes the menu.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCore().hideSlideFunctions();
            }
        });
        root.setVisibility(View.GONE);
        rootView = root;
        return root;
    }

    private SeekBar newBrightnessBar() {
        SeekBar bar = new SeekBar(getActivity());
        bar.setId(R.id.slide_functions_brightness);
        bar.setMax(255);
        bar.setProgress(Math.max(0, BrightnessUtils.getScreenBrightness(getActivity())));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                BrightnessUtils.setBrightness(getActivity(), progress);
                getCore().setLiveRoomBrightnessCache(progress);
                BrightnessHolder holder = getCore().getBrightnessHolder();
                holder.brightness = progress;
                holder.isValid = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return bar;
    }

    private GridView newGrid(ActionListAdapter adapter) {
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(4);
        grid.setAdapter(adapter);
        return grid;
    }

    private IBasicFunctionCore getCore() {
        return ICoreManagerBase.getCore(IBasicFunctionCore.class);
    }

    /**
     * The entries of the room's own functions, in the given order. LISTENSHOW switches between
     * video and sound only, PRIVATECHAT opens the private chat, SUB_CHANNEL the sub-channel list.
     */
    public List<ActionInfo> buildBasicFunctionDataList(List<IBasicFunctionCore.FunctionMenuOption> functionOptionList, int screenMode) {
        List<ActionInfo> list = new ArrayList<>();
        if (functionOptionList == null) {
            return list;
        }
        for (IBasicFunctionCore.FunctionMenuOption option : functionOptionList) {
            ActionInfo info = new ActionInfo();
            info.actionPos = list.size();
            info.actionTag = option.name();
            switch (option) {
                case LISTENSHOW:
                    info.actionName = "AUDIO_MODE";
                    info.title = "音频模式";
                    info.clickListener = new ActionInfo.ActionClickListener() {
                        @Override
                        public void onClick() {
                            IMediaVideoBasicCore core = ICoreManagerBase.getCore(IMediaVideoBasicCore.class);
                            core.setVideoStopFlag(!core.getVideoStopFlag());
                            core.notifyStopSwitch();
                            functionAdapter.notifyDataSetChanged();
                        }
                    };
                    break;
                case PRIVATECHAT:
                    info.actionName = "PRIVATECHAT";
                    info.title = "私聊";
                    info.clickListener = new ActionInfo.ActionClickListener() {
                        @Override
                        public void onClick() {
                            showPrivateChat();
                        }
                    };
                    break;
                default:
                    info.actionName = option.name();
                    info.title = "子频道";
                    info.clickListener = new ActionInfo.ActionClickListener() {
                        @Override
                        public void onClick() {
                            getCore().hideSlideFunctions();
                            // The list joins the chosen sub-channel itself; the room follows the join.
                            startActivity(new Intent(getActivity(), ChannelLinkSubListActivity.class));
                        }
                    };
                    break;
            }
            list.add(info);
        }
        return list;
    }

    private void showPrivateChat() {
        getCore().hideSlideFunctions();
        if (getTemplate() == null || AbstractPrivateChatComponent.isChatDismissed) {
            return;
        }
        PrivateChatComponent component = (PrivateChatComponent) getTemplate().getPopupComponent(PrivateChatComponent.class);
        if (component != null && !component.isAdded()) {
            AbstractPrivateChatComponent.isChatDismissed = true;
            component.initData(ICoreManagerBase.getCore(PrivateChatCore.class).getLastMessage(), 0);
            component.show(getFragmentManager(), "AbstractPrivateChatComponent");
        }
    }

    @CoreEvent(coreClientClass = IBasicFunctionClient.class)
    public void onShowSlideFunctionsComponent() {
        if (rootView == null) {
            return;
        }
        onBizFunctionCallBackUpdate();
        rootView.setVisibility(View.VISIBLE);
        getCore().setLuckyWheelHidden(true);
        if (getTemplate() != null && getTemplate().getBackPressedManager() != null && backPressedToken == 0) {
            backPressedToken = getTemplate().getBackPressedManager().careBackPressed(this);
        }
    }

    @CoreEvent(coreClientClass = IBasicFunctionClient.class)
    public void onHideSlideFunctionsComponent() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        getCore().setLuckyWheelHidden(false);
        if (getTemplate() != null && getTemplate().getBackPressedManager() != null && backPressedToken != 0) {
            getTemplate().getBackPressedManager().cancel(backPressedToken);
            backPressedToken = 0;
        }
    }

    @CoreEvent(coreClientClass = IBasicFunctionClient.class)
    public void onBizFunctionCallBackUpdate() {
        if (bizAdapter != null) {
            bizAdapter.updateFunctionOptionList(new ArrayList<>(getCore().getActionInfos()));
        }
    }

    @CoreEvent(coreClientClass = IBasicFunctionClient.class)
    public void onSetFunctionMenuOptionList(List<IBasicFunctionCore.FunctionMenuOption> options) {
        if (functionAdapter != null) {
            functionAdapter.updateFunctionOptionList(buildBasicFunctionDataList(new ArrayList<>(options),
                    getResources().getConfiguration().orientation));
        }
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        super.onOrientationChanged(isLandscape);
        onSetFunctionMenuOptionList(getCore().getFunctionMenuOptions());
    }

    @Override
    public boolean onBackPressed() {
        if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
            getCore().hideSlideFunctions();
            return true;
        }
        return false;
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public void onDestroyView() {
        onHideSlideFunctionsComponent();
        super.onDestroyView();
    }
}
