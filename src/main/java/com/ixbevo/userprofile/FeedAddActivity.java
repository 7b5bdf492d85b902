/*
 * Lets the user compose a new diary feed post or edit an existing one, and uploads it through
 * PPDataFetch on background AsyncTasks. Intent extras decide the mode: "imgArr" plays several
 * images as a looping animation and posts one feed per image, "bitmapPath" shows and posts a
 * single image, and "fid" switches to edit mode. Edit mode first loads the existing feed through
 * feedView, and the submit button then calls feedUpdate instead of feedAdd. In edit mode tapping
 * the image opens a photo-source popup; the picked or captured image is resolved to a file path,
 * rotated, and handed to ImageFilterMain. A later intent with "bitmapPath" replaces the image to
 * upload. The background tasks and the UI callbacks share the fields user, ImgFilePath, bitmap and
 * proressDlg.
 */
package com.ixbevo.userprofile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fl.chat.AsyncTaskUtils;
import com.fl.chat.GlobalData;
import com.fl.common.AppSingleton;
import com.fl.common.CommonAndroid;
import com.fl.common.FLAmapLocation;
import com.fl.common.PPConstant;
import com.fl.db.DBHelper;
import com.fl.listener.CameraClickListener;
import com.fl.model.FeedModel;
import com.fl.model.ResultModel;
import com.fl.model.User;
import com.fl.util.DateTimeUtil;
import com.fl.util.ExifUtil;
import com.fl.util.FileModifiedTimeComparator;
import com.fl.util.ImageUtil;
import com.fl.util.StringUtil;
import com.fl.widget.NetImageView;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.BaseActivity;
import com.ixbevo.main.MainActivity;

import haoran.imagefilter.main.ImageFilterMain;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Date;

public class FeedAddActivity extends BaseActivity implements OnClickListener{

