// Stand-in for the host framework's user gender.
package com.garvato.core.user;

public enum Gender {
    Female,
    Male
}
