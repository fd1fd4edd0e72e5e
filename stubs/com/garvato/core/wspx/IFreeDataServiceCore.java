// Stand-in for the host framework's carrier free-data (zero-rated traffic) service.
package com.garvato.core.wspx;

import com.garvato.core.IBaseCore;

public interface IFreeDataServiceCore extends IBaseCore {

    /** Whether the free-data guide may be offered to the user. */
    boolean checkFreeDataGuidePolicy();

    /** Whether the free-data proxy carries the traffic now. */
    boolean isHealth();
}
