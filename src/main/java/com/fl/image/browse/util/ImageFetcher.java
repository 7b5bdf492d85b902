package com.fl.image.browse.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.fl.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageWorker for http(s) URLs and local file paths. A URL is downloaded into the image
 * cache's disk file (or a temporary file when there is no disk cache) and decoded from there; a
 * path is decoded directly. Either way the longer side is at most imageSize pixels.
 */
public class ImageFetcher extends ImageWorker {

	private static final int TIMEOUT = 15000;
	private final int mImageSize;

	public ImageFetcher(Context context, int imageSize) {
		super(context);
		mImageSize = imageSize;
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		String s = String.valueOf(data);
		if (!s.startsWith("http://") && !s.startsWith("https://")) {
			return ImageUtil.scaleImageFile(new File(s), mImageSize);
		}
		File file = getImageCache() == null ? null : getImageCache().getDiskFile(s);
		if (file != null && file.isFile()) {
			return ImageUtil.scaleImageFile(file, mImageSize);
		}
		boolean temporary = file == null;
		try {
			file = temporary ? File.createTempFile("img", null, mContext.getCacheDir()) : file;
		} catch (IOException e) {
			return null;
		}
		if (!download(s, file)) {
			return null;
		}
		Bitmap bitmap = ImageUtil.scaleImageFile(file, mImageSize);
		if (temporary || bitmap == null) {
			file.delete();
		}
		return bitmap;
	}

	/**
	 * Saves the body of a successful GET in file, through a temporary file of its own so that a
	 * failed or parallel download leaves nothing half written.
	 */
	private static boolean download(String url, File file) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		File tmp = new File(file.getAbsolutePath() + "." + System.nanoTime() + ".tmp");
		boolean ok = false;
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			out = null;
			ok = (!file.exists() || file.delete()) && tmp.renameTo(file);
		} catch (IOException e) {
			ok = false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
			if (!ok) {
				tmp.delete();
			}
		}
		return ok;
	}
}
