package com.garvato.core.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.CoreEvent;
import com.garvato.core.EnvUriSetting;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UrlSettings;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.basicfunction.ShareInfoHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import fi.iki.elonen.NanoHTTPD;

/** The core side of a share: the texts the data server has for a room reach the share pages' builder. */
@RunWith(RobolectricTestRunner.class)
public class ShareCoreTest {

    static {
        if (System.getProperty(EnvUriSetting.DATA_DOMAIN_PROPERTY) == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty(EnvUriSetting.DATA_DOMAIN_PROPERTY, "127.0.0.1:" + socket.getLocalPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class Listener {
        volatile ShareLanguagePersonalInfo personalInfo;

        @CoreEvent(coreClientClass = IShareTextClient.class)
        public void onShareLanguagePersonalInfo(ShareLanguagePersonalInfo info) {
            personalInfo = info;
        }
    }

    /** The data server: answers each path with its JSON and records the query. */
    static class DataServer extends NanoHTTPD {
        final Map<String, String> answers = new ConcurrentHashMap<>();
        final Map<String, Map<String, String>> queries = new ConcurrentHashMap<>();

        DataServer(int port) {
            super("127.0.0.1", port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            queries.put(session.getUri(), session.getParms());
            String answer = answers.get(session.getUri());
            return answer == null ? newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "")
                    : newFixedLengthResponse(Response.Status.OK, "application/json", answer);
        }
    }

    private final Listener listener = new Listener();
    private DataServer server;

    @Before
    public void setUp() throws IOException {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        ICoreManagerBase.addClient(listener);
        server = new DataServer(URI.create(UrlSettings.DATA_BASE_URL).getPort());
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(listener);
        server.stop();
    }

    /** Lets the HTTP answer (delivered on the main looper) come in, for at most 5 s. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void guestShareTakesTheRoomsConfiguredText() throws InterruptedException {
        server.answers.put("/share/language", "{\"code\":0,\"data\":{\"id\":7,\"shareTitle\":\"${anchorName} live: ${objectTitle}\","
                + "\"shareSummary\":\"Come and watch ${objectTitle}\",\"weiboTitle\":\"#Live#\"}}");

        ICoreManagerBase.getCore(IShareTextConfigurationCore.class).requestShareLanguage(0, 1, 0, 1, 42L, 100L, 200L, "-1");
        idleUntil(() -> listener.personalInfo != null);

        ShareLanguagePersonalInfo info = listener.personalInfo;
        assertNotNull(info);
        assertEquals("1", server.queries.get("/share/language").get("contentType"));
        assertEquals("42", server.queries.get("/share/language").get("uid"));
        assertEquals(7, info.id);
        assertEquals(1, info.shareType);
        ShareInfo shareInfo = ShareInfoHelper.buildPersonalShareInfo(1, 1, "Annabelle", "Dance", info);
        assertEquals("Annab... live: Dance", shareInfo.title);
        assertEquals("Come and watch Dance", shareInfo.content);
        assertEquals("#Live#", shareInfo.weiboTitle);
    }

    @Test
    public void configuredDefaultTemplateIsUsedOnceLoaded() throws InterruptedException {
        server.answers.put("/share/config", "{\"code\":0,\"data\":{\"defaults\":{\"2_0_1\":{\"id\":3,"
                + "\"shareTitle\":\"Replay of ${objectTitle}\",\"shareSummary\":\"by ${anchorName}\"}},"
                + "\"banners\":{\"3_1_2\":\"Program ${objectTitle}\"}}}");
        IShareInfoCore core = ICoreManagerBase.getCore(IShareInfoCore.class);

        core.refreshShareInfo();
        idleUntil(() -> core.getBannerCfg(3, 1, 2) != null);

        assertEquals("Program ${objectTitle}", core.getBannerCfg(3, 1, 2));
        assertEquals(3, ShareInfoHelper.getDefaultShareId(1, 2));
        ShareInfo shareInfo = ShareInfoHelper.createShareInfo(1, 2, "Ann", "Dance");
        assertEquals("Replay of Dance", shareInfo.title);
        assertEquals("by Ann", shareInfo.content);
    }
}
