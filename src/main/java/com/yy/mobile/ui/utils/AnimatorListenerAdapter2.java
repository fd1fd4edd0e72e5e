package com.yy.mobile.ui.utils;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener whose callbacks do nothing until overridden.
 */
public class AnimatorListenerAdapter2 extends AnimatorListenerAdapter {
}