	private TextView title;
	private TextView btn_pre;
	private TextView btn_next;
	private EditText feed_message;
	private NetImageView feed_img;
	private Button feed_add;
	private ProgressDialog proressDlg;
	private TextView tvLoacion ;
	private Bitmap bitmap;
	private User user;
	private ToggleButton toggleBtn;
	private ImageButton img_toggleBtn;
	/**
	 * State that initToggle applies next; each initToggle call shows this state and then inverts
	 * it.
	 */
	private Boolean isOpen= false;
	private AnimationDrawable animationDrawable = null;  
	/**
	 * Path of the image file sent to the server on add or update; it stays null until a
	 * single-image extra or onNewIntent sets it, or feedUpdate fills it from the disk cache.
	 */
	private String ImgFilePath;
	/**
	 * Empty means a new post; a non-empty id, taken from the "fid" extra, makes the submit button
	 * update that feed instead.
	 */
	private String fId = "";
	private PopupWindow popup;
	/**
	 * Source image picked from the gallery or camera, kept separate from ImgFilePath; it is
	 * cleared to null when a pick resolves to no path.
	 */
	private String imagePath = "";
	private int rotateDegrees;
	private Bitmap thumbnail;
	/**
	 * Local image paths from the "imgArr" extra; when set, feedAdd posts one feed per entry.
	 */
	String[] imgArr;
    private CameraClickListener cameraClickListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_add);
		init();
		initToggle();
		setListeners();
	}

	/**
	 * Binds views and reads the launch intent. Both the multi-image and single-image blocks run if
	 * both extras are present, and feedAdd then uploads both.
	 */
	private void init()
	{
		btn_pre = (TextView) this.findViewById(R.id.btn_pre); 
		btn_next = (TextView) this.findViewById(R.id.btn_next);
		title = (TextView) this.findViewById(R.id.title);
		title.setText("心情日记");
		btn_pre.setText(R.string.backbtn);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		btn_next.setVisibility(View.GONE);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(this);
		feed_message =(EditText) findViewById(R.id.feed_message);
		feed_img = (NetImageView) findViewById(R.id.feed_img);
		feed_add = (Button) findViewById(R.id.feed_add);
		feed_add.setOnClickListener(this);
        tvLoacion = (TextView)findViewById(R.id.tv_location);
        // Shows province plus city only when the location lookup has succeeded; otherwise it shows
        // a fixed placeholder text.
        if(FLAmapLocation.getInstance().isLocationSuccessed())
        	tvLoacion.setText(FLAmapLocation.aMapLocation.getProvince()+FLAmapLocation.aMapLocation.getCity());
        else
        	tvLoacion.setText("神秘的地方");
   
		// Always created, even with no "imgArr" extra, so onPause and onResume never see null.
		animationDrawable = new AnimationDrawable();
		
		 //多图动画
		 if(getIntent().hasExtra("imgArr"))
		 {
			 imgArr =getIntent().getExtras().getStringArray("imgArr"); 
				
			 for(int i=0; i<imgArr.length;i++){
					Bitmap bitmap = ImageUtil.getBitmapWithoutRotate(this,imgArr[i]);
					Drawable drawable = new BitmapDrawable(bitmap);
					// Each image stays on screen for 5000 ms; setOneShot(false) below makes three
					// images cycle every 15 seconds.
					animationDrawable.addFrame(drawable, 5000);
				}
			  animationDrawable.setOneShot(false);
			  feed_img.img.setImageDrawable(animationDrawable);
		 }
		 //单图
		if (getIntent().hasExtra("bitmapPath")){		
		    // This field being non-null is what makes feedAdd take its single-image upload branch.
		    bitmap = ImageUtil.getBitmap(getIntent().getStringExtra("bitmapPath"));
			ImgFilePath =getIntent().getStringExtra("bitmapPath"); 

	    			feed_img.img.setImageBitmap(bitmap);
		  }
	
		
		//编辑日记
		if (getIntent().hasExtra("fid")) 
	   {
		    // Only in edit mode does the image become clickable, so replacing the photo is
		    // possible only when editing an existing feed.
		    fId = getIntent().getStringExtra("fid");
		    feed_img.setClickable(true);
		    feed_img.setOnClickListener(this);
			this.feedView(fId);
	   }
		
		
		toggleBtn = (ToggleButton)findViewById(R.id.toggleBtn);
		
		img_toggleBtn = (ImageButton)findViewById(R.id.img_toggleBtn);	
			initToggle();
	}
	
	/**
	 * Places the thumb image at the right edge with the "on" drawable when isOpen is true,
	 * otherwise at the left. Because init() already calls this, the call in onCreate runs second:
	 * starting from false, the first pass shows "off" and sets isOpen true, and the second leaves
	 * the toggle checked and isOpen false.
	 */
	private void initToggle() {
		toggleBtn.setChecked(isOpen);
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) img_toggleBtn.getLayoutParams();
		if (isOpen) {	
			rl.addRule(RelativeLayout.ALIGN_RIGHT, RelativeLayout.TRUE);
			rl.addRule(RelativeLayout.ALIGN_LEFT, R.id.toggleBtn);	
			img_toggleBtn.setLayoutParams(rl);
			img_toggleBtn.setImageResource(R.drawable.progress_thumb_selector);
			toggleBtn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	
		} else {
			rl.addRule(RelativeLayout.ALIGN_RIGHT, R.id.toggleBtn);	
			rl.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);	
			img_toggleBtn.setLayoutParams(rl);
			img_toggleBtn.setImageResource(R.drawable.progress_thumb_off_selector);
			toggleBtn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
		isOpen = !isOpen;
	}
	
	private void setListeners() {
		toggleBtn.setOnCheckedChangeListener(new ToggleListener(this,"",
				toggleBtn, img_toggleBtn));
	}
	
	/**
	 * Shows a toast and does nothing if the network is unavailable; otherwise runs the upload off
	 * the UI thread, showing a modal progress dialog until onPostExecute dismisses it.
	 */
	protected void feedAdd()
	{
	    if (!IsNetAvailable())
		{
			Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
		}
		else
		{	
				AsyncTask<String, Integer, Boolean> task_feedAdd = new AsyncTask<String, Integer, Boolean>()
				{
	
					@Override
					protected void onPreExecute()
					{
						proressDlg = ProgressDialog.show(FeedAddActivity.this, "", getResources().getString(R.string.processing), true);
					}
	
					@Override
					protected Boolean doInBackground(String... arg0)
					{		
						ResultModel resultModel = null;
						Boolean isSuccess = false;
						FeedModel lastestFeed = new FeedModel();
						//多图添加
						if(imgArr!=null && imgArr.length>0)
						{
							// Each image is decoded only to send its width and height with the
							// request; the same message and current coordinates go with every
							// image.
							for(int i=0; i<imgArr.length;i++){
								Bitmap bitmap = ImageUtil.getBitmapWithoutRotate(FeedAddActivity.this,imgArr[i]);
								resultModel =PPDataFetch.getInstance()
										.feedAdd(DBHelper.getInstance(FeedAddActivity.this).GetUserInfo().getU_id(),
												feed_message.getText().toString(),String.valueOf(FLAmapLocation.aMapLocation.getLatitude())
												  ,String.valueOf(FLAmapLocation.aMapLocation.getLongitude()),String.valueOf(bitmap.getWidth()),
												  String.valueOf(bitmap.getHeight()),imgArr[i]);
								// Stays true only if every upload succeeds: with three images
								// where the second fails, it becomes false at i = 1 and the &&
								// keeps it false at i = 2.
								isSuccess = resultModel.getIsSuccess() && (i == 0 || isSuccess);
								lastestFeed.setF_message(feed_message.getText().toString());
								lastestFeed.setF_local_img_path(imgArr[i]);
								lastestFeed.setF_created(String.valueOf(System.currentTimeMillis()));
								
							}
							// Ten credits per image, so three images give "30".
							lastestFeed.setGetCredit(String.valueOf(imgArr.length*10));
						}
						
						//单图添加
						if(bitmap!=null)
						{
							// The single-image upload runs after the multi-image loop and
							// overwrites isSuccess, so when both run only this result decides
							// success.
							resultModel =PPDataFetch.getInstance()
									.feedAdd(DBHelper.getInstance(FeedAddActivity.this).GetUserInfo().getU_id(),
											feed_message.getText().toString(),String.valueOf(FLAmapLocation.aMapLocation.getLatitude())
											  ,String.valueOf(FLAmapLocation.aMapLocation.getLongitude()),String.valueOf(bitmap.getWidth()),
											  String.valueOf(bitmap.getHeight()),ImgFilePath);
							isSuccess = resultModel.getIsSuccess();
							lastestFeed.setF_message(feed_message.getText().toString());
							lastestFeed.setF_local_img_path(ImgFilePath);
							lastestFeed.setF_created(String.valueOf(System.currentTimeMillis()));
							lastestFeed.setGetCredit("10");
						
						}		
						
						// With neither images nor a bitmap, isSuccess stays false and the user
						// sees the failure toast.
						return isSuccess;			
					}
	
					@Override
					protected void onPostExecute(Boolean result)
					{
						super.onPostExecute(result);
						proressDlg.dismiss();
						if (result)
						{
							Intent intent = new Intent();
							// Which screen comes next depends on AppSingleton.isAddFeedFrom; for
							// values other than 1 and 2 the intent gets no target class here.
							AppSingleton.isFromNotify = 5;
							
							//添加日记后，回到界面
							if(AppSingleton.isAddFeedFrom==1)
							{
								intent.setClass(FeedAddActivity.this, MainActivity.class);
								intent.putExtra("isSuccess", true);
							}
							if(AppSingleton.isAddFeedFrom==2 )
							{
								intent.setClass(FeedAddActivity.this, UserFeedListActivity.class);
								intent.putExtra("isSuccess", true);
								intent.putExtra("from", "1");
							}		
							
							// The credit passed on mirrors the one in doInBackground: ten per
							// image in multi-image mode, otherwise a flat 10.
							if(imgArr!=null && imgArr.length>0)
							{						
								intent.putExtra("credit", imgArr.length*10);
								intent.putExtra("imgArr",imgArr);
								AppSingleton.newAddCredit = imgArr.length*10;
							}
							else 
							{
								intent.putExtra("credit", 10);
								intent.putExtra("imgFilePath", ImgFilePath);
								AppSingleton.newAddCredit = 10;
							}
							intent.putExtra("feed_message", feed_message.getText().toString());
							intentTo(intent);
							overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_right);
						}
						else
							Toast.makeText(FeedAddActivity.this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				};
				AsyncTaskUtils.exe(task_feedAdd, new String[0]);
		}
	
	}

	/**
	 * Sends the edited message, current coordinates and an image path for feed fId. It reads user,
	 * which feedView fills, so feedView must have finished before the update runs.
	 */
	protected void feedUpdate() {
		if (!IsNetAvailable()) {
			Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
		} else {
			AsyncTask<String, Integer, ResultModel> task_feedUpadate = new AsyncTask<String, Integer, ResultModel>() {

				@Override
				protected void onPreExecute() {
					proressDlg = ProgressDialog.show(FeedAddActivity.this, "",
							getResources().getString(R.string.processing), true);
				}

				@Override
				protected ResultModel doInBackground(String... arg0) {
					
					// With no new image chosen, the current feed image is re-sent: its server URL
					// is rebuilt from the loaded feed and mapped to the file the image cache
					// stored on disk.
					if(ImgFilePath==null)
					{ String url = "http://feeds.example/image/view/feed_image/"
							+ user.getFeedModel().getF_image_path();
				     ImgFilePath = NetImageView.mImageWorker.getImageCache().getBitmapDiskCacheFilePath(url);
					}
					
					return PPDataFetch
							.getInstance()
							.feedUpdate(
									fId,
									feed_message.getText().toString(),
									String.valueOf(FLAmapLocation.aMapLocation
											.getLatitude()),
									String.valueOf(FLAmapLocation.aMapLocation
											.getLongitude()), ImgFilePath);
				}

				@Override
				protected void onPostExecute(ResultModel result) {
					super.onPostExecute(result);
					proressDlg.dismiss();
					// On success the edited feed goes back to UserFeedListActivity as a serialized
					// FeedModel, with "from" set to "2" to mark an edit rather than the "1" used
					// after adding.
					if (result.getIsSuccess()) {
						Intent intent = new Intent();
						intent.setClass(FeedAddActivity.this,
								UserFeedListActivity.class);
						FeedModel f = new FeedModel();
						f.setF_message(feed_message.getText().toString());
						f.setF_local_img_path(ImgFilePath);
						f.setFeed_id(fId);
						
						intent.putExtra("from", "2");
					    Bundle bundle=new Bundle();
					    bundle.putSerializable("editfeedModel", f);
					    intent.putExtras(bundle);
						intentTo(intent);
					} else
						Toast.makeText(FeedAddActivity.this, "更新失败，请稍后再试",
								Toast.LENGTH_SHORT).show();
				}
			};
			AsyncTaskUtils.exe(task_feedUpadate, new String[0]);
		}
	}
	
	/**
	 * Fetches the feed for the current user in the background and stores the result in the user
	 * field, which feedUpdate later reads.
	 */
	protected void feedView(final String fid)
	{
    	if(!IsNetAvailable())
		{
			Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
		}
		else
		{	
				AsyncTask<String, Integer, String> task_feed_view = new AsyncTask<String, Integer, String>()
				{
	
					@Override
					protected void onPreExecute()
					{
						proressDlg = ProgressDialog.show(FeedAddActivity.this,"",getResources().getString(R.string.processing),true);
					}
	
					@Override
					protected String doInBackground(String... arg0)
					{						
						user = PPDataFetch.getInstance().feedView(DBHelper.getInstance(FeedAddActivity.this).GetUserInfo().getU_id(), fid);						
						return "";	
					}
	
					@Override
					protected void onPostExecute(String result)
					{
						super.onPostExecute(result);
						feed_message.setText(user.getFeedModel().getF_message());
						// Loads the existing image from the server by its stored path, with
						// noavatar shown until it arrives or if loading fails.
						feed_img.setImageUrl("http://feeds.example/image/view/feed_image/"+user.getFeedModel().getF_image_path(),R.drawable.noavatar);
						
						proressDlg.dismiss();
					}
				};
				AsyncTaskUtils.exe(task_feed_view, new String[0]);
		}
	
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Gallery picks return a content Uri, which is resolved to a file path through the
			// media store.
			case PPConstant.REQUEST_CODE_IMG_SELECTOR:				
				if (resultCode == RESULT_OK) {
					updateAttachedImage(data.getData());
				}
				break;
			case PPConstant.REQUEST_CODE_CAMERA:
				if (resultCode == RESULT_OK) {
					if (data != null) {
						// The camera's "data" extra carries only a small thumbnail bitmap, which
						// is used only when no file can be found under DCIM.
						Bitmap bitmap = (Bitmap) data.getExtras().get("data");
						Uri uri;
						// A thumbnail is saved to the media store only when no file is found under
						// DCIM; otherwise uri is the newest photo found there.
						String cameraPath = getImageFilePath_CameraBug();
						if (cameraPath.equals(""))
							uri = saveCameraImage(bitmap);
						else
							uri = Uri.fromFile(new File(cameraPath));
						updateAttachedImage(uri);
					} else {
						// With no result data, the path already held in the imagePath field is
						// used, read through the String overload so its EXIF rotation is applied.
						updateAttachedImage(imagePath);
					}
				}
				break;
		}
	}
	
	/**
	 * Resolves a Uri to a file path plus rotation. Content Uris are read from the media store
	 * columns; if the query returns no cursor, the Uri path is used directly and the rotation
	 * comes from EXIF instead.
	 */
	private void updateAttachedImage(Uri uri) {

		if (null == uri) {
			updateAttachedImage(null, 0);
		} else {
			String imagePath = null;
			int rotateDegrees = 0;
			
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			if(cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int columnRotate = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
				if(cursor.moveToFirst()) {
					imagePath = cursor.getString(columnIndex);
					// getColumnIndex returns -1 when the orientation column is absent.
					if(columnRotate >= 0) {
						rotateDegrees = cursor.getInt(columnRotate);
					}
				}
				cursor.deactivate();
				cursor.close();
				// If the cursor has no rows, imagePath is still null here and the call clears the
				// attached image.
				updateAttachedImage(imagePath, rotateDegrees);
			} else {
				imagePath = getFilePath(uri);
				updateAttachedImage(imagePath);
			}
		
		}
	}

	/**
	 * Reads the rotation from the file's EXIF data. The SDK check limits this to API level 5 and
	 * above; older devices use 0 degrees.
	 */
	private void updateAttachedImage(String imagePath) {
		if (StringUtil.isEmpty(imagePath)) {
			updateAttachedImage(null, 0);
		} else {
			int rotateDegrees = 0;
			if(Build.VERSION.SDK_INT > 4) {
				rotateDegrees = ExifUtil.getExifRotation(imagePath);
			}
			updateAttachedImage(imagePath, rotateDegrees);
		}
	}

	/**
	 * The single place where the attached-image state changes. An empty path clears the path,
	 * rotation and thumbnail. Otherwise the source file is rotated in place, so later readers see
	 * an upright image, and the path is opened in ImageFilterMain.
	 */
	private void updateAttachedImage(String imagePath, int rotateDegrees) {
		if (StringUtil.isEmpty(imagePath)) {
			// Stored as null rather than an empty string when a pick resolves to no path.
			this.imagePath = null;
			this.rotateDegrees = 0;
			if (null != thumbnail) {
				thumbnail.recycle();
				thumbnail = null;
			}
		} else {
			
			File srcFile = new File(imagePath);
			
			this.imagePath = imagePath;
			this.rotateDegrees = rotateDegrees;
			Bitmap bitmap = ImageUtil.scaleImageFile(srcFile, 100);
			
			ImageUtil.rotate(bitmap, this.rotateDegrees);
			// Source and destination are the same File, so the original image on disk is
			// overwritten with its rotated form.
			ImageUtil.rotateImageFile(srcFile, srcFile, this.rotateDegrees);
			
			if(!TextUtils.isEmpty(imagePath))
			{
				Intent intent = new Intent();
				intent.putExtra("imagepath", this.imagePath);
				intent.setClass(FeedAddActivity.this,
						ImageFilterMain.class);
				startActivity(intent);		
			}				
			if(popup!=null) popup.dismiss();
		}
	}

	private String getFilePath(Uri uri) {
		if(null == uri) {
			return null;
		}
		else {	
				return uri.getPath();
		}
	}
	
	/**
	 * Returns "" when /sdcard/DCIM is missing or empty, or when the first entry after sorting is a
	 * file rather than a folder; otherwise it returns the first file in that folder after sorting.
	 */
	private String getImageFilePath_CameraBug() {
		String imagePath = "";
		File baseFolder = new File("/sdcard/DCIM");
		if (baseFolder.exists()) {
			File[] listOfFiles = baseFolder.listFiles();
			if (null != listOfFiles && listOfFiles.length >= 1) {
				FileModifiedTimeComparator fmtc = new FileModifiedTimeComparator();
				Arrays.sort(listOfFiles, fmtc);
				File lastestFile = listOfFiles[0];
				if (lastestFile.isDirectory()) {
					listOfFiles = lastestFile.listFiles();
					if (null != listOfFiles && listOfFiles.length >= 1) {
						Arrays.sort(listOfFiles, fmtc);
						lastestFile = listOfFiles[0];
						imagePath = lastestFile.getAbsolutePath();
					}
				}
			}
		}
		
		return imagePath;
	}

	/**
	 * Writes the bitmap to the media store under a "papa_" name with a short date stamp and
	 * returns its content Uri, which updateAttachedImage then resolves through the cursor path.
	 */
	private Uri saveCameraImage(Bitmap bitmap) {
		
		String filename = "papa_" + DateTimeUtil.getShortFormat(new Date()) + ".jpg";
		
		String imageUri = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, filename, null);
		return Uri.parse(imageUri);
	}

	/**
	 * Returns null when the Uri's stream cannot be opened.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
	/**
	 * Shows a bottom popup with album, camera and cancel choices; the "more albums" button is
	 * hidden. Each choice dismisses the popup itself, and updateAttachedImage dismisses it again
	 * once an image arrives.
	 */
	public void photoSourceSelect(View v) {
		
		View content_photo_source = LayoutInflater.from(FeedAddActivity.this).inflate(R.layout.bottom_pop_up_photo, null);

		CommonAndroid.clearCurrentFocus(FeedAddActivity.this);
		popup = new PopupWindow(content_photo_source,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);	

		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		// PopupWindow needs a background drawable for outside touches to dismiss it, so a
		// transparent one is set.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		popup.showAtLocation(v,Gravity.BOTTOM,0,0);
		
		Button btn_album = (Button) content_photo_source.findViewById(R.id.btn_album);
		Button btn_photograph = (Button) content_photo_source.findViewById(R.id.btn_photograph);
		Button btn_album_more = (Button) content_photo_source.findViewById(R.id.btn_album_more);
		btn_album_more.setVisibility(View.GONE);
		Button btn_cancel = (Button) content_photo_source.findViewById(R.id.btn_cancel);
		
		btn_album.requestFocus();
		btn_album.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sets the source to 3 before leaving for the picker; the add flow's post-execute
				// branches check only 1 and 2.
				AppSingleton.isAddFeedFrom = 3;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PPConstant.REQUEST_CODE_IMG_SELECTOR);

				if(popup!=null)
					popup.dismiss();
	
			}
		});

		btn_photograph.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AppSingleton.isAddFeedFrom = 3;
				// The photo comes back through onActivityResult with
				// PPConstant.REQUEST_CODE_CAMERA.
				new CameraClickListener(FeedAddActivity.this,false).jumpToTakePicture(FeedAddActivity.this);

				if(popup!=null)
					popup.dismiss();
			}
		});
		
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(popup!=null)
					popup.dismiss();
			}
		});
		
		
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
    	{
	    	case R.id.btn_pre:
	    		closeActivity();
	    		break;
	    	case R.id.feed_add:
	    		CommonAndroid.hideKeywordMethod(this);
	    		// An empty fId means the screen was opened without "fid", so the entry is posted
	    		// as new.
	    		if(StringUtil.isEmpty(fId))
	    			this.feedAdd();
	    		else
	    			this.feedUpdate();
	    		break;
	    	// Only fires in edit mode, since the listener on feed_img is attached only when "fid"
	    	// is present.
	    	case R.id.feed_img:
	    		CommonAndroid.hideKeywordMethod(this);
	    		photoSourceSelect(v);
	    	  break;
	    }
			
		}


	@Override
	protected void onPause() {
		super.onPause();
		 // Pausing the frame cycle while the screen is hidden; onResume restarts it.
		 if(animationDrawable!=null) animationDrawable.stop();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(animationDrawable!=null) animationDrawable.start();

	}
	
    @Override
    protected void onNewIntent(Intent intent)
    { 
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls, including the one below, see
        // the new extras.
        setIntent(intent);
        Intent getIn = getIntent();
        
        // Only edit mode takes a new image this way; in add mode the new "bitmapPath" is ignored
        // and the upload bitmap is unchanged.
        if(!StringUtil.isEmpty(fId) && getIn.hasExtra("bitmapPath")){
		    ImgFilePath =getIn.getStringExtra("bitmapPath"); 
			bitmap = ImageUtil.getBitmap(getIn.getStringExtra("bitmapPath"));
		    // Scaled to the screen width for display. ImgFilePath above stays the full file that
		    // feedUpdate uploads.
		    bitmap = ImageUtil.scaleBitmapTo(bitmap,GlobalData.SCREEN_WIDTH);
			    feed_img.img.setImageBitmap(bitmap);
	     }
    }


	
	
}
