/*
 * A channel message that carries the turntable signalling map and builds a display nick from
 * inherited badge state: a leading marker list, then the nickname, then an optional "[knight]"
 * tail. The copy constructor shares the source's map instance rather than copying it.
 */
package com.yy.mobile.ui.turntable.info;

import android.text.TextUtils;

import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.StringUtil;
import com.garvato.core.channel.ChannelMessage;

import java.util.Map;

/**
* <p>转盘消息，附带信令中的键值对</p>
* 
*/
@DontProguardClass
public class TurnTableTurMessage extends ChannelMessage {

    public Map<String, String> map;
        
    public TurnTableTurMessage() {
        super();
    }
    
    public TurnTableTurMessage(TurnTableTurMessage turMessage) {
        super(turMessage);
        this.map = turMessage.map;
    }

    @Override
    public String getFormatNick() {
        // medals and tail are rebuilt on each call, so repeated calls do not pile up markers.
        medals = new StringBuilder();
        tail = new StringBuilder();
        
        medals.append("[lft]");
        if(nobleLevel>0){
            medals.append("[noblelv]");
        }
        
        if(!StringUtil.isNullOrEmpty(trueloveMedal)){
            medals.append("[truelove]");
        }

        boolean has_knight = false;
        boolean has_songchoose = false;
        int has_combotask = 0;
        // tailMap must not be null; each tail value is read only when its key is present.
        if(tailMap.containsKey("songchooseTail")){
            if(StringUtil.safeParseBoolean(tailMap.get("songchooseTail"))){
                has_songchoose = StringUtil.safeParseBoolean(tailMap.get("songchooseTail"));
            }
        }else{
            has_songchoose = false;
        }
        int userMedalWallKey = 0;
        if(tailMap.containsKey("comboTaskLevel") && !TextUtils.isEmpty(tailMap.get("comboTaskLevel"))){
            has_combotask = StringUtil.safeParseInt(tailMap.get("comboTaskLevel"));
        }
        if(tailMap.containsKey("UserMedalWallKey")&&!TextUtils.isEmpty(tailMap.get("UserMedalWallKey"))){
            userMedalWallKey = StringUtil.safeParseInt(tailMap.get("UserMedalWallKey"));
        }
                
        // Any one condition adds "[knight]": songchooseTail true, comboTaskLevel above 0,
        // knightLevel above 0, an activity medal with a name, or UserMedalWallKey above 0.
        // Example: nobleLevel 2 and comboTaskLevel "3" give "[lft][noblelv]" + nickname +
        // "[knight]".
        if(has_songchoose||has_combotask>0||knightLevel>0
                || (actMedalInfo != null && !StringUtil.isEmpty(actMedalInfo.medalName)
                    )|| userMedalWallKey > 0){
            has_knight = true;
        }
        if(has_knight){
            tail.append("[knight]");
        }
                
        return new StringBuilder().append(medals).append(nickname).append(tail).toString();
    }

}
