/*
 * Source-only type annotation that declares the InitLevel a type is initialized at by default.
 */
package com.duowan.mobile.entlive.annotation;

import com.duowan.mobile.entlive.domain.InitLevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface DefaultInitAttr {
    /**
     * Leaving initLevel out gives VERY_LOW, whose value 500 is the largest of the five levels.
     */
    InitLevel initLevel() default InitLevel.VERY_LOW;
}
