// Stand-in for the host SDK's AuthV core implementation (the defaults of IAuthVCore).
package com.garvato.core.authv;

import com.garvato.core.AbstractBaseCore;

public class AuthVCoreImpl extends AbstractBaseCore implements AuthVCore {
}
