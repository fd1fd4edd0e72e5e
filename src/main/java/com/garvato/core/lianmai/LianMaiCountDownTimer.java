package com.garvato.core.lianmai;

public class LianMaiCountDownTimer {
}
