package com.mellelia.puzlan;

/**
 * Holds the same name checkManifest builds when the package name is com.mellelia.puzlan.
 */
public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.mellelia.puzlan.permission.C2D_MESSAGE";
    }
}
