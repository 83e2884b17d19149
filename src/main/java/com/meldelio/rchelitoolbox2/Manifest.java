/*
 * Holds one permission-name string constant in a nested class.
 */
package com.meldelio.rchelitoolbox2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.meldelio.rchelitoolbox2.permission.C2D_MESSAGE";
    }
}
