package com.ixbevo.setting;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbevo.R;

/**
 * @类名: AddressEditActivity
 * @功能描述: 用户模块,输入常住地 (extras content and title; returns address). The single-line input
 *        screen of UserEditInputActivity, with its own extras and result.
 */
public class AddressEditActivity extends UserEditInputActivity {
	
	@Override
	public void init() {
		super.init();
		Intent intentGet = getIntent();
		EditText txtInput = (EditText) findViewById(R.id.edittext);
		txtInput.setText(intentGet.getStringExtra("content"));
		txtInput.setHint(R.string.settings_address_hint);
		((TextView) findViewById(R.id.title)).setText(intentGet.getStringExtra("title"));
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_next) {
			// Only confirm sets a result; back returns no data.
			Intent intent = new Intent();
			intent.putExtra("address", ((EditText) findViewById(R.id.edittext)).getText().toString().trim());
			setResult(RESULT_OK, intent);
			closeActivity();
		} else {
			super.onClick(v);
		}
	}
}
