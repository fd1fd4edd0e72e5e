package com.yy.mobile.ui.basicchanneltemplate;

/**
 * A screen whose finish can be vetoed.
 */
public interface FinishHandler {

    void setFinishInterrupter(FinishInterrupter interrupter);

    /**
     * Finishes without asking the interrupter.
     */
    void handleFinish();

    interface FinishInterrupter {
        /**
         * @return true to keep the screen open.
         */
        boolean onFinishInterrupted();
    }
}
