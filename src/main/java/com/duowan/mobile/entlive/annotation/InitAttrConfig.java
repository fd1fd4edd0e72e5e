/*
 * Source-only type annotation pairing a target class with an int priority and an InitLevel; all
 * three are required because none declares a default.
 */
package com.duowan.mobile.entlive.annotation;

import com.duowan.mobile.entlive.domain.InitLevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface InitAttrConfig {
    Class targetClass();
    int priority();
    InitLevel level();
}
