// Stand-in for the host SDK's LocationValidator.
package com.garvato.core.foundation;

public class LocationValidator {
}
