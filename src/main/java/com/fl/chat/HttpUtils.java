package com.fl.chat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads of the chat's files.
 */
public class HttpUtils {
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Saves the body of a GET of url in dest, creating its folder; false (and dest left as it
	 * was) when the server answers otherwise than 200 or the transfer fails.
	 */
	public static boolean downloadFile(String url, File dest) {
		HttpURLConnection conn = null;
		File tmp = new File(dest.getAbsolutePath() + ".part");
		try {
			Utils.createDirForNewFile(dest.getAbsolutePath());
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return tmp.renameTo(dest);
		} catch (Exception e) {
			CLog.e(e);
			return false;
		} finally {
			tmp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
