package com.yy.mobile.ui.shortcutRecharge;

/**
 * The quick recharge popup the plug-in hands to the host (ILivePluginCore.createShortCutRechargeController).
 */
public interface IShortCutRechargeController {
}
