package com.fl.chat;

import android.media.ExifInterface;

/**
 * The ImageExifUtils class provides static constants and conversion methods that are useful for
 * translating between EXIF representations and real-world representations such as rotation degrees.
 */
public final class ImageExifUtils
{
	public static final int	INFINITY			= 0x7FFFFFFF;

	public static final int	INVALID				= -1;

	/**
	 * Translates an integer value representing degrees rotated clockwise (i.e., 90, 180, or 270) to
	 * an EXIF orientation value.
	 *
	 * @param degrees
	 *            The degrees to translate e.g. 90 degrees to the ExifInterface orientation value
	 *            representing 90 degrees clockwise (i.e., ExifInterface.ORIENTATION_ROTATE_90).
	 */
	public static int degreesToExifOrientation(final int degrees)
	{
		final int clampedDegrees = ((degrees + 360) % 360);
		switch (clampedDegrees)
		{
			case 90:
			{
				return ExifInterface.ORIENTATION_ROTATE_90;
			}
			case 180:
			{
				return ExifInterface.ORIENTATION_ROTATE_180;
			}
			case 270:
			{
				return ExifInterface.ORIENTATION_ROTATE_270;
			}
			case 0:
			default:
			{
				return ExifInterface.ORIENTATION_NORMAL;
			}
		}
	}

	/**
	 * Translates an ExifInterface orientation constant to the equivalent rotation in degrees, if
	 * applicable. Only 0, 90, 180, and 270 degree orientations are supported.
	 *
	 * @param exifOrientation
	 *            The EXIF orientation value to translate to degrees e.g.
	 *            ExifInterface.ORIENTATION_ROTATE_90 would return 90.
	 * @return float The number of degrees rotated.
	 */
	public static float exifOrientationToDegrees(final int exifOrientation)
	{
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
		{
			return 90;
		}
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
		{
			return 180;
		}
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) { return 270; }
		return 0;
	}

	/**
	 * Translates a degrees rotated value to an equivalent EXIF orientation constant.
	 *
	 * @param degrees
	 *            A float representing the angle to rotate e.g., 90.0f.
	 * @return int The EXIF orientation constant.
	 */
	public static int degreesToExifOrientation(final float degrees)
	{
		if (ImageUtils.floatEquals(degrees, 0))
		{
			return ExifInterface.ORIENTATION_NORMAL;
		}
		else if (ImageUtils.floatEquals(degrees, 90))
		{
			return ExifInterface.ORIENTATION_ROTATE_90;
		}
		else if (ImageUtils.floatEquals(degrees, 180))
		{
			return ExifInterface.ORIENTATION_ROTATE_180;
		}
		else if (ImageUtils.floatEquals(degrees, 270)) { return ExifInterface.ORIENTATION_ROTATE_270; }
		return ExifInterface.ORIENTATION_NORMAL;
	}
}
