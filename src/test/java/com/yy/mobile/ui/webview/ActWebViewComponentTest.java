package com.yy.mobile.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.revenue.ChannelRevenueCore2;
import com.garvato.core.channel.revenue.RevenueProtocol;
import com.garvato.core.ent.EntCore;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.utils.js.bridge.JsBridge;
import com.yy.mobile.ylink.bridge.coreapi.IWebViewFragmentInterface;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** F16: an activity the server opens in the room comes up as its web page in the room's web layer. */
@RunWith(RobolectricTestRunner.class)
public class ActWebViewComponentTest {
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        LoginUtil.login(42, 42, "fan", null);
        ICoreManagerBase.getCore(ChannelRevenueCore2.class);
        ICoreManagerBase.getChannelLinkCore().joinChannel(100, 200, "", "test", null);
        shadowOf(Looper.getMainLooper()).idle();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction()
                .add(container.getId(), new ActWebViewComponent()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.destroy();
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        LoginUtil.logout();
    }

    @Test
    public void serverActOpensItsPage() {
        assertNotNull(openAct());
    }

    /** F16: the act's loaded page sets its window and shows itself through the host's JS bridge; each call is answered. */
    @Test
    public void pageSetsItsWindowThroughTheBridge() throws Exception {
        WebView page = openAct();
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
        View act = activity.getSupportFragmentManager().findFragmentByTag("lottery").getView();
        assertEquals(View.INVISIBLE, act.getVisibility());

        callFromPage(page, "addNewWebLayout", LAYOUT);
        assertEquals("onResult(\"1\")", shadowOf(page).getLastEvaluatedJavascript());
        callFromPage(page, "showOrHideWebByActId", "{\"actId\":\"lottery\",\"isShow\":true}");

        assertEquals("onResult(\"1\")", shadowOf(page).getLastEvaluatedJavascript());
        assertEquals(View.VISIBLE, act.getVisibility());
        assertEquals((int) (200 * activity.getResources().getDisplayMetrics().density), act.getLayoutParams().width);
    }

    /** A page may set its window only once it has loaded: before that the web layer refuses with "0". */
    @Test
    public void layoutBeforeThePageLoadedIsRefused() throws Exception {
        WebView page = openAct();

        callFromPage(page, "addNewWebLayout", LAYOUT);

        assertEquals("onResult(\"0\")", shadowOf(page).getLastEvaluatedJavascript());
    }

    private static final String LAYOUT = "{\"actId\":\"lottery\",\"portrait\":{\"x\":0,\"y\":80,\"width\":200,\"height\":120},"
            + "\"landscape\":{\"x\":0,\"y\":0,\"width\":100,\"height\":60}}";

    /** The page's script calls the bridge object its WebView holds, on the WebView's own bridge thread. */
    private void callFromPage(WebView page, final String method, final String param) throws InterruptedException {
        final JsBridge bridge = (JsBridge) shadowOf(page).getJavascriptInterface(JsBridge.NAME);
        Thread javaBridge = new Thread(new Runnable() {
            @Override
            public void run() {
                bridge.invoke("webview", method, param, "onResult");
            }
        });
        javaBridge.start();
        javaBridge.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebView openAct() {
        RevenueProtocol.ActNormalResp act = new RevenueProtocol.ActNormalResp();
        act.enabled = new Uint32(1);
        act.message = "{}";
        act.info.put("newActUrl", "https://act.example/lottery");
        act.tags.put("tag_ActName", "lottery");
        EntCore.getInstance().receive(act);
        shadowOf(Looper.getMainLooper()).idle();

        return ((IWebViewFragmentInterface) activity.getSupportFragmentManager().findFragmentByTag("lottery")).getWebView();
    }
}
