package com.yy.onepiece;

import com.yy.mobile.ui.profile.InteractiveExpandComponent;

/**
 * The interactive bar of the one-piece room, that of the general room.
 */
public class OnePieceInteractiveExpandComponent extends InteractiveExpandComponent {
}
