package com.duowan.mobile.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.duowan.mobile.entlive.R;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.user.IUserInfoClient;
import com.yy.mobile.share.ShareApi;
import com.yy.mobile.ui.privatechat.AbstractPrivateChatComponent;
import com.yy.mobile.ylink.bridge.CoreApiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The walk from the host's first command, by touch, on a phone of 360 by 740 dp: the live room's bottom bar and the
 * private chat it opens. Each control is shown with a size, lies inside its window and takes a touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScreenWalkTest {

    private TestHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void liveRoomBarAndPrivateChatTakeTouches() {
        host = new TestHost(5);
        // The host's share page, as ExampleHost gives it.
        CoreApiManager.getInstance().putApi(ShareApi.class, new ShareApi());
        // A new host is a new process: no private chat has been opened yet.
        AbstractPrivateChatComponent.isChatDismissed = false;
        Activity room = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 1001L).putExtra("sid", 1002L)));
        // The anchor's identity check has passed, so Gifts opens the gifts of this live.
        ICoreManagerBase.notifyClients(IUserInfoClient.class, "onRequestVerifyStatus", 0, 5L, 0);
        TestHost.idle(500);

        touch(room.findViewById(R.id.iv_share));
        assertNotNull("Share opened no share page", shadowOf(room).getNextStartedActivity());
        for (int panel : new int[]{R.id.iv_interaction, R.id.iv_switch_beauty, R.id.iv_gift_list, R.id.iv_sound_effect,
                R.id.iv_setting}) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            View control = room.findViewById(panel);
            touch(control);
            Dialog newDialog = ShadowDialog.getLatestDialog();
            PopupWindow newPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (newDialog != dialog && newDialog != null && newDialog.isShowing()) {
                newDialog.dismiss();
            } else {
                assertTrue(control + " opened nothing", newPopup != popup && newPopup != null && newPopup.isShowing());
                newPopup.dismiss();
            }
            TestHost.idle(500);
        }

        // Chat opens the private chat; its Send takes what was typed.
        touch(room.findViewById(R.id.tv_private_chat));
        Dialog chat = ShadowDialog.getLatestDialog();
        assertTrue("Chat opened no private chat", chat != null && chat.isShowing());
        EditText input = TestHost.shown((EditText) chat.findViewById(R.id.et_input));
        input.setText("hi");
        touch(chat.findViewById(R.id.btn_send));
        assertEquals("Send left the typed words", "", input.getText().toString());
    }

    /** Touches the control's centre through its window, as a finger would, and asserts the touch ends there. */
    private static void touch(View control) {
        TestHost.shown(control);
        View window = control.getRootView();
        int[] at = new int[2];
        control.getLocationInWindow(at);
        Rect bounds = new Rect(at[0], at[1], at[0] + control.getWidth(), at[1] + control.getHeight());
        assertTrue(control + " lies outside its window", new Rect(0, 0, window.getWidth(), window.getHeight()).contains(bounds));
        final boolean[] reached = {false};
        control.setOnTouchListener((v, event) -> {
            reached[0] |= event.getAction() == MotionEvent.ACTION_UP;
            return false;
        });
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, bounds.exactCenterX(), bounds.exactCenterY(), 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        control.setOnTouchListener(null);
        TestHost.idle(500);
        assertTrue(control + " is not reached by a touch at its centre", reached[0]);
    }
}
