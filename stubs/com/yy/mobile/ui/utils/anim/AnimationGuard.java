package com.yy.mobile.ui.utils.anim;

public class AnimationGuard {
}
