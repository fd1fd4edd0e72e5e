/*
 * Holds a turntable entry controller for as long as the module is attached: the controller is
 * created and bound to the activity on attach and detached on destroy. A turntable client event is
 * forwarded to the child gift module, and orientation changes are ignored.
 */
package com.yy.live.module.turntable;

import com.yy.live.basic.BasicModuleBase;
import com.yy.live.basic.BasicModuleHost;
import com.yy.live.basic.ELBasicModule;
import com.yy.live.module.giftmodule.GiftModule;
import com.yy.mobile.ui.turntable.TurnTableEntryController;
import com.yy.mobile.ui.turntable.core.IChannelTurntableClient;
import com.garvato.core.CoreEvent;

/**
 * <p> 大转盘模块。 </p>
 */
public class NewTurnTableModule
        extends ELBasicModule {

    private TurnTableEntryController turnTable;

    @Override
    public void onVisibilityChanged(boolean landscape) {
    }

    @Override
    public void attachHost(BasicModuleHost host, String moduleName) {
        super.attachHost(host, moduleName);
        // A new controller is built on each attach. onDestroy depends on it, so attachHost must
        // run before destroy.
        turnTable = new TurnTableEntryController();
        turnTable.attach(activity);
    }

    @Override
    public void onDestroy() {
        // The controller is detached before the base teardown runs.
        turnTable.detach();
        super.onDestroy();
    }

    /**
     * Asks the gift module, looked up by its module name, to load its gift component.
     */
    @CoreEvent(clientClass = IChannelTurntableClient.class)
    public void loadGiftComponent() {
        BasicModuleBase module = getChildModule("giftmodule.GiftModule");
        // If no module is found, or the module has another type, the instanceof test fails and the
        // event is dropped without any action.
        if (module instanceof GiftModule) {
            ((GiftModule) module).loadGiftComponent();
        }
    }
}
