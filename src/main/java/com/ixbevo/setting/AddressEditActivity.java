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
 * @类名: AddressEditActivity
 * @功能描述: 用户模块,输入常住地 (extras content and title; returns address)
 */
public class AddressEditActivity extends BaseActivity implements OnClickListener {
	
	private EditText txtInput;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.common_sigletextfield_input);
		init();
	}
	
	public void init() {
		Intent intentGet = getIntent();
		TextView btn_pre = (TextView) this.findViewById(R.id.btn_pre);
		TextView btn_next = (TextView) this.findViewById(R.id.btn_next);
		TextView title = (TextView) this.findViewById(R.id.title);

		txtInput = (EditText) findViewById(R.id.edittext);
		txtInput.setText(intentGet.getStringExtra("content"));
		txtInput.setHint(R.string.settings_address_hint);

		btn_pre.setText(R.string.backbtn);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		title.setText(intentGet.getStringExtra("title"));
		btn_next.setText(R.string.confirm);
		btn_next.setVisibility(View.VISIBLE);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_pre:
				closeActivity();
				break;
			case R.id.btn_next:
				// Only confirm sets a result; back returns no data.
				Intent intent = new Intent();
				intent.putExtra("address", txtInput.getText().toString().trim());
				setResult(RESULT_OK, intent);
				closeActivity();
				break;
			default:
				break;
		}
	}
}
