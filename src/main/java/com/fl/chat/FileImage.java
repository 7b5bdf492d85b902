/*
 * Loads a bitmap from a file path, and when built as a thumbnail scales it to 60% of the screen
 * width while keeping its aspect ratio.
 */
package com.fl.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class FileImage extends SmartImage {
	String mFilePath = null;
	private boolean mIsThumb;
	/**
	 * 
	 * @param filePath filename
	 * @param isThumb is need generate thumb?
	 */
    public FileImage(String filePath, boolean isThumb) {
    	mFilePath = filePath;
    	mIsThumb = isThumb;
    }
    
	@Override
    protected Bitmap getBitmapImp(Context context, boolean isThumb) {
    	Bitmap bmp = null;
    	try{
    		if (mIsThumb) {
    			Bitmap tempBmp = BitmapFactory.decodeFile(mFilePath);
    			bmp = tempBmp;
				if (tempBmp != null) {
					int thumbWidth = (int)(GlobalData.SCREEN_WIDTH*0.6);
					// E.g. screen width 1080 gives 648; a 2000x1500 image then gets height
					// 1500*648/2000 = 486.
					int thumbHeight = tempBmp.getHeight()*thumbWidth/tempBmp.getWidth();
					bmp = Utils.compressBitmap(tempBmp, thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
				}
			}else {
		        bmp = BitmapFactory.decodeFile(mFilePath);
			}
    	}
    	catch(OutOfMemoryError e){
    		e.printStackTrace();
    	}
        return bmp;
    }
	
}
