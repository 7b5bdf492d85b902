/*
 * Shows a map on which the user scans for nearby feeds, limited by a scan count kept in shared
 * preferences that refills to 10 on a new date. A scan runs getData in the background after a
 * three-second pause. It fetches feeds around the current location within find_distance, drops the
 * ones already saved for the user in the local database, and adds one marker per feed. Tapping a
 * marker plays an opening animation, and 2.1 seconds later the handler saves that feed as the
 * user's treasure and opens TreasureActivity. The range popup changes find_distance only when
 * maxLevel, loaded from the user's medals at startup, reaches 10, 20 or 30.
 */
package com.ixbevo.find;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.fl.chat.AsyncTaskUtils;
import com.fl.common.AppSingleton;
import com.fl.common.CommonAndroid;
import com.fl.common.FLAmapLocation;
import com.fl.common.SharedPreferenesManager;
import com.fl.db.DBHelper;
import com.fl.model.FeedModel;
import com.fl.model.MedalModel;
import com.fl.model.User;
import com.fl.util.DateUtils;
import com.fl.util.StringUtil;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registered as the map's marker-click, marker-drag and map-loaded listener in setUpMap; the drag
 * callbacks stay empty because every marker is added with draggable(false).
 */
public class FindActivity extends BaseActivity implements View.OnClickListener,AMap.OnMarkerClickListener,
AMap.OnMarkerDragListener,AMap.OnMapLoadedListener{

	private TextView title;
	private TextView btn_pre,btn_next;
	private TextView btnScan;
	private ImageView img_photo,img_radar,img_mask,img_scanlight;
	private PopupWindow popup;
	private ProgressDialog proressDlg;
	/**
	 * animationDrawable comes from img_radar on each scan tap and is started in getData's
	 * onPreExecute; animationOpenBox comes from img_photo on each marker tap; onPause sets both to
	 * null.
	 */
	private AnimationDrawable animationDrawable ,animationOpenBox;
	
    private MapView mapView;  
    private AMap aMap; 
	
	/**
	 * Replaced wholesale by each scan's background fetch; each marker title holds an index into
	 * this list, read when the handler runs, not when the marker was tapped.
	 */
	private List<FeedModel> feedList = new ArrayList<FeedModel>();
	/**
	 * Reused as the request for every scan: its id and current coordinates are overwritten before
	 * each feedFind call.
	 */
	User user = new User();
	private TextView tvScanCount;
	
	/**
	 * Parsed from the tapped marker's title and passed to the handler as the message's arg1.
	 */
	private int currentFeedIndex = 0;
    /**
     * Highest medal level seen; stays 0 until the medal fetch completes, so until then every range
     * choice shows the alert.
     */
    private int maxLevel = 0;
	/**
	 * 0 until a range is picked; the range buttons set it to 1000, 5000 or 99999999, and each scan
	 * passes it to feedFind as it stands at that moment.
	 */
	private int find_distance = 0;
	
	/**
	 * Held as a string and parsed with Integer.valueOf on each scan tap and decrement, so a
	 * non-numeric stored value would throw there.
	 */
	String findCount ;
	private List<MedalModel> medalList = new ArrayList<MedalModel>();

	
	String lastFindDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find);
		
     // 获取地图控件引用
        mapView = (MapView) findViewById(R.id.map);
        // 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mapView.onCreate(savedInstanceState);

		init();
		
	}
	
	private void init(){
		
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		
		btn_next.setVisibility(View.VISIBLE);
		btn_pre.setVisibility(View.VISIBLE);
		
		btn_pre.setBackgroundResource(R.drawable.srnavbutton);
		
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.find_treasure);
		btn_next.setText(R.string.my_treasure);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(this);
		
		btn_pre.setText(R.string.find_area);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		
		btnScan = (TextView) findViewById(R.id.btnScan);
		tvScanCount = (TextView) findViewById(R.id.tvScanCount);
		img_radar = (ImageView) findViewById(R.id.img_radar);
		img_radar.setVisibility(View.GONE);
		img_scanlight = (ImageView) findViewById(R.id.img_scanlight);
		btnScan.setClickable(true);
		btnScan.setOnClickListener(this);
		img_mask = (ImageView) findViewById(R.id.img_mask);
		
		String lastFindDate = SharedPreferenesManager.getVlaueByKey("thelastfinddate");
		// The same key is written back in onBackPressed and onDestroy; the date key is written
		// after each completed scan.
		findCount = SharedPreferenesManager.getVlaueByKey("findcount");
		
		
		
		// a new day since the last scan resets the daily scan count
		if(!StringUtil.isEmpty(lastFindDate)){
			// The whole stored date is compared with today's, both in the yyyy-MM-dd form, which
			// sorts by date. For example, stored 2024-01-31 and today 2024-02-01 gives a positive
			// difference, so the count refills to 10.
			int minusDate = DateUtils.formartDate(new Date()).compareTo(lastFindDate);
			
			if(minusDate > 0){
				findCount = "10";
			}else{
				
				// Same date: the stored count carries over, defaulting to 10 only when none was
				// stored.
				if(StringUtil.isEmpty(findCount)){
					findCount = "10";
				}
			}
			
		}else{
			
			// No stored date yet, as on first use: keep any stored count, else start at 10.
			if(StringUtil.isEmpty(findCount)){
				findCount = "10";
			}
			
		}
		
		tvScanCount.setText(String.format(getString(R.string.find_times),findCount));
		
		initMap();
		
		// Starts the background medal fetch; the range popup reads maxLevel whenever it is opened,
		// so it sees whatever the fetch has produced so far.
		loadMaxMedalLevel();
		
		
		// Created on the UI thread with the no-argument constructor, so it binds to that thread's
		// looper and handleMessage may touch views.
		myhandler = new MyHandler();
		
		
	}
	
	
	private void initMap(){
		// 初始化地图
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
     
            setUpMap();
        }
	}
	private void showMsgDialog(int title,int message) {
		new AlertDialog.Builder(this).setTitle(title)
				.setMessage( message)
				.setNegativeButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	
	MyHandler myhandler;
	class MyHandler extends Handler { 
		
		public MyHandler() { 
		} 

		public MyHandler(Looper L) { 
			super(L); 
		} 

		// 子类必须重写此方法,接受数据 
		@Override 
		public void handleMessage(Message msg) { 
			// The message code is ignored. Each message opens the feed whose index its marker tap
			// put in arg1.
			Intent intent = new Intent();
			// The treasure is saved before TreasureActivity opens, so the next scan's filter in
			// getData removes this feed.
			String uId = DBHelper.getInstance(FindActivity.this).GetUserInfo().getU_id();
			String fId =  feedList.get(msg.arg1).getFeed_id();
			intent.setClass(FindActivity.this , TreasureActivity.class);	
			
			DBHelper.getInstance(FindActivity.this).SaveMyTreasure(uId, fId);
			
			intent.putExtra("uid", uId);
			intent.putExtra("fid", fId);
			intentTo(intent);
			img_photo.setVisibility(View.GONE);
			

		} 
	}

	
	private void loadMaxMedalLevel(){

		// Offline, no fetch is made and maxLevel stays 0, so no wider range can be chosen in this
		// session.
		if (!IsNetAvailable()) {
			Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
			return;
		}

		AsyncTask<String, Integer, String> task_find = new AsyncTask<String, Integer, String>() {

			@Override
			protected void onPreExecute() {
			}

			@Override 
			protected String doInBackground(String... params) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {	
					e.printStackTrace();
				}
				
				String uId = DBHelper.getInstance(FindActivity.this).GetUserInfo().getU_id();
				// Assigned off the UI thread and read in onPostExecute, which runs on the UI
				// thread once doInBackground has returned.
				medalList = PPDataFetch.getInstance().userView(uId).getMedalList();
				
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					
					// Keeps the highest level; levels "3", "12" and "7" give 12. An unparsable
					// level throws, and the empty catch leaves maxLevel at the highest value
					// reached before it.
					for (MedalModel medalM : medalList) {
						int level = Integer.valueOf(medalM.getMe_level());
						if(level > maxLevel )
							maxLevel = level ;
					}

				} catch (Exception e) {
					
				}
				 

			}
		};

		AsyncTaskUtils.exe(task_find, new String[0]);

	}
	
	
	private void setUpMap(){
		aMap.setOnMarkerDragListener(this);
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
	}
	
	private void addFeedToMap(){
		
		if(!feedList.isEmpty()){
			
			// Both bounds start from the first feed's point, so the min and max checks always
			// compare against a real coordinate.
			Double maxLan = feedList.get(0).getLatLng().latitude,minLan=feedList.get(0).getLatLng().latitude;
			Double maxLo = feedList.get(0).getLatLng().longitude,minLo=feedList.get(0).getLatLng().longitude;
			for (int i = 0; i < feedList.size(); i++) {
				// The title "mark_" plus the list index is the only link from a marker back to its
				// feed; onMarkerClick parses the index out of it.
				aMap.addMarker(new MarkerOptions().position(feedList.get(i).getLatLng()).title("mark_"+i).icon(BitmapDescriptorFactory.fromResource(R.drawable.srfindboxphoto)).perspective(true)
						.draggable(false));
				
				if(minLan>feedList.get(i).getLatLng().latitude){
					minLan = feedList.get(i).getLatLng().latitude ;
				}
				
				if(maxLan<feedList.get(i).getLatLng().latitude){
					maxLan = feedList.get(i).getLatLng().latitude ;
				}
				
				if(minLo>feedList.get(i).getLatLng().longitude){
					minLo = feedList.get(i).getLatLng().longitude ;
				}
				
				if(maxLo<feedList.get(i).getLatLng().longitude){
					maxLo = feedList.get(i).getLatLng().longitude ;
				}
			}
			
			
			
			// With one feed the bounds would be a single point, so the camera zooms to level 18 on
			// it; otherwise it fits the box with 40 px padding, e.g. feeds at (30.0, 120.0) and
			// (30.1, 120.2) give south-west (30.0, 120.0) and north-east (30.1, 120.2).
			if(feedList.size()==1){
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(feedList.get(0).getLatLng(),18));
			}else{
				LatLngBounds bounds = new LatLngBounds(new LatLng(minLan, minLo), new LatLng(maxLan, maxLo));
				aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 40));
			}
		}
		
		
	}
	
	
	
	protected void getData() {
		
		
		if (!IsNetAvailable()) {
			Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
			return;
		}

		AsyncTask<String, Integer, String> task_find = new AsyncTask<String, Integer, String>() {

			@Override
			protected void onPreExecute() {
				
				// animationDrawable was taken from img_radar in the scan tap just before getData,
				// so it is set when this runs.
				img_mask.setVisibility(View.VISIBLE);
				img_radar.setVisibility(View.VISIBLE);
				animationDrawable.start();
			}

			@Override 
			protected String doInBackground(String... params) {
				
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {	
					e.printStackTrace();
				}
				
				String uId = DBHelper.getInstance(FindActivity.this).GetUserInfo().getU_id();
				user.setU_id(uId);
				// Coordinates come from the shared location object as it stands when the
				// background step runs, converted to strings for the request.
				user.setU_latitude(FLAmapLocation.aMapLocation.getLatitude()+"");
				user.setU_longitude(FLAmapLocation.aMapLocation.getLongitude()+"");
				feedList = PPDataFetch.getInstance().feedFind(user,find_distance);
				
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				img_mask.setVisibility(View.GONE);
	            //扫描结束,停止动画
				if (animationDrawable != null)
					animationDrawable.stop();
				img_radar.setVisibility(View.GONE);	
				
				String uId = DBHelper.getInstance(FindActivity.this).GetUserInfo().getU_id();
				List<String> feed_ids = DBHelper.getInstance(FindActivity.this).getMyTreasures(uId);
				
				
				// Matches are collected first and removed afterwards, since removing from feedList
				// inside the for-each loop would throw ConcurrentModificationException.
				List<FeedModel> removeModel = new ArrayList<FeedModel>();
				
				for (FeedModel feedModel : feedList) {
					if(feed_ids.contains(feedModel.getFeed_id()))
						removeModel.add(feedModel);
				}
				
				feedList.removeAll(removeModel);
				
				addFeedToMap();
				// The toast count is taken after filtering, so feeds already saved are not
				// counted.
				Toast.makeText(FindActivity.this, String.format(getString(R.string.find_count),feedList.size()), Toast.LENGTH_SHORT).show();
				// One scan is used only when a fetch completes: "10" becomes "9". An offline tap
				// returns earlier and costs nothing.
				findCount = (Integer.valueOf(findCount) - 1)+"";
				tvScanCount.setText(String.format(getString(R.string.find_times),findCount));
				SharedPreferenesManager.saveVlaueByKey("thelastfinddate", DateUtils.formartDate(new Date()));
			
			}
		};

		AsyncTaskUtils.exe(task_find, new String[0]);

	}
	/**
	 * 找寻区域设置
	 * 
	 * @param v
	 */
	private void findAreaSelect(View v) {
		// A new popup is inflated each time the range button is tapped; the field keeps only the
		// latest, which the button handlers dismiss.
		View bottom_pop_up_photoView = LayoutInflater.from(this).inflate(
				R.layout.bottom_pop_up_photo, null);
		CommonAndroid.clearCurrentFocus(this);
		popup = new PopupWindow(bottom_pop_up_photoView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);

		// The layout's album, photograph and album_more buttons serve as the 1 km, 5 km and
		// unlimited choices.
		final Button btn_1km = (Button) bottom_pop_up_photoView
				.findViewById(R.id.btn_album);
		final Button btn_5km = (Button) bottom_pop_up_photoView
				.findViewById(R.id.btn_photograph);
		final Button btn_nolimited = (Button) bottom_pop_up_photoView
				.findViewById(R.id.btn_album_more);
		
		btn_1km.setText(getResources().getString(R.string.find_1km));
		btn_5km.setText(getResources().getString(R.string.find_5km));
		btn_nolimited.setText(getResources().getString(R.string.find_nolimited));

		btn_nolimited.setVisibility(View.VISIBLE);

		Button btn_cancel = (Button) bottom_pop_up_photoView
				.findViewById(R.id.btn_cancel);

		btn_1km.requestFocus();
		btn_1km.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View paramView) {
				
				// Below the required level an alert is shown and find_distance keeps its old
				// value; the popup is dismissed either way.
				if(maxLevel<10){
					showMsgDialog(R.string.msg_title,R.string.find_no_area_alert);
				}else{
					find_distance = 1000;
				}
				
				if (popup != null)
					popup.dismiss();
			}
		});

		btn_5km.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View paramView) {
				
				if(maxLevel<20){
					showMsgDialog(R.string.msg_title,R.string.find_no_area_alert);
				}else{
					find_distance = 5000;
				}
				if (popup != null)
					popup.dismiss();

			}
		});

		btn_nolimited.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View paramView) {
				
				if(maxLevel<30){
					showMsgDialog(R.string.msg_title,R.string.find_no_area_alert);
				}else{
					find_distance = 99999999;
				}
				if (popup != null)
					popup.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View paramView) {
				if (popup != null)
					popup.dismiss();
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		case R.id.btn_pre:
			findAreaSelect(v);
			// The transition is applied on the parent activity that hosts this one.
			getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
			break;
		case R.id.btn_next:
			 intent = new Intent();
			intent.setClass(FindActivity.this, MyTreasureActivity.class);
			startActivity(intent);
			getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
			
			break;
		case R.id.btnScan:
			
			// Markers from the previous scan are cleared on every tap, even when no scans are
			// left.
			aMap.clear();
			
			// The radar image is set again on each tap because onPause clears it and sets
			// animationDrawable to null.
			img_radar.setImageResource(R.drawable.arrow_light);
			animationDrawable  = (AnimationDrawable) img_radar.getDrawable();
			
			if(Integer.valueOf(findCount)>0)
				getData();
			else{
				Toast.makeText(this, "您今天的次数已经用完啦，明天再来吧", Toast.LENGTH_SHORT).show();
			}
			
			break;
			
		default:
			break;
		}
		
	}

	@Override
	protected void onStart() {
		
		super.onStart();
		// Looked up here so img_photo is set before any marker tap and before onPause clears its
		// image.
		img_photo = (ImageView) findViewById(R.id.img_photo);
	}
	@Override
	protected void onResume() {
		super.onResume();
		AppSingleton.isMessageTabSelect = false;
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        mapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Dropping the animations and clearing both images on pause is safe because onClick and
		// onMarkerClick set them again before use.
		animationOpenBox = null;
		animationDrawable = null;
		img_radar.setImageResource(0);
		img_photo.setImageResource(0);
	}
   @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Persists the remaining count so the next start of this screen can read it in init.
		SharedPreferenesManager.saveVlaueByKey("findcount", findCount);
	}

	
	@Override
	public void onBackPressed() {
		// Saves the count first because this override doesn't call super; back only shows the exit
		// dialog.
		SharedPreferenesManager.saveVlaueByKey("findcount", findCount);
		CommonAndroid.ShowDialogCloseApplication(this, getString(R.string.app_exit));
	}
	
	//一定要实现onMapLoaded方法
    @Override
    public void onMapLoaded() {
        // The camera moves to the user at zoom 16 only if a location fix succeeded; otherwise the
        // map keeps its default view.
        if (FLAmapLocation.getInstance().isLocationSuccessed()) {
			CameraUpdate cameraUpdate;
				LatLng latlng = new LatLng(
						FLAmapLocation.aMapLocation.getLatitude(),
						FLAmapLocation.aMapLocation.getLongitude());
				cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, 16);
				aMap.animateCamera(cameraUpdate);
    }
	}

	@Override
	public void onMarkerDrag(Marker arg0) {
		
	}

	@Override
	public void onMarkerDragEnd(Marker arg0) {
	}

	@Override
	public void onMarkerDragStart(Marker arg0) {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (aMap != null) {

			// Takes everything after the five-character "mark_" prefix: "mark_3" gives index 3.
			currentFeedIndex = Integer.valueOf(marker.getTitle().substring("mark_".length(), marker.getTitle().length()));
			
			 img_photo.setImageResource(R.drawable.photo);
			 animationOpenBox  = (AnimationDrawable) img_photo.getDrawable();
			 img_photo.setVisibility(View.VISIBLE);
			animationOpenBox.start();
			
			// The marker is hidden, not removed; the next scan's aMap.clear removes it.
			marker.setVisible(false);
			 // The what code 1000 is ignored by the handler; arg1 carries the feed index, and the
			 // 2100 ms delay lets the opening animation play before TreasureActivity opens.
			 myhandler.sendMessageDelayed(myhandler.obtainMessage(1000, currentFeedIndex, 0), 2100);
			 
		}
		// Returning false leaves the map's own default marker-click handling in place.
		return false;
	}
	

	
}
