package com.garvato.core.mobilelive;

public class GiftAnimationFunctionOnOrOffMode {
}
