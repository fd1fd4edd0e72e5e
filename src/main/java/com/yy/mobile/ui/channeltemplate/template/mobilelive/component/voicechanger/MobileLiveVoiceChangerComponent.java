package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.voicechanger;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.ui.voicechanger.IVoiceChangerCore;
import com.yy.mobile.ui.voicechanger.VoiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The anchor's voice changer: one entry per voice effect; the one picked is applied to the anchor's voice.
 */
public class MobileLiveVoiceChangerComponent extends DialogFragment implements VoiceChangerView {

    private VoiceChangerAdapter adapter;

    public static MobileLiveVoiceChangerComponent newInstance() {
        return new MobileLiveVoiceChangerComponent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new VoiceChangerAdapter(inflater.getContext());
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setBackgroundColor(Color.DKGRAY);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false));
        List<VoiceInfo> voices = new ArrayList<>();
        int selected = 0;
        VoiceInfo current = ICoreManagerBase.getCore(IVoiceChangerCore.class).getSelectedVoiceInfo();
        for (VoiceInfo.EffectOption effect : VoiceInfo.EffectOption.values()) {
            if (current != null && current.getEffect() == effect) {
                selected = voices.size();
            }
            voices.add(new VoiceInfo(effect.name().substring(3), effect));
        }
        setVoices(voices);
        setSelectedPosition(selected);
        setListener(new VoiceChangerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, VoiceInfo voiceInfo) {
                ICoreManagerBase.getCore(IVoiceChangerCore.class).setSelectedVoiceInfo(voiceInfo);
            }
        });
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void setVoices(List<VoiceInfo> voiceInfos) {
        adapter.setData(voiceInfos);
    }

    @Override
    public void setSelectedPosition(int selectedPosition) {
        adapter.setSelectedPosition(selectedPosition);
    }

    @Override
    public void setListener(VoiceChangerAdapter.ItemClickListener listener) {
        adapter.setListener(listener);
    }
}
