/*
 * Holds the app's custom permission name as a string constant.
 */
package com.sky.and.mania.app183;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.sky.and.mania.app183.permission.C2D_MESSAGE";
    }
}
