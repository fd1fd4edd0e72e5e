package com.garvato.core.role;

public class RoleHeader {
    public String title;
    public int type;
}
