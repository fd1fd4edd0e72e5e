package com.yy.mobile.ui.swivelChair;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.turnchair.ITurnChairCore;
import com.yy.mobile.bizmodel.login.LoginUtil;

/**
 * What entering the swivel-chair page starts: the logged-in player's balance, profit and bets
 * (ITurnChairClient.onTurnChairUserInfo).
 */
public class SwivelChairManager {

    public static void onEnterPage() {
        if (LoginUtil.isLogined()) {
            ICoreManagerBase.getCore(ITurnChairCore.class).queryUserInfo(LoginUtil.getUid());
        }
    }
}
