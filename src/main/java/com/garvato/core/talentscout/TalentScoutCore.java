/*
 * Declares requesting and reading talent-scout state and three role checks on that state.
 */
package com.garvato.core.talentscout;

import com.garvato.core.IBaseCore;

public interface TalentScoutCore extends IBaseCore {

    void requestState();

    TalentScoutInfo getTalentScoutInfo();// 获取经纪人模式信息

    boolean isScout();

    boolean isTalent();

    boolean isActive();
}
