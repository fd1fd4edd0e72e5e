package com.garvato.core.role;

public class RoleUtils {
}
