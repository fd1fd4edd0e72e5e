package com.duowan.mobile.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.yy.android.small.Small;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.bizmodel.login.ThirdType;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.share.ShareApi;
import com.yy.mobile.ylink.bridge.CoreApiManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host app: loads the plug-in, hands it one command and shows what opened.
 * <pre>
 * -Daction=ACTION -Dkey=KEY [-Ddata=URI] [-Dextra.NAME=VALUE ...] [-Dlogin=UID] [-Dpng=FILE]
 * </pre>
 * An extra's value is a string, or typed as long:5, int:5, bool:true, long[]:1,2. With -Dlogin the host has
 * logged that user in first.
 */
public class ExampleHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Start {

        @Test
        public void start() throws Exception {
            Application application = RuntimeEnvironment.getApplication();
            AppConfig.getInstance().setAppContext(application);
            if (System.getProperty("login") != null) {
                long uid = Long.parseLong(System.getProperty("login"));
                LoginUtil.login(uid, uid, "user" + uid, ThirdType.None);
            }
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            CoreApiManager.getInstance().putApi(ShareApi.class, new ShareApi());
            Small.install("entlive", PluginEntryPoint.INSTANCE);
            PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);

            Intent command = new Intent(System.getProperty("action"));
            command.putExtra("KEY", System.getProperty("key"));
            if (System.getProperty("data") != null) {
                command.setData(Uri.parse(System.getProperty("data")));
            }
            for (Map.Entry<Object, Object> property : System.getProperties().entrySet()) {
                String name = property.getKey().toString();
                if (name.startsWith("extra.")) {
                    putExtra(command, name.substring("extra.".length()), property.getValue().toString());
                }
            }
            System.out.println("command: " + command + " " + command.getExtras());
            PluginEntryPoint.INSTANCE.mainEntry(command, host, null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            Intent opened = shadowOf(host).getNextStartedActivity();
            if (opened == null) {
                opened = shadowOf(application).getNextStartedActivity();
            }
            if (opened == null) {
                System.out.println("opened: nothing");
            } else if (opened.getComponent() == null) {
                System.out.println("opened: host page " + opened.getData());
            } else {
                System.out.println("opened: " + opened.getComponent().getClassName());
                Class<? extends Activity> page = Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(page, opened).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                savePng(activity.getWindow().getDecorView(), System.getProperty("png", System.getProperty("java.io.tmpdir") + "/entlive-start.png"));
            }
        }

        private static void putExtra(Intent intent, String name, String value) {
            if (value.startsWith("long:")) {
                intent.putExtra(name, Long.parseLong(value.substring(5)));
            } else if (value.startsWith("int:")) {
                intent.putExtra(name, Integer.parseInt(value.substring(4)));
            } else if (value.startsWith("bool:")) {
                intent.putExtra(name, Boolean.parseBoolean(value.substring(5)));
            } else if (value.startsWith("long[]:")) {
                String[] items = value.substring(7).split(",");
                long[] numbers = new long[items.length];
                for (int i = 0; i < items.length; i++) {
                    numbers[i] = Long.parseLong(items[i]);
                }
                intent.putExtra(name, numbers);
            } else {
                intent.putExtra(name, value);
            }
        }

        private static void savePng(View view, String file) throws Exception {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("screen: " + file);
        }
    }
}
