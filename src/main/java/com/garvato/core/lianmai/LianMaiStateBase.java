/*
 * Base mic-link state whose valid flag starts true and reset restores it.
 */
package com.garvato.core.lianmai;

/**
 * 基础的联麦状态数据
 */
public class LianMaiStateBase {

    public boolean valid = true;

    public void reset() {
        valid = true;
    }
}
