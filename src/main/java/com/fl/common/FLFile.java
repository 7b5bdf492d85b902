/*
 * Static helpers for files on external storage and for bitmaps: finding the storage root, scanning
 * folders for MP3 files or image folders, saving and deleting files, decoding images with optional
 * thumbnail scaling, turning a URL into a file name and picking a file-type icon. getSDPath is the
 * shared starting point for getSDlrc and deleteDirectory, and it gives null when storage is not
 * mounted. saveImageFile relies on isFolderExists to create the target folder first.
 * deleteDirectory walks a tree by calling deleteFile for files and itself for subfolders. The
 * class keeps no state.
 */
package com.fl.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.fl.chat.GlobalData;
import com.fl.chat.Utils;
import com.fl.model.FileModel;
import com.fl.util.StringUtil;
import com.ixbevo.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class FLFile {
	
	/**
	 * 获取SD卡根目录
	 * @return
	 */
	public static String getSDPath(){ 
		// Only the MEDIA_MOUNTED state counts; read-only or absent media leave sdDir null, so
		// callers must handle a null root.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		String sdDir = null;
		if(sdCardExist){
			sdDir = Environment.getExternalStorageDirectory().toString();
		}
		return sdDir;
	}
	
	/**
	 * This always returns null. Its only effect is logging the root entries and handing the root
	 * to logMp3Files().
	 */
	public static List<String> getSDlrc(){ 
		String sdDir = getSDPath();
		
		if(sdDir!=null){
			File di = new File(sdDir);
			Log.v("log",di.getPath());
			File[] roots = di.listFiles();
			// The two entries are logged only when the root lists more than one entry; a null
			// listing skips this and still reaches logMp3Files.
			if(roots!=null && roots.length>1){
				Log.v("log",roots[0].getName());
				Log.v("log",roots[1].getPath());
			}
			logMp3Files(di);
		}
		
		
		return null;
	}
	
	public static void logMp3Files(File f)
	{
		// A plain file passed in is ignored; only directories are walked, depth-first, with each
		// subfolder finished before its next sibling.
		if(!f.isFile())//如果不是一个文件，而是一个文件夹
		{
			File[] FList=f.listFiles();
			if(FList==null) return;//无法列出的文件夹
			Log.v("log","changdu++"+FList.length);
			for (int i = 0; i < FList.length; i++)//遍历该文件夹下的所有文件
			{
				if(FList[i].isDirectory())//递归
				{
					logMp3Files(FList[i]);
				}
				else
				{
					// The match is case-sensitive, so a name ending in .MP3 is not logged.
					if(FList[i].getName().endsWith(".mp3"))//判断扩展名是不是以.mp3结尾
					{
						Log.v("log",FList[i].getAbsolutePath());//输出以.mp3结尾的文件路径
					}
				}
			}
		}
	}
	
	/**
	 * 保存位图到指定路径
	 * @param file_path
	 * @param fileName
	 * @param bitmap
	 */
	public static void saveImageFile(String file_path, String fileName, Bitmap bitmap){
		
		// isFolderExists creates the folder if needed; when that fails nothing is written and the
		// caller gets no signal.
		if(FLFile.isFolderExists(file_path)){
			
			// The two parts are joined with no separator, so file_path must end with one: '/a/b/'
			// plus 'x.jpg' gives '/a/b/x.jpg'.
			File f = new File(file_path+fileName);
			FileOutputStream fOut = null;
			try {
			  fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
			  e.printStackTrace();
			  // A stream that cannot be opened ends the method quietly and no file is written.
			  return;
			}
			// The bitmap is written as JPEG at quality 100 whatever extension fileName carries.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			try {
			  fOut.flush();
			} catch (IOException e) {
			  e.printStackTrace();
			}
			try {
			  fOut.close();
			} catch (IOException e) {
			  e.printStackTrace();
			}
		}
	}
	
	/**
	 * 判断文件夹是否存在，不存在则创建
	 * @param strFolder
	 * @return
	 */
	public static boolean isFolderExists(String strFolder){
	  File file = new File(strFolder);
	
	  // Any existing path counts as present, even a regular file; only a missing path is created,
	  // together with missing parents, and the result of mkdirs is returned.
	  if (!file.exists()) {
	 		if (file.mkdirs()) {
	 			 return true;
			}else
				return false;
	  }
	  return true;
	 }
	
	/**
	  * 删除目录（文件夹）以及目录下的文件
	  * @param sPath 被删除目录的文件路径
	  * @return  目录删除成功返回true，否则返回false
	  */
	 public static boolean deleteDirectory(String sPath) {
	  //如果sPath不以文件分隔符结尾，自动添加文件分隔符  
	  if (!sPath.endsWith(File.separator)) {  
	   // The trailing separator lets the recursive call below append a child name directly.
	   sPath = sPath + File.separator;
	  }
	  // sPath is relative to the storage root, so '/papa/cache' becomes root + '/papa/cache/'.
	  File dirFile = new File(FLFile.getSDPath() + sPath);
	  //如果dir对应的文件不存在，或者不是一个目录，则退出  
	  if (!dirFile.exists() || !dirFile.isDirectory()) {  
	   return false;  
	  }
	  boolean flag = true;  
	  //删除文件夹下的所有文件(包括子目录)  
	  File[] files = dirFile.listFiles();  
	  if (files == null) return false;
	  // Entries are deleted one at a time and the loop stops at the first failure, which returns
	  // false and can leave the tree partly removed.
	  for (int i = 0; i < files.length; i++) {  
	   //删除子文件  
	   if (files[i].isFile()) {  
	    flag = deleteFile(files[i].getAbsolutePath());  
	    if (!flag) break;  
	   } //删除子目录  
	   else {  
	    // Subfolders recurse with the relative path because each call prefixes the storage root
	    // again.
	    flag = deleteDirectory(sPath + files[i].getName());  
	    if (!flag) break;  
	   }  
	  }  
	  if (!flag) return false;  
	  //删除当前目录  
	  if (dirFile.delete()) {  
	   return true;  
	  } else {  
	   return false;  
	  }  
	 }


	 /**
	  * 删除单个文件
	  * @param   sPath    被删除文件的文件名
	  * @return 单个文件删除成功返回true，否则返回false
	  */
	 public static boolean deleteFile(String sPath) {
	  Boolean flag = false;
	  File file = new File(sPath);
	  // 路径为文件且不为空则进行删除
	  if (file.isFile() && file.exists()) {
	   flag = file.delete();
	  }
	  return flag;
	 }
	 
	/**
	 * 通过文件路径返回位图
	 * @param mFilePath
	 * @param isThumb
	 * @return
	 */
	public static Bitmap getBitmapDisposed(String mFilePath, boolean isThumb){
		Bitmap bitmap = null;
		try{
			// In thumbnail mode the full image is decoded first and then scaled; an undecodable
			// file leaves bitmap null.
			if(isThumb){
				Bitmap bmp = BitmapFactory.decodeFile(mFilePath);
				if (bmp != null) {// 缩略图
					// Width is 30% of the screen and height keeps the aspect ratio in integer
					// maths: on a 1080-wide screen a 4000x3000 image gives 324 and 3000*324/4000 =
					// 243.
					int width = (int) (GlobalData.SCREEN_WIDTH * 0.3);
					int height = bmp.getHeight() * width / bmp.getWidth();

					bitmap = Utils.compressBitmap(bmp, width, height,
							Bitmap.Config.ARGB_8888);
				}
			}else
				bitmap = BitmapFactory.decodeFile(mFilePath);
		}catch (OutOfMemoryError e) {
			// Running out of memory while decoding or scaling is swallowed here and null is
			// returned, so callers must check for null.
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 通过文件路径返回位图
	 * @param mFilePath
	 * @param isThumb
	 * @return
	 */
	public static Bitmap getBitmapDisposedARGB_4444(String mFilePath, boolean isThumb){
		Bitmap bitmap = null;
		try{
			if(isThumb){
				Bitmap bmp = BitmapFactory.decodeFile(mFilePath);
				if(bmp!=null){// 缩略图
				
					
					// Works like getBitmapDisposed except the thumbnail is 25% of the screen width
					// and uses ARGB_4444; a 1080-wide screen gives 270.
					int width = (int) (GlobalData.SCREEN_WIDTH * 0.25);
					int height = bmp.getHeight() * width / bmp.getWidth();

					bitmap = Utils.compressBitmap(bmp, width, height,
							Bitmap.Config.ARGB_4444);
				}
			}else
				bitmap = BitmapFactory.decodeFile(mFilePath);
	    }catch (OutOfMemoryError e){
			e.printStackTrace();
	    }
		
		return bitmap;
	}
	
	/**
	 * url转文件名
	 * @param url
	 * @return
	 */
	public static String changeUrlToName(String url){
		return url.replaceAll(":", "_")
				.replaceAll("//", "_")
				.replaceAll("/", "_")
				.replaceAll("=", "_")
				.replaceAll(",", "_")
				.replaceAll("&", "_");
	}
	

	/**
	 *  递归扫描目录，收集含有图片的文件夹
	 * @param dir
	 * @param list
	 */
	public static List<FileModel>  getImgDir(String dir,final List<FileModel> list){ 
		
		File file = new File(dir);   
	    //过滤只获取图片文件     
	    FileFilter fileFilter = new FileFilter() {       
	        @Override       
	        public boolean accept(File pathname) {             
	            // Only visible, non-dot regular files whose lower-cased name ends in .jpg, .jpeg,
	            // .png or .bmp count as images.
	            return !pathname.isHidden() && !pathname.getName().startsWith(".") && pathname.isFile() &&  
	                    (pathname.getName().toLowerCase().endsWith(".jpg")||pathname.getName().toLowerCase().endsWith(".jpeg")||pathname.getName().toLowerCase().endsWith(".png")||pathname.getName().toLowerCase().endsWith(".bmp"));         
	                     
	        }      
	    };      
	                                    
        //目录数组为空，直接退出  
        File[] files = file.listFiles();  
        // An unreadable or non-directory path returns the list unchanged.
        if (files == null ) return list;
        
        // Depth is the number of pieces after splitting on '/', counting the leading empty piece:
        // '/storage/emulated/0/DCIM' gives 5 and is scanned, while one level deeper gives 6 and is
        // neither scanned nor searched further.
        if(dir.split("\\/").length<=5){ //限制扫描的目录深度
        	//添加含有图片的文件夹
			File[] filesImg = file.listFiles(fileFilter);   
			if(filesImg!=null && filesImg.length>0){   
				// One entry per folder with images: its name, the image count as text, the first
				// image's path as a preview and the folder's own path.
				FileModel model = new FileModel();
				
				model.setfile_name(file.getName());
				model.setcount(filesImg.length+"");
				
	            model.setfile_name(file.getName());

	            model.setfile_path_first(filesImg[0].getAbsolutePath());
	            model.setfile_path(file.getAbsolutePath());
				// Folders whose own name starts with a dot are not added, though their subfolders
				// are still searched.
				if(!file.getName().startsWith("."))
	            		list.add(model);	//添加到列表
	       }
                                          
	        if (files != null && files.length>0) { //递归完可能的图片文件夹  
	            for (int i = 0; i < files.length; i++) { //遍历递归下去  
	                if (files[i].isDirectory()) {                           
	                    // Results gather in the same list, so a parent folder is added before its
	                    // subfolders.
	                    getImgDir(files[i].getAbsolutePath(),list);//获取文件夹  
	                }            
	            }  
	        }  
		}
        
        return list;
    } 
	
	 /**
	  * 根据文件后缀设置对应图标
	  * @param img
	  * @param file_name
	  */
	 public static void setIconBySuffix(ImageView img, String file_name){
		 // The unknown icon is set first as the fallback for empty names and unmatched suffixes.
		 img.setImageResource(R.drawable.file_icon_unknow);
		 if(StringUtil.isEmpty(file_name))
			 return;
		 // The checks are separate, case-sensitive ifs; no name can end in two of these suffixes,
		 // so their order does not change the result.
		 if(file_name.endsWith(".pdf"))
			 img.setImageResource(R.drawable.file_icon_pdf);
		 if(file_name.endsWith(".doc") || file_name.endsWith(".docx"))
			 img.setImageResource(R.drawable.file_icon_doc);
		 if(file_name.endsWith(".xls") || file_name.endsWith(".xlsx"))
			 img.setImageResource(R.drawable.file_icon_xls);
		 if(file_name.endsWith(".jpg"))
			 img.setImageResource(R.drawable.file_icon_jpg);
		 if(file_name.endsWith(".html") || file_name.endsWith(".htm"))
			 img.setImageResource(R.drawable.file_icon_html);
		 if(file_name.endsWith(".mp3"))
			 img.setImageResource(R.drawable.file_icon_mp3);
		 if(file_name.endsWith(".txt"))
			 img.setImageResource(R.drawable.file_icon_txt);
		 if(file_name.endsWith(".mp4"))
			 img.setImageResource(R.drawable.file_icon_video);
		 if(file_name.endsWith(".zip"))
			 img.setImageResource(R.drawable.file_icon_zip);
		 
	 }
	 
	 /**
	  * 根据文件后缀返回对应图标资源ID
	  * @param file_name
	  * @return
	  */
	 public static int getIconBySuffix(String file_name){
		 // Gives the same mapping as setIconBySuffix as a resource ID, for callers without an
		 // ImageView; empty or unmatched names keep the unknown icon.
		 int resID = R.drawable.file_icon_unknow;
		 if(StringUtil.isEmpty(file_name)) {
		 } else if(file_name.endsWith(".pdf")) {
			 resID = R.drawable.file_icon_pdf;
		 } else if(file_name.endsWith(".doc") || file_name.endsWith(".docx")) {
			 resID = R.drawable.file_icon_doc;
		 } else if(file_name.endsWith(".xls") || file_name.endsWith(".xlsx")) {
			 resID = R.drawable.file_icon_xls;
		 } else if(file_name.endsWith(".jpg")) {
			 resID = R.drawable.file_icon_jpg;
		 } else if(file_name.endsWith(".html") || file_name.endsWith(".htm")) {
			 resID = R.drawable.file_icon_html;
		 } else if(file_name.endsWith(".mp3")) {
			 resID = R.drawable.file_icon_mp3;
		 } else if(file_name.endsWith(".txt")) {
			 resID = R.drawable.file_icon_txt;
		 } else if(file_name.endsWith(".mp4")) {
			 resID = R.drawable.file_icon_video;
		 } else if(file_name.endsWith(".zip")) {
			 resID = R.drawable.file_icon_zip;
		 }
		
		 
		 return resID;
	 }
}
