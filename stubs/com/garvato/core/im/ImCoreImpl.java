// Stand-in for the host SDK's IM core implementation (the defaults of IImCore).
package com.garvato.core.im;

import com.garvato.core.AbstractBaseCore;

public class ImCoreImpl extends AbstractBaseCore implements ImCore {
}
