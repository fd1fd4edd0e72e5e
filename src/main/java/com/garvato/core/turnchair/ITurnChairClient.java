package com.garvato.core.turnchair;

import com.garvato.core.ICoreClient;

import java.util.ArrayList;
import java.util.Map;

/**
 * 转椅客户端通知
 */
public interface ITurnChairClient extends ICoreClient {
    /**
     * 转椅实时记录
     */
    public void onTurnChairRecord(int resultCode, ArrayList<Map<String, String>> recordList);

    /**
     * 转椅人气
     */
    public void onTurnChairPapular(int resultCode, String roundId, int papularNum);

    /**
     * 转椅我的记录
     */
    public void onTurnChairMyRecord(int resultCode, ArrayList<Map<String, String>> recordList);

    /**
     * 转椅下注
     */
    public void onTurnChairBetting(int resultCode, String roundId, int betType, int betAmount, long balance);

    /**
     * 转椅初始化信息
     */

    public void onTurnChairMain(int resultCode, String roundId, int round, int state, ArrayList<Map<String, String>> recordList, ArrayList<Integer> numbers);


    /**
     * 转椅公告
     */
    public void onTurnChairPublic(int resultCode, ArrayList<Map<String, String>> noticeList);

    /**
     * 转椅用户信息
     */
    public void onTurnChairUserInfo(int resultCode, long uid, int wins, int losses, int draws, int rank);

    /**
     * 转椅结果
     */
    public void onTurnChairLottery(int resultCode, String roundId, int winIndex, int state, String winnerName, int reward);

    /**
     * 转椅game状态通知
     */
    public void gameEnd(boolean gameOpen);

    /**
     * 座椅状态通知
     *
     * @param isOpen
     */
    public void chairChangeState(boolean isOpen);

    /**
     * 座椅页面通知用户登陆
     */
    public void updateChairUI(int state);

    /**
     * 广播实时数据
     */
    public void onTurnChairBroadcast(String broadcastMsg, int resultCode);

    /**
     * 转椅心跳
     */
    public void onSwivelChairHeartBeat();
    /**
     * 转椅刷新UI通知
     * @param uid
     */
    public void updateUI(int uid,int openStatus);
}
