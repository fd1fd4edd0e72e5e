// Stand-in for the host app's media message filter: a private message that is an image link.
package com.yy.mobile.richtext.media;

import java.util.regex.Pattern;

public class MediaMessageFilter {

    private static final Pattern IMAGE = Pattern.compile("^https?://\\S+\\.(?i)(jpg|jpeg|png|gif|webp)$");

    public static boolean isMediaMessage(String message) {
        return message != null && IMAGE.matcher(message.trim()).matches();
    }
}
