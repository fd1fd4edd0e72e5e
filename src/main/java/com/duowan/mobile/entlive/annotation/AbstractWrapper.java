/*
 * Member-less marker annotation for types, kept only in source, so only annotation processors ever
 * see it.
 */
package com.duowan.mobile.entlive.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface AbstractWrapper {
}
