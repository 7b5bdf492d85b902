/*
 * Shows the signed-in user's profile and the settings menu inside a parent activity, through which
 * most linked screens are started. onCreate calls init, which wires the views and runs getData.
 * onResume runs getData again or, after a post that earned credit, first plays a "+ N" animation.
 * getData fetches the profile on a background task and fills the header, medals and latest post on
 * the UI thread. The top-right button opens a photo source popup, whose album or camera result
 * passes through onActivityResult and the updateAttachedImage overloads (Uri, then path, then path
 * with rotation) to the image filter screen.
 */
package com.ixbevo.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fl.chat.AsyncTaskUtils;
import com.fl.chat.ChatMessageDbAdapter;
import com.fl.chat.MyUserInfo;
import com.fl.chat.ThreadsDbAdapter;
import com.fl.chat.Utils;
import com.fl.common.AppSingleton;
import com.fl.common.CommonAndroid;
import com.fl.common.FLAmapLocation;
import com.fl.common.FLFile;
import com.fl.common.PPConstant;
import com.fl.common.SharedPreferenesManager;
import com.fl.common.Validate;
import com.fl.db.DBHelper;
import com.fl.image.browse.ui.SDCardMediaFolderCountActivity;
import com.fl.listener.CameraClickListener;
import com.fl.model.FeedModel;
import com.fl.model.MedalModel;
import com.fl.model.ResultModel;
import com.fl.model.User;
import com.fl.util.ConvertUtil;
import com.fl.util.DateTimeUtil;
import com.fl.util.DateUtils;
import com.fl.util.ExifUtil;
import com.fl.util.FileModifiedTimeComparator;
import com.fl.util.ImageUtil;
import com.fl.util.StringUtil;
import com.fl.widget.NetImageView;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.login.WelcomeActivity;
import com.ixbevo.main.BaseActivity;
import com.ixbevo.medal.MedalActivity;
import com.ixbevo.userprofile.UserFeedListActivity;

import haoran.imagefilter.main.ImageFilterMain;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

/**
 * Implements OnClickListener so init can register this activity on each tappable view it finds,
 * with onClick switching on the view id.
 */
