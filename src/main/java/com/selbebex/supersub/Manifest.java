/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.selbebex.supersub;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.selbebex.supersub.permission.C2D_MESSAGE";
    }
}
