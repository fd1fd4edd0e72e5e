// Stand-in for the host SDK's LocationValidator: which positioning results hold a usable place.
package com.garvato.core.foundation;

public class LocationValidator {
    /** The positioning SDK's success codes: 61 (GPS), 161 (network), 66 (offline). */
    public boolean isValidErrorCode(int code) {
        return code == 61 || code == 161 || code == 66;
    }
}
