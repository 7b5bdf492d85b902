/*
 * Shows one on/off switch for message notifications, starting from the preference key
 * "isnotificationtoggle". onCreate runs init, initToggle and setListeners in that order. init
 * binds the views and reads the key into isOpen, and initToggle draws isOpen onto the ToggleButton
 * and the thumb image beside it. Only after that is a ToggleListener attached for the user's own
 * changes, and the back text closes the screen.
 */
package com.ixbevo.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fl.common.SharedPreferenesManager;
import com.ixbevo.R;
import com.ixbevo.main.BaseActivity;
import com.ixbevo.userprofile.ToggleListener;

/**
 * 消息通知开关设置
 */
public class NotificationSwitchActivity extends BaseActivity implements OnClickListener {
	
	private ProgressDialog proressDlg;
	
	private TextView btn_pre, btn_next, title;
	
	private ToggleButton toggleBtn;
	
	private ImageButton img_toggleBtn;
	
	private Boolean isOpen = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.notification_switch);
		init();
		initToggle();
		// Attached last, so the setChecked calls made while drawing the stored state reach no
		// listener.
		setListeners();
		
	}
	
	private void init() {
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);
		title.setText("消息通知");
		btn_pre.setText(getString(R.string.setting));
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		btn_next.setVisibility(View.GONE);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(this);
		
		toggleBtn = (ToggleButton) findViewById(R.id.toggleBtn);
		img_toggleBtn = (ImageButton) findViewById(R.id.img_toggleBtn);
		
		// A null result or any value other than "0" counts as on, since "0".equals is false for
		// both.
		isOpen = !"0".equals(SharedPreferenesManager.getVlaueByKey("isnotificationtoggle"));
		initToggle();
	}
	
	private void initToggle() {
		// 初始化开关
		toggleBtn.setChecked(isOpen);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_toggleBtn.getLayoutParams();
		if (isOpen) {
			// 当到开状态的时候
			params.addRule(RelativeLayout.ALIGN_RIGHT, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_LEFT, R.id.toggleBtn);
			img_toggleBtn.setLayoutParams(params);
			img_toggleBtn.setImageResource(R.drawable.progress_thumb_selector);
			toggleBtn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		} else {
			// 当到关状态的时候
			params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.toggleBtn);
			params.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
			img_toggleBtn.setLayoutParams(params);
			img_toggleBtn.setImageResource(R.drawable.progress_thumb_off_selector);
			toggleBtn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
		// Inverted after drawing, so the next call draws the opposite state.
		isOpen = !isOpen;
	}
	
	/**
	 * @方法名: setListeners
	 * @功能描述: 设置监听器
	 */
	private void setListeners() {
		// ToggleListener gets the same preference key and both views.
		toggleBtn.setOnCheckedChangeListener(new ToggleListener(this, "isnotificationtoggle", toggleBtn, img_toggleBtn));
	}
	
	public void onClick(View v) {
		// Only the back text acts here; the next text is hidden in init.
		switch (v.getId()) {
			case R.id.btn_pre:
				closeActivity();
				break;
			
			default:
				break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
