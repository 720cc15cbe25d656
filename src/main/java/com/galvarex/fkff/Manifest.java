/*
 * Holds one permission name constant, C2D_MESSAGE, as a nested static field.
 */
package com.galvarex.fkff;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.amazonaws.unity.permission.C2D_MESSAGE";
    }
}
