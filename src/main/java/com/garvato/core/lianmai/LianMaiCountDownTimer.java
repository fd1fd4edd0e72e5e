package com.garvato.core.lianmai;

public class LianMaiCountDownTimer {
    public void start() {
    }

    public void cancel() {
    }
}
