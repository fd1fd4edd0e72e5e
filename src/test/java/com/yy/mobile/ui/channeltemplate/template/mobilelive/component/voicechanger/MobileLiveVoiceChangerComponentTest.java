package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.duowan.mobile.entlive.R;
import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.voicechanger.IVoiceChangerCore;
import com.yy.mobile.ui.voicechanger.VoiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** F23 voice changer: the anchor picks an effect in the list the bottom bar opens, and the core applies it. */
@RunWith(RobolectricTestRunner.class)
public class MobileLiveVoiceChangerComponentTest {

    private static View itemAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pickedEffectIsAppliedAndNoneTurnsTheChangerOff() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        IVoiceChangerCore core = ICoreManagerBase.getCore(IVoiceChangerCore.class);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        MobileLiveVoiceChangerComponent changer = MobileLiveVoiceChangerComponent.newInstance();
        changer.show(activity.getSupportFragmentManager(), MobileLiveVoiceChangerComponent.class.getName());
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) changer.getView();
        assertEquals(VoiceInfo.EffectOption.values().length, list.getAdapter().getItemCount());

        int lorie = VoiceInfo.EffectOption.VeoLorie.ordinal();
        itemAt(list, lorie).findViewById(R.id.voice_changer_item_content).performClick();
        assertEquals(VoiceInfo.EffectOption.VeoLorie, core.getSelectedVoiceInfo().getEffect());
        assertTrue(core.isUseVoiceChanger());
        TextView label = (TextView) itemAt(list, lorie).findViewById(R.id.voice_changer_item_text);
        assertEquals("Lorie", label.getText().toString());
        assertEquals(0xffffdd00, label.getCurrentTextColor());

        itemAt(list, VoiceInfo.EffectOption.VeoNone.ordinal()).findViewById(R.id.voice_changer_item_content).performClick();
        assertEquals(VoiceInfo.EffectOption.VeoNone, core.getSelectedVoiceInfo().getEffect());
        assertFalse(core.isUseVoiceChanger());
    }
}
