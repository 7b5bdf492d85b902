package com.ixbevo.main;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.fl.chat.MsgService;
import com.fl.chat.UserInfo;
import com.fl.chat.ui.ChatActivity;
import com.fl.chat.ui.MyUserActivity;
import com.fl.common.AppSingleton;
import com.fl.common.FLAmapLocation;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.find.FindActivity;
import com.ixbevo.near.NearbyListActivity;
import com.ixbevo.setting.SettingActivity;

/**
 * The main screen: a bar of four tabs (Nearby, Find, Contacts, Settings), each an activity of its
 * own shown in the content frame. It routes a tapped notification to its chat and a posted feed to
 * the Settings tab, and marks the Contacts tab when a chat message or notice arrives.
 */
public class MainActivity extends ActivityGroup implements View.OnClickListener {
	/** 103: a new chat message, 104: a new notice. Null while no MainActivity exists. */
	public static Handler h;

	private static final int TAB_CONTACTS = 2;
	private static final int TAB_SETTING = 3;
	private static final Class<?>[] TABS = { NearbyListActivity.class, FindActivity.class, MyUserActivity.class, SettingActivity.class };
	private static final int[] TAB_IDS = { R.id.tab_nearby, R.id.tab_find, R.id.tab_contacts, R.id.tab_setting };

	private FrameLayout content;
	private View contactsMark;
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		content = (FrameLayout) findViewById(R.id.main_content);
		contactsMark = findViewById(R.id.tab_contacts_mark);
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if ((msg.what == 103 || msg.what == 104) && currentTab != TAB_CONTACTS) {
					contactsMark.setVisibility(View.VISIBLE);
				}
			}
		};
		FLAmapLocation.getInstance().startLocation(this);
		startService(new Intent(this, MsgService.class));
		PPDataFetch.getInstance().browseAlbum();
		showTab(0);
		route(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		route(intent);
	}

	/** A tapped chat notification opens its chat; a just posted feed shows the Settings tab. */
	private void route(Intent intent) {
		if (AppSingleton.isFromNotify == 5) {
			AppSingleton.isFromNotify = 0;
			showTab(TAB_SETTING);
		}
		if (AppSingleton.isFromNotify == 1 && intent.hasExtra("chat_to_user")) {
			AppSingleton.isFromNotify = 0;
			Intent chat = new Intent(this, ChatActivity.class);
			chat.putExtra("chat_to_user", (UserInfo) intent.getParcelableExtra("chat_to_user"));
			startActivity(chat);
		}
	}

	private void showTab(int index) {
		currentTab = index;
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
		if (index == TAB_CONTACTS) {
			contactsMark.setVisibility(View.GONE);
		}
		Intent intent = new Intent(this, TABS[index]);
		View view = getLocalActivityManager().startActivity(TABS[index].getName(), intent).getDecorView();
		content.removeAllViews();
		content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId() && i != currentTab) {
				showTab(i);
			}
		}
	}

	/** Back belongs to the tab shown, which asks whether to close the app. */
	@Override
	public void onBackPressed() {
		if (getCurrentActivity() != null) {
			getCurrentActivity().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		h = null;
		super.onDestroy();
	}
}
