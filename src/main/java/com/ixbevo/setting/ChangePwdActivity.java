/*
 * Changes the account password. onClick validates the two fields, then DoChangePwd sends the old
 * and new passwords to the server on a worker thread. On success the local user record and the
 * saved login both get the MD5 of the new password before the screen closes and the chat service
 * is started. A toggle switches both fields between masked and visible text.
 */
package com.ixbevo.setting;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fl.chat.MyUserInfo;
import com.fl.common.CommonAndroid;
import com.fl.common.FLHttpRequest;
import com.fl.common.SharedPreferenesManager;
import com.fl.db.DBHelper;
import com.fl.model.ResultModel;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

	private TextView btn_pre, btn_next, title;
	private Button btnsubmit;
	private EditText oldpwd, newpwd;
	private Button btnShowPWD;
	/**
	 * State of the show-password toggle; false means both fields mask their input.
	 */
	private Boolean isShowPwd = false;
	private ProgressDialog proressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changepassword);
		init();
	}

	private void init() {
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);

		btn_pre.setText(R.string.btn_back);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);

		title.setText(R.string.change_password);

		btn_next.setVisibility(View.GONE);

		btnsubmit =  (Button) findViewById(R.id.btnsubmit);
		btnsubmit.setClickable(true);
		btnsubmit.setOnClickListener(this);

		oldpwd = (EditText) findViewById(R.id.oldpwd);
		newpwd = (EditText) findViewById(R.id.newpwd);

		oldpwd.setText("");
		newpwd.setText("");

		btnShowPWD = (Button) findViewById(R.id.btnShowPWD);
		btnShowPWD.setOnClickListener(this);
		btnShowPWD.setFocusable(true);
	}

	private void DoChangePwd() {
		if (IsNetAvailable() == false) {
			Toast.makeText(ChangePwdActivity.this, "网络出错了", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		
		AsyncTask<String, Integer, ResultModel> task = new AsyncTask<String, Integer, ResultModel>() {
			@Override
			protected void onPreExecute() {
				proressDlg = ProgressDialog.show(ChangePwdActivity.this, "",
						getResources().getString(R.string.processing), true);
			}

			@Override
			protected ResultModel doInBackground(String... params) {
				// The id comes from the locally stored user; both passwords are read and trimmed
				// on the worker thread, matching the trimmed lengths FormValidate checked.
				String uid = DBHelper.getInstance(ChangePwdActivity.this).GetUserInfo()
						.getU_id();

				return PPDataFetch.getInstance().updatePassword(
						uid, oldpwd.getText().toString().trim(),
						newpwd.getText().toString().trim());
			}

			@Override
			protected void onPostExecute(ResultModel result) {
				if (result.getIsSuccess()) {
					// These local updates run only after the server accepts the change. The
					// database and the saved login keep the MD5 of the trimmed new password.
					DBHelper.getInstance(ChangePwdActivity.this).UpdateUser(
							"u_password",
							FLHttpRequest.md5(newpwd.getText().toString()
									.trim()));
					Map<String, String> map = new HashMap<String, String>();
					map.put("pwd", FLHttpRequest.md5(newpwd.getText().toString().trim()));
					SharedPreferenesManager.saveLogin(map);
					// Drops the cached MyUserInfo instance once the stored password has changed.
					MyUserInfo.clearInstance();
					Toast.makeText(ChangePwdActivity.this, "密码修改成功",
							Toast.LENGTH_SHORT).show();
					closeActivity();
					// The chat service is started after closeActivity, within the same callback.
					startChatService();
				} else {
					Toast.makeText(ChangePwdActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
				// Dismissed after either branch; on success this happens after closeActivity and
				// the toast.
				proressDlg.dismiss();
			}

		};
		task.execute(new String[0]);
	}

	/**
	 * Checks run in order and stop at the first failure, so only one toast shows. Lengths are of
	 * trimmed text, so " abc12 " (5 characters) fails the minimum of 6. The old password has no
	 * minimum length.
	 */
	private Boolean FormValidate() {
		Boolean flag = true;
		if (oldpwd.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "旧密码不能为空", Toast.LENGTH_SHORT).show();
			flag = false;
		} else if (newpwd.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
			flag = false;
		} else if (newpwd.getText().toString().trim().length() < 6) {
			Toast.makeText(this, "新密码长度不能小于6", Toast.LENGTH_SHORT).show();
			flag = false;
		}

		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnShowPWD:
			CommonAndroid.hideKeywordMethod(this);
			// After the flip, isShowPwd holds the new state: masked fields use
			// TYPE_TEXT_VARIATION_PASSWORD, visible ones plain TYPE_CLASS_TEXT.
			isShowPwd = !isShowPwd;
			if (!isShowPwd) {
				btnShowPWD
						.setBackgroundResource(R.drawable.srregistercheckboxoff_normal);
				oldpwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				newpwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				btnShowPWD
						.setBackgroundResource(R.drawable.srregistercheckboxon);
				oldpwd.setInputType(InputType.TYPE_CLASS_TEXT);
				newpwd.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			break;
		case R.id.btnsubmit:
			// The keyboard is hidden before validation, so any error toast is not covered by it.
			CommonAndroid.hideKeywordMethod(this);
			if (FormValidate()) {
				DoChangePwd();
			}
			break;
		case R.id.btn_pre:
			closeActivity();
			break;
		default:
			break;
		}
	}
}
