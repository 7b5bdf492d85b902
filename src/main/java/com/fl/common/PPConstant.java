/*
 * Shared constants: the server base addresses, request and result codes for activity calls that
 * handle images and files, and folder paths for cache, chat and export files.
 */
package com.fl.common;

public class PPConstant {
	
	/**
	 * Both base addresses end with '/', so a relative path can be appended directly.
	 */
	public final static String url = "http://app.example/api/";
	public final static String resUrl = "http://app.example/";
	
	/**
	 * Request codes 1010 to 1013 and result codes 10090 to 10092 are all distinct, so one result
	 * handler can tell them apart.
	 */
	public final static int REQUEST_CODE_IMG_SELECTOR = 1010; //拍照选取图片
	public final static int REQUEST_CODE_CAMERA = 1011; //拍照
	public final static int REQUEST_CODE_IMAGE_EDIT = 1012; // 编辑图片
	public final static int REQUEST_CODE_IMAGE_CROP = 1013; // 剪切图片
	public final static int RESULT_CODE_IMAGE_ROTATED = 10090; // 旋转图片
	public final static int RESULT_CODE_IMAGE_CROPED = 10091; // 剪切图片
	public final static int RESULT_CODE_IMAGE_DELETED = 10092; // 删除图片
	
	public final static int RESULT_CODE_SEND_FILE = 10000; // 选择文件发送成功返回码
	public final static int DOWNLOADFINISHED = 2000; // 下载文件成功
	
	/**
	 * Folder constants start and end with a separator so a file name can follow directly, as
	 * saveImageFile expects; DCIM_PATH has no trailing separator.
	 */
	public static final String cacheFile = "/papa/cache/";//缓存目录
	public static final String DCIM_PATH = "/sdcard/DCIM";//系统相机目录
	public static final String louthitongroot = "/papa/";//拍拍根目录
	public static final String cacheFileFilter = "/papa/cache/filter/";//拍照滤镜缓存目录
	public static final String chatRecordDir = "/papa/Text/";//聊天记录存储
	public static final String chatRecordImageDir = "/papa/images/";//聊天图片存储
	public static final String chatRecordPPTDir = "/papa/audio/";   //聊天语音文件存储
	public static final String cacheFileDownload = "/papa/cache/downFile/";//图片制作时过程值存放目录
	public static final String exportDir = "/papa/export/"; //导出文件夹
	public static final String PICTURE_NAME_PREFIX = "papa_";//名称前缀
	
}
