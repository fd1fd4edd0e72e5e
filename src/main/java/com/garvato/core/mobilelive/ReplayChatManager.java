/*
 * Plays back recorded chat comments in step with a mobile live replay, using comment data
 * organised in time slices called tapes. On each play-position update it finds the tape for the
 * current time and keeps a window of up to three cached tapes from that one onward. It asks
 * IMobileLiveCore for any tape it lacks and emits each second's comments once to
 * IMobileLiveReplayClient as PublicChatMessage lists. Tapes arrive through onGetTape and are keyed
 * by beginTime divided by tapeDuration, while notifiedSeconds stops a second from being resent
 * until a seek clears it. A static nickname list, parsed on a background task from
 * replay_chat_nick.xml (unpacked from the replay_chat_nick.bin asset when the XML is missing),
 * supplies a random uid and nick for comments that arrive without a nickname.
 */
package com.garvato.core.mobilelive;

import android.content.Context;
import android.util.SparseArray;

import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.FileUtils;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.FileExistUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.PublicChatMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 移动直播回看弹幕（取假数据）
 */
public class ReplayChatManager {

    /** 已播报过的秒数，播报过的不再播报 */
    private SparseArray<Boolean> notifiedSeconds;
    /** 回看假昵称列表 */
    private static List<ReplayNickInfo> replayNickList = new ArrayList<ReplayNickInfo>();
    /** tape 时长，默认10000，解析tape时覆盖它 */
    private int tapeDuration = 10000;
    /** 当前已缓存的tape */
    private SparseArray<TapeDataInfo> tapeDataCache;
    /** 是否已请求过tape */
    private SparseArray<Boolean> requestedTapes;
    /** tape窗口 */
    private static final int TAPE_WINDOW_COUNT = 3;

    /**
     * Registers this object with ICoreManagerBase as a client before creating the caches and
     * starting the nickname load; unregister removes it again.
     */
    public ReplayChatManager(Context context) {
        ICoreManagerBase.addClient(this);
        tapeDataCache = new SparseArray<TapeDataInfo>();
        requestedTapes = new SparseArray<Boolean>();
        notifiedSeconds = new SparseArray<Boolean>();
        loadReplayNicks(context);
    }

