/*
 * Embeds the online business view in a component. Each view creation inflates a layout and, if no
 * instance is held, builds an OnLineBusinessAccess on its root. View destruction tells that
 * instance its host is gone and drops it. Two IOLBusinessClient core events tie it to the live
 * button: one reveals the button, and the other answers with the button's left margin.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.MobileLiveButtonBehavior;
import com.yy.mobile.ui.onlinebusiness.OnLineBusinessAccess;
import com.yy.mobile.ui.onlinebusiness.core.IOLBusinessClient;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;

/**
 * 把移动直播的一些元素用component的方式实现
 *
 */
public class EBusinessComponent extends Component {
	private View businessRootView;
	private OnLineBusinessAccess onlineBusinessView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (!Logger2.isLogLevelAboveDebug()) {
			Logger2.debug(this, "abc EBusinessComponent onCreateView");
		}
		// The layout's root must be a RelativeLayout, because of the cast below.
		businessRootView = inflater.inflate(R.layout.fragment_online_business, container, false);
		// Created for each new view, since the instance is released when the view is destroyed.
		if (onlineBusinessView == null) {
			onlineBusinessView = new OnLineBusinessAccess(getContext(), (RelativeLayout) businessRootView, false, false, 0);
		}
		return businessRootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Notifies the business view on every view destruction and releases the instance.
		if (onlineBusinessView != null) {
			onlineBusinessView.onHostDestroy();
			onlineBusinessView = null;
		}
	}

	@Override
	public void onVisibilityChanged(boolean isVisible) {
		super.onVisibilityChanged(isVisible);
		// The visibility flag is forwarded unchanged as the landscape flag.
		if (onlineBusinessView != null) {
			onlineBusinessView.setLandscape(isVisible);
		}
	}

	@CoreEvent(coreClientClass = IOLBusinessClient.class)
	public void moveMobileLiveButton(boolean enable, int left) {
		// Shows the button only when enable is false and left is positive. For example,
		// enable=false with left=30 shows it, while left=0 or enable=true does nothing.
		if (enable || left <= 0) {
			return;
		}
		if (getComponentManager() != null && getComponentManager().getBehavior(MobileLiveButtonBehavior.class) != null) {
			getComponentManager().getBehavior(MobileLiveButtonBehavior.class).setButtonVisible(true);
		}
	}

	@CoreEvent(coreClientClass = IOLBusinessClient.class)
	public void moveMobileLiveButtonLeft() {
		// Replies through the core manager with an onLeftMargin call carrying the margin, which is
		// -1 when there is no manager or no MobileLiveButtonBehavior.
		ICoreManagerBase.notifyClients(IOLBusinessClient.class, "onLeftMargin", new Object[]{getMobileLiveButtonLeftMargin()});
	}

	public int getMobileLiveButtonLeftMargin() {
		if (getComponentManager() != null && getComponentManager().getBehavior(MobileLiveButtonBehavior.class) != null) {
			return getComponentManager().getBehavior(MobileLiveButtonBehavior.class).getLeftMargin();
		}
		return -1;
	}

}
