package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.EnvUriSetting;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UriProvider;
import com.garvato.core.player.AudioPlayerManager;
import com.garvato.core.mobilelive.MobileLiveMusicCore;
import com.garvato.core.mobilelive.MobileLiveMusicCoreImpl;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.MobileLiveChannelActivity;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveAnchorBasicFunctionComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveSoundEffectComponent;
import com.yy.mobile.util.HashUtil;
import com.yy.mobile.liveapi.voiceroom.VoiceRoomApi;
import com.yy.mobile.ylink.bridge.CoreApiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * Music: from the live room's sound effects the anchor opens the music panel, whose hot list shows each song with
 * its singer and size; a download lands in the song's own folder and is kept as the song.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MobileLiveHotMusicComponentTest {

    static {
        if (System.getProperty(EnvUriSetting.DATA_DOMAIN_PROPERTY) == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty(EnvUriSetting.DATA_DOMAIN_PROPERTY, "127.0.0.1:" + socket.getLocalPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private TestHost host;
    private NanoHTTPD server;
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private byte[] song;

    @Before
    public void startServer() throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("music.mp3"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
        }
        song = zipped.toByteArray();
        final URI data = URI.create(UriProvider.HOT_MUSIC_URL);
        final String md5 = md5(song);
        server = new NanoHTTPD(data.getHost(), data.getPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                asked.add(session.getUri());
                if (session.getUri().equals(URI.create(UriProvider.MOBILE_SWITCH_URL).getPath())) {
                    return newFixedLengthResponse("{\"code\":0,\"data\":[{\"itemKey\":\"bgMusicRecommandList\",\"switchs\":1}]}");
                }
                if (session.getUri().equals(data.getPath())) {
                    return newFixedLengthResponse("{\"code\":0,\"data\":{\"isLastPage\":1,\"data\":[{\"id\":7,\"title\":\"Rain\","
                            + "\"singer\":\"Ann\",\"accompaniment\":1,\"fileUrl\":\"http://" + data.getAuthority() + "/files/7.zip\","
                            + "\"fileSize\":2097152,\"fileMd5\":\"" + md5 + "\"}]}}");
                }
                if (session.getUri().equals("/files/7.zip")) {
                    return newFixedLengthResponse(Response.Status.OK, "application/zip", new ByteArrayInputStream(song), song.length);
                }
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
            }
        };
        server.start();
        host = new TestHost(1001);
    }

    @After
    public void settle() {
        host.close();
        server.stop();
    }

    private static String md5(byte[] bytes) throws IOException {
        File file = File.createTempFile("song", ".zip");
        java.nio.file.Files.write(file.toPath(), bytes);
        try {
            return HashUtil.md5(file);
        } finally {
            file.delete();
        }
    }

    private static MobileLiveHotMusicComponent find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof MobileLiveHotMusicComponent && fragment.getView() != null) {
                return (MobileLiveHotMusicComponent) fragment;
            }
            MobileLiveHotMusicComponent inner = fragment == null ? null : find(fragment.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Lets the main thread take what the server's answers brought, without moving its clock on. */
    private static void awaitAnswers(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            TestHost.idle(0);
        }
    }

    @Test
    public void hotSongShowsItsSingerAndDownloadsIntoItsFolder() throws Exception {
        // The music core asks for its switches once, when it is made (maybe for an earlier room): it asks again here.
        final MobileLiveMusicCoreImpl music = (MobileLiveMusicCoreImpl) ICoreManagerBase.getCore(MobileLiveMusicCore.class);
        music.requestMobileSwitch(UriProvider.MOBILE_SWITCH_URL);
        awaitAnswers(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return music.canUseBgMusic();
            }
        });
        MobileLiveChannelActivity room = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
        room.template.getComponent(MobileLiveAnchorBasicFunctionComponent.class).getView()
                .findViewById(R.id.iv_sound_effect).performClick();
        TestHost.idle(300);
        room.template.getComponent(MobileLiveSoundEffectComponent.class).getView().findViewById(R.id.img_music_play).performClick();
        TestHost.idle(300);
        room.template.getComponent(MobileLiveMusicComponent.class).getView().findViewById(R.id.llt_right).performClick();
        TestHost.idle(300);
        final MobileLiveHotMusicComponent hot = find(room.getSupportFragmentManager());
        final ListView list = ((PullToRefreshListView) hot.getView().findViewById(R.id.music_list)).getRefreshableView();
        awaitAnswers(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > list.getHeaderViewsCount();
            }
        });
        // The song's row as the list makes it.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Rain", ((TextView) row.findViewById(R.id.song_title)).getText().toString());
        assertEquals("Ann·2.00M", ((TextView) row.findViewById(R.id.singer_name)).getText().toString());

        row.findViewById(R.id.img_download).performClick();
        final File kept = new File(AppConfig.getInstance().getRootDir(), "music" + File.separator + "Rain" + File.separator + "Rain.mp3");
        awaitAnswers(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return kept.exists();
            }
        });
        assertTrue(asked.contains("/files/7.zip"));
        assertTrue(kept.exists());
        // Page 1 was the last: no other page was asked, and the song shows once.
        assertEquals(1, java.util.Collections.frequency(asked, URI.create(UriProvider.HOT_MUSIC_URL).getPath()));
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void songAfterTheHostClosedTheMusicShowsTheControllerAgain() throws Exception {
        MobileLiveChannelActivity room = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
        MobileLiveMusicControllerComponent controller = room.template.getComponent(MobileLiveMusicControllerComponent.class);
        File song = File.createTempFile("song", ".mp3");
        song.deleteOnExit();
        AudioPlayerManager.getInstance().playMusic("local_id_1", song.getPath(), "");
        TestHost.idle(300);
        assertTrue(controller.isControllerShowing());
        // The host closes the music while the headset tip is still up; the next song brings the controller back.
        ((VoiceRoomApi) CoreApiManager.getInstance().getApi(VoiceRoomApi.class)).closeMusicComponent();
        TestHost.idle(300);
        AudioPlayerManager.getInstance().playMusic("local_id_1", song.getPath(), "");
        TestHost.idle(300);
        assertTrue(controller.isControllerShowing());
    }
}
