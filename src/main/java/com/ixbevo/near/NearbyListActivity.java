/*
 * Lists nearby users page by page with pull-to-refresh. Pulling down reloads page 1, pulling up
 * asks for the next page, and the filter popup restarts at page 1 with a chosen gender. Each of
 * these paths sets countPage or the gender on the shared query user and then calls getData.
 * getData's background task waits for a location fix, puts the coordinates and page into the
 * query, and fetches that page and the user's own profile. Back on the UI thread it replaces or
 * extends list and rebuilds the adapter. On creation the ids of followed users are also loaded
 * into AppSingleton.listFollowingUids.
 */
package com.ixbevo.near;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fl.chat.AsyncTaskUtils;
import com.fl.common.AppSingleton;
import com.fl.common.CommonAndroid;
import com.fl.common.FLAmapLocation;
import com.fl.db.DBHelper;
import com.fl.model.User;
import com.fl.util.MessageDlgUtil;
import com.fl.util.StringUtil;
import com.fl.widget.PullToRefreshView;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.BaseActivity;
import com.ixbevo.userprofile.UserProfileActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的人列表页面
 */
public class NearbyListActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private TextView btn_pre;
	private TextView btn_next;
	private TextView title;
	private ListView listView;
	private NearbyListAdaper adaper;
	private PullToRefreshView mPullToRefreshView;
	private PopupWindow popup;
	/**
	 * The list the adapter and the item click read; on page 1 it is replaced by the fetched list
	 * object itself.
	 */
	private List<User> list = new ArrayList<User>();// 外面的列表
	private List<User> listTmp = new ArrayList<User>();// 临时的列表
	private List<User> listuids = new ArrayList<User>();
	/**
	 * One query object reused by every request, so the gender filter persists across later page
	 * loads.
	 */
	private User user = new User();
	private User myUser = new User();// 自己的资料
	/**
	 * 1-based page number: header refresh and the filter buttons reset it to 1, and a footer
	 * refresh raises it by one.
	 */
	int countPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_list);
		init();
	}

	private void init() {
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);
		btn_pre.setText(R.string.tarvel_needs);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		btn_pre.setBackgroundResource(R.drawable.srnavbutton);
		title.setText(R.string.nearby_person);
		btn_next.setText(R.string.filter);
		btn_next.setVisibility(View.VISIBLE);
		btn_next.setOnClickListener(this);

		// The query starts with the user's own id, all genders and page 1.
		user.setU_id(DBHelper.getInstance(this).GetUserInfo().getU_id());
		user.setU_gender("all");
		user.setPage("1");
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.initHeaderView();
		getFollowing("following");
		listView = (ListView) findViewById(R.id.listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(NearbyListActivity.this,
						UserProfileActivity.class);
				// Reads the current list field, which onPostExecute keeps in step with the adapter
				// it rebuilds.
				intent.putExtra("uid", list.get(position).getU_id());
				startActivity(intent);
				// getParent() is dereferenced, so this screen must be hosted inside a parent
				// activity.
				getParent().overridePendingTransition(
						R.anim.slide_in_from_right,
						R.anim.slide_out_from_left);
			}
		});
		adaper = new NearbyListAdaper(this, list, listView);
		listView.setAdapter(adaper);
	}

	protected void getData() {
		//在执行网络操作前检测网络的状况
		if (!IsNetAvailable()) {
			Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
			// Nothing is fetched: the pull ends, and a next page that a pull up asked for is
			// asked for again by the next one.
			if (countPage > 1) {
				countPage--;
			}
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
			return;
		}
		AsyncTask<String, Integer, String> task_near = new AsyncTask<String, Integer, String>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(String... params) {
				// Spins on the background thread until FLAmapLocation reports a fix, and only then
				// reads aMapLocation.
				while (FLAmapLocation.getInstance().isLocationSuccessed() == false) {
				}
				user.setU_latitude(FLAmapLocation.aMapLocation.getLatitude()
						+ "");
				user.setU_longitude(FLAmapLocation.aMapLocation.getLongitude()
						+ "");
				user.setU_location_name(FLAmapLocation.aMapLocation.getCity());
				// The page sent is whatever countPage holds when the task runs, not when getData
				// was called.
				user.setPage(countPage + "");
				listTmp = PPDataFetch.getInstance().listNearPersons(user);
				
				// The user's own profile, kept apart from the query. The travel-needs check in
				// onPostExecute reads this profile, and btn_pre passes it on.
				myUser = PPDataFetch.getInstance().userView(DBHelper.getInstance(NearbyListActivity.this).GetUserInfo().getU_id());
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				//第一页直接替换列表，加载更多时结果为空就是没有更多的数据了
				if (countPage == 1) {
					list = listTmp;
					// Re-enables pull-up loading that an earlier empty page may have turned off.
					mPullToRefreshView.setAddFooterLoad(true);
				} else {
					if (listTmp.isEmpty()) {
						MessageDlgUtil.showOkMessageDlg(NearbyListActivity.this,"没有更多的附近的人");
						// countPage keeps the number of the empty page; only a header refresh or a
						// filter choice resets it.
						mPullToRefreshView.setAddFooterLoad(false);
					} else {
						list.addAll(listTmp);
					}
				}
				// Rebuilt on every load because on page 1 list is a new object that the old
				// adapter does not hold.
				adaper = new NearbyListAdaper(NearbyListActivity.this, list, listView);
				listView.setAdapter(adaper);

				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				
				//loadMore 返回并刷新后定位到第一个新的条目
				if (countPage == 1) {
					listView.setSelection(0);
				} else {
					// For example, 20 rows and a second page of 20 give a list of 40, so the
					// selection lands on row 20, the first new one; an empty page selects
					// list.size().
					listView.setSelection(list.size() - listTmp.size());
				}
				
				// Checked after every load: isFirstRegister is cleared here, but empty travel
				// needs open the travel needs screen again on each later load.
				if (AppSingleton.isFirstRegister || StringUtil.isEmpty(myUser.getU_travel_need_types()))
				{
					btn_pre.performClick();
					AppSingleton.isFirstRegister = false;
				}
			}
		};
		AsyncTaskUtils.exe(task_near, new String[0]);
	}

	private void showPopup(View v) {
		View bottom_pop_up = LayoutInflater.from(this).inflate(
				R.layout.bottom_pop_up_filter, null);
		// Full width and anchored to the bottom; with a background drawable and outside touch
		// enabled, a tap outside closes it.
		popup = new PopupWindow(bottom_pop_up, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		Button btn_all = (Button) bottom_pop_up.findViewById(R.id.btn_all);
		Button btn_male = (Button) bottom_pop_up.findViewById(R.id.btn_male);
		Button btn_female = (Button) bottom_pop_up
				.findViewById(R.id.btn_female);
		Button btn_cancel = (Button) bottom_pop_up
				.findViewById(R.id.btn_cancel);

		btn_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (popup != null) {
					popup.dismiss();
				}
				// Restarting at page 1 makes the filtered results replace the list; getData copies
				// countPage into the query.
				countPage = 1;
				user.setU_gender("all");
				getData();
			}
		});
		btn_male.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (popup != null) {
					popup.dismiss();
				}

				countPage = 1;
				user.setU_gender("male");
				getData();
			}
		});
		btn_female.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (popup != null) {
					popup.dismiss();
				}

				countPage = 1;
				user.setU_gender("female");
				getData();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (popup != null) {
					popup.dismiss();
				}
			}
		});
	}

	// 接口加载
	private void getFollowing(final String followType) {
		// Fetches the contacts of the given type for the stored user and appends each returned id
		// to the shared AppSingleton.listFollowingUids.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String uid = DBHelper.getInstance(NearbyListActivity.this).GetUserInfo().getU_id();
				listuids = PPDataFetch.getInstance().contactListAll(uid, followType);
				for (int i = 0; i < listuids.size(); i++) {
					AppSingleton.listFollowingUids.add(listuids.get(i).getU_id());
				}
				return null;
			}
		};
		AsyncTaskUtils.exe(task, new Void[0]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			Intent intent = new Intent();
			intent.setClass(NearbyListActivity.this, TravelNeedsActivity.class);
			Bundle bundle = new Bundle();
			// Until the first load finishes, this is the empty User created with the field.
			bundle.putSerializable("usermodel", myUser);
			intent.putExtras(bundle);
			startActivity(intent);
			getParent().overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_from_left);
			break;
		case R.id.btn_next:
			showPopup(v);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Raised before the fetch; getData lowers it again when there is no network.
		++countPage;
		user.setPage(countPage + "");
		getData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		countPage = 1;
		user.setPage(countPage + "");
		getData();
	}

	/**
	 * Back asks whether to exit the app instead of just closing this screen.
	 */
	public void onBackPressed() {
		CommonAndroid.ShowDialogCloseApplication(NearbyListActivity.this,
				getString(R.string.app_exit));
	}

	protected void onResume() {
		super.onResume();
		// Clears the shared message-tab flag whenever this screen comes to the front.
		AppSingleton.isMessageTabSelect = false;
	}
}
