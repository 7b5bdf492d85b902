/*
 * Lets the user ask for a password reset by email. Tapping the reset button hides the keyboard and
 * checks the network. It then runs a background task that sends the trimmed email through
 * PPDataFetch.userResetPassword and reports the outcome in a toast. The progress dialog is created
 * when a task starts and dismissed when that task finishes.
 */
package com.ixbevo.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fl.chat.AsyncTaskUtils;
import com.fl.common.CommonAndroid;
import com.fl.model.ResultModel;
import com.fl.model.User;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.BaseActivity;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView btn_pre;
	private TextView btn_next;
	private TextView title;
	private EditText etEmail;
	private Button btnResetPassword;
	
	/**
	 * Set in onPreExecute and dismissed in onPostExecute of the same task run, so the two
	 * callbacks share it through this field.
	 */
	private ProgressDialog proressDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		init();
	}
	
	private void init(){
		btn_pre     = (TextView)findViewById(R.id.btn_pre);
		btn_next    = (TextView)findViewById(R.id.btn_next);
		title       = (TextView)findViewById(R.id.title);
		btn_pre.setText(R.string.loginbutton);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		
		title.setText(R.string.forget_password);
		btn_next.setOnClickListener(this);
		btn_next.setText(R.string.loginbutton);
		// The listener is attached but the view is hidden, so onClick only ever sees btn_pre and
		// btnResetPassword here.
		btn_next.setVisibility(View.GONE);
		
		etEmail = (EditText)findViewById(R.id.etEmail);
		btnResetPassword = (Button)findViewById(R.id.btnResetPassword);
		btnResetPassword.setOnClickListener(this);
	}
	
	private void resetPassordByEmail(){
		// Without a network nothing is sent and no dialog appears; only the toast is shown.
		if (!IsNetAvailable()) {
		    Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
		  }else
		  {
			  AsyncTask<String, Integer, ResultModel> task_reset = new AsyncTask<String, Integer, ResultModel>()
			  {
			   @Override
			   protected void onPreExecute()
			   {
				  proressDlg = ProgressDialog.show(ForgetPasswordActivity.this, "", getResources().getString(R.string.processing), true);
			   }

			   @Override
			   protected ResultModel doInBackground(String... arg0)
			   {
				   User user = new User();
				   // The email is read when the background task runs, not when the button is
				   // tapped, and surrounding spaces are trimmed; an empty field is still sent.
				   user.setU_email(etEmail.getText().toString().trim());
				   return PPDataFetch.getInstance().userResetPassword(user);
			   }

			   @Override
			   protected void onPostExecute(ResultModel result)
			   {
				 super.onPostExecute(result);
				 // On success a fixed confirmation is shown; on failure the text comes from the
				 // server result. The dialog is dismissed after the toast in both branches.
				 if(result.getIsSuccess()){
					 
					 Toast.makeText(ForgetPasswordActivity.this, "密码重置邮件已发送，请查收邮箱", Toast.LENGTH_SHORT).show(); 
				 }else{
					 Toast.makeText(ForgetPasswordActivity.this,result.getMessage(), Toast.LENGTH_SHORT).show(); 
				 }
				 proressDlg.dismiss();
				 
			   }
			  };
			  // No arguments are passed because doInBackground ignores its parameters and reads
			  // the field directly.
			  AsyncTaskUtils.exe(task_reset, new String[]{});
		  }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			this.closeActivity();
			break;
		case R.id.btnResetPassword:
			CommonAndroid.hideKeywordMethod(this);
			resetPassordByEmail();
			break;

		default:
			break;
		}
	}
}
