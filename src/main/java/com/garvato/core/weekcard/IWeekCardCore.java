package com.garvato.core.weekcard;

import com.garvato.core.IBaseCore;

public interface IWeekCardCore extends IBaseCore {

    void queryPWeekCardGetGift();

    void queryPWeekCard();
}
