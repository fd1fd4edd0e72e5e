package com.duowan.mobile.entlive.domain;

/**
 * A kind of room that component lists and component requests are keyed by.
 */
public interface BusinessModel {
}
