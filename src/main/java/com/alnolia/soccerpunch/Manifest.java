/*
 * Exposes the app's custom permission name as one string constant.
 */
package com.alnolia.soccerpunch;

public final class Manifest {
    public static final class permission {
        /**
         * The name is prefixed with the app's own package name.
         */
        public static final String C2D_MESSAGE = "com.alnolia.soccerpunch.permission.C2D_MESSAGE";
    }
}
