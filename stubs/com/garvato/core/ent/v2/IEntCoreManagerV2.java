// Stand-in for the host's ent core manager that the plug-in manager hands out.
package com.garvato.core.ent.v2;

public interface IEntCoreManagerV2 {
}
