// Stand-in for the host app's runtime environment: the same folders as AppConfig.
package com.yy.mobile.config;

public class RuntimeEnvironment extends AppConfig {
}
