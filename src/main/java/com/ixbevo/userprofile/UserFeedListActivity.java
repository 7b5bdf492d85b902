/*
 * Shows one user's profile header and a paged list of their feed posts, with two AMap views that
 * plot the user's location points, and lets the signed-in owner replace the cover image or pick
 * photos for a new post. init wires the views and calls getData, whose AsyncTask fetches a User
 * for uid and currentPage, fills the header, merges the feeds into list, rebuilds the adapter and
 * then replays map-loaded callbacks queued in mapsWaiting. Pull-up paging increments currentPage
 * before calling getData, and onNewIntent with "from" 1 or 2 reloads from page 1. Picked or
 * captured images return through onActivityResult, which branches on isType: cover images are
 * decoded, shown and uploaded, while others go through the updateAttachedImage overloads, which
 * resolve a path and rotation and open ImageFilterMain.
 */
package com.ixbevo.userprofile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.fl.chat.AsyncTaskUtils;
import com.fl.chat.GlobalData;
import com.fl.common.AppSingleton;
import com.fl.common.CommonAndroid;
import com.fl.common.PPConstant;
import com.fl.common.Validate;
import com.fl.db.DBHelper;
import com.fl.image.browse.ui.SDCardMediaFolderCountActivity;
import com.fl.listener.CameraClickListener;
import com.fl.model.FeedModel;
import com.fl.model.ResultModel;
import com.fl.model.User;
import com.fl.util.DateTimeUtil;
import com.fl.util.DateUtils;
import com.fl.util.ExifUtil;
import com.fl.util.FileModifiedTimeComparator;
import com.fl.util.ImageUtil;
import com.fl.util.LogUtils;
import com.fl.util.StringUtil;
import com.fl.widget.NetImageView;
import com.fl.widget.PullToRefreshView;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.BaseActivity;

import haoran.imagefilter.main.ImageFilterMain;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click listener for btn_pre, img_profile and frm_thumb, and its own
 * listener for both pull-to-refresh directions.
 */
public  class UserFeedListActivity extends BaseActivity 
 implements
 View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
