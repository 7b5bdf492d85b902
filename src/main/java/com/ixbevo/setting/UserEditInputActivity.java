/*
 * Single-line text editor screen. init fills the EditText, the title and the hint from the
 * launching intent's "inputVal", "NavbarTitle" and "TextHint" extras, and any missing extra leaves
 * its value null. Confirm puts the typed text under "setText", sets RESULT_OK and closes; back
 * closes without setting a result.
 */
package com.ixbevo.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbevo.R;
import com.ixbevo.main.BaseActivity;

/**
 * @类名: UserEditInputActivity
 * @功能描述: 用户模块,输入单行文本
 */
public class UserEditInputActivity extends BaseActivity implements OnClickListener {
	
	private EditText txtInput;
	
	String inputVal;
	
	String inputHint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.common_sigletextfield_input);
		init();
	}
	
	public void init() {
		Intent intentGet = getIntent();
		// Each extra is read only when present, so an absent one leaves its field null and the
		// view empty.
		if (intentGet.hasExtra("inputVal"))
			inputVal = intentGet.getStringExtra("inputVal");
		String navTitle = null;
		if (intentGet.hasExtra("NavbarTitle"))
			navTitle = intentGet.getStringExtra("NavbarTitle");
		if (intentGet.hasExtra("TextHint"))
			inputHint = intentGet.getStringExtra("TextHint");
		
		TextView btn_pre = (TextView) this.findViewById(R.id.btn_pre);
		TextView btn_next = (TextView) this.findViewById(R.id.btn_next);
		TextView title = (TextView) this.findViewById(R.id.title);

		txtInput = (EditText) findViewById(R.id.edittext);
		txtInput.setText(inputVal);
		txtInput.setHint(inputHint);

		btn_pre.setText(R.string.backbtn);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		title.setText(navTitle);
		btn_next.setText(R.string.confirm);
		btn_next.setVisibility(View.VISIBLE);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		
		int id = v.getId();
		switch (id) {
			case R.id.btn_pre:
				closeActivity();
				break;
			case R.id.btn_next:
				// Reuses the launching intent, so the reply also carries the extras it was started
				// with.
				intent = getIntent();
				intent.putExtra("setText", txtInput.getText().toString());
				// UserEditActivity reads "setText" from this reply for the nickname and signature
				// rows.
				setResult(RESULT_OK, intent);
				closeActivity();
				break;
			default:
				break;
		}
	}
}
