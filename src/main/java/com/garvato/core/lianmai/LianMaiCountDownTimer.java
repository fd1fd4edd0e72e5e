package com.garvato.core.lianmai;

import android.os.CountDownTimer;

import com.garvato.core.ICoreManagerBase;

/**
 * Limits a lian mai: when the time runs out the clients get ILianMaiClient.onLianMaiTimeout.
 */
public class LianMaiCountDownTimer extends CountDownTimer {

    public LianMaiCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        ICoreManagerBase.notifyClients(ILianMaiClient.class, "onLianMaiTimeout");
    }
}
