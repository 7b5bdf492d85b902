package com.fl.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fl.common.ExpressionUtil;
import com.fl.util.ImageUtil;

import java.io.File;
import java.io.InputStream;

/**
 * Image decoding with a sample size, and the emoticon codes of a text turned into html images.
 */
public class UtilFuncs {
	/** JPEG quality of a file compressed in place. */
	private static final int JPEG_QUALITY = 80;

	/** The stream decoded at 1/inSampleSize of its size; null when it is no image. */
	public static Bitmap compression(InputStream input, int inSampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = inSampleSize;
		return BitmapFactory.decodeStream(input, null, opts);
	}

	/**
	 * The file decoded at 1/inSampleSize of its size, and written back in its place as a JPEG of
	 * that size; null (and the file left as it was) when it is no image.
	 */
	public static Bitmap compression(File file, int inSampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = inSampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (bitmap == null) {
			return null;
		}
		ImageUtil.write(bitmap, file, Bitmap.CompressFormat.JPEG, JPEG_QUALITY);
		return bitmap;
	}

	/**
	 * The text with each emoticon code of ExpressionUtil replaced by an img tag whose src is the
	 * code's asset path, for Html.fromHtml with an ImageGetter that reads the assets.
	 */
	public static String convertToHtml(String text) {
		String[] codes = ExpressionUtil.EXP_CODE_ARRAY;
		String[] paths = ExpressionUtil.EXP_PATH_ARRAY;
		for (int i = 0; i < codes.length; i++) {
			text = text.replace(codes[i], "<img src='" + paths[i] + "'/>");
		}
		return text;
	}
}
