/*
 * A numbered line of text that players hand to callers and listeners.
 */
package com.garvato.core.player;

public interface PlayItem {

    String getText();

    void setText(String lineText);

    int getLineNumber();

    void setLineNumber(int number);

}
