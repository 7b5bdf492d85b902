/*
 * Edits the user's signature. init fills the field from the local user record and makes the right
 * header button a save control. SaveMySignature sends the escaped text as a one-field JSON update
 * on a worker thread. The local record is updated with the plain trimmed text and the screen
 * closed only after the server reports success.
 */
package com.ixbevo.setting;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fl.db.DBHelper;
import com.fl.model.ResultModel;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.BaseActivity;

public class MySignatureActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText txtSignature;
	private ProgressDialog proressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mysignature);
		init();
	}

	/**
	 * Unlike the other settings screens, this one reuses the right header button as Save instead
	 * of hiding it.
	 */
	public void init() {
		TextView btn_pre = (TextView) findViewById(R.id.btn_pre);
		TextView btn_next = (TextView) findViewById(R.id.btn_next);
		TextView title = (TextView) findViewById(R.id.title);
		txtSignature = (EditText) findViewById(R.id.editSignature);

		txtSignature.setText(DBHelper.getInstance(this).GetUserInfo()
				.getU_signature());

		btn_pre.setText(R.string.backbtn);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);

		title.setText(R.string.setting_my_signature);

		btn_next.setText(R.string.savebtn);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(this);
		btn_next.setVisibility(View.VISIBLE);
	}

	private void SaveMySignature() {
		// With no network nothing is sent and the screen stays open with the edited text.
		if (IsNetAvailable() == false) {
			Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
			return;
		}
		AsyncTask<String, Integer, ResultModel> task = new AsyncTask<String, Integer, ResultModel>() {
			@Override
			protected void onPreExecute() {
				proressDlg = ProgressDialog.show(MySignatureActivity.this,
						"", getResources().getString(R.string.processing),
						true);
			}

			@Override
			protected ResultModel doInBackground(String... params) {
				String uid = DBHelper.getInstance(MySignatureActivity.this)
						.GetUserInfo().getU_id();
				// escaped for the JSON string
				String strSignature = "{\"u_signature\":\""
						+ txtSignature.getText().toString().trim()
								.replace("\\", "\\\\").replace("\"", "\\\"")
						+ "\"}";

				// Backslashes are escaped before quotes, so for example a"b is sent as
				// {"u_signature":"a\"b"}.
				return PPDataFetch.getInstance().userUpdate(uid,
						strSignature, "");
			}

			@Override
			protected void onPostExecute(ResultModel result) {
				if (result.getIsSuccess()) {
					// Stores the plain trimmed text, not the escaped form, so the next init shows
					// what the user typed.
					DBHelper.getInstance(MySignatureActivity.this).UpdateUser(
							"u_signature",
							txtSignature.getText().toString().trim());
					closeActivity();
				} else {
					Toast.makeText(MySignatureActivity.this,
							result.getMessage(), Toast.LENGTH_SHORT).show();
				}
				// Dismissed after both branches; on success this is after closeActivity.
				proressDlg.dismiss();
			}

		};
		task.execute(new String[0]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			closeActivity();
			break;
		// btn_next was labelled as save and made visible in init.
		case R.id.btn_next:
			SaveMySignature();
			break;
		default:
			break;
		}
	}
}
