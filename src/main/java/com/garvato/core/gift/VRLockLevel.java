package com.garvato.core.gift;

/**
 * Lock level of a VR gift.
 */
public enum VRLockLevel {
    level1
}
