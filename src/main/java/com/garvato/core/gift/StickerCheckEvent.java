/*
 * Carries one public boolean flag as an event object; toString prints the flag.
 */
package com.garvato.core.gift;

public class StickerCheckEvent {


    public StickerCheckEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean flag;


    @Override
    public String toString() {
        return "StickerCheckEvent{" +
                "flag=" + flag +
                '}';
    }

}
