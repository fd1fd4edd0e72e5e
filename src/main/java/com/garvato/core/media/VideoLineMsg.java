/*
 * Holds the state of a video line: the current line, app and rate ids, the line id lists and
 * separate vertical and landscape rate lists. getCodeRateList chooses between the two rate lists
 * by orientation.
 */
package com.garvato.core.media;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路信息
 */
public class VideoLineMsg {
    //多线路信息
    public boolean isMultiLine = false;
    //是否横屏
    public boolean isLandScape = false;
    public List<Integer> subLineIds = new ArrayList<Integer>();
    //视频线路id
    public int currentLineId  = -1;
    //当前线路所在业务AppId
    public int currentAppId =0;
    //当前码率id
    public int currentBroadCastId = 0;
    //线路id列表
    public List<Integer> lineIdList = new ArrayList<Integer>();
    //竖屏码流
    public VideoCodeRateMsg verticalCodeRateMsg = new VideoCodeRateMsg();
    //横屏码流
    public VideoCodeRateMsg landScapeCodeRateMsg = new VideoCodeRateMsg();
    //当前线路所在业务AppId
    public int currentVideoLineAppId =  0;
    //当前线路订阅的子频道
    public long currentVideoLineSubSid = 0; 


    /**
     * 根据isLandScape的不同得到不同的码流信息
     */
    public List<BroadCastToCodeRateInfo> getCodeRateList(){

        // Landscape mode, or an empty vertical list, returns the landscape list, so a line with
        // only landscape rates still supplies portrait mode. The vertical list is returned only in
        // portrait mode with at least one item.
        if (0 == verticalCodeRateMsg.items.size() || isLandScape) {
                return landScapeCodeRateMsg.items;
        }
        return verticalCodeRateMsg.items;
    }


    @Override
    public String toString() {
        return "VideoLineMsg{" +
                "isMultiLine=" + isMultiLine +
                ", currentLineId=" + currentLineId +
                ", currentAppId=" + currentAppId +
                ", currentBroadCastId=" + currentBroadCastId +
                ", lineIdList=" + lineIdList +
                ", verticalCodeRateMsg=" + verticalCodeRateMsg +
                ", landScapeCodeRateMsg=" + landScapeCodeRateMsg +
                ", mCurrentIsLandScape=" + isLandScape +
                ", currentVideoLineAppId=" + currentVideoLineAppId +
                ", currentVideoLineSubSid=" + currentVideoLineSubSid +
                '}';
    }
}
