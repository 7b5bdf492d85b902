package com.fl.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;

import com.fl.common.FLFile;
import com.fl.model.FileModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap helpers: decoding files at a bounded size, scaling, rotating (in memory and on disk) and
 * shaping (circle, rounded corners). Every method returns null for a null or undecodable input.
 */
public class ImageUtil {

	/**
	 * The bitmap cut to a centred circle of size x size pixels with a thin white ring; size <= 0
	 * keeps the shorter side.
	 */
	public static Bitmap getCircleBitmapWithSize(Bitmap bitmap, int size) {
		if (bitmap == null) {
			return null;
		}
		if (size <= 0) {
			size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		}
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		float r = size / 2f;
		canvas.drawCircle(r, r, r, shaderPaint(bitmap, size, size));
		Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
		ring.setStyle(Paint.Style.STROKE);
		ring.setColor(Color.WHITE);
		float stroke = Math.max(1f, size / 40f);
		ring.setStrokeWidth(stroke);
		canvas.drawCircle(r, r, r - stroke / 2, ring);
		return out;
	}

	/**
	 * The bitmap with its corners rounded by radius pixels.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		if (bitmap == null) {
			return null;
		}
		return round(bitmap, bitmap.getWidth(), bitmap.getHeight(), radius);
	}

	/**
	 * round true gives a full circle (an avatar), false gently rounded corners.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, boolean round) {
		if (bitmap == null) {
			return null;
		}
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return round ? getCircleBitmapWithSize(bitmap, side) : getRoundedCornerBitmap(bitmap,
				side / 10f);
	}

	/**
	 * The bitmap centre-cropped to size x size with rounded corners (a grid thumbnail); size <= 0
	 * keeps the shorter side.
	 */
	public static Bitmap getRoundedCornerBitmapWithSize(Bitmap bitmap, int size) {
		if (bitmap == null) {
			return null;
		}
		if (size <= 0) {
			size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		}
		return round(bitmap, size, size, size / 12f);
	}

	/**
	 * Decodes the file so that its longer side is at most size pixels (size <= 0: full size).
	 */
	public static Bitmap scaleImageFile(File file, int size) {
		if (file == null || !file.isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		int longer = Math.max(opts.outWidth, opts.outHeight);
		if (longer <= 0) {
			return null;
		}
		int sample = 1;
		if (size > 0) {
			while (longer / (sample * 2) >= size) {
				sample *= 2;
			}
		}
		Bitmap bitmap = decode(file.getAbsolutePath(), sample);
		if (bitmap == null || size <= 0) {
			return bitmap;
		}
		longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer <= size) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap,
				Math.max(1, bitmap.getWidth() * size / longer),
				Math.max(1, bitmap.getHeight() * size / longer), true);
	}

	/**
	 * A copy turned clockwise by degrees; a multiple of 360 returns the bitmap itself.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.setRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/**
	 * Writes src turned clockwise by degrees to dst (JPEG, or PNG for a ".png" name); src may be
	 * dst. With no rotation, dst just becomes a copy of src.
	 */
	public static void rotateImageFile(File src, File dst, int degrees) {
		if (src == null || dst == null || !src.isFile()) {
			return;
		}
		if (degrees % 360 == 0) {
			FileUtil.CopyFile(src.getAbsolutePath(), dst.getAbsolutePath());
			return;
		}
		Bitmap bitmap = null;
		for (int sample = 1; bitmap == null && sample <= 8; sample *= 2) {
			bitmap = decode(src.getAbsolutePath(), sample);
		}
		Bitmap rotated = rotate(bitmap, degrees);
		if (rotated == null) {
			return;
		}
		Bitmap.CompressFormat format = dst.getName().toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		File tmp = new File(dst.getAbsolutePath() + ".tmp");
		if (write(rotated, tmp, format, 95) && (!dst.exists() || dst.delete())) {
			tmp.renameTo(dst);
		} else {
			tmp.delete();
		}
	}

	/**
	 * Decodes the whole file; when memory is short it retries at half and quarter size.
	 */
	public static Bitmap getBitmap(String path) {
		if (StringUtil.isEmpty(path)) {
			return null;
		}
		Bitmap bitmap = null;
		for (int sample = 1; bitmap == null && sample <= 4; sample *= 2) {
			bitmap = decode(path, sample);
			if (bitmap == null && !new File(path).isFile()) {
				break;
			}
		}
		return bitmap;
	}

	/**
	 * Decodes the file at width x height. A value <= 0 follows the other one by the picture's
	 * ratio, e.g. (-1, 200) gives a picture 200 pixels high; both <= 0 gives the full picture.
	 */
	public static Bitmap getBitmap(String path, int width, int height) {
		if (StringUtil.isEmpty(path)) {
			return null;
		}
		if (width <= 0 && height <= 0) {
			return getBitmap(path);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		if (width <= 0) {
			width = Math.max(1, opts.outWidth * height / opts.outHeight);
		} else if (height <= 0) {
			height = Math.max(1, opts.outHeight * width / opts.outWidth);
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		Bitmap bitmap = decode(path, sample);
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Decodes the file as stored, ignoring any EXIF orientation, at no more than the screen's
	 * size.
	 */
	public static Bitmap getBitmapWithoutRotate(Context context, String path) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return scaleImageFile(StringUtil.isEmpty(path) ? null : new File(path),
				Math.max(dm.widthPixels, dm.heightPixels));
	}

	/**
	 * Scales to the given width, keeping the ratio; width <= 0 returns the bitmap itself.
	 */
	public static Bitmap scaleBitmapTo(Bitmap bitmap, int width) {
		if (bitmap == null || width <= 0 || bitmap.getWidth() == width) {
			return bitmap;
		}
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * A centre-cropped width x height thumbnail.
	 */
	public static Bitmap extractThumbnail(Bitmap bitmap, int width, int height) {
		return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	/**
	 * The folders of the SD card that hold pictures (see FLFile.getImgDir); empty when no card is
	 * mounted.
	 */
	public static List<FileModel> getImageFolder(Context context) {
		List<FileModel> list = new ArrayList<FileModel>();
		String sd = FLFile.getSDPath();
		return sd == null ? list : FLFile.getImgDir(sd, list);
	}

	private static Bitmap decode(String path, int sample) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Writes the bitmap to file in the format at quality; false when it cannot be written.
	 */
	public static boolean write(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			return bitmap.compress(format, quality, os);
		} catch (IOException e) {
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * A paint that fills a width x height area with the bitmap, centre-cropped.
	 */
	private static Paint shaderPaint(Bitmap bitmap, int width, int height) {
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		float scale = Math.max((float) width / bitmap.getWidth(),
				(float) height / bitmap.getHeight());
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate((width - bitmap.getWidth() * scale) / 2f,
				(height - bitmap.getHeight() * scale) / 2f);
		shader.setLocalMatrix(m);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setShader(shader);
		return paint;
	}

	private static Bitmap round(Bitmap bitmap, int width, int height, float radius) {
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawRoundRect(new RectF(0, 0, width, height), radius, radius,
				shaderPaint(bitmap, width, height));
		return out;
	}
}
