package com.fl.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/*----------------------------------------------------------
 *
 * 网络图片库
 *
 ----------------------------------------------------------*/
public class WebImage extends SmartImage
{
	/**
	 * Source URL for getBitmapImp; it is fixed at construction.
	 */
	private final String mUrl;
	/**
	 * Shared by every WebImage and by the static helpers; removeFromCache does not create it, so
	 * it does nothing before some other call has run.
	 */
	private static WebImageCache webImageCache;
	
	public static WebImageCache getWebImageCache()
	{
		if (webImageCache == null) {
			webImageCache = new WebImageCache();
		}
		return webImageCache;
	}
	
	public WebImage(String url)
	{
		mUrl = url;
	}

	@Override
	protected Bitmap getBitmapImp(Context context, boolean isThumb) {
		Bitmap bitmap = null;
		try {
			bitmap = getWebImage(context, mUrl, isThumb);
		} catch (Exception e) {
		}
		return bitmap;
	}
	
	/**
	 * Only bitmaps fetched from the URL are put into the memory cache; the downloaded file is
	 * already their disk cache entry, so it is not written over.
	 */
	public static Bitmap getWebImage(Context context, String url, boolean isThumb) {
        Bitmap bitmap = null;
        
        if (webImageCache == null) {
        	webImageCache = new WebImageCache();
        }
        
        if (url != null) {
            bitmap = webImageCache.get(url, context, isThumb);
            boolean hasBitmap = true;
            if (bitmap == null) {
                hasBitmap = false;
                bitmap = getBitmapFromUrl(context, url, isThumb);
            }

            // put in the cache
            if (hasBitmap == false && bitmap != null)
            	webImageCache.cacheBitmapToMemory(url, bitmap);
        }
        return bitmap;
	}

	public static Bitmap getBitmapFromMemory(String url) {
		if (webImageCache == null) {
			webImageCache = new WebImageCache();
		}
		
		if (url != null) {
            return webImageCache.getBitmapFromMemory(url);
        }
		
		return null;
	}

	private static final int READ_TIMEOUT = 10000;
	private static final int CONNECT_TIMEOUT = 5000;
	private static Bitmap getBitmapFromUrl(Context context, String url, boolean isThumb) {
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(url) || !url.startsWith("http://")) {
			return null;
		}
		String path = WebImageCache.getDiskCachePath();
		File catchFolder = new File(path);
		catchFolder.mkdirs();
		// The folder exists after mkdirs either because it was just made or because it was already
		// there; this picks the download route.
		boolean hasSdCache = catchFolder.exists();
		InputStream input = null;
		try {
			long length = 0;
			if (!hasSdCache) {
				URL u = new URL(url);
				URLConnection conn = u.openConnection();
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				input = (InputStream) conn.getContent();
				length = conn.getContentLength();
			} else {
				// This is the same path the cache reads from, so later calls find this file as a
				// disk hit.
				String localPath = WebImageCache.getFilePathV2(url);
				Utils.createDirForNewFile(localPath); // create dirs
				File tempFile = new File(localPath);
				if (!tempFile.exists()) {
					tempFile.createNewFile();
				}
				HttpUtils.downloadFile(url, tempFile);
				input = new FileInputStream(tempFile);
				length = tempFile.length();
			}

			if (input != null) {
				// Sample size grows with the square root of the size in 500 KB units: 2,000,000
				// bytes gives 4, so sqrt is 2 and the size is 3; anything under 500,000 bytes, or
				// an unknown length of -1, gives 1.
				int simpleSize = (int) Math.sqrt(length / 500000L) + 1;
				bitmap = UtilFuncs.compression(input, simpleSize); // 按500K文件大小放大
				if (isThumb) {
					// The aspect ratio is kept: with a screen width of 1080 the width is 648, and
					// a 1000x500 bitmap becomes 648x324.
					int width = (int) (GlobalData.SCREEN_WIDTH * 0.6);
					int height = bitmap.getHeight() * width / bitmap.getWidth();
					bitmap = Utils.compressBitmap(bitmap, width, height, Bitmap.Config.ARGB_8888);
				}
				input.close();
				input = null;
			}
		} catch (OutOfMemoryError e) {
			// Out-of-memory and every other failure are only logged, so the method returns
			// whatever bitmap it had, often null.
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	public static void removeFromCache(String url){
		if(webImageCache != null){
			webImageCache.remove(url);
		}
	}
}
