/*
 * Contacts screen for the logged-in user. It shows one of three relation lists (type 1 mutual
 * follows, 2 following, 3 followers), sorted by pinyin, with a side letter index,
 * search-as-you-type and pull-to-refresh. Choosing an entry in the bottom popup, or pulling the
 * header, calls getData. getData replaces `list` on a background thread and then calls
 * setDataSource on the UI thread. setDataSource sorts the list, rebuilds alphaIndexer and
 * sections, installs a fresh MyUserAdaper and writes the count into the title. Touching a letter
 * looks up alphaIndexer to jump the list and flashes the overlay, which OverlayThread hides 1.5 s
 * later. Nothing in onCreate loads data, so the list stays empty until a fetch is triggered.
 */
package com.fl.chat.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fl.chat.AsyncTaskUtils;
import com.fl.common.AppSingleton;
import com.fl.common.CommonAndroid;
import com.fl.common.HanZiToPinYin;
import com.fl.db.DBHelper;
import com.fl.model.User;
import com.fl.widget.LetterListView;
import com.fl.widget.PullToRefreshView;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.BaseActivity;
import com.ixbevo.userprofile.UserProfileActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人好友好友列表-key值：1（互相关注）, 2（关注）,3（粉丝）
 */
public class MyUserActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	private ListView listViewUser;
	private MyUserAdaper adaper;
	private TextView btn_pre;
	private TextView btn_next;
	private TextView title;

	/**
	 * pageCount and hasRecord are not read anywhere in this class.
	 */
	private int pageCount = 1;
	private Boolean hasRecord = true;
	private PullToRefreshView mPullToRefreshView;
	
	private LetterListView letterListView;  
	/**
	 * Maps a section initial (a letter or "#") to the list position of the first user in that
	 * section; rebuilt by every setDataSource.
	 */
	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();// 存放存在的汉语拼音首字母和与之对应的列表位置  
	/**
	 * Indexed by list position, not by section: only the positions stored in alphaIndexer hold an
	 * initial, and every other slot stays null.
	 */
	private String[] sections;// 存放存在的汉语拼音首字母  
	private Handler handler = null;
	private OverlayThread overlayThread;  // 显示首字母对话框
	private TextView overlay;  // 对话框首字母textview
	private PopupWindow popup;
	private EditText searchText;
	/**
	 * Decides both the title prefix in setDataSource and which list onHeaderRefresh reloads.
	 */
	private int type = 2;//key值：1（互相关注）, 2（关注）,3（粉丝）

	List<User> list = new ArrayList<User>();

	@Override
	public void onBackPressed() {
		// Back does not close this screen; it shows CommonAndroid's exit dialog with the app_exit
		// text.
		CommonAndroid.ShowDialogCloseApplication(this, getString(R.string.app_exit));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.my_user);
		init();	
	}

	private void init() {
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);
		btn_pre.setVisibility(View.GONE);
		title.setText(R.string.user_contacts);
		// The filter button opens showPopup (see onClick); the back button is hidden.
		btn_next.setText("筛选");
		btn_next.setVisibility(View.VISIBLE);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(this);

		searchText = (EditText) findViewById(R.id.searchText);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 数据尚未加载时没有适配器
				if (adaper != null) {
					// The trimmed text is used as a pinyin prefix; an empty string makes the
					// filter show every user again.
					adaper.getFilter().filter(searchText.getText().toString().trim()); 
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);  
		mPullToRefreshView.setOnHeaderRefreshListener(this);  
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// The footer loader is turned off, which is why onFooterRefresh does nothing.
		mPullToRefreshView.setAddFooterLoad(false);
		mPullToRefreshView.initHeaderView();

		listViewUser = (ListView) findViewById(R.id.listViewUser);
		listViewUser.setTextFilterEnabled(true);
		listViewUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(MyUserActivity.this, UserProfileActivity.class);
				// The adapter's row, which after a search is one of the filtered users.
				User user = (User) adaper.getItem(position);
				intent.putExtra("uid", user.getU_id()+"");
				intent.putExtra("uname", user.getU_name()+"");
				intent.putExtra("Title", title.getText());
				intentTo(intent);			
			}
		});
		
		// The Handler is created on the UI thread, so the delayed OverlayThread runs there and may
		// touch the overlay view.
		handler = new Handler();
		overlayThread = new OverlayThread();
		letterListView = (LetterListView) findViewById(R.id.cityLetterListView);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		initOverlay();	
	}
	
	/**
	 * Adds a floating letter label straight to the window manager, on top of the list. It is not
	 * focusable and not touchable, so it never takes input from the list beneath it. It stays
	 * INVISIBLE until a letter is touched, and onDestroy must remove it.
	 */
	private void initOverlay() {  
        LayoutInflater inflater = LayoutInflater.from(this);  
        overlay = (TextView) inflater.inflate(R.layout.letter_overlay, null);  
        overlay.setVisibility(View.INVISIBLE);  
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(  
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,  
                WindowManager.LayoutParams.TYPE_APPLICATION,  
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,  
                android.graphics.PixelFormat.TRANSLUCENT);  
        WindowManager windowManager = (WindowManager) this  
                .getSystemService(android.content.Context.WINDOW_SERVICE);  
        windowManager.addView(overlay, lp);  
    } 
	
	
    @Override  
    protected void onResume() {
    	// Clears the shared message-tab flag every time this screen returns to the foreground.
    	AppSingleton.isMessageTabSelect = false;
        super.onResume();  
    }  

    @Override
    protected void onDestroy() {
        // The letter overlay added to the window manager in initOverlay goes with the screen.
        ((WindowManager) getSystemService(android.content.Context.WINDOW_SERVICE)).removeView(overlay);
        super.onDestroy();
    }

    public void setDataSource() {    	
    	// A fresh map each time, so initials from a previous list do not survive.
    	alphaIndexer = new HashMap<String, Integer>();
		sections = new String[list.size()];  
  	
		// Sorting must happen before indexing, because the loop records the first position of each
		// run of equal initials.
		sortByPinyin(list);
		
        String previousStr = "";  
        for (int i = 0; i < list.size(); i++) {      	
			// Users with a null name, or whose pinyin has one character or less, are skipped and
			// leave previousStr unchanged.
			if (list.get(i).getU_name() != null && HanZiToPinYin.toPinYin(list.get(i).getU_name()).length() > 1) {  
                // 当前汉语拼音首字母  
                String currentStr = HanZiToPinYin.toPinYin(list.get(i).getU_name()).substring(0, 1);  
                // Only a change of initial starts a section. Any non-letter becomes "#", and "#"
                // is recorded only when the previous section was not "#". Trace:
                // "an","bo","1x","2y","cy" gives a to 0, b to 1, # to 2 ("2" folds into the same
                // "#" run), c to 4.
                if (!previousStr.equals(currentStr)) {  
                    // 存放存在的汉语拼音首字母和与之对应的列表位置  
                    if(CommonAndroid.isLetter(currentStr)) {
                    	previousStr = currentStr;
                    } else {
                    	currentStr = "#";
                    }
                    
                    if(!"#".equals(previousStr)) {
                    	// A later put for the same initial overwrites an earlier one, so a key
                    	// that appears in two runs keeps the later position.
                    	alphaIndexer.put(currentStr, i);  
                    	sections[i] = currentStr;
                    }
                    previousStr = currentStr;
                }  
            }  
        }  
        
        // A new adapter for each load, which also drops any filter snapshot and search state held
        // by the previous one.
        adaper = new MyUserAdaper(this, list, listViewUser);
		listViewUser.setAdapter(adaper);
		
		// The title count is the size of the whole loaded list, not of a filtered view.
		if (type == 1) {
			title.setText("好友("+list.size()+")");	
		} else if (type == 2) {
			title.setText("关注("+list.size()+")");	
		} else if (type == 3) {
			title.setText("粉丝("+list.size()+")");
		}
		    	    	
    }
    
    private void sortByPinyin(List<User> modelList) {
		// 按拼音排序
		Collections.sort(modelList, new HanZiToPinYin());
	}
    
    private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {  
        @Override  
        public void onTouchingLetterChanged(final String s) {  
            // Letters that have no section are ignored. For a known letter, sections[position] is
            // never null, because both were written together in setDataSource.
            if (alphaIndexer.get(s) != null) {  
                int position = alphaIndexer.get(s);  
                listViewUser.setSelection(position);  
                overlay.setText(sections[position]);  
                overlay.setVisibility(View.VISIBLE);  
                // Removing any pending hide first means only the last touch's 1.5 s timer hides
                // the overlay, so quick scrubbing keeps it visible.
                handler.removeCallbacks(overlayThread);  
                // 延迟1.5秒后执行，让overlay为不可见  
                handler.postDelayed(overlayThread, 1500);  
            }  
        }  
    }  
    
    // 设置overlay不可见  
    private class OverlayThread implements Runnable {  
        @Override  
        public void run() {  
            overlay.setVisibility(View.GONE);  
        }  
    }
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			closeActivity();
			break;
		case R.id.btn_next:
			showPopup(v);
			break;
		default:
			break;
		}
	}
	
	/**
	 * str is the relation kind sent to the contact fetch for the user stored in DBHelper. Without
	 * a network connection it only shows a toast, and the current list and refresh spinner are
	 * left as they are.
	 */
	protected void getData(final String str) {
		if (!IsNetAvailable()) {
			Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
		} else {
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Runs off the UI thread; it only replaces the field, and the UI is not
					// touched until onPostExecute.
					list = PPDataFetch.getInstance().contactListAll(DBHelper.getInstance(MyUserActivity.this).GetUserInfo().getU_id(), str);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Back on the UI thread: the list and title are rebuilt, then both refresh
					// indicators are stopped.
					setDataSource();
					mPullToRefreshView.onHeaderRefreshComplete();  
					mPullToRefreshView.onFooterRefreshComplete();
				}
			};
			AsyncTaskUtils.exe(task, new Void[0]);
		}
	}
	
	private void showPopup(View v) {
		// 利用layoutInflater获得View
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View bottom_pop_up = layoutInflater.inflate(R.layout.bottom_pop_up_contact, null);
		// A new popup is built on every click; the transparent background drawable together with
		// outside-touchable lets a tap outside dismiss it.
		popup = new PopupWindow(bottom_pop_up, 
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置好参数之后再show
		popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);

		Button btn_follow_each = (Button) bottom_pop_up.findViewById(R.id.btn_follow_each);
		Button btn_following = (Button) bottom_pop_up.findViewById(R.id.btn_following);
		Button btn_follower = (Button) bottom_pop_up.findViewById(R.id.btn_follower);
		Button btn_cancel = (Button) bottom_pop_up.findViewById(R.id.btn_cancel);
		// 设置button点击事件
		btn_follow_each.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popup != null) {
					popup.dismiss();
				}
				// type is set just after getData returns, and onPostExecute only runs later on the
				// UI thread, so setDataSource already sees the new type for the title. When there
				// is no network, type still changes.
				getData("follow_each");
				type = 1;
			}
		});
		// 设置button点击事件
		btn_following.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popup != null) {
					popup.dismiss();
				}
				getData("following");
				type = 2;
			}
		});
		// 设置button点击事件
		btn_follower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popup != null) {
					popup.dismiss();
				}
				getData("follower");
				type = 3;
			}
		});
		// 设置button点击事件
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popup != null) {
					popup.dismiss();
				}
			}
		});
	}

	/**
	 * Empty because footer loading was disabled in init.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reloads the list shown: 1 friends, 3 followers, else following.
		getData(type == 1 ? "follow_each" : type == 3 ? "follower" : "following");
	}

}
