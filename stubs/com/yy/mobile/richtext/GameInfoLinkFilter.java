// Stand-in for the host app's game link filter: game links ("yy://game-[...]") in chat text.
package com.yy.mobile.richtext;

import java.util.regex.Pattern;

public class GameInfoLinkFilter {

    private static final Pattern GAME_LINK_PATTERN = Pattern.compile("((?i)yy)://game-\\[[^\\]]+]");

    public static boolean isMatch(CharSequence text) {
        return text != null && GAME_LINK_PATTERN.matcher(text).find();
    }
}
