// Stand-in for the host core's sensitive-word checker: the word lists come from the settings garvato.sensitive.high and
// garvato.sensitive.finance (words separated by commas), as the host's lists come from its server.
package com.garvato.core.sensitivewords;

import com.garvato.core.AbstractBaseCore;

public class SensitiveWordsCore extends AbstractBaseCore implements ISensitiveWordsCore {

    @Override
    public boolean containHighSensitiveWord(String text) {
        return contains(text, System.getProperty("garvato.sensitive.high", ""));
    }

    @Override
    public boolean containFinanceSensitiveWord(String text) {
        return contains(text, System.getProperty("garvato.sensitive.finance", ""));
    }

    private static boolean contains(String text, String words) {
        if (text == null) {
            return false;
        }
        for (String word : words.split(",")) {
            if (!word.trim().isEmpty() && text.contains(word.trim())) {
                return true;
            }
        }
        return false;
    }
}
