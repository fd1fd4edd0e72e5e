// Stand-in for the host SDK's LiveGuestPlayTogetherStateCore.
package com.garvato.core.playtogether.guest;

public interface LiveGuestPlayTogetherStateCore {
}