PullToRefreshView.OnFooterRefreshListener
 {
	    
   /**
    * Inflated in init and added as the list header; dispatchTouchEvent asks its parent not to
    * intercept sideways drags.
    */
   View header;
   
   private PullToRefreshView mPullToRefreshView;
   private TextView item_name,item_birthday,item_signature,tvScore,title,btn_pre, btn_next;
   private ListView listView;
   private NetImageView img_profile, img_avatar,img_profile_thumb;
   /**
    * Rebuilt over the whole list on every getData result, and notified directly after a deletion.
    */
   private UserFeedListAdaper adaper;
   public String u_name = "";
   /**
    * currentPage starts at 1, grows through onFooterRefresh and goes back to 1 when onNewIntent
    * reloads the list; getData sends both values as strings.
    */
   private int pageSize =20,currentPage =1;
   /**
    * All feeds loaded so far: replaced on page 1, appended to on later pages, and shrunk by
    * feedDelete.
    */
   private List<FeedModel> list = new ArrayList<FeedModel>();
   /**
    * Set after each fetch from whether the page came back with a full pageSize of feeds.
    */
   public Boolean hasMoreData = true;
   /**
    * Shared by getData and feedDelete, each of which shows it in onPreExecute and dismisses it in
    * onPostExecute.
    */
   private ProgressDialog proressDlg;
   /**
    * uid comes from the "uid" extra and is compared with the stored user id to choose the owner or
    * visitor view; strfid holds the feed last chosen in showPopupFeedEdit.
    */
   private String uid,strfid;
   /**
    * 1 while the image is for the cover (set when img_profile is tapped) and 2 after album or
    * camera is chosen in photoSourceSelect; onActivityResult branches on it.
    */
   private int isType = 1;
   private CameraClickListener cameraClickListener;
   /**
    * Result of the latest fetch, replaced on every page and read by the map callbacks and both
    * draw methods.
    */
   private User user;
   private ImageView imgFeedEnd;
   /**
    * Only the most recently built popup is held, since photoSourceSelect and showPopupFeedEdit
    * both write this field.
    */
   private PopupWindow popup;
   //data fetched
   private Boolean isDataLoaded = false;
   /**
    * Listeners whose map finished loading before any data arrived; getData's onPostExecute calls
    * each once and then clears the list.
    */
   private List<AMap.OnMapLoadedListener> mapsWaiting = new ArrayList<AMap.OnMapLoadedListener>();
   //handle touch event conflicts
   private double x1 = 0;
   private double y1 = 0;
   //地图
   private MapView bmapView_large,bmapView_thumb;
   private AMap aMap,aMapThumb;
   private UiSettings mUiSettings;
   /**
    * Clickable frame that toggles isShowLargeMap; hidden by default and shown only for other users
    * who have location points.
    */
   private View frm_thumb;

	/**
	 * false shows the cover with the small map; true replaces the cover with the large map and
	 * shows the cover thumbnail instead.
	 */
	private Boolean isShowLargeMap = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_feed_list);
		init(savedInstanceState);
		
		
	}

	
	
	/**
	 * MapView.onCreate receives savedInstanceState before initMap calls getMap, and every header
	 * view is looked up before getData's result writes to it.
	 */
	private void init(Bundle savedInstanceState) {
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);
		btn_pre.setText(R.string.backbtn);  
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		btn_next.setVisibility(View.GONE);
		if (getIntent().hasExtra("uid")) {
			uid = getIntent().getStringExtra("uid");
		}
		// PullToRefresh
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Pull-down is not used here: the header stays invisible and onHeaderRefresh only
		// completes the refresh.
		mPullToRefreshView.mHeaderView.setVisibility(View.INVISIBLE);

		// 设置列表
		header = LayoutInflater.from(this).inflate(
				R.layout.user_feed_header, null);
		//地图
		 bmapView_large = (MapView)header.findViewById(R.id.bmapView_large);
		 bmapView_thumb = (MapView)header.findViewById(R.id.bmapView_thumb);
		 // Each MapView gets its lifecycle calls forwarded, here and in onResume, onPause,
		 // onSaveInstanceState and onDestroy.
		 bmapView_large.onCreate(savedInstanceState);
		 bmapView_thumb.onCreate(savedInstanceState);

		img_profile = (NetImageView) header.findViewById(R.id.img_profile);
		img_avatar = (NetImageView) header.findViewById(R.id.img_avatar);
		item_name = (TextView) header.findViewById(R.id.item_name);
		item_birthday = (TextView) header.findViewById(R.id.item_birthday);
		item_signature = (TextView) header.findViewById(R.id.item_signature);

		listView = (ListView) findViewById(R.id.listView);
		// The header is attached before any adapter is set; the adapter only arrives later, in
		// getData's onPostExecute.
		listView.addHeaderView(header);
		tvScore = (TextView) findViewById(R.id.tvScore);
		
		/*地图*/
		initMap();

		img_profile_thumb = (NetImageView) findViewById(R.id.img_profile_thumb);
		frm_thumb = header.findViewById(R.id.frm_thumb);
		frm_thumb.setClickable(true);
		frm_thumb.setOnClickListener(this);
	    frm_thumb.setVisibility(View.GONE);
	    
	    // Only when the profile belongs to the signed-in user (id read from DBHelper) is the cover
	    // tappable for replacement.
	    if (uid.equals(DBHelper.getInstance(this).GetUserInfo().getU_id())) {//如果不是自己的主页，无法改变头像
	    	img_profile.setClickable(true);
		       img_profile.setOnClickListener(this);	
			} else {
				img_profile.setClickable(false);
			}

		
		getData();
	}
	
	/**
	 * The null checks let each map get its load listener only once. Both maps hide zoom controls,
	 * and the small map also disables zoom gestures.
	 */
	private void initMap(){
		if (aMap == null) {
			aMap = bmapView_large.getMap();
			aMap.getUiSettings().setZoomControlsEnabled(false);
			aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener(){

				@Override
				public void onMapLoaded() {
					// Both map-loaded callbacks read user, so one that comes before getData's
					// onPostExecute has set isDataLoaded is run again from there.
					if (!isDataLoaded) {
						mapsWaiting.add(this);
						return;
					}
					
					// With points, the large map draws the whole trail; without any, the map frame
					// stays hidden.
					if (!user.getLatLngs().isEmpty()){
						 drawLine();
					}else{
					frm_thumb.setVisibility(View.GONE);
					}
				}
				
			});
		}
		
		if (aMapThumb == null) {
			aMapThumb = bmapView_thumb.getMap();			
			mUiSettings = aMapThumb.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);
			//禁止缩放手势
			mUiSettings.setZoomGesturesEnabled(false);
			aMapThumb.setOnMapLoadedListener(new AMap.OnMapLoadedListener(){

				@Override
				public void onMapLoaded() {
					if (!isDataLoaded) {
						mapsWaiting.add(this);
						return;
					}
					
					// With points, the small map marks a single spot; without any, the map frame
					// stays hidden.
					if (!user.getLatLngs().isEmpty()){
						drawPoint();
					}else{
					frm_thumb.setVisibility(View.GONE);
					}
				}
				
			});
		}
	}
	//坐标值上标点	
	public void drawPoint() {
		// Adds the last point twice, so the zero-length polyline marks one spot, then moves the
		// camera to the first point at zoom 18; callers only reach it with a non-empty point list.
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.add(user.getLatLngs().get(user.getLatLngs().size()-1));
		polylineOptions.add(user.getLatLngs().get(user.getLatLngs().size()-1));
		aMapThumb.addPolyline(polylineOptions.color(Color.BLUE).width(5));
		aMapThumb.animateCamera(CameraUpdateFactory.newLatLngZoom(user.getLatLngs().get(0), 18));
	}
	
	  /**
	   * Adds every point to one polyline while tracking the latitude and longitude bounds, then
	   * centres the camera on the box midpoint at zoom 16. Example: points (30.0, 120.0) and
	   * (30.2, 120.4) give the centre (30.1, 120.2).
	   */
	  public void drawLine(){
		if(!user.getLatLngs().isEmpty()){
			// Bounds are seeded from the first point so that every comparison in the loop starts
			// from a real coordinate.
			Double maxLan = user.getLatLngs().get(0).latitude,minLan = user.getLatLngs().get(0).latitude;
			Double maxLo = user.getLatLngs().get(0).longitude,minLo = user.getLatLngs().get(0).longitude;
			
			PolylineOptions polylineOptions = new PolylineOptions();
			for (int i = 0; i<user.getLatLngs().size();i++){
				if(minLan>user.getLatLngs().get(i).latitude){
					minLan = user.getLatLngs().get(i).latitude;
				}				
				if(maxLan<user.getLatLngs().get(i).latitude){
					maxLan = user.getLatLngs().get(i).latitude;
				}
				if(minLo>user.getLatLngs().get(i).longitude){
					minLo = user.getLatLngs().get(i).longitude;
				}				
				if(maxLo<user.getLatLngs().get(i).longitude){
					maxLo = user.getLatLngs().get(i).longitude;
				}
				polylineOptions.add(user.getLatLngs().get(i));				
			}
			
			aMap.addPolyline(polylineOptions.color(Color.BLUE).width(5));
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((minLan+maxLan)/2,(minLo+maxLo)/2), 16));
			
				}else{
			          return ;
			      }

	  }

	/**
	 * When offline, only a toast is shown and no task runs; otherwise one AsyncTask fetches the
	 * page and applies it on the UI thread.
	 */
	protected void getData() { // 获取Feed数据
		if (!IsNetAvailable()) {
			Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
		} else {
			AsyncTask<String, Integer, String> task_feed_list = new AsyncTask<String, Integer, String>() {
				@Override
				protected void onPreExecute() {
					proressDlg = ProgressDialog.show(
							UserFeedListActivity.this, "",
							getResources().getString(R.string.processing), true);
				}

				@Override
				protected String doInBackground(String... params) {// 异步处理
					// Page number and size are sent as strings; the whole user, header fields
					// included, comes back with every page.
					user = PPDataFetch.getInstance().feedListByUId(uid,currentPage+"", pageSize+"");					
					return "";
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Owner and visitor covers load the same image but fall back to different
					// placeholder drawables.
					if (uid.equals(DBHelper
							.getInstance(UserFeedListActivity.this).GetUserInfo().getU_id())) {
						img_profile.setImageUrl("http://app.example/image/view/profile_image/"
								+ user.getU_profile_image(),
								R.drawable.srfeedusermeheaderback);
					} else {
						img_profile.setImageUrl("http://app.example/image/view/profile_image/"
								+ user.getU_profile_image(),
								R.drawable.srfeeduserheaderback);
					}
					img_avatar.setImageUrlWithCircle("http://app.example/user/avatar/"
							+ uid + "/small",
							R.drawable.noavatar,120);
					item_name.setText(user.getU_name());
					title.setText(user.getU_name());
					u_name = user.getU_name();
					// Birthday text appears only for a numeric timestamp. The converted date is
					// read at characters 5–7 and 8–10 as month and day, so a date beginning
					// "1990-07-15" gives getConstellation(7, 15).
					if (Validate.isNumeric(user.getU_birthday())) {
					String date = DateTimeUtil
                                   .TimeStamp2Date(user
                                                .getU_birthday());
					String xinzuo = DateUtils
							.getConstellation(
									Integer.valueOf(date.subSequence(5, 7)
											.toString()),
									Integer.valueOf(date.subSequence(8, 10)
											.toString())) + "座";
					String age = DateUtils.getAge(date, "岁");
					item_birthday.setText(age+" "+xinzuo+"   "+user.getU_location_name());
					}	        
					
					item_signature.setText(user.getU_signature());
					
					
					// 处理分页
					if (user.getFeedList().size() < pageSize) { // 说明分页没有数据了
						hasMoreData = false;
						mPullToRefreshView.setAddFooterLoad(false);
					} else {
						hasMoreData = true;
						mPullToRefreshView.setAddFooterLoad(true);
					}
					// 首页
					if (currentPage == 1) {
						list = user.getFeedList();	
					} else { // 设置动态是否显示日期
						// When the first new feed has the same created value as the last one
						// shown, its date flag is cleared so the date is shown once across the
						// page boundary.
						if (!user.getFeedList().isEmpty() && (list.get(list.size() - 1)
								.getF_created()
								.equals((user.getFeedList().get(0)
										.getF_created())))) {
							user.getFeedList().get(0).setF_date_is_show(false);
						}
						list.addAll(user.getFeedList());
					}
					// A fresh adapter covers the whole list, and setSelection((currentPage - 1) *
					// pageSize) moves to the start of the new page; on page 3 that is position 40.
					adaper = new UserFeedListAdaper(
							UserFeedListActivity.this, list, listView);
					listView.setAdapter(adaper);
					// 停止刷新
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();
					// 定位滚动
					listView.setSelection((currentPage - 1) * pageSize);
					// 判断是不是自己，隐藏地图
					if (!uid
							.equals(DBHelper
									.getInstance(UserFeedListActivity.this)
									.GetUserInfo().getU_id())) {
						if (user.getLatLngs().isEmpty()) {
							frm_thumb.setVisibility(View.GONE);
						} else {
						frm_thumb.setVisibility(View.VISIBLE);
						headerViewSwitch();
						}
						img_profile_thumb.setImageUrl("http://app.example/image/view/profile_image/"
								+ user.getU_profile_image(),
								R.drawable.srfeeduserheaderback);
					} 
					// Set only after the header is filled, so later map callbacks run directly;
					// queued ones run here once each and are then dropped.
					isDataLoaded = true;
					for (AMap.OnMapLoadedListener waiting : mapsWaiting) waiting.onMapLoaded();
					mapsWaiting.clear();
					proressDlg.dismiss();
				}
			};
			AsyncTaskUtils.exe(task_feed_list, new String[0]);

		}
	}

	/**
	 * Uploads the file under the signed-in user's id without a progress dialog; the outcome is
	 * shown only as a toast.
	 */
	protected void uploadProfileImage(final String imagePath) { // 上传封面
		if (!IsNetAvailable()) {
			Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
		} else {
			AsyncTask<String, Integer, ResultModel> task_uploadProfileImage = new AsyncTask<String, Integer, ResultModel>() {
				@Override
				protected ResultModel doInBackground(String... params) {// 异步处理
					return PPDataFetch.getInstance().uploadProfileImage(
							DBHelper.getInstance(UserFeedListActivity.this)
									.GetUserInfo().getU_id(), imagePath);
				}

				@Override
				protected void onPostExecute(ResultModel result) {
					super.onPostExecute(result);
					if (result.getIsSuccess()) {
						// 显示
						Toast.makeText(UserFeedListActivity.this, "上传封面成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(UserFeedListActivity.this,
								result.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}
				}
			};
			AsyncTaskUtils.exe(task_uploadProfileImage, new String[0]);

		}
	}
    /**
     * On success, removes the first list entry with this id and refreshes the adapter; on failure,
     * shows the server message.
     */
    protected void feedDelete(final String fId) {// 删除动态

		if (!IsNetAvailable()) {
			Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
		} else {

			AsyncTask<String, Integer, ResultModel> task_feedDelete = new AsyncTask<String, Integer, ResultModel>() {
				@Override
				protected void onPreExecute() {
					proressDlg = ProgressDialog.show(
							UserFeedListActivity.this, "",
							getResources().getString(R.string.processing), true);
				}

				@Override
				protected ResultModel doInBackground(String... params) {// 异步处理
					return PPDataFetch.getInstance().feedDelete(fId);
				}

				@Override
				protected void onPostExecute(ResultModel result) {
					super.onPostExecute(result);
					proressDlg.dismiss();
					if (result.getIsSuccess()) {
						Toast.makeText(UserFeedListActivity.this, "删除动态成功",
								Toast.LENGTH_SHORT).show();
						for (int i = 0; i < list.size(); i++) {
							if (fId.equals(list.get(i).getFeed_id())) {
								// If the removed feed showed its date and the next one hid it, the
								// next one takes over the date: deleting A in [A shown, B hidden]
								// leaves [B shown].
								if (list.get(i).getF_date_is_show() && i + 1 < list.size() && !list.get(i + 1).getF_date_is_show()) {
									list.get(i + 1).setF_date_is_show(true);
                                }
								list.remove(i);
								adaper.notifyDataSetChanged();
								break;
							}
						}
					} else {
						Toast.makeText(UserFeedListActivity.this,
								result.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}
				}

			};
			AsyncTaskUtils.exe(task_feedDelete, new String[0]);
		}
	}
		/**
		 * Handles results for the image selector, the system camera and cropping; each acts only
		 * on RESULT_OK.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			// On RESULT_OK, the cover branch (isType 1) reads the image at
			// cameraClickListener.imageUri. Otherwise the intent's data is the picked image.
			case PPConstant.REQUEST_CODE_IMG_SELECTOR:
			if(resultCode==RESULT_OK){
			if(isType==1){
				if (cameraClickListener.imageUri != null) {
					Bitmap bitmap = decodeUriAsBitmap(cameraClickListener.imageUri);
					// A failed decode leaves the cover unchanged and skips the upload.
					if (bitmap == null) break;
					ViewGroup.LayoutParams para = img_profile.img.getLayoutParams();
					para.width = GlobalData.SCREEN_WIDTH;
					// Scales the height to keep the aspect ratio at screen width, multiplying
					// before the integer division: a 600×400 image on a 1080-wide screen gets
					// height 400 * 1080 / 600 = 720.
					para.height = bitmap.getHeight() * para.width / bitmap.getWidth();
					img_profile.img.setLayoutParams(para);
					img_profile.setImageBitmap(bitmap);
					String imgFilePathString = cameraClickListener.saveImage(bitmap);
					uploadProfileImage(imgFilePathString);
				}
			}else{
				if(resultCode==RESULT_OK){
					updateAttachedImage(data.getData());
				}

			}
		}
			break;
		case PPConstant.REQUEST_CODE_CAMERA://系统相机
		// A cover photo is sent for cropping at 600×400, and its result returns under
		// REQUEST_CODE_IMAGE_CROP.
		if(isType==1 && resultCode==RESULT_OK){
			cameraClickListener.cropImageUri(cameraClickListener.imageUri, 600, 400);
		}else{
		 if(resultCode==RESULT_OK){
			 Uri uri = null;
			 if (data != null) {
					// A returned bitmap is saved to the media store only when no DCIM file was
					// found. Otherwise the newest photo found there is used.
					Bitmap b = (Bitmap) data.getExtras().get("data");// 将调用摄像头返回的数据转换成Bitmap类型
					String cameraPath = getImageFilePath_CameraBug();
					if(cameraPath.equals("")){
						uri = saveCameraImage(b);
					}else{
						uri = Uri.fromFile(new File(cameraPath));
					}
					updateAttachedImage(uri);
				} else {// 有些机型通过调用摄像头返回的并不是Bitmap而是uri
					// Passes the current imagePath field, which resolves to the String overload.
					updateAttachedImage(imagePath);
				}
			}
		}

         break;
		case PPConstant.REQUEST_CODE_IMAGE_CROP://图片裁切
			if(isType==1 && resultCode==RESULT_OK){
				if (cameraClickListener.imageUri != null) {
					Bitmap bitmap = decodeUriAsBitmap(cameraClickListener.imageUri);
					if (bitmap == null) break;
					ViewGroup.LayoutParams para = img_profile.img.getLayoutParams();
					para.width = GlobalData.SCREEN_WIDTH;
					para.height = bitmap.getHeight() * para.width / bitmap.getWidth();
					img_profile.img.setLayoutParams(para);
					img_profile.setImageBitmap(bitmap);
					String imgFilePathString = cameraClickListener.saveImage(bitmap);
					uploadProfileImage(imgFilePathString);
				}
			}
		    break;
		default:
			break;
		}
	}
	/**
	 * Reads the file path from MediaStore's DATA column and, if present, the ORIENTATION column.
	 * getColumnIndexOrThrow throws when DATA is absent. A null uri clears the attachment, and a
	 * null cursor falls back to the uri's own path with EXIF rotation.
	 */
	private void updateAttachedImage(Uri uri) {
		if (uri == null) {
			updateAttachedImage(null, 0);
		} else {

			String path = null;
			int rotate = 0;

			@SuppressWarnings("deprecation")
			Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int rotateIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);

				if (cursor.moveToFirst()) {
					path = cursor.getString(columnIndex);
					// When the orientation column is missing, rotation stays 0.
					if (rotateIndex >= 0) {
						rotate = cursor.getInt(rotateIndex);
					}
				}
				cursor.deactivate();
				cursor.close();
				updateAttachedImage(path, rotate);
			} else {
				// 无法查询时直接使用uri的路径
				path = getFilePath(uri);
				updateAttachedImage(path);
			}
		}
	}

	/**
	 * An empty path clears the attachment; otherwise rotation is read from the file's EXIF data on
	 * SDK versions above 4.
	 */
	private void updateAttachedImage(String imagePath) {
		if (StringUtil.isEmpty(imagePath)) {
			updateAttachedImage(null, 0);
		} else {
			int rotation = 0;
			// 旧版本不支持
			if (Build.VERSION.SDK_INT > 4) {
				rotation = ExifUtil.getExifRotation(imagePath);
			}
			updateAttachedImage(imagePath, rotation);
		}
	}

	/**
	 * State of the last attached image: imagePath and rotateDegrees are reset when the path is
	 * empty, and thumbnail is recycled and dropped at the same time.
	 */
	private String imagePath = "";
	private int rotateDegrees;
	private Bitmap thumbnail;

	/**
	 * An empty path resets the state. Otherwise the path and rotation are stored, the file is
	 * rotated in place (it is both source and target), ImageFilterMain is opened with the path
	 * under "imagepath", and any open popup is dismissed.
	 */
	private void updateAttachedImage(String path, int rotation) {
		if (StringUtil.isEmpty(path)) {

			this.imagePath = null;
			this.rotateDegrees = 0;
			if (thumbnail != null) {
				thumbnail.recycle();
				thumbnail = null;
			}
		} else {
			File imageFile = new File(path);

			this.imagePath = path;
			this.rotateDegrees = rotation;
			Bitmap bitmap = ImageUtil.scaleImageFile(imageFile, 100);
			ImageUtil.rotate(bitmap, rotateDegrees);
			ImageUtil.rotateImageFile(imageFile, imageFile, rotateDegrees);
			
			if (!TextUtils.isEmpty(path)) {//采集相片后跳转
				Intent intent = new Intent();
				intent.putExtra("imagepath", imagePath);
				intent.setClass(this, ImageFilterMain.class);
				startActivity(intent);	
			}
			
			if(popup!=null){
				
				popup.dismiss();
			}
		}
	}

	/**
	 * Returns null for a null uri instead of throwing.
	 */
	private String getFilePath(Uri uri) {
		if (uri == null) {
			return null;
		}
		return uri.getPath();
	}

	/**
	 * Sorts the entries of /sdcard/DCIM with FileModifiedTimeComparator, takes the first, then
	 * sorts its files the same way and returns the first file's absolute path. Returns "" when
	 * DCIM is missing or empty, the first entry is not a directory, or that directory has no
	 * files.
	 */
	private String getImageFilePath_CameraBug(){

		String imgPath = "";
		File dcimFolder = new File("/sdcard/DCIM");
		if(dcimFolder.exists()) {
			File[] cameraFolders = dcimFolder.listFiles();
			if(cameraFolders==null||cameraFolders.length<1){
				return imgPath;
			}
			FileModifiedTimeComparator comparator = new FileModifiedTimeComparator();
			Arrays.sort(cameraFolders, comparator);
			File cameraFolder = cameraFolders[0];
			if(cameraFolder.isDirectory()){
				File[] imgFiles = cameraFolder.listFiles();
				if(imgFiles==null||imgFiles.length<1){
					return imgPath;
				}
				Arrays.sort(imgFiles,comparator);
				File imgFile = imgFiles[0];
				imgPath = imgFile.getAbsolutePath();
			}

		}
		return imgPath;
	}

	/**
	 * Inserts the bitmap into MediaStore under a name built from the current date's short format,
	 * and returns the inserted entry's uri.
	 */
	private Uri saveCameraImage(Bitmap bitmap) {
		String name = "papa_" + DateTimeUtil.getShortFormat(new Date())
				+ ".jpg";
		String uriStr = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, name, null);
		return Uri.parse(uriStr);
	}

	/**
	 * Returns null when the uri cannot be opened, and also when BitmapFactory cannot decode the
	 * stream.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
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
	 * Bottom popup with four buttons. Album launches ACTION_GET_CONTENT for images, "more" opens
	 * SDCardMediaFolderCountActivity without expecting a result, photograph starts the camera, and
	 * cancel only dismisses.
	 */
	public void photoSourceSelect(View v) { // 选择头像
		View bottom_pop_up_photoView = LayoutInflater.from(this).inflate(
				R.layout.bottom_pop_up_photo, null);
		CommonAndroid.clearCurrentFocus(this);
		popup = new PopupWindow(bottom_pop_up_photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                
		Button btn_album = (Button) bottom_pop_up_photoView
				.findViewById(R.id.btn_album);
		Button btn_photograph = (Button) bottom_pop_up_photoView
				.findViewById(R.id.btn_photograph);
		Button btn_album_more = (Button) bottom_pop_up_photoView
				.findViewById(R.id.btn_album_more);
		btn_album_more.setVisibility(View.VISIBLE);
		Button btn_cancel = (Button) bottom_pop_up_photoView
				.findViewById(R.id.btn_cancel);
		btn_album.requestFocus();
		btn_album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//设置相片来源为头像
				AppSingleton.isAddFeedFrom=2;
				// isType 2 sends the returning image through updateAttachedImage rather than the
				// cover branch.
				isType = 2;// 来源于头像
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");// 相片类型
				startActivityForResult(intent, PPConstant.REQUEST_CODE_IMG_SELECTOR);
				if(popup!=null){
					
					popup.dismiss();
				}
			}
		});
		btn_album_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserFeedListActivity.this,SDCardMediaFolderCountActivity.class);
				startActivity(intent);
				if(popup!=null){
					
					popup.dismiss();
				}
			}
		});
		btn_photograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isType = 2;// 来源于头像
				AppSingleton.isAddFeedFrom=2;
				// This new listener is not stored in cameraClickListener; with isType 2 the camera
				// result takes the non-cover branch, which reads the intent's data.
				new CameraClickListener(UserFeedListActivity.this, false).jumpToTakePicture(UserFeedListActivity.this);
				
				if(popup!=null){
					
					popup.dismiss();
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 取消动作
				if(popup!=null){
					
					popup.dismiss();
				}
			}
		});
	}
	
	/**
	 * Offers edit, delete or cancel for one feed. Edit sends the feed id and the bitmap as
	 * quality-100 JPEG bytes to FeedAddActivity, or null bytes when no bitmap was given; delete
	 * calls feedDelete.
	 */
	public void showPopupFeedEdit(View v,final String fid,final Bitmap bitmap) {//编辑动态
		LogUtils.i("fid",fid);
		 // Edit reads this field, while delete uses the captured fid; both hold the same value.
		 this.strfid = fid;
		View bottom_pop_up = LayoutInflater.from(this).inflate(
				R.layout.bottom_pop_up_feed_edit, null);	
		popup = new PopupWindow(bottom_pop_up, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		
		Button btn_feed_edit = (Button) bottom_pop_up.findViewById(R.id.btn_feed_edit);
		Button btn_feed_delete = (Button) bottom_pop_up.findViewById(R.id.btn_delete);
		Button btn_cancel = (Button) bottom_pop_up.findViewById(R.id.btn_cancel);
		
		btn_feed_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popup !=null){
					popup.dismiss();
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] bitmapByte = null;
				if(bitmap!=null){				
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					bitmapByte = baos.toByteArray();
				}
				Intent intent = new Intent();
				intent.setClass(UserFeedListActivity.this, FeedAddActivity.class);
				intent.putExtra("fid", strfid);
				intent.putExtra("bitmap", bitmapByte);
				intentTo(intent);	
			}

		});
		btn_feed_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popup !=null){
					popup.dismiss();
				}
				feedDelete(fid);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popup !=null){
					popup.dismiss();
				}
			}
		});
	}

	/**
	 * btn_pre closes the activity, img_profile opens a new cover picker on each tap, and frm_thumb
	 * toggles the map size.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			 closeActivity();
		break;
		case R.id.img_profile:
			isType = 1;// 来源于封面
			cameraClickListener = new CameraClickListener(this, true, 3f,
					2f, GlobalData.SCREEN_WIDTH, true);
			// Every tap passes through here, so isType is 1 whenever the cover is picked.
			cameraClickListener.onClick(v);
		break;

		case R.id.frm_thumb:
			isShowLargeMap = ! isShowLargeMap;
			headerViewSwitch();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Exactly two of the four views are visible: large map with cover thumbnail, or cover with
	 * small map.
	 */
	private void headerViewSwitch(){
		if (isShowLargeMap) {
			bmapView_large.setVisibility(View.VISIBLE);
			img_profile.setVisibility(View.GONE);
			bmapView_thumb.setVisibility(View.GONE);
			img_profile_thumb.setVisibility(View.VISIBLE);
			
		}else{
			bmapView_large.setVisibility(View.GONE);
			img_profile.setVisibility(View.VISIBLE);
			bmapView_thumb.setVisibility(View.VISIBLE);
			img_profile_thumb.setVisibility(View.GONE);
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//在activity执行onResume时必须调用mMapView. onResume ()
		bmapView_large.onResume();
		bmapView_thumb.onResume();
	}
    @Override
	protected void onPause() {
		super.onPause();
		//在activity执行onPause时必须调用mMapView. onPause ()
		bmapView_large.onPause();
		bmapView_thumb.onPause();
		}
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
		bmapView_large.onSaveInstanceState(outState);
		bmapView_thumb.onSaveInstanceState(outState);
		}
    @Override
	protected void onDestroy() {
		super.onDestroy();
		//在activity执行onDestroy时必须调用mMapView.onDestroy()
		bmapView_large.onDestroy();
		bmapView_thumb.onDestroy();
		}

	/**
	 * The page is advanced before the fetch, and getData uses it both in the request and in the
	 * scroll position.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) { // 上拉
		
		currentPage++;
		getData();
	}

	/**
	 * Ends the pull-down at once; no reload happens here.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) { // 下拉
		mPullToRefreshView.onHeaderRefreshComplete();
	}
	/**
	 * Runs only after a child consumed the event. On each move it compares the step since the last
	 * move, and a step that is more horizontal than vertical stops the header's parent from
	 * intercepting: dx 30, dy 10 disallows interception. x1 and y1 update only on such moves, so a
	 * new drag's first step is measured from the previous drag's last point.
	 */
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        boolean ret = super.dispatchTouchEvent(ev);
        if(ret){
            if(ev.getAction() == MotionEvent.ACTION_MOVE){


                double x2 = ev.getX();
                double y2 = ev.getY();
                if(Math.abs(x2 - x1) > Math.abs(y2 - y1) ){
                    if(header.getParent() != null) header.getParent().requestDisallowInterceptTouchEvent(true);  
                }

                x1 = x2;
                y1 = y2;


            }
        }
        return ret;
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes the following getIntent call return the new intent rather than the
		// launching one.
		setIntent(intent);
		Intent getIn = getIntent();
		if (getIn.hasExtra("from")) {
			// After adding a feed, shows "+ credit" (10 if the extra is unreadable), reloads from
			// page 1, plays a zoom-in followed by a fade-out, and clears the current user's feed
			// model.
			if ("1".equals(getIn.getStringExtra("from"))) {//来自添加Feed
				if (getIn.hasExtra("credit")) {
					// Without a credit extra, the text keeps its previous value but is still shown
					// and animated.
					tvScore.setText("+ " + getIn.getIntExtra("credit", 10));
				}
				currentPage = 1;
				getData();
				tvScore.setVisibility(View.VISIBLE);
				final Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.zoomin);
				tvScore.setAnimation(animation);
				animation.start();
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						Animation animationFadeout = AnimationUtils.loadAnimation(
								UserFeedListActivity.this, R.anim.fade_out_from_top);
						tvScore.setAnimation(animationFadeout);
						animationFadeout.start();
					}
				});
				AppSingleton.currentUser.setFeedModel(null);
			}
			// Value "2" only reloads the list from page 1.
			if ("2".equals(getIn.getStringExtra("from"))) {
                currentPage = 1;
                getData();
			}
		}
	}



	
	
}
