// Stand-in for the host core's sensitive-word checker.
package com.garvato.core.sensitivewords;

import com.garvato.core.IBaseCore;

/**
 * Checks user text (chat, titles, red packet words) against the sensitive-word lists.
 */
public interface ISensitiveWordsCore extends IBaseCore {

    /** True when the text holds a word that may not be sent. */
    boolean containHighSensitiveWord(String text);

    /** True when the text speaks of money matters, so a safety notice goes with it. */
    boolean containFinanceSensitiveWord(String text);
}
