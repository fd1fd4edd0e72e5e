package com.yy.mobile.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.profile.ProfileCore;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserCore;
import com.garvato.core.user.UserInfo;
import com.yy.mobile.bizmodel.userinfo.UserInfoItem;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.sdkwrapper.yylive.event.ChanTextEvent;
import com.yy.mobile.sdkwrapper.yylive.event.UserInfoEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * In a room opened by link, a tap on a user's name in the chat opens his card, whose report text opens the
 * report and block menu once the black list has answered; the anchor's card, opened from the program info, shows
 * the name the user core answers with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalInfoPopupComponentTest {
    private TestHost host;
    private FragmentActivity room;

    @Before
    public void openRoom() {
        host = new TestHost(42);
        Intent link = new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200&tpl=16777217"));
        room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open", link));
    }

    @After
    public void closeRoom() {
        YyLiveSdk.SdkChannelApi.getInstance().changeMicUserByAdmin(8, 100, false);
        host.close();
    }

    /** Another user in the channel: the service pushes his record with his nick; the user core knows his profile. */
    public static void userInChannel(long uid, String nick) throws InterruptedException {
        UserInfo profile = new UserInfo();
        profile.userId = uid;
        profile.nickName = nick;
        ((UserCore) ICoreManagerBase.getCore(IUserCore.class)).putUserInfo(profile);
        SparseIntArray ints = new SparseIntArray();
        ints.put(1, (int) uid);
        SparseArray<byte[]> bytes = new SparseArray<>();
        bytes.put(100, nick.getBytes());
        YyLiveSdk.INSTANCE.post(new UserInfoEvent(Collections.singletonList(new UserInfoItem(ints, bytes))));
        for (int i = 0; i < 100 && ICoreManagerBase.getChannelLinkCore().getChannelUserInfo(uid) == null; i++) {
            Thread.sleep(20);
            TestHost.idle(20);
        }
    }

    /** The user's line comes to the chat; a tap on his name there opens his card, which is returned. */
    public static View openCardFromChat(Activity room, long uid, String nick) throws InterruptedException {
        YyLiveSdk.INSTANCE.post(new ChanTextEvent(0, 1, System.currentTimeMillis(), 100, 200, uid, "hi all",
                new SparseArray<byte[]>()));
        TextView line = null;
        for (int i = 0; i < 100 && line == null; i++) {
            Thread.sleep(20);
            TestHost.idle(50);
            ListView chat = room.findViewById(R.id.basic_live_plugin_chat_screen);
            for (int row = 0; row < chat.getChildCount(); row++) {
                TextView text = chat.getChildAt(row).findViewById(R.id.tv_chat_content);
                if (text.getText().toString().endsWith(nick + " hi all")) {
                    line = text;
                }
            }
        }
        Spanned text = (Spanned) TestHost.shown(line).getText();
        int at = text.toString().lastIndexOf(nick);
        text.getSpans(at, at + nick.length(), ClickableSpan.class)[0].onClick(line);
        TestHost.idle(500);
        DialogFragment card = (DialogFragment) ((FragmentActivity) room).getSupportFragmentManager()
                .findFragmentByTag("Personal_Info_Popup_-Fragment");
        assertNotNull("no card", card);
        return card.getDialog().getWindow().getDecorView();
    }

    /** The button of the latest dialog with this text, shown. */
    static View dialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return TestHost.shown(TestHost.withText(dialog.getWindow().getDecorView(), text));
    }

    /** The fragment with this tag, among the fragments and their children. */
    public static Fragment tagged(FragmentManager fragments, String tag) {
        Fragment found = fragments.findFragmentByTag(tag);
        for (Fragment each : fragments.getFragments()) {
            found = found != null || each == null ? found : tagged(each.getChildFragmentManager(), tag);
        }
        return found;
    }

    @Test
    public void userCardReportMenuBlocks() throws InterruptedException {
        userInChannel(7, "seven");
        View card = openCardFromChat(room, 7, "seven");
        // No anchor living here and no cross-room session: the card offers no co-host invite, greyed or not.
        assertEquals(View.GONE, card.findViewById(R.id.personal_info_lianmai_layout).getVisibility());
        card.findViewById(R.id.personal_info_report).performClick();
        TestHost.idle(500);
        dialogButton("拉黑").performClick();
        TestHost.idle(500);
        dialogButton("确定").performClick();
        TestHost.idle(500);
        assertEquals("已添加到黑名单，可到设置页面管理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anchorCardShowsName() {
        EntUserInfo profile = new EntUserInfo();
        profile.uid = 8;
        profile.userType = 1;
        ((ProfileCore) ICoreManagerBase.getCore(IProfileCore.class)).putProfile(profile);
        UserInfo anchor = new UserInfo();
        anchor.userId = 8;
        anchor.nickName = "Anchor Eight";
        ((UserCore) ICoreManagerBase.getCore(IUserCore.class)).putUserInfo(anchor);
        // An admin puts the anchor on the mic.
        YyLiveSdk.SdkChannelApi.getInstance().changeMicUserByAdmin(8, 100, true);
        TestHost.idle(1000);

        TestHost.shown(room.findViewById(R.id.img_anchor_head_big)).performClick();
        TestHost.idle(1000);
        DialogFragment card = (DialogFragment) tagged(room.getSupportFragmentManager(), "ANCHORINFOCARD_COMPENENT");
        TextView name = card.getDialog().getWindow().getDecorView().findViewById(R.id.nameTxt);
        assertEquals("Anchor Eight", TestHost.shown(name).getText().toString());
    }
}
