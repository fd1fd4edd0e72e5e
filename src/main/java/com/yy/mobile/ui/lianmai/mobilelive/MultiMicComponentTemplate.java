package com.yy.mobile.ui.lianmai.mobilelive;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.component.ComponentRoot;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveAnchorBasicFunctionComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveMultiMicWatchVideoComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveVideoComponent;
import com.yy.mobile.ui.lianmai.mobilelive.component.MobileLiveMultiMicFounctionComponent;
import com.yy.mobile.ui.lianmai.mobilelive.component.MobileLiveMultiMicModulComponent;
import com.yy.mobile.ui.lianmai.mobilelive.component.MobileLiveMultiMicProgramInfoFragment;
import com.yy.mobile.ui.lianmai.mobilelive.component.MultiMicOrderComponent;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;

import java.util.List;

/**
 * The multi-mic room (vertical template 6, LiveTemplateActivity's template_type 6): the multi-mic container with
 * the room's video full screen, the anchor's info, the audience bar, whose more shows the mic queue, the room's
 * modules (noble seats, contribution, broadcasts), the guest's own camera in the container's preview window and the
 * guest's bottom bar, whose settings button shows the guest's settings panel (the two panels are dialogs, held under
 * ids no view has).
 * The container adds them in the waves of ComponentLevels.
 */
public class MultiMicComponentTemplate implements ComponentRoot {
    private static final int POPUP_FUNCTION = 1;
    private static final int POPUP_MIC_ORDER = 2;

    private MobileLiveMultiMicBaseComponentContainer container;

    protected MobileLiveMultiMicBaseComponentContainer createContainer() {
        return new MobileLiveMultiMicContainer();
    }

    @Override
    public void init(Template template) {
        // The room's live model, of the type LiveTemplateActivity puts into the intent for it (3: lian mai); it ends with
        // the room, as a broadcast room's model does.
        MobileLiveModelManager.getInstance().createModel(((Activity) template.getAppContext()).getIntent().getIntExtra("mobile_live_type", 0));
        container = createContainer();
        container.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    MobileLiveModelManager.getInstance().destroyModel();
                }
            }
        });
        SparseArray<IComponent> components = new SparseArray<>();
        components.put(R.id.multi_mic_fullscreen, MobileLiveMultiMicWatchVideoComponent.newInstance(false));
        components.put(R.id.basic_live_program_component, new MobileLiveMultiMicProgramInfoFragment());
        components.put(R.id.basic_live_online_audience_component, new MultiMicOnlineAudienceComponent());
        components.put(POPUP_MIC_ORDER, MultiMicOrderComponent.newInstance());
        components.put(R.id.multi_mic_modul_component, new MobileLiveMultiMicModulComponent());
        components.put(R.id.live_multi_mic_preview_video, MobileLiveVideoComponent.newInstance(false));
        components.put(R.id.multi_mic_basic_function_component, MobileLiveAnchorBasicFunctionComponent.newInstance(false));
        components.put(POPUP_FUNCTION, new MobileLiveMultiMicFounctionComponent());
        container.addComponents(components);
        container.applyTemplate(template);
    }

    @Override
    public Fragment getFragment() {
        return container;
    }

    @Override
    public List<IComponent> getComponents() {
        return container.getIncludeComponents();
    }
}
