/*
 * Source-only method annotation naming a bundle class; the bundleClass element is required because
 * it has no default.
 */
package com.duowan.mobile.entlive.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface InitWithBundle {
    Class bundleClass();
}
