/*
 * Keeps AppConfig.phoneType in step with the media core's hardware-decode setting. The constructor
 * registers the instance as a core client and applies the current setting once.
 * onHardwareDecodeChanged is also annotated as the handler for IMediaClient events. When hardware
 * decoding is off, phone types 1 and 2 are reset to 0.
 */
package com.garvato.core.phone;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.notify.INotifyClient;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.utils.IHandlerCore;

public class PhoneTypeCoreImpl extends AbstractBaseCore implements PhoneTypeCore {
	public PhoneTypeCoreImpl() {
		if (!Logger2.isDebugDisabled()) {
			Logger2.debug(this, "PhoneTypeCoreImpl init", new Object[0]);
		}
		ICoreManagerBase.addClient(this);
        // Applies the current setting at once, so phoneType is corrected before any change event
        // arrives.
        onHardwareDecodeChanged(ICoreManagerBase.getMediaCore().isHardwareDecode());
	}

    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onHardwareDecodeChanged(boolean isHardwareDecode) {
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "setHardwareDecode?" + isHardwareDecode, new Object[0]);
        }
        // Phone types 2 and 1 fall back to type 0 when hardware decoding is off
        if (AppConfig.getInstance().phoneType == 2
                || AppConfig.getInstance().phoneType == 1) {
            if (!isHardwareDecode) {
                // Set before notifying, so INotifyClient listeners handling onPhoneTypeChange read
                // the new value 0.
                AppConfig.getInstance().phoneType = 0;
                ICoreManagerBase.getCore(IHandlerCore.class).
                        notifyClients(INotifyClient.class, "onPhoneTypeChange", new Object[0]);
                // lastPhoneType is overwritten with 0 only when it already holds something other
                // than -1, so a -1 value is left as it is.
                if (AppConfig.getInstance().lastPhoneType != -1) {
                    AppConfig.getInstance().lastPhoneType = AppConfig.getInstance().phoneType;
                }
            }
        }
    }
}