    /**
     * replay_chat_nick .xml无压缩解析，.bin压缩 *
     */
    private void loadReplayNicks(final Context context) {
        // The nickname list is static and shared by all instances, so once any instance has filled
        // it, later constructors skip the load entirely.
        if(replayNickList.size() > 0){
            return;
        }
        final String filesDirPath = getFilesDirPath();
        final String nickFilePath = filesDirPath + "replay_chat_nick.xml";
        // 如果replay_chat_nick.xml不存在，则解压replay_chat_nick.bin
        if (!FileExistUtils.isFileExist(nickFilePath)) {
            // Unpacking and parsing run on TaskScheduler with no delay, so the list may still be
            // empty when the first comments are sent.
            TaskScheduler.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        FileUtils.unzipAsset(context, "replay_chat_nick.bin", filesDirPath);
                    } catch (IOException e) {
                        Logger2.error(this, "[loadReplayChatNickZip],e==" + e);
                    } finally {
                        // Parsing runs in finally, so it is tried even when unpacking throws; if
                        // the XML is still absent, parseXml logs the error and returns null, and
                        // the list stays empty.
                        parseNickXml(nickFilePath);
                    }
                }
            }, 0L);
        } else {
            // 直接解析
            TaskScheduler.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    parseNickXml(nickFilePath);
                }
            }, 0L);
        }
    }

    /** 解析回看数据replay_chat_nick.xml */
    private void parseNickXml(String filePath) {
        // Item 0 of the document's child nodes is taken as the root element. Each of its children
        // becomes one ReplayNickInfo, and only the uid and nick attributes are read.
        NodeList nodeList = parseXml(filePath);
        if (nodeList != null) {
            Node item = nodeList.item(0);
            NodeList childNodes = item.getChildNodes();
            int length = childNodes.getLength();
            List<ReplayNickInfo> parsedList = new ArrayList<ReplayNickInfo>();
            for (int i = 0; i < length; i++) {
                Node node = childNodes.item(i);
                NamedNodeMap nodeMap = node.getAttributes();
                int len = nodeMap.getLength();

                // An entry is added even when neither attribute is present, leaving uid at 0 and
                // nick null.
                ReplayNickInfo replayNickInfo = new ReplayNickInfo();
                for (int j = 0; j < len; j++) {
                    Node attr = nodeMap.item(j);
                    String attrName = attr.getNodeName();
                    if ("uid".equals(attrName)) {
                        // The uid attribute is parsed with Long.parseLong, so it must be a decimal
                        // long.
                        replayNickInfo.uid = Long.parseLong(attr.getNodeValue());
                    } else if ("nick".equals(attrName)) {
                        replayNickInfo.nick = attr.getNodeValue();
                    }
                }
                parsedList.add(replayNickInfo);
            }
            // Two instances can parse at the same time before the list is filled, so the list is
            // filled only while it is still empty; this keeps the nicknames from being added
            // twice.
            synchronized (replayNickList) {
                if (replayNickList.isEmpty()) {
                    replayNickList.addAll(parsedList);
                }
            }
        }
    }

    /**
     * 从file中解析xml
     */
    private NodeList parseXml(String filepath) {
        // Returns the document's top-level child nodes, or null when the file cannot be opened or
        // parsed; every exception is logged rather than thrown.
        NodeList nodeList = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // 禁止加载外部实体
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        BufferedReader bufferedReader = null;

        try {
            // The file is decoded as UTF-8, and the reader is closed in finally whether or not
            // parsing succeeds.
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(filepath), "UTF-8"));
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource ins = new InputSource(bufferedReader);
            Document doc = db.parse(ins);

            if (doc != null) {
                nodeList = doc.getChildNodes();
            }
        } catch (Exception e) {
            Logger2.error(this, e.toString());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    Logger2.error(this, ex.toString());
                }
            }
        }
        return nodeList;
    }

    private String getFilesDirPath() {
        // The trailing separator lets callers append a bare file name such as
        // replay_chat_nick.xml.
        return ICoreManagerBase.getAppContext().getFilesDir() + File.separator;
    }

    /**
     * 播放位置变化 - 模拟NPL数据发送
     */
    @CoreEvent(coreClientClass = IMobileLiveReplayClient.class)
    public void onReplayTimeChanged(String ccUrl, int lastTime, int duration) {
        // Any non-zero replay chat state from IMobileLiveReplayCore turns off both caching and
        // emission for this update.
        if(ICoreManagerBase.getCore(IMobileLiveReplayCore.class).getReplayChatState()
                != 0){ // 状态非0时不处理
            return;
        }
        // lastTime is in milliseconds, and tapeDuration uses the same unit. For example, with the
        // default 10000, lastTime 25300 gives currentSecond 25 and tape index 2.
        int currentSecond = lastTime / 1000;
        int currentTapeId = getTapeIndex(lastTime); // 当前播放位置定位tape
        TapeDataInfo tapeDataInfo = tapeDataCache.get(currentTapeId);

        // 只保留TAPE_WINDOW_COUNT(3)个tape，缓存不足时请求下一个tape
        pruneTapeCache(ccUrl, currentTapeId, tapeDataInfo, lastTime);

        // 播报相应秒数的数据
        notifyReplayMessages(currentSecond, tapeDataInfo);
    }

    /**
     * Window check, traced with tapeDuration 10000 and current tape 2: tapes whose beginTime falls
     * in [20000, 50000) are kept. If the cache holds beginTimes 10000, 20000 and 30000, the 10000
     * tape is dropped and nextReqTape moves from 30000 to 40000. The cache then has two tapes, so
     * tape 4 is requested.
     */
    private void pruneTapeCache(String ccUrl, int currentTapeId, TapeDataInfo currTapeInfo, int lastTime){
        if (currTapeInfo == null) { // 当前tape数据未取到
            // With no data for the current tape, only that tape is requested and eviction is
            // skipped until it arrives.
            requestTape(ccUrl, currentTapeId);
            return;
        }

        // 删除不在[currTape, currTape+3)范围内的tape，并记录下一个需请求的tape的起始位置
        int currentTapeDataIndex = currentTapeId * tapeDuration;
        int sumTapeIndex = currentTapeDataIndex + tapeDuration;
        int nextReqTape = sumTapeIndex;
        int i = 0;
        while(i < tapeDataCache.size()) {
            TapeDataInfo tapeData = tapeDataCache.valueAt(i);
            if(tapeData.beginTime < currentTapeDataIndex
                    || tapeData.beginTime >= currentTapeDataIndex + TAPE_WINDOW_COUNT*tapeDuration){
                // removeAt shifts the later entries down, so i is not advanced after a removal.
                // Clearing requestedTapes lets an evicted tape be requested again if playback
                // returns to it.
                int key = tapeDataCache.keyAt(i);
                tapeDataCache.removeAt(i);
                requestedTapes.remove(key);
                Logger2.info(this, "delete data i " + key);
            } else{
                ++i;
                // SparseArray iterates keys in ascending order, and keys come from beginTime, so
                // nextReqTape moves past each tape only while the cached tapes follow each other
                // with no gap.
                if(tapeData.beginTime == nextReqTape){
                    nextReqTape = tapeData.beginTime + tapeDuration;
                }
            }
        }

        // 缓存不足TAPE_WINDOW_COUNT个tape时请求下一个tape
        if(tapeDataCache.size() < TAPE_WINDOW_COUNT){
            // Only one tape is requested per time update; a window short by two tapes fills over
            // later updates.
            requestTape(ccUrl, getTapeIndex(nextReqTape));
        }
    }

    // 未请求过的tape进行请求
    private void requestTape(String ccUrl, int tapeId){
        // requestedTapes stops repeat requests while a tape is pending. The request passes a start
        // time of tapeDuration * tapeId, so tape 3 with the default duration asks for data from
        // 30000.
        if(null == requestedTapes.get(tapeId)){
            Logger2.info(this, "sendReq " + tapeId);
            requestedTapes.put(tapeId, true);
            CoreFactory.getCore(IMobileLiveCore.class).requestTapeData(ccUrl,
                                                                tapeDuration*tapeId);
        }
    }

    private void notifyReplayMessages(int currentSecond, TapeDataInfo currentTapeInfo){
        TapeDataInfo tapeDataInfo = currentTapeInfo;
        if(tapeDataInfo == null) { // 当前tape数据未取到
            return;
        }

        // tanmuMap is keyed by whole seconds, which are compared directly with currentSecond.
        Map<Integer, List<MobileLiveTanmuInfo>> tanmuList = tapeDataInfo.tanmuMap;
        if(tanmuList == null || tanmuList.size() <= 0){
            return;
        }
        // 播报当前秒的数据
        Iterator<Map.Entry<Integer, List<MobileLiveTanmuInfo>>> iterator = tanmuList.entrySet().iterator();
        while (iterator.hasNext()){ // 取目标秒发送过的不发
            Map.Entry<Integer, List<MobileLiveTanmuInfo>> next = iterator.next();
            Integer targetSecond = next.getKey();
            List<MobileLiveTanmuInfo> targetList = next.getValue();

            if(null != notifiedSeconds.get(targetSecond)){
                continue;
            }

            // Only an exact match emits anything, so a second that no time update lands on is
            // never sent. The count notification goes out before that second's messages.
            if(targetSecond == currentSecond){
                notifiedSeconds.put(targetSecond, true);
                int messageCount = targetList.size();
                ICoreManagerBase.notifyClients(IMobileLiveReplayClient.class, "notifyReplayMessageCount",
                                                                            messageCount);
                for(int i = 0; i < messageCount; i++){
                    MobileLiveTanmuInfo tanmuInfo = targetList.get(i);
                    sendReplayMessage(tanmuInfo);
                }
            }
        }
    }

    /** 模拟发送回看聊天数据 */
    private void sendReplayMessage(MobileLiveTanmuInfo tanmuInfo){
        long uid = tanmuInfo.uid;
        String nick = tanmuInfo.nick;
        //只有昵称为空时，才给他提供一个假昵称
        synchronized (replayNickList) {
            // A comment keeps its own uid and nick unless the nick is null or empty and nicknames
            // have been loaded. For example, with 5 loaded names and Math.random() returning 0.73,
            // index 3 is used.
            if (StringUtil.isNullOrEmpty(nick) && replayNickList.size() > 0) {
                int size = replayNickList.size();
                int index = (int) (Math.random() * size);
                ReplayNickInfo replayNick = this.replayNickList.get(index);
                uid = replayNick.uid;
                nick = replayNick.nick;

            }
        }
        PublicChatMessage publicChatMessage = new PublicChatMessage();
        // Each message is sent alone in a one-item list, tagged with the current channel sid and
        // marked as a replay.
        publicChatMessage.sid = ICoreManagerBase.getChannelCore().getCurrentSid();
        publicChatMessage.text = tanmuInfo.text;
        publicChatMessage.uid = uid;
        publicChatMessage.nickname = nick;
        publicChatMessage.isReplay = true;
        List<PublicChatMessage> messages = new ArrayList<PublicChatMessage>();
        messages.add(publicChatMessage);
        ICoreManagerBase.notifyClients(IMobileLiveReplayClient.class, "updateReplayCurrentMessage", 0, messages);
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onGetTape(TapeDataInfo tapeDataInfo){
        // Tapes flagged isRefresh are ignored here, including the ones re-broadcast by
        // onReplaySeekbarChanged, so a re-broadcast never overwrites the cache.
        if(tapeDataInfo == null || tapeDataInfo.isRefresh){// 已标记刷新的tape不缓存
            return;
        }
        if(tapeDataInfo.duration > 0){ // 每个tape的时长
            // A positive duration replaces tapeDuration for every later index calculation,
            // including the key of this tape computed next.
            tapeDuration = tapeDataInfo.duration;
        }
        int tapeId = getTapeIndex(tapeDataInfo.beginTime);
        tapeDataCache.put(tapeId, tapeDataInfo);
    }


    @CoreEvent(coreClientClass = IMobileLiveReplayClient.class)
    public void onReplaySeekbarChanged(int seekTime) {
        if (ICoreManagerBase.getCore(IMobileLiveReplayCore.class)
                .getReplayChatState() != 0) { // 状态非0时不处理
            return;
        }
        // Clearing the sent seconds lets comments play again after seeking back to a time already
        // passed.
        notifiedSeconds.clear();


        int currentTapeId = getTapeIndex(seekTime); // 当前播放位置定位tape
        TapeDataInfo dataInfo = tapeDataCache.get(currentTapeId);
        // The cached tape for the seek position is flagged isRefresh and re-broadcast to
        // IMobileLiveClient listeners. It stays in tapeDataCache, and this class's own onGetTape
        // skips it because of the flag.
        if(dataInfo != null){//拖动进度条tape刷新
            dataInfo.isRefresh = true;
            ICoreManagerBase.notifyClients(IMobileLiveClient.class,"onGetTape",dataInfo);
        }

    }

    /**
     * Integer division by tapeDuration; callers pass milliseconds, so with 10000, a time of 39999
     * gives index 3 and 40000 gives index 4.
     */
    private int getTapeIndex(int timeSecond){
        return timeSecond / tapeDuration;
    }

    public void unregister(){
        ICoreManagerBase.removeClient(this);
    }

    /**
     * One fallback identity read from the nickname XML: uid from the uid attribute and nick from
     * the nick attribute.
     */
    class ReplayNickInfo {

        public long uid;

        public String nick;

        @Override
        public String toString() {
            return "ReplayInfo{" +
                    "uid=" + uid +
                    ", nick='" + nick + '\'' +
                    '}';
        }
    }

}
