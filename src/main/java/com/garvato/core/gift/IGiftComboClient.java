package com.garvato.core.gift;

import android.graphics.Rect;

import com.garvato.core.ICoreClient;

/**
 * Callbacks for gift combo events: clicks on the hidden area, the end of a combo, a gift sent with
 * its count, and combo type changes.
 */
public interface IGiftComboClient extends ICoreClient {
	void onComboGoneClick(Rect rect);
	void onComboFinish();
	void onSend(GiftConfigItemBase giftItem, int count);
	void onGiftComboTypeState(boolean enabled, GiftComboType comboType);
}
