/*
 * Caches decoded bitmaps as soft references in memory and as files on external storage, sorted
 * into subfolders. get tries memory, then disk, either as a full decode or as a downsampled
 * thumbnail, and copies disk hits into memory. put queues a PNG write on one background thread and
 * stores the bitmap in memory at once. getCacheKey turns a URL into both the memory key and the
 * file name by replacing punctuation with underscores, and keeps each result in a static map. Disk
 * paths use the URL with any '#' fragment removed, while memory keys use the full URL.
 */
package com.fl.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Two-level cache: soft references in memory keyed by getCacheKey, and files under
 * diskCachePath: WebImage's downloads, or the PNGs that put writes.
 */
public class WebImageCache implements BitmapMemCacheInterface
{
	public static final String DISK_CACHE_PATH = "CwImages";
	/**
	 * Set once by the constructor; when false, disk reads return null and disk writes are skipped.
	 */
	private boolean diskCacheEnabled = false;
	private final ConcurrentHashMap<String, SoftReference<Bitmap>> memoryCache;
    /**
     * A single thread, so PNG writes run one at a time, in the order they were queued, off the
     * caller's thread.
     */
    private final ExecutorService writeThread;
	private static String diskCachePath = null;
	/**
	 * Holds each URL's key once computed; this class only adds entries, it never removes them.
	 */
	private static final ConcurrentHashMap<String, String> url2keyMap = new ConcurrentHashMap<String, String>();
    
    public WebImageCache(){
		diskCachePath = Environment.getExternalStorageDirectory().getAbsolutePath() 
				+ "/coupleWorld/" + DISK_CACHE_PATH;
		File diskCache = new File(diskCachePath);
		// mkdir creates only the last folder, so disk caching is enabled only if the folder exists
		// after this call.
		diskCache.mkdir();
		diskCacheEnabled = diskCache.exists();
		
    	memoryCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
		writeThread = Executors.newSingleThreadExecutor();
    }
    
    public static String getDiskCachePath()
    {
    	if (TextUtils.isEmpty(diskCachePath))
    	{
    		diskCachePath = Environment.getExternalStorageDirectory().getAbsolutePath() 
    				+ "/coupleWorld/" + DISK_CACHE_PATH;
    	}
    	return diskCachePath;
    }
    
	@Override
	public void cacheBitmapToMemory(String url, Bitmap bitmap) {
		String newKey = getCacheKey(url);
		memoryCache.put(newKey, new SoftReference<Bitmap>(bitmap));
	}
	
