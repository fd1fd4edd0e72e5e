package com.yy.onepiece;

import com.yy.mobile.ui.basicfunction.SlideFunctionsComponent;

/**
 * The slide functions of the one-piece room, those of the general room.
 */
public class OnePieceSlideFounctionsComponent extends SlideFunctionsComponent {
}
