/*
 * Shows the about screen, with a back control and a button that opens WebViewActivity. The back
 * label and title can be set by the caller through "back" and "title" extras.
 */
package com.ixbevo.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixbevo.R;
import com.ixbevo.main.BaseActivity;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	private TextView btn_pre, btn_next, title;
	private Button btnWebsiteLink;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_aboutus);

		init();
	}

	private void init() {
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);

		// "title" is read only when "back" is present; without "back" the title keeps whatever the
		// layout gives it.
		if (this.getIntent().hasExtra("back")) {
			btn_pre.setText(this.getIntent().getStringExtra("back"));
			title.setText(this.getIntent().getStringExtra("title"));
		} else
			btn_pre.setText(R.string.backbtn);

		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);

		btn_next.setVisibility(View.GONE);

		btnWebsiteLink = (Button) findViewById(R.id.btnWebsiteLink);
		btnWebsiteLink.setText("www.travelmate.example");
		btnWebsiteLink.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_pre:
			closeActivity();
			break;
		case R.id.btnWebsiteLink:
			intent = new Intent();
			intent.setClass(AboutUsActivity.this, WebViewActivity.class);
			// Passes this screen's name as the next screen's back label, using the same "back"
			// extra that init here reads.
			intent.putExtra("back", this.getString(R.string.setting_about));
			intentTo(intent);
			break;
		default:
			break;
		}
	}
}
