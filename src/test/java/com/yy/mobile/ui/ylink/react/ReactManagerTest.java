package com.yy.mobile.ui.ylink.react;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.garvato.liveapi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.List;

/** ReactManager switches between root holders: the next root is built on the manager of the one it replaces. */
@RunWith(RobolectricTestRunner.class)
public class ReactManagerTest {

    /** The first switch has no holder to replace; the next builds its root on the first one's manager. */
    @Test
    public void firstSwitchOnlyMakesTheHolderCurrent() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.channel_template);
        activity.setContentView(container);
        ReactRootHolder first = new ReactRootHolder(Root.class);
        first.applyTemplate(activity.getSupportFragmentManager());

        ReactManager.getInstance().switchTo(first);
        ReactRootHolder next = new ReactRootHolder(Root.class);
        ReactManager.getInstance().switchTo(next);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(next.getRoot());
        assertSame(activity.getSupportFragmentManager(), next.getFragmentManager());
        assertSame(next.getRoot().getFragment(), activity.getSupportFragmentManager().findFragmentById(R.id.channel_template));
    }

    public static class Root implements ReactRoot {
        private final Fragment fragment = new Fragment();
        private ReactRootHolder holder;

        @Override
        public ReactRootHolder getHolder() {
            return holder;
        }

        @Override
        public void setHolder(ReactRootHolder holder) {
            this.holder = holder;
        }

        @Override
        public Fragment getFragment() {
            return fragment;
        }

        @Override
        public List<ReactComponent> getComponents() {
            return Collections.emptyList();
        }

        @Override
        public <T extends ReactComponent> T findComponent(Class<T> clazz) {
            return null;
        }

        @Override
        public int compareTo(Object o) {
            return 0;
        }
    }
}
