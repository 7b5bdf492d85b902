package com.fl.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtil {

	/**
	 * Copies src to dst, creating dst's folder. Returns false when src is missing or the copy
	 * fails; copying a file onto itself does nothing and returns true.
	 */
	public static boolean CopyFile(String src, String dst) {
		File in = new File(src);
		File out = new File(dst);
		if (!in.isFile()) {
			return false;
		}
		if (in.getAbsolutePath().equals(out.getAbsolutePath())) {
			return true;
		}
		if (out.getParentFile() != null) {
			out.getParentFile().mkdirs();
		}
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(in);
			os = new FileOutputStream(out);
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(is);
			close(os);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
