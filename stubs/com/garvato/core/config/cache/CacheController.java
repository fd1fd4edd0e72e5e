// Stand-in for the host config library's cache controller; the plug-in's configs name it but use none.
package com.garvato.core.config.cache;

/**
 * How a config is cached on the device.
 */
public class CacheController {
}
