/*
 * Hosts plugin-supplied views in a full-size RelativeLayout overlay that attach adds to a caller's
 * layout, and registers itself for core events so plugins can add or remove views by tag. Each
 * view's PluginViewParams is kept by tag in pluginInfos, and its margins and alignment are
 * reapplied when the orientation changes. viewInfos is kept sorted by ascending priority, and only
 * its head, the smallest priority value, is left visible; adds and removes hide or reveal views to
 * keep that. When the first view arrives, or the list empties, a pluginCenterViewShow notification
 * goes to IPluginCenterClient listeners. detach unregisters the object and drops all views.
 */
package com.yy.mobile.ui.plugincenter;

import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.plugincenter.IPluginCenterClient;
import com.garvato.liveapi.plugincenter.PluginViewParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PluginCenterContainer {

    private static final String TAG = "PluginCenterContainer";

    /**
     * Per-view record held in viewInfos; visible tracks whether the container last set that view
     * VISIBLE or INVISIBLE, which is what removeView checks before revealing a new head.
     */
    public static class PluginViewInfo {
        private String tag; //view tag
        private int priority; // 优先级
        private boolean visible;
    }

    private RelativeLayout container;

    private FragmentActivity activity;

    /**
     * Layout configs by view tag, read by onOrientationChange; an entry is removed with its view,
     * and a second add with the same tag replaces it.
     */
    private HashMap<String, PluginViewParams> pluginInfos = new HashMap<>();

    //　view 显示的优先级信息
    private ArrayList<PluginViewInfo> viewInfos = new ArrayList<>();

    /**
     * Chooses which LayoutConfig a newly added view gets; read from the configuration once in
     * attach, then updated only by onOrientationChange.
     */
    private boolean isLandscape;

    /**
     * Must run before any add, since addPluginViewInternal and removeView do nothing while
     * container is null.
     */
    public void attach(FragmentActivity activity, RelativeLayout viewGroup) {
        this.activity = activity;
        container = new RelativeLayout(activity);
        viewGroup.addView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        isLandscape = this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Registers this object so its @CoreEvent methods receive channel and plugin-center
        // events; detach removes it again.
        ICoreManagerBase.addClient(this);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Walks the container's children and reapplies margins and parent-alignment rules from the
     * stored config for the new orientation; width and height stay as set when the view was added.
     */
    public void onOrientationChange(boolean landscape) {
        this.isLandscape = landscape;

        if (!isActivityValid()) {
            Logger2.info(TAG, "activity unvalid");
        }

        if (container == null) {
            return;
        }

        try {
            final int size = container.getChildCount();
            for (int i = 0; i < size; i++) {
                final View child = container.getChildAt(i);
                // Only children tagged with a String and carrying RelativeLayout params are
                // touched, which is how addPluginViewInternal sets up each view.
                if (child != null && child.getTag() instanceof String && child.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    if (pluginInfos.get(child.getTag()) != null) {
                        PluginViewParams viewParams = pluginInfos.get(child.getTag());
                        // When the landscape config equals the portrait one (by
                        // LayoutConfig.equals), switching changes nothing, so the relayout is
                        // skipped.
                        if (viewParams.landscapeLayout != null && viewParams.landscapeLayout.equals(viewParams.portraitLayout)) {
                            continue;
                        }

                        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
                        // If the config for the new orientation is null, the old margins stay but
                        // requestLayout still runs.
                        if (landscape) {
                            if (viewParams.landscapeLayout != null) {
                                applyMargins(params, viewParams.landscapeLayout);
                            }
                        } else {
                            if (viewParams.portraitLayout != null) {
                                applyMargins(params, viewParams.portraitLayout);
                            }
                        }
                        // Editing the params object in place does not trigger a layout pass by
                        // itself, so one is requested per changed child.
                        child.requestLayout();
                    }
                }
            }
        } catch (Exception e) {
            Logger2.info(TAG, "onOrientationChange error=" + e.toString());
        }
    }

    /**
     * Unregistering first stops further core events reaching this object; clearViews(true) then
     * empties everything without sending the hide notification, and nulling container makes later
     * add and remove calls return early.
     */
    public void detach() {
        ICoreManagerBase.removeClient(this);
        clearViews(true);
        container = null;
        activity = null;
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo){
        clearViews(false);
    }

    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void addPluginView(String tag, int priority, View view, PluginViewParams params) {
        Logger2.info(TAG, "addPluginView tag = %s priority = %d ", tag, priority);
        if (!isActivityValid()) {
            Logger2.info(TAG, "activity unvalid");
        } else {
            addPluginViewInternal(tag, priority, view, params);
        }
    }

    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void removePluginView(String tag) {
        Logger2.info(TAG, "addPluginView tag = %s ", tag);
        if (!isActivityValid()) {
            Logger2.info(TAG, "activity unvalid");
        } else {
            removeView(tag);
        }
    }

    /**
     * Rejects a null container, view, tag or params, and any view that already has a parent,
     * because ViewGroup.addView throws for a child that is already attached elsewhere.
     */
    public void addPluginViewInternal(String tag, int priority, View view, PluginViewParams params) {
        ViewGroup viewGroup = container;
        if (viewGroup == null || view == null || tag == null || params == null || view.getParent() != null) {
            Logger2.info(TAG, "viewGroup or context or view or tag or params is null or view.Parent is not null");
            return;
        }

        try {
            Logger2.info(TAG, "addView tag=" + tag);
            PluginViewInfo viewInfo = new PluginViewInfo();
            viewInfo.priority = priority;
            viewInfo.tag = tag;
            viewInfo.visible = true;
            // Smaller priority value wins and ties keep the current head: with the head at
            // priority 2, a new view at 5 or 2 is added hidden; a new view at 1 hides the head and
            // stays visible.
            if (!viewInfos.isEmpty()) {
                PluginViewInfo current = viewInfos.get(0);
                if (current != null) {
                    if (current.priority <= priority) {
                        viewInfo.visible = false;
                    } else {
                        View currentView = viewGroup.findViewWithTag(current.tag);
                        if (currentView != null) {
                            currentView.setVisibility(View.INVISIBLE);
                            current.visible = false;
                        }
                    }
                }
            }
            // The tag is what findViewWithTag and onOrientationChange use to find this view later.
            view.setTag(tag);
            if (!viewInfo.visible) {
                view.setVisibility(View.INVISIBLE);
            }

            RelativeLayout.LayoutParams layoutParams = null;
            if (isLandscape) {
                if (params.landscapeLayout != null) {
                    // A width or height of 0 in the config becomes WRAP_CONTENT, so a config of
                    // width 0 and height 200 yields WRAP_CONTENT by 200.
                    layoutParams = new RelativeLayout.LayoutParams(
                            (params.landscapeLayout.width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : params.landscapeLayout.width),
                            (params.landscapeLayout.height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : params.landscapeLayout.height));
                    applyMargins(layoutParams, params.landscapeLayout);
                }
            } else {
                if (params.portraitLayout != null) {
                    layoutParams = new RelativeLayout.LayoutParams(
                            (params.portraitLayout.width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : params.portraitLayout.width),
                            (params.portraitLayout.height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : params.portraitLayout.height));
                    applyMargins(layoutParams, params.portraitLayout);
                }
            }

            // With no config for the current orientation, the view gets the container's default
            // layout params and no margins.
            if (layoutParams != null) {
                viewGroup.addView(view, layoutParams);
            } else {
                viewGroup.addView(view);
            }

            this.pluginInfos.put(tag, params);

            viewInfos.add(viewInfo);
            // Sorting ascending puts the entry that should show at index 0; Collections.sort is
            // stable, so among equal priorities the earlier add stays ahead.
            Collections.sort(viewInfos, new PriorityComparator());


            // A size of 1 right after adding means the list was empty before, so only the first
            // view announces that the plugin center is shown.
            if (viewInfos.size() == 1) {
                ICoreManagerBase.notifyClients(IPluginCenterClient.class, "pluginCenterViewShow", true);
            }
        } catch (Exception e) {
            Logger2.info(TAG, "addView error=" + e.toString());
        }
    }

    /**
     * Removes the view and its records, then reveals the new head if it is hidden, or sends the
     * hide notification when no entries remain.
     */
    public void removeView(String tag) {
        ViewGroup viewGroup = container;
        if (tag == null || viewGroup == null) {
            Logger2.info(TAG, "removeView tag or viewGroup is null");
            return;
        }

        try {
            Logger2.info(TAG, "removeView tag=" + tag);
            //　移除viewGroup
            View child = viewGroup.findViewWithTag(tag);
            if (child != null) {
                viewGroup.removeView(child);
            }

            // 移除显示列表
            for (PluginViewInfo viewInfo: viewInfos) {
                if (viewInfo != null && tag.equals(viewInfo.tag)) {
                    viewInfos.remove(viewInfo);
                    // Leaving the loop right after the removal avoids continuing the for-each over
                    // a list modified mid-iteration, which would throw
                    // ConcurrentModificationException.
                    break;
                }
            }

            // Example: with [A at 1 visible, B at 3 hidden], removing A leaves B at the head, so B
            // is marked visible and shown; removing B instead leaves A as it is.
            if (!viewInfos.isEmpty()) {
                PluginViewInfo current = viewInfos.get(0);
                if (current != null && current.tag != null) {
                    if (!current.visible) {
                        View currentView = viewGroup.findViewWithTag(current.tag);
                        if (currentView != null) {
                            current.visible = true;
                            currentView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                // This also fires when the tag was not found but the list is already empty.
                ICoreManagerBase.notifyClients(IPluginCenterClient.class, "pluginCenterViewShow", false);
            }

            pluginInfos.remove(tag);

        } catch (Exception e) {
            Logger2.info(TAG, "removeView error=" + e.toString());
        }
    }


    /**
     * quit is true only from detach; it suppresses the hide notification, which a channel join
     * sends.
     */
    public void clearViews(boolean quit) {
        try {
            container.removeAllViews();
            pluginInfos.clear();
            viewInfos.clear();
            if (!quit) {
                ICoreManagerBase.notifyClients(IPluginCenterClient.class, "pluginCenterViewShow", false);
            }
        } catch (Exception e) {
            Logger2.info(TAG, "removeView error=" + e.toString());
        }
    }

    /**
     * Copies the four margins and sets all four parent-alignment rules from one orientation's
     * config onto the given params.
     */
    private void applyMargins(RelativeLayout.LayoutParams params, PluginViewParams.LayoutConfig paramss) {
        params.leftMargin = paramss.leftMargin;
        params.rightMargin = paramss.rightMargin;
        params.topMargin = paramss.topMargin;
        params.bottomMargin = paramss.bottomMargin;
        // 0 clears the rule, so a flag that is off removes any rule
        // left by the other orientation's config.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, paramss.alignParentLeft ? RelativeLayout.TRUE : 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, paramss.alignParentTop ? RelativeLayout.TRUE : 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, paramss.alignParentBottom ? RelativeLayout.TRUE : 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, paramss.alignParentRight ? RelativeLayout.TRUE : 0);
    }


    /**
     * Activity.isDestroyed exists only from API 17, so on older versions validity rests on the
     * finishing check alone.
     */
    protected boolean isActivityValid() {
        boolean valid = (activity != null && !activity.isFinishing());
        if (valid && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            valid &= (!activity.isDestroyed());
        }
        return valid;
    }


    /**
     * Orders PluginViewInfo entries by ascending priority for viewInfos; a null entry compares
     * equal to anything.
     */
    private class PriorityComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByPriority((PluginViewInfo) o1, (PluginViewInfo) o2);
        }

        public int compareByPriority(PluginViewInfo p1, PluginViewInfo p2) {
            if (p1 == null || p2 == null) {
                return 0;
            }
            return p1.priority - p2.priority;
        }
    }
}
