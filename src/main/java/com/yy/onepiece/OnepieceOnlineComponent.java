package com.yy.onepiece;

import com.yy.mobile.ui.mic.OnlineComponent;

/**
 * The online list of the one-piece room, that of the general room.
 */
public class OnepieceOnlineComponent extends OnlineComponent {
}
