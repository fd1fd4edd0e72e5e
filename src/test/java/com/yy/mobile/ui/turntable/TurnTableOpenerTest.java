package com.yy.mobile.ui.turntable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.turntable.core.IChannelTurntableClient;
import com.yy.mobile.ui.turntable.core.TurnTableManager;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The turntable's art: the package the entry config names is fetched, unlocked with its secret and shown. */
@RunWith(RobolectricTestRunner.class)
public class TurnTableOpenerTest {

    public static class Listener {
        volatile String folder;

        @CoreEvent(coreClientClass = IChannelTurntableClient.class)
        public void onShowTurnTable(String path) {
            folder = path;
        }
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Listener listener = new Listener();
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        ICoreManagerBase.addClient(listener);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(listener);
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves the art package locked with "s3cret" on this machine; the first failures requests get a server error. */
    private String serve(String name, final int failures) throws Exception {
        File art = temp.newFile("pointer.png");
        Files.write(art.toPath(), new byte[]{1, 2, 3});
        final File zip = new File(temp.getRoot(), name);
        ZipParameters locked = new ZipParameters();
        locked.setEncryptFiles(true);
        locked.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        new ZipFile(zip, "s3cret".toCharArray()).addFile(art, locked);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/" + name, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = requests.incrementAndGet() > failures ? Files.readAllBytes(zip.toPath()) : new byte[]{0};
                exchange.sendResponseHeaders(body.length > 1 ? 200 : 503, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/" + name;
    }

    /** The entry reply names the package; the turntable opens once it is shown. */
    private void open(String version, String url) throws Exception {
        Map<String, String> entry = new HashMap<>();
        entry.put("cfg_version", version);
        entry.put("zip_url", url);
        entry.put("zip_secret", "s3cret");
        TurnTableManager.updateEntryInfo(entry);

        new TurnTableOpener().openTurnTable();
        long end = System.currentTimeMillis() + 10000;
        while (listener.folder == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void entryPackageIsFetchedUnlockedAndShown() throws Exception {
        open("7", serve("turntable_v7.zip", 0));

        assertEquals(TurnTableManager.entryInfo.filePath, listener.folder);
        assertTrue(new File(listener.folder, "pointer.png").isFile());
    }

    /** A failed download is tried again (up to three more times) before the turntable gives up. */
    @Test
    public void failedDownloadIsRetried() throws Exception {
        open("8", serve("turntable_v8.zip", 2));

        assertEquals(3, requests.get());
        assertTrue(new File(listener.folder, "pointer.png").isFile());
    }

    /** A package address whose name has no extension is fetched, unlocked and shown too. */
    @Test
    public void packageNamedWithoutExtensionIsShown() throws Exception {
        open("12", serve("turntable_v12", 0));

        assertTrue(new File(listener.folder, "pointer.png").isFile());
    }

    /** A reply of the config version held keeps the unpacked art; only a new version drops it, to be fetched again. */
    @Test
    public void onlyANewConfigVersionDropsTheUnpackedArt() {
        Map<String, String> entry = new HashMap<>();
        entry.put("cfg_version", "9");
        entry.put("zip_url", "http://example.invalid/turntable_v9.zip");
        TurnTableManager.updateEntryInfo(entry);
        TurnTableManager.entryInfo.filePath = "/art/v9/";

        entry.put("fast_times", "5");
        TurnTableManager.updateEntryInfo(entry);
        assertEquals(5, TurnTableManager.entryInfo.fast_times);
        assertEquals("/art/v9/", TurnTableManager.entryInfo.filePath);

        entry.put("cfg_version", "10");
        TurnTableManager.updateEntryInfo(entry);
        assertEquals("", TurnTableManager.entryInfo.filePath);
    }
}
