package com.yy.live.module.paosao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.duowan.mobile.entlive.R;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.ent.EntCore;
import com.garvato.core.paosao.PaoSaoMessages;
import com.garvato.core.paosao.PaoSaoProtocol;
import com.yy.android.small.plugin.PluginManager;
import com.yy.live.livetemplate.LiveComponent;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.basicfunction.ActionInfo;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.entmoduleconfig.IModuleConfigCore;
import com.yy.mobile.ui.entmoduleconfig.ModuleInfo;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * F9 fan group and wish task: in a joined channel the room's pao sao module asks for the user's fan group
 * and the anchor's wish; the wish shows in the room, and the fan group's slide-menu entry opens the group chat.
 */
@RunWith(RobolectricTestRunner.class)
public class PaoSaoModuleTest {
    private ActivityController<FragmentActivity> controller;

    @Before
    public void setUp() throws InterruptedException {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
        LoginUtil.login(4004, 4004, "fan", null);
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        // An earlier request of the fan group core may still wait for its answer.
        EntCore.getInstance().receive(new PaoSaoProtocol.TeamInfoRsp());
        ICoreManagerBase.getChannelLinkCore().joinChannel(100, 200, "", "test", null);
        for (int i = 0; i < 50 && ICoreManagerBase.getChannelLinkCore().getChannelState() != ChannelState.In_Channel; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        IModuleConfigCore config = ICoreManagerBase.getCore(IModuleConfigCore.class);
        config.getModules().clear();
        config.addModule(new ModuleInfo("paosao", PaoSaoModule.class.getName(), true));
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

    private static <T> EntCore.SentRequest sent(int from, Class<T> type) {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        for (EntCore.SentRequest request : sent.subList(from, sent.size())) {
            if (type.isInstance(request.protocol)) {
                return request;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " sent");
    }

    @Test
    public void wishShowsAndFanGroupEntryOpensTheGroupChat() {
        int from = EntCore.getInstance().getSentRequests().size();
        FragmentActivity activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), new LiveComponent()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        PaoSaoProtocol.TeamInfoRsp group = new PaoSaoProtocol.TeamInfoRsp();
        group.isTeammate = new Uint32(1);
        group.data.put("t_id", "9");
        group.data.put("t_name", "stars");
        group.data.put("g_id", "77");
        EntCore.getInstance().reply(sent(from, PaoSaoProtocol.GroupInfoReq.class).context, group);
        // A team member: the team's gathering in this channel is asked for.
        sent(from, PaoSaoMessages.QueryGroupGatherReq.class);

        PaoSaoMessages.AnchorWishRsp wish = new PaoSaoMessages.AnchorWishRsp();
        wish.content = "sing a song";
        EntCore.getInstance().reply(sent(from, PaoSaoMessages.QueryAnchorWishReq.class).context, wish);
        shadowOf(Looper.getMainLooper()).idle();
        TextView wishText = activity.findViewById(R.id.anchor_wish_display_tv);
        assertNotNull(wishText);
        assertEquals("sing a song", wishText.getText().toString());

        ActionInfo entry = null;
        for (ActionInfo action : ICoreManagerBase.getCore(IBasicFunctionCore.class).getActionInfos()) {
            if (PaoSaoController.ACTION_PAOSAO_GROUP.equals(action.actionTag)) {
                entry = action;
            }
        }
        assertNotNull(entry);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PaoSaoController.IM_GROUPCHAT_DIALOG_NAME));
        entry.clickListener.onClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChannelImDialogFragment chat = (ChannelImDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PaoSaoController.IM_GROUPCHAT_DIALOG_NAME);
        assertNotNull(chat);
        assertEquals(77L, chat.getArguments().getLong("group_id"));
    }
}
