package com.yy.mobile.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.duowan.mobile.host.TestHost;
import com.garvato.core.channel.revenue.RevenueProtocol;
import com.garvato.core.ent.EntCore;
import com.garvato.core.paosao.PaoSaoProtocol;
import com.yy.mobile.ui.utils.js.bridge.JsBridge;
import com.yy.mobile.ylink.bridge.coreapi.IWebViewFragmentInterface;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** An activity the server opens in an entertainment room comes up as its web page in the room's web layer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActWebViewComponentTest {
    private final TestHost host = new TestHost(42);
    private FragmentActivity activity;

    @Before
    public void openRoom() {
        activity = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open",
                new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200&tpl=16777217"))));
        // The server answers the fan group query: no group.
        EntCore.getInstance().receive(new PaoSaoProtocol.TeamInfoRsp());
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void serverActOpensItsPage() {
        assertNotNull(openAct());
    }

    /** The act's loaded page sets its window and shows itself through the host's JS bridge; each call is answered. */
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
        assertEquals((int) (200 * activity.getResources().getDisplayMetrics().density), act.getLayoutParams().width);
        TestHost.png(activity, "act");
        TestHost.shown(act);
    }

    /** A page may set its window only once it has loaded: before that the web layer refuses with "0". */
    @Test
    public void layoutBeforeThePageLoadedIsRefused() throws Exception {
        WebView page = openAct();

        callFromPage(page, "addNewWebLayout", LAYOUT);

        assertEquals("onResult(\"0\")", shadowOf(page).getLastEvaluatedJavascript());
    }

    /** A compet act sent without an act id opens its page, and the server's stop closes it again. */
    @Test
    public void competStopClosesItsPage() {
        RevenueProtocol.CompetAckResp compet = new RevenueProtocol.CompetAckResp();
        compet.enabled = new Uint32(1);
        compet.extras.put("newActUrl", "https://act.example/vote");
        compet.extras.put("tag_ActName", "vote");
        EntCore.getInstance().receive(compet);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("vote"));

        EntCore.getInstance().receive(new RevenueProtocol.CompetStopPush());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("vote"));
    }

    /** A floating act sent again with a size its page can't read reloads its page, and the room goes on. */
    @Test
    public void floatingActResentWithUnreadableSizeReloads() {
        WebView page = openAct("https://act.example/lottery?w=200&h=120");
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        shadowOf(Looper.getMainLooper()).idle();

        page = openAct("https://act.example/lottery?w=auto&h=120");
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("https://act.example/lottery?w=auto&h=120", page.getUrl());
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
        return openAct("https://act.example/lottery");
    }

    private WebView openAct(String url) {
        RevenueProtocol.ActNormalResp act = new RevenueProtocol.ActNormalResp();
        act.enabled = new Uint32(1);
        act.message = "{}";
        act.info.put("newActUrl", url);
        act.tags.put("tag_ActName", "lottery");
        EntCore.getInstance().receive(act);
        shadowOf(Looper.getMainLooper()).idle();

        return ((IWebViewFragmentInterface) activity.getSupportFragmentManager().findFragmentByTag("lottery")).getWebView();
    }
}
