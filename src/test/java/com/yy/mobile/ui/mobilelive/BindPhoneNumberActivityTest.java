package com.yy.mobile.ui.mobilelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The bind-phone page opens the account page for the logged-in user; links elsewhere leave the page. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneNumberActivityTest {
    private ActivityController<BindPhoneNumberActivity> controller;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
        LoginUtil.login(42, 42, "fan", null);
        controller = Robolectric.buildActivity(BindPhoneNumberActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.destroy();
        LoginUtil.logout();
    }

    @Test
    public void opensTheAccountPageForTheUserAndSendsOtherLinksOut() {
        BindPhoneNumberActivity activity = controller.get();
        WebView webView = activity.findViewById(com.garvato.liveapi.R.id.webview);
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("https", page.getScheme());
        assertEquals("42", page.getQueryParameter("yyuid"));
        assertNotNull(shadowOf(webView).getJavascriptInterface("external"));

        // A link on the account host stays in the page; any other goes to the system.
        String next = page.buildUpon().clearQuery().appendPath("next").build().toString();
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, next));
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/x");
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("other.example", out.getData().getHost());
    }

    @Test
    public void backStepsThePageBackBeforeLeaving() {
        BindPhoneNumberActivity activity = controller.get();
        WebView webView = activity.findViewById(com.garvato.liveapi.R.id.webview);
        String first = shadowOf(webView).getLastLoadedUrl();
        String next = Uri.parse(first).buildUpon().clearQuery().appendPath("next").build().toString();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, next);
        // The pages the web view loaded, as its history keeps them.
        shadowOf(webView).pushEntryToHistory(first);
        shadowOf(webView).pushEntryToHistory(next);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
