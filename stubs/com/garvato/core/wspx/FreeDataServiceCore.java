// Stand-in for the host framework's carrier free-data service: no carrier plan is bound on this machine, so
// the service is never healthy and offers no guide.
package com.garvato.core.wspx;

import com.garvato.core.AbstractBaseCore;

public class FreeDataServiceCore extends AbstractBaseCore implements IFreeDataServiceCore {

    @Override
    public boolean checkFreeDataGuidePolicy() {
        return false;
    }

    @Override
    public boolean isHealth() {
        return false;
    }
}
