/*
 * Turns a UTF-8 LRC lyric file into timed lines for the inherited playlist player. setSource()
 * reads the file line by line. Header tags fill lrcInfo, and each time tag adds an LrcLine keyed
 * by its time in milliseconds and appends that time to itemIds. After reading, itemIds is sorted
 * ascending and the listener, if set, hears success. A missing file or any exception reports
 * failure.
 */
package com.garvato.core.lrc;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.player.PlaylistPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LRC文件解析器
 */
public class LrcParser extends PlaylistPlayer {

    private LrcInfo lrcInfo;

    /**
     * 初始化所有信息
     */
    @Override
    protected void reset() {
        super.reset();
        // A fresh LrcInfo drops the title, artist, album and author of any earlier file.
        lrcInfo = new LrcInfo();
    }

    /**
     * 设置要播放的源
     * @param source 要播放的源
     * @param local 资源在本地的文件路径
     */
    @Override
    public void setSource(String source, String local) {
        super.setSource(source, local);
        File file = new File(local);
        //判断文件是否存在
        if(file.exists() && file.isFile()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fis, "utf8");
                BufferedReader br = new BufferedReader(isr);
                //每读一行，解析一次
                String line = "";
                try {
                    // parseLine runs inside the outer try, so any exception it throws also ends in
                    // onFailure.
                    while((line = br.readLine()) != null) {
                        parseLine(line);
                    }
                } finally {
                    br.close();
                }
                //时间顺序排序
                Collections.sort(itemIds, new Comparator() {
                    // Sorts times ascending so playback follows the clock whatever the tag order
                    // in the file; line numbers keep the read order.
                    @Override
                    public int compare(Object a1, Object b1) {
                        Integer a = (Integer) a1;
                        Integer b = (Integer) b1;
                        return a.compareTo(b);
                    }
                });
                if(listener != null) {
                    listener.onSuccess();
                }
            } catch(Exception e) {
                Logger2.error(this, e);
                if(listener != null) {
                    listener.onFailure();
                }
            }
        } else {
            Logger2.warn(this, "16842794 is not exist");
            if(listener != null) {
                listener.onFailure();
            }
        }
    }

    /**
     * 解析一行
     * @param line 一行数据
     */
    private void parseLine(String line) {
        if(line.startsWith("[ti:")){
            // Drops the four-character prefix and the last character, so "[ti:Song]" gives "Song";
            // a bare "[ti:" throws, which setSource turns into failure.
            lrcInfo.title = line.substring(4,line.length()-1);
        }else if(line.startsWith("[ar:")){
            lrcInfo.artist = line.substring(4 , line.length()-1);
        }else if(line.startsWith("[al:")){
            lrcInfo.album = line.substring(4 , line.length()-1);
        }else if(line.startsWith("[by:")){
            lrcInfo.by = line.substring(4 , line.length()-1);
        }else{
            // Matches only two-digit tags like [01:23.45]; group 1 holds the time without
            // brackets, and each tag on a line yields its own item.
            Pattern pattern = Pattern.compile("\\[(\\d{2}:\\d{2}\\.\\d{2})\\]");
            Matcher matcher = pattern.matcher(line);

            while (matcher.find())
            {
                LrcLine item = new LrcLine();
                String tag = matcher.group();
                int start = matcher.start();
                int end = matcher.end();
                int groupCount = matcher.groupCount();
                String s = "";
                int position = 0 ;
                for (int i = 0 ; i <= groupCount ; i++){
                    s = matcher.group(i);
                    if(i == 1){
                        position = parseTime(s);
                    }
                }

                // Removes every tag and keeps the last piece as text: "[00:10.00][00:20.00]Hi"
                // splits to ["", "", "Hi"], so both items get "Hi"; a line of only tags splits to
                // an empty array, since trailing empty pieces are dropped.
                String[] split = pattern.split(line);
                if(split.length == 0){
                    item.setText("");
                }
                for (int i=0 ; i< split.length ; i++){

                    if(i == split.length -1 ){
                        item.setText(split[i]);
                    }
                }
                // The count of times stored so far, so it follows file order rather than sorted
                // order.
                item.setLineNumber(itemIds.size());
                itemIds.add(position);
                items.put(position, item);
                Logger2.debug(this,s + " " + position + " " + item.toString());
            }

        }
    }

    /**
     * 将 mm:ss.xx 格式的时间转换为毫秒
     */
    private int parseTime(String timeString){
        // Example "01:23.45": 1 minute, 23 seconds and 45 hundredths give 60000 + 23000 + 450 =
        // 83450 ms.
        String[] minuteAndRest = timeString.split(":");
        int m = Integer.parseInt(minuteAndRest[0]);
        String secondsText = minuteAndRest[1];
        String[] secondParts = secondsText.split("\\.");
        int s = Integer.parseInt(secondParts[0]);
        int msTen = Integer.parseInt(secondParts[1]);
        return m * 60 * 1000 + s * 1000 + msTen*10;
    }

    @Override
    public void release() {
        super.release();
        if(lrcInfo != null) {
            lrcInfo = null;
        }
    }
}
