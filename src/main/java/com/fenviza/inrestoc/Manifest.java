package com.fenviza.inrestoc;

/**
 * Automatically generated file. Do not modify!
 */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.fenviza.justfired.permission.C2D_MESSAGE";
	}
}
