package com.yy.mobile.ui.yyconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.paosao.PaoSaoProtocol;
import com.garvato.core.yyconnector.ScreenCapProtocols;
import com.lib_zxing.activity.CodeUtils;
import com.yy.mobile.liveapi.game.GameCategoryCore;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveAnchorBasicFunctionComponent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The anchor's live room opens the PC connector's scanner; the QR code of a picture the user picks is read, its
 * guid goes back to the room, which connects to that PC; the PC then names the uid that goes live.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRcodeScanActivityTest {
    private final TestHost host = new TestHost(1001);

    @After
    public void close() {
        host.close();
        ICoreManagerBase.getCore(GameCategoryCore.class).resetState();
    }

    private static <F extends Fragment> F find(FragmentManager manager, Class<F> type) {
        for (Fragment fragment : manager.getFragments()) {
            F found = type.isInstance(fragment) ? type.cast(fragment) : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void scannedPcGuidConnectsTheRoom() throws Exception {
        FragmentActivity room = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
        EntCore.getInstance().receive(new PaoSaoProtocol.TeamInfoRsp());
        MobileLiveAnchorBasicFunctionComponent bottomBar = find(room.getSupportFragmentManager(), MobileLiveAnchorBasicFunctionComponent.class);
        // No PC yet: the room's live button leaves for the scanner.
        bottomBar.togglePcConnection();
        ShadowActivity.IntentForResult toScanner = shadowOf(room).getNextStartedActivityForResult();
        QRcodeScanActivity scanner = host.open(toScanner.intent);

        // Past the first-use guide, the user picks a picture of the PC's code from the album.
        TestHost.shown(scanner.findViewById(R.id.qrcode_first_guide_known)).performClick();
        TestHost.idle(100);
        TestHost.png(scanner, "qrcode");
        TestHost.shown(scanner.findViewById(R.id.qrcode_select_album)).performClick();
        ShadowActivity.IntentForResult toAlbum = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals("photoPick", toAlbum.intent.getData().getAuthority());
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pc-code.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            CodeUtils.createImage("https://connect.example/pc?guid=abc123", 300, 300, null).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(scanner).receiveResult(toAlbum.intent, Activity.RESULT_OK,
                new Intent().putExtra(toAlbum.intent.getData().getQueryParameter("resultKey"), picture.getPath()));

        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        int sent = EntCore.getInstance().getSentRequests().size();
        shadowOf(room).receiveResult(toScanner.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        List<EntCore.SentRequest> requests = EntCore.getInstance().getSentRequests();
        ScreenCapProtocols.ScreenCapStartReq start = null;
        for (EntCore.SentRequest request : requests.subList(sent, requests.size())) {
            if (request.protocol instanceof ScreenCapProtocols.ScreenCapStartReq) {
                start = (ScreenCapProtocols.ScreenCapStartReq) request.protocol;
            }
        }
        assertEquals("abc123", start.guid);

        // The PC names the uid that goes live: the room shows the PC's controls in place of the sound effects.
        ScreenCapProtocols.ScreenCapDataTransReq fromPc = new ScreenCapProtocols.ScreenCapDataTransReq();
        fromPc.extendInfo.put(ScreenCapProtocols.ScreenCapDataTransReq.CMD_KEY, ScreenCapProtocols.ScreenCapDataTransReq.GET_UID_CMD);
        fromPc.extendInfo.put(ScreenCapProtocols.ScreenCapDataTransReq.UID_KEY, "4242");
        EntCore.getInstance().receive(fromPc);
        TestHost.idle(100);
        assertTrue(ICoreManagerBase.getCore(GameCategoryCore.class).isLiveStarted());
        assertEquals(View.GONE, bottomBar.getView().findViewById(R.id.iv_sound_effect).getVisibility());
    }

    /** A PC that names no uid leaves the live not started, and its message is handled without an error. */
    @Test
    public void pcNamingNoUidLeavesTheLiveWaiting() {
        GameCategoryCore core = ICoreManagerBase.getCore(GameCategoryCore.class);
        ScreenCapProtocols.ScreenCapDataTransReq fromPc = new ScreenCapProtocols.ScreenCapDataTransReq();
        fromPc.extendInfo.put(ScreenCapProtocols.ScreenCapDataTransReq.CMD_KEY, ScreenCapProtocols.ScreenCapDataTransReq.GET_UID_CMD);
        EntCore.getInstance().receive(fromPc);
        TestHost.idle(100);
        assertFalse(core.isLiveStarted());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ICoreManagerBase")) {
            assertTrue(item.msg, item.type < Log.ERROR);
        }
    }
}
