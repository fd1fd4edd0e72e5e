package com.yy.mobile.ui.basefunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.entlive.EntCoreLoader;
import com.duowan.mobile.entlive.R;
import com.garvato.core.ICoreManagerBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.basicfunction.livenotice.LivePushAdapter;
import com.yy.mobile.ui.notify.INotifyClient;
import com.yy.mobile.ui.notify.NotifyInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** F30: the host's "followed anchor is live" push shows in the room and lists the anchor in the live-push popup. */
@RunWith(RobolectricTestRunner.class)
public class LiveNoticeComponentTest {
    private FragmentActivity activity;

    @Before
    public void setUp() {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        EntCoreLoader.load();
        LoginUtil.login(42, 42, "fan", null);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction()
                .add(container.getId(), LiveNoticeComponent.newInstance()).commitNow();
    }

    @After
    public void tearDown() {
        LoginUtil.logout();
    }

    private static NotifyInfo liveNotice(long anchor, String nick) {
        NotifyInfo info = new NotifyInfo();
        info.type = 0;
        info.anchorid = anchor;
        info.anchornick = nick;
        info.topchid = 100;
        info.subchid = 200;
        return info;
    }

    @Test
    public void livePushShowsNoticeAndListsAnchor() {
        ICoreManagerBase.notifyClients(INotifyClient.class, "onNotify", liveNotice(7, "singer"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));

        TextView nick = activity.findViewById(R.id.tv_nick_name);
        assertEquals("singer", nick.getText().toString());
        assertEquals(View.VISIBLE, ((View) nick.getParent()).getVisibility());

        BasicLivePushComponent list = BasicLivePushComponent.newInstance();
        list.show(activity.getSupportFragmentManager(), "live_push");
        shadowOf(Looper.getMainLooper()).idle();
        ListView listView = ((PullToRefreshListView) list.getDialog().findViewById(R.id.lv_live_push)).getRefreshableView();
        ListAdapter shown = listView.getAdapter();
        LivePushAdapter adapter = (LivePushAdapter) (shown instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) shown).getWrappedAdapter() : shown);
        assertEquals(1, adapter.getCount());
        assertEquals(7, adapter.getSubscription(0).liveId);
        assertEquals(200, adapter.getSubscription(0).ssid);
    }

    @Test
    public void noticeForLoggedOutUserIsDropped() {
        LoginUtil.logout();
        ICoreManagerBase.notifyClients(INotifyClient.class, "onNotify", liveNotice(8, "dancer"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        TextView nick = activity.findViewById(R.id.tv_nick_name);
        assertTrue(nick.getText().length() == 0);
    }
}
