package com.duowan.mobile.host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.garvato.core.ICoreManagerBase;
import com.yy.android.small.Small;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.bizmodel.login.ThirdType;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.ylink.LiveTemplateActivity;
import com.yy.mobile.util.pref.CommonPref;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for tests, as ExampleHost plays it: starts the plug-in, hands it commands, opens what they start
 * and closes it all again.
 */
public class TestHost {

    public final Activity host;

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts the plug-in on a new host; with a uid above 0 that user has logged in first. */
    public TestHost(long uid) {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        if (uid > 0) {
            LoginUtil.login(uid, uid, "user" + uid, ThirdType.None);
        }
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // A new host is a new process: the tap guard's last tap is none (each test's clock starts again).
        try {
            java.lang.reflect.Field lastClick = UiUtils.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A user who has seen a first visit's slide and share tips, which take the room's taps until closed.
        CommonPref.instance().putBoolean(LiveTemplateActivity.SLIDE_TIP_PREF_NAME, true);
        CommonPref.instance().putBoolean(LiveTemplateActivity.SHARE_TIP_PREF_NAME, true);
        Small.install("entlive", PluginEntryPoint.INSTANCE);
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
    }

    /** Hands the plug-in the host's command (action, KEY) and returns the Intent it started, or null. */
    public Intent command(String action, String key, Intent extras) {
        Intent command = new Intent(action).putExtra("KEY", key);
        if (extras != null) {
            command.putExtras(extras);
            command.setData(extras.getData());
        }
        PluginEntryPoint.INSTANCE.mainEntry(command, host, null);
        idle(1000);
        Intent started = shadowOf(host).getNextStartedActivity();
        return started != null ? started : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the Activity an Intent of the plug-in names, as the host's system would. */
    public <A extends Activity> A open(Intent started) {
        assertNotNull("nothing was started", started);
        try {
            Class<A> page = (Class<A>) Class.forName(started.getComponent().getClassName());
            ActivityController<A> controller = Robolectric.buildActivity(page, started).setup();
            opened.add(controller);
            idle(1000);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main thread's work for the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Asserts the view is visible, laid out with a size and at least partly on its window's screen; returns it. */
    public static <V extends View> V shown(V view) {
        assertNotNull("no such view", view);
        assertTrue(view + " is not shown", view.isShown());
        assertTrue(view + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        Rect onScreen = new Rect();
        assertTrue(view + " is off the screen", view.getGlobalVisibleRect(onScreen) && !onScreen.isEmpty());
        return view;
    }

    /** The shown text view under the view with that text, or null. */
    public static TextView withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Saves what the Activity's window shows as a PNG under the temporary folder. */
    public static void png(Activity activity, String name) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(System.getProperty("java.io.tmpdir") + "/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes what was opened, leaves the channel and logs out. */
    public void close() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        LoginUtil.logout();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
