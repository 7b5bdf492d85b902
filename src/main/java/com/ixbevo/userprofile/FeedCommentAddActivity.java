/*
 * Lets the signed-in user write a comment on one feed item, whose id comes from the "fid" extra.
 * The right-hand button hides the keyboard and calls feedCommentAdd. That method checks for text
 * and network, then runs a background task that posts the comment and the credit request. On
 * success it opens FeedCommentOverviewActivity with isSuccess set; otherwise it shows a toast. The
 * back button only closes this screen.
 */
package com.ixbevo.userprofile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fl.chat.AsyncTaskUtils;
import com.fl.common.CommonAndroid;
import com.fl.db.DBHelper;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.BaseActivity;

public class FeedCommentAddActivity extends BaseActivity implements View.OnClickListener {
	
    private TextView btn_pre;
    private TextView btn_next;
    private TextView title;
    private TextView item_comment;
    
    /**
     * Feed id sent with the comment. It stays null when the starting intent has no "fid" extra.
     */
    private String fId;

    /**
     * Created in the task's onPreExecute and dismissed in onPostExecute, so each submission shows
     * one dialog for its whole run.
     */
    private ProgressDialog proressDlg;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_comment_add);
		init();
	}
	
	private void init() {
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);
		
		title.setText("评论");

		btn_pre.setText(R.string.backbtn);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		
		btn_next.setVisibility(View.VISIBLE);
		btn_next.setText("完成");
		btn_next.setClickable(true);
		btn_next.setOnClickListener(this);
		
		item_comment = (TextView) findViewById(R.id.item_comment);
		
		if (getIntent().hasExtra("fid")) {
			fId = getIntent().getStringExtra("fid");
		}
	}
	
	protected void feedCommentAdd() {
		// The text is trimmed before the check, so input of only spaces counts as empty and
		// nothing is sent.
		if (item_comment.getText().toString().trim().length() == 0) {
			Toast.makeText(FeedCommentAddActivity.this, "请填写内容", Toast.LENGTH_SHORT).show();
		} else {
			if (!IsNetAvailable()) {
				Toast.makeText(FeedCommentAddActivity.this, "网络出错了", Toast.LENGTH_SHORT).show();
			} else {
				AsyncTask<String, Integer, Boolean> task_feedCommentAdd = new AsyncTask<String, Integer, Boolean>() {
					protected void onPreExecute() {
						proressDlg = ProgressDialog.show(FeedCommentAddActivity.this, "",
								getResources().getString(R.string.processing), true);
					}
					
					@Override
					protected Boolean doInBackground(String... arg0) {
						// Reads the user id from the local DB and the text from the view on the
						// background thread. The text is trimmed again so the sent value matches
						// the one that passed the check.
						Boolean isSuccess = PPDataFetch.getInstance().feedCommentAdd(DBHelper.getInstance(FeedCommentAddActivity.this).GetUserInfo().getU_id(), fId, item_comment.getText().toString().trim());
						// Credit is requested only after feedCommentAdd returns true. The task
						// reports the comment's result, since the comment is saved either way.
						if (isSuccess) {
							PPDataFetch.getInstance().increaseCredit(DBHelper.getInstance(FeedCommentAddActivity.this).GetUserInfo().getU_id(), "1");
						}
						return isSuccess;
					}
					
					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						proressDlg.dismiss();
						// result is the comment call's outcome, so a refused credit request still
						// leads to the overview screen.
						if (result) {
							Intent intent = new Intent();
							intent.setClass(FeedCommentAddActivity.this, FeedCommentOverviewActivity.class);
							intent.putExtra("isSuccess", true);
							startActivity(intent);		
							overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_right);
						} else {
							Toast.makeText(FeedCommentAddActivity.this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
				};
				AsyncTaskUtils.exe(task_feedCommentAdd, new String[0]);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			closeActivity();
			break;
		case R.id.btn_next:
			// The keyboard is hidden before validation, so it also closes when the text is empty
			// and only the toast appears.
			CommonAndroid.hideKeywordMethod(this);
			feedCommentAdd();
			break;
		default:
			break;
		}
	}
}
