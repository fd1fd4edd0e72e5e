package com.garvato.core.phone;

import com.garvato.core.IBaseCore;

/**
 * The phone-type core; it only listens.
 */
public interface PhoneTypeCore extends IBaseCore {
}
