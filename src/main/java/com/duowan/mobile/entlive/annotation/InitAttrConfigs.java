/*
 * Source-only type annotation that lets one type carry several InitAttrConfig entries through its
 * configs array.
 */
package com.duowan.mobile.entlive.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface InitAttrConfigs {
    InitAttrConfig[] configs();
}
