/*
 * Hosts a draggable small window as a component. onCreateView inflates the layout and registers
 * this object as the drag callback of its DragSubViewLayout. The SmallWindowBehavior methods then
 * position, show and hide that layout, and drag moves are passed to whichever DragPositionBehavior
 * the component manager holds.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.SmallWindowBehaviors;
import com.yy.mobile.ui.widget.DragSubViewLayout;
import com.yy.mobile.util.log.Logger2;

/**
 * 可拖动的小窗口.
 *
 */
public class DragSmallWindowComponent extends Component implements SmallWindowBehaviors.SmallWindowBehavior, DragSubViewLayout.DragViewCallback{
	private static final String TAG = "DragSmallWindowComponent";
	private DragSubViewLayout dragLayout;

	public static DragSmallWindowComponent newInstance() {
		return new DragSmallWindowComponent();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.component_drag_small_window, container, false);
		dragLayout = (DragSubViewLayout)view.findViewById(R.id.drag_sub_layout);
		dragLayout.setDragViewCallback(this);
		return view;
	}

	@Override
	public void layoutSmallWindow(int x, int y, int width, int height) {
		if (dragLayout != null) {
			// Only y and height are used: the window spans the full width, its top margin is y and
			// its height is height minus y. For example, y=200 and height=1200 give a 1000-pixel
			// window starting 200 down. The parent must supply FrameLayout params for this cast.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dragLayout.getLayoutParams();
			layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = height - y;
			layoutParams.topMargin = y;
			dragLayout.setLayoutParams(layoutParams);
			dragLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showSmallWindow(int x, int y, int width, int height) {
		// Any exception, including one from dragLayout still being null before onCreateView, is
		// logged and swallowed. The current portrait or landscape state is passed along with the
		// four values.
		try {
			boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			dragLayout.updateLayout(isPortrait, x, y, width, height);
			dragLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Logger2.error(TAG, e.toString());
		}
	}

	@Override
	public void hideSmallWindow() {
		if (dragLayout != null) {
			dragLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDragPositionChanged(int screenLeft, int screenTop, int centreX, int centreY) {
		// Does nothing when the component has no manager or no DragPositionBehavior is registered.
		// Otherwise the four drag values go to setDragPosition in the same order.
		if (getComponentManager() != null) {
			if (getComponentManager().getBehavior(SmallWindowBehaviors.DragPositionBehavior.class) != null) {
				getComponentManager().getBehavior(SmallWindowBehaviors.DragPositionBehavior.class).setDragPosition(screenLeft,
						screenTop, centreX, centreY);
			}
		}
	}
}
