package com.yy.mobile.ui.yyconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.duowan.mobile.entlive.EntCoreLoader;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.yyconnector.IYYConnectorClient;
import com.garvato.core.yyconnector.ScreenCapProtocols;
import com.yy.mobile.liveapi.game.GameCategoryCore;
import com.yy.mobile.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** R17: the PC connector's QR code, as the scanner reads it, hands the PC's guid back to the room. */
@RunWith(RobolectricTestRunner.class)
public class QRcodeScanActivityTest {
    private QRcodeScanActivity activity;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        activity = Robolectric.buildActivity(QRcodeScanActivityPortrait.class).setup().get();
    }

    @Test
    public void codeWithGuidReturnsGuid() {
        activity.scanCallback.onAnalyzeSuccess(null, "https://connect.example/pc?guid=abc123");

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("abc123", shadow.getResultIntent().getStringExtra(QRcodeScanActivity.KEY_PC_CONNECTOR_GUID));
    }

    /** The room hands the guid to the connector; the PC then names the uid that goes live. */
    @Test
    public void guidConnectsAndPcNamesTheLiveUid() {
        final long[] uid = {0};
        Object room = new Object() {
            @CoreEvent(coreClientClass = IYYConnectorClient.class)
            public void onScreenCapGetUid(long liveUid) {
                uid[0] = liveUid;
            }
        };
        ICoreManagerBase.addClient(room);
        GameCategoryCore connector = ICoreManagerBase.getCore(GameCategoryCore.class);
        connector.requestScreenCapStart("abc123", "otp");
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        ScreenCapProtocols.ScreenCapStartReq start = (ScreenCapProtocols.ScreenCapStartReq) sent.get(sent.size() - 1).protocol;
        assertEquals("abc123", start.guid);

        ScreenCapProtocols.ScreenCapDataTransReq fromPc = new ScreenCapProtocols.ScreenCapDataTransReq();
        fromPc.extendInfo.put(ScreenCapProtocols.ScreenCapDataTransReq.CMD_KEY, ScreenCapProtocols.ScreenCapDataTransReq.GET_UID_CMD);
        fromPc.extendInfo.put(ScreenCapProtocols.ScreenCapDataTransReq.UID_KEY, "4242");
        EntCore.getInstance().receive(fromPc);
        shadowOf(Looper.getMainLooper()).idle();
        ICoreManagerBase.removeClient(room);

        boolean started = connector.isLiveStarted();
        connector.resetState();

        assertEquals(4242L, uid[0]);
        assertTrue(started);
    }
}
