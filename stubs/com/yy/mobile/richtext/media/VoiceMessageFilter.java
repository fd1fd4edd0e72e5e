// Stand-in for the host app's voice message filter: a private message that is a voice clip link.
package com.yy.mobile.richtext.media;

import java.util.regex.Pattern;

public class VoiceMessageFilter {

    private static final Pattern VOICE = Pattern.compile("^https?://\\S+\\.(?i)(amr|aac|mp3|m4a|ogg)$");

    public static boolean isVoiceMessage(String message) {
        return message != null && VOICE.matcher(message.trim()).matches();
    }
}
