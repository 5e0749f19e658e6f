/*
 * Defines one custom permission name as a constant string.
 */
package com.norvoto.cockatoo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.norvoto.cockatoo.permission.C2D_MESSAGE";
    }
}