public class SettingActivity extends BaseActivity implements OnClickListener{
	private Button logout ;
	private TextView feed_location;
	private TextView title;
	private TextView note;
	private ImageView item_img_medal_a;
	private ImageView item_img_medal_b;
	private ImageView item_img_medal_c;
	private TextView tvScore;
	/**
	 * Zoom-in and fade-out animations for the credit label; onPause drops both references.
	 */
	Animation animation;
	Animation animationFadeout;
	private FeedModel feedModel;
	private TextView feed_create;
	private NetImageView feed_image;
	private TextView feed_message;
	private TextView item_credit;
	/**
	 * Progress dialog shared by getData and feedAdd; each task shows it before its work and
	 * dismisses it afterwards.
	 */
	private ProgressDialog proressDlg;
	/**
	 * Profile from the last getData load, null until a load returns; onClick reads its credit when
	 * opening the medal screen.
	 */
	private User user;
	private View notification;
	private View change_pwd;
	private View get_medal;
	private View evaluate;
	private View aboutus;
	private View feedback;
	private TableLayout tableNeedsLayout;
	private NetImageView item_img;
	private ImageView item_gender;
	private TextView item_name;
	private TextView item_location;
	private TextView item_birthday;
	private ImageView item_accountedit;
	private TextView btn_pre;
	private TextView btn_next;
	private TextView item_signature;
	/**
	 * Photo source popup made by photoSourceSelect; its buttons and updateAttachedImage each
	 * dismiss it if it is set.
	 */
	private PopupWindow popup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		init();
	}

	/**
	 * Looks up and wires every view, then starts the first profile load; it must run after
	 * setContentView because each lookup reads that layout.
	 */
	private void init() {
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);
		btn_pre.setVisibility(View.GONE);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		btn_pre.setBackgroundResource(R.drawable.srnavbutton);
		
		// The next button shows only its background image, so its text is cleared.
		btn_next.setText("");
		btn_next.setVisibility(View.VISIBLE);
		btn_next.setOnClickListener(this);
		btn_next.setBackgroundResource(R.drawable.srfeedusernewbutton);
				
		// The cast needs the button's parent to be a FrameLayout; 62 by 45 are raw pixels, so the
		// size is not scaled by screen density.
		fLayoutParams = (android.widget.FrameLayout.LayoutParams) btn_next.getLayoutParams();
		fLayoutParams.width = 62;
		fLayoutParams.height = 45;
		btn_next.setLayoutParams(fLayoutParams);
		
		tvScore = (TextView) findViewById(R.id.tvScore);
		item_img = (NetImageView) findViewById(R.id.item_img);
		item_gender = (ImageView)findViewById(R.id.item_gender);
		item_name = (TextView)findViewById(R.id.item_name);
		item_location = (TextView)findViewById(R.id.item_location);
		item_birthday = (TextView)findViewById(R.id.item_birthday);
		note = (TextView)findViewById(R.id.note);
		feed_message = (TextView)findViewById(R.id.feed_message);
		feed_location = (TextView) findViewById(R.id.feed_location);
		item_credit = (TextView) findViewById(R.id.item_credit);
		item_img_medal_a = (ImageView)findViewById(R.id.item_medal_a);
		item_img_medal_b = (ImageView)findViewById(R.id.item_medal_b);
		item_img_medal_c = (ImageView)findViewById(R.id.item_medal_c); 
		item_signature = (TextView)findViewById(R.id.item_signature);
		feed_create = (TextView) findViewById(R.id.feed_create);
		feed_image = (NetImageView) findViewById(R.id.feed_img);
		feed_image.setClickable(true);
		feed_image.setOnClickListener(this);
		item_accountedit = (ImageView)findViewById(R.id.item_accountedit);
		item_accountedit.setClickable(true);
		item_accountedit.setOnClickListener(this);
		
		
		// Each settings row reuses one row layout: the left label gets the row's text and the
		// whole row takes the click, while the right image is looked up but kept as the layout
		// sets it.
		notification = findViewById(R.id.notification);
		TextView tv_notification = (TextView)notification.findViewById(R.id.left_txt_1);
		ImageView view = (ImageView)notification.findViewById(R.id.right_image_1);
		tv_notification.setText(R.string.setting_notification);
		notification.setClickable(true);
		notification.setOnClickListener(this);
		
		change_pwd = findViewById(R.id.change_pwd);
		TextView tv_change_pwd = (TextView)change_pwd.findViewById(R.id.left_txt_1);
		ImageView view1 = (ImageView)change_pwd.findViewById(R.id.right_image_1);
		tv_change_pwd.setText(R.string.setting_changepwd);
		change_pwd.setClickable(true);
		change_pwd.setOnClickListener(this);
		
		get_medal = findViewById(R.id.get_medal);
		TextView tv_get_medal = (TextView)get_medal.findViewById(R.id.left_txt_1);
		ImageView view2 = (ImageView)get_medal.findViewById(R.id.right_image_1);
		tv_get_medal.setText(R.string.setting_medal);
		get_medal.setClickable(true);
		get_medal.setOnClickListener(this);
		
		evaluate = findViewById(R.id.evaluate);
		TextView tv_evaluate = (TextView)evaluate.findViewById(R.id.left_txt_1);
		ImageView view3 = (ImageView)evaluate.findViewById(R.id.right_image_1);
		tv_evaluate.setText(R.string.setting_evaluate);
		evaluate.setClickable(true);
		evaluate.setOnClickListener(this);
		
		aboutus = findViewById(R.id.aboutus);
		TextView tv_aboutus = (TextView)aboutus.findViewById(R.id.left_txt_1);
		ImageView view4 = (ImageView)aboutus.findViewById(R.id.right_image_1);
		tv_aboutus.setText(R.string.setting_about);
		aboutus.setClickable(true);
		aboutus.setOnClickListener(this);
		

		feedback = findViewById(R.id.feedback);
		TextView tv_feedback = (TextView)feedback.findViewById(R.id.left_txt_1);
		ImageView view5 = (ImageView)feedback.findViewById(R.id.right_image_1);
		tv_feedback.setText(R.string.setting_feedback);
		feedback.setClickable(true);
		feedback.setOnClickListener(this);
		
		logout = (Button) findViewById(R.id.logout);
		logout.setClickable(true);
		logout.setOnClickListener(this);
		
		// Runs last so that every view the load fills has already been found.
		getData();
	}
	
	/**
	 * Loads the profile of the user stored in the local database and fills the header; with no
	 * network it only shows a network error toast and leaves the views unchanged.
	 */
	protected void getData() {
		if (IsNetAvailable() == false) {
			Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
		} else {

			AsyncTask<String, Integer, String> task_user_view = new AsyncTask<String, Integer, String>() {
				@Override
				protected void onPreExecute() {
					// init and onResume both load on first show: the one field keeps one dialog.
					if (proressDlg != null) proressDlg.dismiss();
					proressDlg = ProgressDialog.show(SettingActivity.this, "", getResources().getString(R.string.processing), true);
				}

				@Override
				protected String doInBackground(String... params) {
					// Runs off the UI thread; the id comes from the locally stored login, and the
					// fetched user is also stored in AppSingleton.currentUser.
					user = PPDataFetch.getInstance().userView(DBHelper.getInstance(SettingActivity.this).GetUserInfo().getU_id());
					AppSingleton.currentUser = user;
					return "";
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					proressDlg.dismiss();
					// A null user or an empty name counts as a failed load: the dialog still
					// closes, but no view is touched.
					if(user != null && !StringUtil.isEmpty(user.getU_name())){
						item_img.setImageUrlWithCircle("http://app.example/user/avatar/" + user.getU_id()+"/smallx", R.drawable.noavatar,120);
						// Gender code 1 picks the male icon and 2 the female one; any other value
						// keeps the icon from the layout.
						if("1".equals(user.getU_gender())){
							item_gender.setImageResource(R.drawable.srnearlistgendermale);
						}
						if("2".equals(user.getU_gender())){
							item_gender.setImageResource(R.drawable.srnearlistgenderfemale);
						} 
					
						title.setText(user.getU_name());
						item_name.setText(user.getU_name());
						// The birthday must be a numeric timestamp; an empty or non-numeric value
						// skips the age and constellation line.
						if(Validate.isNumeric(user.getU_birthday())){
							String date = DateTimeUtil.TimeStamp2Date(user.getU_birthday());
							// Month and day are read at character offsets 5-7 and 8-10, so the
							// converted date must be laid out as yyyy-MM-dd; for example
							// 1990-03-15 gives month 3 and day 15 for the constellation lookup.
							String xinzuo=DateUtils.getConstellation(Integer.valueOf(date.subSequence(5, 7).toString()),Integer.valueOf(date.subSequence(8, 10).toString()))+"座";
							String age=DateUtils.getAge(date, "岁");
							item_birthday.setText(age+" "+xinzuo + "   " + user.getU_location_name());
						}
						
						item_signature.setText(user.getU_signature());
						
						item_location.setText(user.getU_location_name());
						feed_message.setText(user.getFeedModel().getF_message());
						
						// The post image width is set to 80 dp in pixels before its URL is given.
						feed_image.img_width =ConvertUtil.dip2px(SettingActivity.this, 80);
						feed_image.setImageUrl("http://app.example/image/view/feed_image/"+ user.getFeedModel().getF_image_path()+"/small", R.drawable.place);
						item_credit.setText(String.format(getString(R.string.u_credit),user.getU_credit()));
						// The created time is in seconds and is multiplied by 1000 into
						// milliseconds, e.g. 1400000000 becomes 1400000000000, before it becomes a
						// relative time label.
						if(Validate.isNumeric(user.getFeedModel().getF_created())){
							feed_create.setText(Utils.computeFromNowStr(Long.valueOf(user.getFeedModel().getF_created())*1000L));
						}
						if(StringUtil.isEmpty(user.getU_signature())){
							item_signature.setText("这个家伙很懒，什么也没填写");;
						}else{
							item_signature.setText(user.getU_signature());
						}
						
						// Each medal with a known name makes its badge visible; other names are
						// ignored, and badges are never hidden here, so one shown stays shown
						// while the screen lives.
						if(user.getMedalList() != null && !user.getMedalList().isEmpty()){
							for(int i=0; i<user.getMedalList().size(); i++){
								MedalModel model = user.getMedalList().get(i);
								if("medal_a".equals(model.getMe_name())){
									item_img_medal_a.setVisibility(View.VISIBLE);
								}
								if("medal_b".equals(model.getMe_name())){
									item_img_medal_b.setVisibility(View.VISIBLE);
								}
								if("medal_c".equals(model.getMe_name())){
									item_img_medal_c.setVisibility(View.VISIBLE);
								}
							}
						}		
						// Clears the new-medal flag once a profile has been shown.
						AppSingleton.isNewMedal = false;
					}
				}
			};

			AsyncTaskUtils.exe(task_user_view);
		}
	
	}
	
	    
	/**
	 * Handles the results of the album picker and the camera; other request codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 相册
		case PPConstant.REQUEST_CODE_IMG_SELECTOR:
			// Cancelled picks are ignored.
			if (resultCode == RESULT_OK) {
				updateAttachedImage(data.getData());
			}
			break;

		// 拍照
		case PPConstant.REQUEST_CODE_CAMERA:
			if (resultCode == RESULT_OK) {
				Uri uri = null;
				if (data != null) {
					Bitmap b = (Bitmap) data.getExtras().get("data");
					// The thumbnail from the "data" extra is saved to the media store only when
					// the DCIM scan finds no file. Otherwise the newest DCIM file, where such a
					// camera keeps the full photo, is attached.
					String cameraPath = getImageFilePath_CameraBug();
					if (cameraPath.equals("")) {
						uri = saveCameraImage(b);
					} else {
						uri = Uri.fromFile(new File(cameraPath));
					}
					updateAttachedImage(uri);
				} else {
					updateAttachedImage(imagePath);
				}
			}
			break;
		}
	}
	
	/**
	 * Resolves a Uri to a file path and orientation through the content resolver; a null Uri
	 * clears the current attachment.
	 */
	private void updateAttachedImage(Uri uri) {
		if (uri == null) {
			updateAttachedImage(null, 0);
		} else {
			String path = null;
			int rotate = 0;
			// A query with no projection returns all columns; DATA is required, as
			// getColumnIndexOrThrow throws without it, while a missing ORIENTATION leaves rotation
			// at 0.
			Cursor cursor = getContentResolver().query(uri, null, null, null,
					null);
			if (cursor != null) {
				int columnIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int rotateIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
				// An empty cursor leaves path null, which the final overload treats as clearing
				// the attachment.
				if (cursor.moveToFirst()) {
					path = cursor.getString(columnIndex);
					if (rotateIndex >= 0) {
						rotate = cursor.getInt(rotateIndex);
					}
				}
				cursor.deactivate();
				cursor.close();

				updateAttachedImage(path, rotate);
			} else {
				// Without a cursor the path comes straight from the Uri, and rotation is read from
				// the file's EXIF data by the path overload.
				path = getFilePath(uri);
				updateAttachedImage(path);
			}
		}
	}
	
	/**
	 * Reads the rotation from the file itself; an empty or null path clears the attachment.
	 */
	private void updateAttachedImage(String imagePath) {
		if (StringUtil.isEmpty(imagePath)) {
			updateAttachedImage(null, 0);
		} else {
			int rotation = 0;
			// On API level 4 and below the rotation stays 0.
			if (Build.VERSION.SDK_INT > 4) {
				rotation = ExifUtil.getExifRotation(imagePath); // 获取旋转角度
			}
			updateAttachedImage(imagePath, rotation);
		}
	}
	
	/**
	 * Attachment state shared by the updateAttachedImage overloads and the path accessors; an
	 * empty path resets all three together.
	 */
	private int rotateDegrees; // 旋转角度
	private String imagePath;
	private Bitmap thumbnail;
	/**
	 * Last step of the attach chain: an empty path resets the state and recycles any thumbnail;
	 * otherwise the path and rotation are stored and the image filter screen opens with the path
	 * in the imagepath extra.
	 */
	private void updateAttachedImage(String path, int rotation) {
		if (StringUtil.isEmpty(path)) {
			imagePath = null;
			rotateDegrees = 0;
			if (thumbnail != null) {
				thumbnail.recycle();
				thumbnail = null;
			}
		} else {
			File imageFile = new File(path);
			imagePath = path;
			rotateDegrees = rotation;
			Bitmap bitmap = ImageUtil.scaleImageFile(imageFile, 100);
			ImageUtil.rotate(bitmap, rotateDegrees);
			// rotateImageFile gets the same file as source and target, with the stored rotation,
			// before the filter screen is given that path.
			ImageUtil.rotateImageFile(imageFile, imageFile, rotateDegrees);
			if (!TextUtils.isEmpty(path)) {

				Intent intent = new Intent();
				intent.putExtra("imagepath", imagePath);
				intent.setClass(this, ImageFilterMain.class);
				startActivity(intent);

			}

			// Closed here too in case it is still showing.
			if (popup != null) {
				popup.dismiss();
			}

		}
	}
	
	/**
	 * Only the path part of the Uri is used, so this gives a file path only for file Uris.
	 */
	private String getFilePath(Uri uri) {
		return uri == null ? null : uri.getPath();
	}
	
	// Path of the newest file in the newest DCIM folder, or "" if there is none.
	private String getImageFilePath_CameraBug() {
		String imgPath = "";
		// The DCIM folder is looked up at a fixed external storage path.
		File dcimFolder = new File("/sdcard/DCIM");
		if (dcimFolder.exists()) {
			File[] cameraFolders = dcimFolder.listFiles();
			// listFiles returns null when the folder cannot be listed, so null and empty both give
			// "".
			if (cameraFolders == null || cameraFolders.length < 1) {
				return imgPath;
			}

			// The same comparator orders both the folders and the files in the chosen folder, and
			// element 0 of each sorted array is taken.
			FileModifiedTimeComparator comparator = new FileModifiedTimeComparator();
			Arrays.sort(cameraFolders, comparator);

			File cameraFolder = cameraFolders[0];
			// If the first entry is a plain file and not a folder, "" is returned.
			if (cameraFolder.isDirectory()) {
				File[] imgFiles = cameraFolder.listFiles();
				if (imgFiles == null || imgFiles.length < 1) {
					return imgPath;
				}

				Arrays.sort(imgFiles, comparator);

				File imgFile = imgFiles[0];
				imgPath = imgFile.getAbsolutePath();
			}
		}

		return imgPath;
	}
	
	/**
	 * Stores the bitmap in the media store under a name made from papa_ and the current short
	 * date, and returns the parsed result string as a Uri for the attach chain.
	 */
	private Uri saveCameraImage(Bitmap bitmap) {
		String name = "papa_" + DateTimeUtil.getShortFormat(new Date()) + ".jpg";
		String uriStr = MediaStore.Images.Media.insertImage(getContentResolver(),
				bitmap, name, null);
		return Uri.parse(uriStr);
	}

	/**
	 * Path last attached, or null after a reset.
	 */
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
	/**
	 * Builds and shows the bottom popup with album, more albums, camera and cancel buttons,
	 * anchored to the window of the tapped view.
	 */
	private void photoSourceSelect(View v) {

		View bottom_pop_up_photoView = LayoutInflater.from(this).inflate(
				R.layout.bottom_pop_up_photo, null);
		CommonAndroid.clearCurrentFocus(this);
		popup = new PopupWindow(bottom_pop_up_photoView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	 
		// Focusable and outside-touchable with a background drawable, so a tap outside the popup
		// or the back key dismisses it; the transparent drawable keeps the layout's own look.
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	 
		popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);

	 
		Button btn_album = (Button) bottom_pop_up_photoView
				.findViewById(R.id.btn_album);
		Button btn_photograph = (Button) bottom_pop_up_photoView
				.findViewById(R.id.btn_photograph);
		final Button btn_album_more = (Button) bottom_pop_up_photoView
				.findViewById(R.id.btn_album_more);
		btn_album_more.setVisibility(View.VISIBLE);
		Button btn_cancel = (Button) bottom_pop_up_photoView
				.findViewById(R.id.btn_cancel);

		btn_album.requestFocus();
		// The picker's result comes back to onActivityResult under the image selector request
		// code.
		btn_album.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 获取相册图片
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PPConstant.REQUEST_CODE_IMG_SELECTOR);
				if (popup != null) {
					popup.dismiss();
				}
			}
		});

		// Started through the parent without a request code, so its result never reaches
		// onActivityResult here.
		btn_album_more.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 更多相册相册图片
				Intent intent = new Intent(SettingActivity.this, SDCardMediaFolderCountActivity.class);
				getParent().startActivity(intent);
				if (popup != null) {
					popup.dismiss(); 				}
			}
		});
		
		btn_photograph.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 拍照
				new CameraClickListener(SettingActivity.this, false)
						.jumpToTakePicture(SettingActivity.this);
				if (popup != null) {
					popup.dismiss();
				}
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popup != null) {
					popup.dismiss();
				}
			}
		});

	}

	/**
	 * Posts a new feed entry for the stored user with an empty message, the current map location
	 * and the given image size and path; a failed result is shown as a toast.
	 */
	protected void feedAdd(final String imageWidth, final String imageHeight, final String imagePath) {
		if (IsNetAvailable() == false) {
			Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
		} else {

			AsyncTask<String, Integer, ResultModel> task_feedAdd = new AsyncTask<String, Integer, ResultModel>() {
				@Override
				protected void onPreExecute() {
					proressDlg = ProgressDialog.show(SettingActivity.this, "",
							getResources().getString(R.string.processing), true);
				}

				@Override
				protected ResultModel doInBackground(String... params) {
					// Latitude and longitude are read from the shared location fix when the task
					// runs in the background.
					return PPDataFetch.getInstance().feedAdd(
							DBHelper.getInstance(SettingActivity.this).GetUserInfo()
									.getU_id(), "",String.valueOf(FLAmapLocation.aMapLocation.getLatitude()),
									String.valueOf(FLAmapLocation.aMapLocation.getLongitude()),imageWidth,imageHeight, imagePath);
				}

				@Override
				protected void onPostExecute(ResultModel result) {
					super.onPostExecute(result);
					proressDlg.dismiss();
					if (result.getIsSuccess() == false) {
						Toast.makeText(SettingActivity.this, result.getMessage(),
								Toast.LENGTH_SHORT).show();						
					}
				}
			};

			AsyncTaskUtils.exe(task_feedAdd);
		}
	}
	
	/**
	 * Replaces the stored intent so later getIntent calls see the newest one when this activity is
	 * reused.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	
	 

	/**
	 * Layout params of the next button, set once in init.
	 */
	private FrameLayout.LayoutParams fLayoutParams;
	/**
	 * Dispatches each tap by view id; most cases open a screen through the parent with the same
	 * slide animation, some with back and title extras.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_next:
			// Marks the post as started from this screen, which onResume checks before showing the
			// credit gained.
			AppSingleton.isAddFeedFrom = 1;
			photoSourceSelect(v);
			getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
			break;
		// Opens the post list for the locally stored user id.
		case R.id.feed_img:
			Intent intentF = new Intent();			
			intentF.setClass(this, UserFeedListActivity.class);
			intentF.putExtra("uid", DBHelper.getInstance(this).GetUserInfo().getU_id());
			getParent().startActivity(intentF);
			getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
			break;
		case R.id.item_accountedit:
			Intent intentUserEdit = new Intent();
			intentUserEdit.setClass(this, UserEditActivity.class);
			getParent().startActivity(intentUserEdit);
			getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
			break;
		case R.id.notification:
			Intent intentNotificatoin = new Intent();
			intentNotificatoin.setClass(this, NotificationSwitchActivity.class);
			intentNotificatoin.putExtra("back", getString(R.string.setting));
			intentNotificatoin.putExtra("title", getString(R.string.setting_notification));
			getParent().startActivity(intentNotificatoin);
			getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
			break;
		case R.id.change_pwd:
			Intent intentChange = new Intent();
			intentChange.setClass(this, ChangePwdActivity.class);
			intentChange.putExtra("back", getString(R.string.setting));
			intentChange.putExtra("title", getString(R.string.setting_medal));
			getParent().startActivity(intentChange);
			getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
			break;
		case R.id.get_medal:
			// The credit comes with the profile: until it has loaded, the tap does nothing.
			if (user == null || user.getU_credit() == null) break;
			Intent intentMedal = new Intent();
			intentMedal.setClass(this, MedalActivity.class);
			intentMedal.putExtra("back", getString(R.string.setting));
			intentMedal.putExtra("title", getString(R.string.setting_medal));
			intentMedal.putExtra("credit", user.getU_credit());
			getParent().startActivity(intentMedal);
			getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
			break;
		case R.id.aboutus:
			Intent intentAboutUs = new Intent();
			intentAboutUs.setClass(this, AboutUsActivity.class);
			intentAboutUs.putExtra("back", getString(R.string.setting));
			intentAboutUs.putExtra("title", getString(R.string.setting_about));
			getParent().startActivity(intentAboutUs);
			getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
			break;
		case R.id.feedback:
			Intent feedbackAddIntent = new Intent();
			feedbackAddIntent.setClass(this, FeedbackAddActivity.class);
			feedbackAddIntent.putExtra("back", getString(R.string.setting));
			feedbackAddIntent.putExtra("title", getString(R.string.setting_feedback));
			getParent().startActivity(feedbackAddIntent);
			getParent().overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_from_left);
			break; 
		// Logout asks for confirmation first, and the dialog cannot be dismissed without choosing.
		case R.id.logout:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			   builder.setMessage("是否要退出登陆?")
			          .setCancelable(false)
			          .setPositiveButton("是", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			            	   // Clear the stored login and local data
			            	   DBHelper.getInstance(SettingActivity.this).DeleteUser();
			            	   DBHelper.getInstance(SettingActivity.this).DeleteMyTreasures();
			            	   ThreadsDbAdapter.getInstance().delete();
			            	   ChatMessageDbAdapter.getInstance().delete();
			            	   MyUserInfo.clearInstance();
			            	   AppSingleton.isLoginChanged = true;
			            	   SharedPreferenesManager.ClearLogin();
			            	   FLFile.deleteDirectory("/papa/cache/downFile/");
			            	   Intent loginIntent = new Intent();
			       			   loginIntent.setClass(SettingActivity.this,WelcomeActivity.class);
			       			   loginIntent.putExtra("islogout", true);
			       			   getParent().startActivity(loginIntent);
							   overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_from_left);
			       			   SettingActivity.this.finish();
			          }
			          })
			          .setNegativeButton("否", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			                    dialog.cancel();
			               }
			          });
			   AlertDialog alert = builder.create();
			   alert.show(); 
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on every return to this screen, so the profile reloads each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Records that the message tab is not the selected one.
		AppSingleton.isMessageTabSelect = false;
		// A post from here that added credit shows "+ N" first and reloads once it has shown.
		if(AppSingleton.isAddFeedFrom == 1 && AppSingleton.newAddCredit > 0){
			if(AppSingleton.newAddCredit > 0){
				tvScore.setText("+ "+AppSingleton.newAddCredit);
				// Reset at once so each bonus is shown only one time.
				AppSingleton.newAddCredit = 0;
				tvScore.setVisibility(View.VISIBLE);
				 animation = AnimationUtils.loadAnimation(this, R.anim.zoomin);
		         tvScore.setAnimation(animation);
		         animation.start();
		         animation.setAnimationListener(new Animation.AnimationListener(){
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							animationFadeout = AnimationUtils.loadAnimation(SettingActivity.this, R.anim.fade_out_from_top);
							tvScore.setAnimation(animationFadeout);
							animation.start();  
							// The profile reload waits until the zoom-in ends.
							getData();
						}
					});
			}
		}else{
			getData();
		}
	}
	
	 
	/**
	 * Back does not close this screen directly; it shows the app exit dialog.
	 */
	@Override
	public void onBackPressed() {
		CommonAndroid.ShowDialogCloseApplication(SettingActivity.this, getString(R.string.app_exit));
	}
	
	/**
	 * Drops the animation references when leaving the screen; onResume loads new ones when it has
	 * a bonus to show.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		animation = null;
		animationFadeout = null;
	}
}
