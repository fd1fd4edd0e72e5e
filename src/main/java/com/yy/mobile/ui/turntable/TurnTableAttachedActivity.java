package com.yy.mobile.ui.turntable;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The turntable outside a channel: a see-through page whose entry controller asks for the entry state and opens
 * the turntable popup over it (or says the service is closed and finishes). Dismissing the popup finishes it.
 */
public class TurnTableAttachedActivity extends FragmentActivity {
    private TurnTableEntryController entryController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TurnTableDataHolder.isShowing = true;
        entryController = new TurnTableEntryController();
        entryController.attach(this);
    }

    @Override
    protected void onDestroy() {
        entryController.detach();
        TurnTableLoading.hideLoading();
        TurnTableDataHolder.isShowing = false;
        super.onDestroy();
    }
}
