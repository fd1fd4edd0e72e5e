package com.yy.mobile.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the plug-in's screens; it keeps how many of its dialogs may show at once.
 */
public class DialogBaseActivity extends FragmentActivity {

    protected DialogQueue mDialogQueue = new DialogQueue();

    /**
     * For screens that read their extras ahead of the rest.
     */
    protected void onPrepareExtra() {
    }

    public static class DialogQueue {
        private int maxShowSize = 1;

        public void setMaxShowSize(int maxShowSize) {
            this.maxShowSize = maxShowSize;
        }

        public int getMaxShowSize() {
            return maxShowSize;
        }
    }
}
