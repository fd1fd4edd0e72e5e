package com.garvato.core.redpacket;

/**
 * The ad skin in use until an onUpdateAdSkin event brings another; none until then.
 */
public class AdSkinDefaults {
    public static String rootDir;
    public static AdSkinConfig skinConfig;
}
