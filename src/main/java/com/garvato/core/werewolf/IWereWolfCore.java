package com.garvato.core.werewolf;

import com.garvato.core.IBaseCore;

public interface IWereWolfCore extends IBaseCore {

    void getLRSStatus();
}
