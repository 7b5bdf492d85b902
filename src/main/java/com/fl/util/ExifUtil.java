package com.fl.util;

import android.media.ExifInterface;

import com.fl.chat.ImageExifUtils;

import java.io.IOException;

/**
 * Reads the EXIF orientation of a picture file.
 */
public class ExifUtil {

	/**
	 * The clockwise rotation recorded in the file: 0, 90, 180 or 270. 0 when the file is missing,
	 * unreadable or has no orientation.
	 */
	public static int getExifRotation(String path) {
		if (StringUtil.isEmpty(path)) {
			return 0;
		}
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			return (int) ImageExifUtils.exifOrientationToDegrees(orientation);
		} catch (IOException e) {
			return 0;
		}
	}
}
