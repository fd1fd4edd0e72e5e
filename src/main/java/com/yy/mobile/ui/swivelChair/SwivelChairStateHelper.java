package com.yy.mobile.ui.swivelChair;

import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.turnchair.ITurnChairClient;

/**
 * Runs a swivel-chair round on the page's one-second heartbeat: the betting countdown (state 0), the spin
 * (state 1) and the result (state 2), telling ITurnChairClient.updateUI(state, secondsLeft) each second and
 * gameEnd(false) when the result has been shown.
 */
public class SwivelChairStateHelper {
    static final int STATE_BETTING = 0;
    static final int STATE_SPINNING = 1;
    static final int STATE_RESULT = 2;
    /** Seconds the chairs spin (the panel's slot animation) and the result stays up. */
    static final int SPIN_SECONDS = 5;
    static final int RESULT_SECONDS = 3;
    /** onResumeState: the page is back in front, or went to the background. */
    static final int RESUMED = 3;
    static final int PAUSED = 4;

    /** Made (and so started) with the first round. */
    private SwivelChairHeartbeat heartbeat;
    private int state = -1;
    private int secondsLeft;

    public SwivelChairStateHelper() {
        ICoreManagerBase.addClient(this);
    }

    /** A round with leftTime seconds of betting begins. */
    public void onRoundTimer(int leftTime, String roundId) {
        state = STATE_BETTING;
        secondsLeft = leftTime;
        if (heartbeat == null) {
            heartbeat = new SwivelChairHeartbeat();
        } else {
            heartbeat.start();
        }
    }

    public void onResumeState(int resumeState) {
        if (heartbeat == null) {
            return;
        }
        if (resumeState == PAUSED) {
            heartbeat.stop();
        } else if (resumeState == RESUMED && state >= 0) {
            heartbeat.start();
        }
    }

    @CoreEvent(coreClientClass = ITurnChairClient.class)
    public void onSwivelChairHeartBeat() {
        if (state < 0) {
            return;
        }
        secondsLeft--;
        if (secondsLeft <= 0 && state == STATE_BETTING) {
            state = STATE_SPINNING;
            secondsLeft = SPIN_SECONDS;
        } else if (secondsLeft <= 0 && state == STATE_SPINNING) {
            state = STATE_RESULT;
            secondsLeft = RESULT_SECONDS;
        }
        ICoreManagerBase.notifyClients(ITurnChairClient.class, "updateUI", state, Math.max(secondsLeft, 0));
        if (state == STATE_RESULT && secondsLeft <= 0) {
            state = -1;
            heartbeat.stop();
            ICoreManagerBase.notifyClients(ITurnChairClient.class, "gameEnd", false);
        }
    }

    public void release() {
        if (heartbeat != null) {
            heartbeat.stop();
        }
        ICoreManagerBase.removeClient(this);
    }
}
