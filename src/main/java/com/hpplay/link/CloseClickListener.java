/*
 * Any click on the attached view finishes the HpplayCusreActivty passed to the constructor.
 */
package com.hpplay.link;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final HpplayCusreActivty activity;
	
	CloseClickListener(HpplayCusreActivty actiy) {
		activity = actiy;
	}
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
