package com.garvato.core.business;

/**
 * A goods category of the storage list.
 */
public class BusinessTypeInfo {
    public long cid;
    public String name;
}
