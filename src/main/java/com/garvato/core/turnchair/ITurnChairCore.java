package com.garvato.core.turnchair;

import com.garvato.core.IBaseCore;
import java.util.Map;

public interface ITurnChairCore extends IBaseCore {

    void queryRecord();

    void queryPapular(String roundId);

    void queryMyRecord(final long uid, final int curPage, final int pageNum);

    void bet(final long uid, final int choice, final String roundId, final Map<Integer, Integer> bets);

    void queryMain();

    void queryPublic();

    void queryUserInfo(final long uid);

    void queryLottery(final String roundId);

    boolean isMainLoading();

    int getLotteryDuration();

    void setLotteryDuration(int lotteryDuration);
}
