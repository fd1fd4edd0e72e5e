package com.yy.mobile.ui.gift;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.duowan.mobile.entlive.R;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.talentscout.TalentScoutCore;
import com.garvato.core.talentscout.TalentScoutProtocol;
import com.yy.android.small.plugin.PluginManager;
import com.yy.live.livetemplate.LiveComponent;
import com.yy.live.module.giftmodule.GiftModule;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.entmoduleconfig.IModuleConfigCore;
import com.yy.mobile.ui.entmoduleconfig.ModuleInfo;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** F24 talent scout: once the server says the user scouts a talent, the room's gift button opens the scout's gift panel. */
@RunWith(RobolectricTestRunner.class)
public class TalentScoutGiftComponentTest {
    private ActivityController<FragmentActivity> controller;

    @Before
    public void setUp() throws InterruptedException {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
        LoginUtil.login(2424, 2424, "scout", null);
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        ICoreManagerBase.getChannelLinkCore().joinChannel(100, 200, "", "test", null);
        for (int i = 0; i < 50 && ICoreManagerBase.getChannelLinkCore().getChannelState() != ChannelState.In_Channel; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        IModuleConfigCore config = ICoreManagerBase.getCore(IModuleConfigCore.class);
        config.getModules().clear();
        config.addModule(new ModuleInfo("gift", GiftModule.class.getName(), true));
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.destroy();
        ICoreManagerBase.getCore(IModuleConfigCore.class).getModules().clear();
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        LoginUtil.logout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server's talent-scout state: the scout 2424 backs the talent 77 for 90 s more. */
    private static IEntProtocol scouting() {
        return new IEntProtocol() {
            @Override
            public Uint32 getServiceId() {
                return TalentScoutProtocol.TalentScoutNotify.SERVICE_ID;
            }

            @Override
            public Uint32 getCommandId() {
                return TalentScoutProtocol.TalentScoutNotify.COMMAND_ID;
            }

            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(1));
                writer.writeUint32(new Uint32(2424));
                writer.writeString("scout");
                writer.writeUint32(new Uint32(100));
                writer.writeUint32(new Uint32(200));
                writer.writeString("");
                writer.writeUint32(new Uint32(77));
                writer.writeString("talent");
                writer.writeUint32(new Uint32(300));
                writer.writeUint32(new Uint32(300));
                writer.writeString("");
                writer.writeUint64(new Uint64(500));
                writer.writeUint32(new Uint32(90));
                writer.writeString("");
                ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
                packet.setData(writer.toBytes());
            }

            @Override
            public void decode(ProtoPacket packet) {
            }
        };
    }

    private static ImageView giftButton(View view) {
        if (view instanceof ImageView && view.hasOnClickListeners()
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.drawable.icon_liwu) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = giftButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Fragment findTalentPanel(Fragment parent) {
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (child instanceof TalentScoutGiftComponent) {
                return child;
            }
            Fragment found = findTalentPanel(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void scoutGetsTheTalentScoutGiftPanel() {
        FragmentActivity activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        LiveComponent room = new LiveComponent();
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), room).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        EntCore.getInstance().receive(scouting());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ICoreManagerBase.getCore(TalentScoutCore.class).isScout());
        assertNull(findTalentPanel(room));

        ImageView button = giftButton(activity.getWindow().getDecorView());
        assertNotNull(button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment panel = findTalentPanel(room);
        assertNotNull(panel);
        assertTrue(panel.isAdded());
        assertNotNull(panel.getView().findViewById(R.id.talent_scout_layout));
    }
}
