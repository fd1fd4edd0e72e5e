package com.garvato.core.media;

import java.util.ArrayList;
import java.util.List;

/**
 * The code rates a broadcast offers, the one in use and the state of a switch between them.
 */
public class YYVideoCodeRateInfo {

    public enum State {
        Changing,
        ChangeSuccess,
        ChangeFail
    }

    public int appId;
    public int codeRate;
    public int previousCodeRate;
    public int targetCodeRate;
    public State state = State.ChangeSuccess;
    public List<Integer> codeRateList = new ArrayList<>();
    public List<Integer> codeRates = codeRateList;

    /** The position of the rate in use in codeRateList, -1 when it is not one of them. */
    public int getCurrentCodeRateIndex() {
        return codeRateList == null ? -1 : codeRateList.indexOf(codeRate);
    }

    public int getCurrentIndex() {
        return getCurrentCodeRateIndex();
    }

    public int getCodeRateIndex() {
        return getCurrentCodeRateIndex();
    }

    public boolean isValid() {
        return codeRateList != null && !codeRateList.isEmpty();
    }

    public boolean isCodeRateSwitchable() {
        return codeRateList != null && codeRateList.size() > 1 && state != State.Changing;
    }

    public boolean isAutoCodeRate() {
        return codeRate == 0;
    }

    @Override
    public String toString() {
        return "YYVideoCodeRateInfo{appId=" + appId + ", codeRate=" + codeRate + ", state=" + state + ", codeRateList=" + codeRateList + '}';
    }

    public int currentCodeRate;
    public int rateCode;
    public List<Integer> rateCodeList;
}
