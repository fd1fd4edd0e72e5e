package com.yy.mobile.ui.profile;

import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;

/**
 * Whether the room's slide menu may show: hiding it closes the menu when it is open.
 */
public class SidebarController {
    private boolean sidebarVisible = true;

    public void setSidebarVisible(boolean visible) {
        sidebarVisible = visible;
        if (!visible) {
            collapseSidebar();
        }
    }

    public void collapseSidebar() {
        IBasicFunctionCore core = ICoreManagerBase.getCore(IBasicFunctionCore.class);
        if (core != null) {
            core.hideSlideFunctions();
        }
    }
}
