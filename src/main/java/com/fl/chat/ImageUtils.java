package com.fl.chat;

/**
 * Helpers for image angles.
 */
public class ImageUtils {
	private static final float EPSILON = 0.0001f;

	/** True when two angles are equal within rounding. */
	public static boolean floatEquals(float a, float b) {
		return Math.abs(a - b) < EPSILON;
	}
}
