package com.yy.mobile.ui.widget;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The personal replay list the host's command opens shows its list under the title bar, whose back button answers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SimpleTitleBarTest {

    private TestHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void listShowsUnderTheTitleBar() {
        host = new TestHost(1001);
        Activity list = host.open(host.command("START_ACTION_REPLAY", "toMobileLivePersonalReplayActivity",
                new Intent().putExtra("uid", 1001L)));
        TestHost.shown(list.findViewById(R.id.listview));
        ViewGroup titleBar = list.findViewById(R.id.title_bar);
        assertTrue(RoomLayoutsTest.tap(titleBar.getChildAt(0)));
        assertTrue(list.isFinishing());
    }
}
