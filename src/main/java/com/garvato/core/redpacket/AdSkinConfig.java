package com.garvato.core.redpacket;

/**
 * The picture files (under the skin's root folder) and the text colours of the ad red packet skin.
 */
public class AdSkinConfig {
    public String logo;
    public String close;
    public String background2;
    public String button1;
    public String button2;
    public String button3;
    public int text_R;
    public int text_G;
    public int text_B;
    public int btn_R;
    public int btn_G;
    public int btn_B;
}
