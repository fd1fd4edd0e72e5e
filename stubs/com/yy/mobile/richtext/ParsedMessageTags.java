// Stand-in for the host app's parsed chat tags: the text of a rich chat message and the sender's badges carried with it.
package com.yy.mobile.richtext;

import java.util.List;
import java.util.Map;

public class ParsedMessageTags {
    public String text;
    public String plainText;
    public String avatarUrl;
    public int nobleLevel;
    public int vulgarLevel;
    public int knightLevel;
    public int trueLoveLevel;
    public String trueloveMedal;
    public boolean isCBA;
    public String lampTag;
    public String actMedalId;
    public String actMedalUrl;
    public String actMedalData;
    public int comboTaskLevel;
    public int medalWallKey;
    public int userMedalWallKey;
    public boolean songChooseTail;
    public String paoSaoGroupName;
    public int paoSaoGroupLevel;
    public List<Map<String, String>> commonMedals;
    public List<Map<String, String>> imageTags;
}
