/*
 * Closes the given HpplayCusreActivty: any click on the attached view calls its finish method.
 */
package com.hpplay.link;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final HpplayCusreActivty activity;
	
	BackClickListener(HpplayCusreActivty activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