	private void cacheBitmapToDisk(final String url, final Bitmap bitmap){
		writeThread.execute(new Runnable() {
            @Override
            public void run() {
            	  if (diskCacheEnabled){
            		  BufferedOutputStream outstr = null;
            		  try {
            			  if (bitmap.isRecycled()) return;  // 已经被回收的位图无法进行压缩等操作
            			  // Dropping the fragment makes every '#' variant of a URL share one file.
            			  String localPath = getFilePathV2(url.split("#")[0]);
            			  File f = new File(localPath);
            			  f.getParentFile().mkdirs();
            			  outstr = new BufferedOutputStream(new FileOutputStream(f), 2048);
            			  // PNG is lossless, so the quality argument of 100 has no effect on the
            			  // output.
            			  bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstr);
            		  } catch (FileNotFoundException ex) {
            			  ex.printStackTrace();
            		  } finally {
            			  if(outstr != null) {
            				  try {
            					  outstr.flush();
            					  outstr.close();
            				  } catch (IOException ignored) {
            				  }
            			  }
            		  }
            	  }
            }
        });
	}
	
	public static String getFilePathV2(String url) {
		if (diskCachePath == null) {
			diskCachePath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/coupleWorld/" + DISK_CACHE_PATH;
		}

		String filename = getCacheKey(url);
		String[] names = url.split("\\_");
		if (names.length < 2) {
			names = url.split("\\.");
		}

		// 取倒数第二段的后两位
		String subfoldername = "null";
		if (names.length >= 2) {
			subfoldername = names[names.length - 2];
			if (subfoldername.length() >= 2) {
				subfoldername = subfoldername.substring(subfoldername.length() - 2);
			} else if (url.length() >= 2) {
				subfoldername = url.substring(url.length() - 2);
			}
		}

		String path = diskCachePath + "/" + subfoldername + "/";

		createDir(path);

		return path + filename;
	}
	
	private static void createDir(String path) {
		// 如果该目录不存在创建目录
		File file = new File(path);
		if (!file.isDirectory()) {
			file.mkdirs();
		}
	}

	/**
	 * Throws on null. Each of . : / , % ? & = becomes one '_', and each run of '+' becomes a
	 * single '_': "x.jpg?w=1" gives "x_jpg_w_1". Different URLs can therefore share a key.
	 */
	public static String getCacheKey(String url)
	{
		if (url == null)
		{
			throw new RuntimeException("Null url passed in");
		}
		String ret = null;
		if(url2keyMap.containsKey(url)){
			ret = url2keyMap.get(url);
		}else{
			ret = url.replaceAll("[.:/,%?&=]", "_").replaceAll("[+]+", "_");
			url2keyMap.put(url, ret);
		}		
		return ret;
	}

	@Override
    public Bitmap getBitmapFromMemory(String url) {
        SoftReference<Bitmap> bitmapReference = memoryCache.get(getCacheKey(url));
        if (bitmapReference == null) {
            return null;
        }
        Bitmap bitmap = bitmapReference.get();
        // A cleared or recycled entry counts as a miss, but it stays in the map until it is
        // overwritten or removed.
        return (bitmap == null || bitmap.isRecycled()) ? null : bitmap;
    }
	
	private Bitmap getBitmapFromDisk(String url) {
		if (url == null) return null;
		url = url.split("#")[0];
		Bitmap b = null;
		if (diskCacheEnabled) {
			try {
				String localPath = getFilePathV2(url);
				File file = new File(localPath);
				if (file.exists()) {
					b = BitmapFactory.decodeFile(localPath);
					// A file that will not decode is deleted, so the next request downloads it
					// again instead of failing on it forever.
					if (b == null) {
						File deleteFile = new File(localPath);
						deleteFile.delete();
					}
				}
			} catch (OutOfMemoryError ex) {
			}
		}
		return b;
	}

    private Bitmap getThumbBmpFromDisk(String url) {
        if (url == null) return null;
        url = url.split("#")[0];
        Bitmap b = null;
        if (diskCacheEnabled) {
            try {
                String localPath = getFilePathV2(url);
                File file = new File(localPath);
                if (file.exists()) {
                    // Thumbnail sampling uses 200 KB units: an 800,000-byte file gives 4, so sqrt
                    // is 2 and the size is 3; files under 200,000 bytes are read at full size.
                    int size = (int) Math.sqrt(file.length() / 200000L) + 1;
                    b = UtilFuncs.compression(file, size); // 按200k文件大小放大
                    if (b == null) {
                        File deleteFile = new File(localPath);
                        deleteFile.delete();
                    }
                }
            } catch (OutOfMemoryError ex) {
            }
        }
        return b;
    }

	/**
	 * The disk write is only queued, so a disk lookup made right after put may not find the file
	 * yet; the memory entry is there at once.
	 */
	public void put(String url, Bitmap bitmap, Context context) {
		cacheBitmapToDisk(url, bitmap);
		cacheBitmapToMemory(url, bitmap);
	}

	/**
	 * A disk hit is stored in memory under the full URL, so the next call with that URL is
	 * answered from memory. Any Throwable is dropped, and what was found so far is returned.
	 */
	public Bitmap get(String url, Context context, boolean isThumb) {
		Bitmap bm = getBitmapFromMemory(url);
		try {
            if (bm == null) {
                if (isThumb) {
                    bm = getThumbBmpFromDisk(url);
                } else {
                    bm = getBitmapFromDisk(url);
                }

                if (bm != null) {
                    cacheBitmapToMemory(url, bm);
                }
            }
		} catch (Throwable t) {
		}
		return bm;
	}

	public void remove(String url) {
		if (url != null) {
            memoryCache.remove(getCacheKey(url));
            // The file path drops the fragment, so this deletes the file shared by every '#'
            // variant, but only this URL's memory entry.
            File f = new File(getFilePathV2(url.split("#")[0]));
            if (f.exists() && f.isFile()) {
                f.delete();
            }
        } 
		return;
	}
	
	public void removeFromMemoryCache(String url)
	{
		if (!TextUtils.isEmpty(url)) {
            memoryCache.remove(getCacheKey(url));
        }
	}

	/**
	 * Deletes files at the top level and one folder down; the folders themselves and the
	 * URL-to-key map are kept.
	 */
	public void clear() 
	{
		memoryCache.clear();
		File diskCache = new File(diskCachePath);
		if (diskCache.exists() && diskCache.isDirectory()){
			File[] allFiles = diskCache.listFiles();
			for (File f :allFiles)
			{
				if (f.exists() && f.isFile())
				{
					f.delete();
				}
				else if (f.isDirectory())
				{
					for (File sub : f.listFiles())
					{
						sub.delete();
					}
				}
			}
		}
	}
}
