/*
 * Sends the user's feedback text to the server and closes the screen when the server accepts it.
 * feedbackAdd checks that the network is available and shows a progress dialog. On a worker thread
 * it posts the trimmed message with the locally stored user id. It then either closes the screen
 * with a thank-you toast or shows the server's message.
 */
package com.ixbevo.setting;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fl.chat.AsyncTaskUtils;
import com.fl.db.DBHelper;
import com.fl.model.ResultModel;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.BaseActivity;

public class FeedbackAddActivity extends BaseActivity implements View.OnClickListener {
	private TextView btn_pre, btn_next, title;
	private EditText feedback_message;
	private Button btn_save;
	private ProgressDialog proressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_add);
		init();
	}

	private void init() {
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);

		btn_pre.setText(R.string.setting);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);

		title.setText(R.string.setting_feedback);

		btn_next.setVisibility(View.GONE);

		feedback_message = (EditText) findViewById(R.id.feedback_message);

		// The view id is btnSave while the field is btn_save; onClick matches on the id.
		btn_save = (Button) findViewById(R.id.btnSave);
		btn_save.setOnClickListener(this);
	}

	protected void feedbackAdd() {
		if (IsNetAvailable() == false) {
			Toast.makeText(FeedbackAddActivity.this, "网络出错了",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		AsyncTask<String, Integer, ResultModel> task_feedback_add = new AsyncTask<String, Integer, ResultModel>() {
			@Override
			protected void onPreExecute() {
				proressDlg = ProgressDialog.show(FeedbackAddActivity.this, "",
						getResources().getString(R.string.processing), true);
			}

			@Override
			protected ResultModel doInBackground(String... params) {
				// The message is trimmed but not checked for being empty, so empty text is still
				// sent.
				return PPDataFetch.getInstance().feedbackAdd(
						DBHelper.getInstance(FeedbackAddActivity.this).GetUserInfo()
								.getU_id(),
						feedback_message.getText().toString().trim());
			}

			@Override
			protected void onPostExecute(ResultModel result) {
				super.onPostExecute(result);
				// Dismissed before closing, so the dialog does not stay behind on the closing
				// window.
				proressDlg.dismiss();
				if (result.getIsSuccess()) {
					closeActivity();
					// The thank-you toast is raised after closeActivity, within the same callback.
					Toast.makeText(FeedbackAddActivity.this,
							"感谢您的反馈，您的意见对我们非常重要", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(FeedbackAddActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}

		};
		// Runs through AsyncTaskUtils with no parameters; doInBackground reads the text field
		// directly.
		AsyncTaskUtils.exe(task_feedback_add, new String[0]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			closeActivity();
			break;
		case R.id.btnSave:
			feedbackAdd();
			break;
		default:
			break;
		}
	}
}
