// Stand-in for the host core's noble upgrade event of the app event bus.
package com.garvato.core.noble.event;

/**
 * The user's noble rank changed: type 1 is an upgrade shown from the new rank, type 2 an upgrade
 * from oldType/oldLevel to newType.
 */
public class NobleUpGradeEvent {
    public int type;
    public int oldType = -1;
    public int oldLevel = -1;
    public int newType;

    public NobleUpGradeEvent(int type) {
        this.type = type;
    }

    public NobleUpGradeEvent(int type, int oldType, int oldLevel, int newType) {
        this.type = type;
        this.oldType = oldType;
        this.oldLevel = oldLevel;
        this.newType = newType;
    }
}
