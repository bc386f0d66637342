/*
 * Holds the app's custom message permission name as a constant.
 */
package io.lanvivan.rtaqi;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "io.lanvivan.rtaqi.permission.C2D_MESSAGE";
    }
}
