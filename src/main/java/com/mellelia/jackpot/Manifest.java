/*
 * Holds the C2D_MESSAGE permission name as a constant for code references.
 */
package com.mellelia.jackpot;

/* Wrapper class for AndroidManifest.xml. */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.mellelia.puzlan.permission.C2D_MESSAGE";
	}
}
