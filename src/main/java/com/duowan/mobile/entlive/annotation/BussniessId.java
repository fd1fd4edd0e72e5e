/*
 * Annotation holding one required businessId string, with Java's default CLASS retention and no
 * target restriction.
 */
package com.duowan.mobile.entlive.annotation;

public @interface BussniessId {
    String businessId();
}
