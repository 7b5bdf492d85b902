/*
 * Email-and-password sign-in screen. The title-bar button btn_next submits the form: it hides the
 * keyboard, checks the network, then runs a background task that calls PPDataFetch.userLogin. On
 * true it opens MainActivity through intentTo; on false it shows a fixed error toast. A second
 * button toggles the password field between masked and plain text, and a link opens
 * ForgetPasswordActivity.
 */
package com.ixbevo.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fl.chat.AsyncTaskUtils;
import com.fl.common.CommonAndroid;
import com.fl.model.User;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.BaseActivity;
import com.ixbevo.main.MainActivity;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView btn_pre;
	private TextView btn_next;
	private TextView title;
	private TextView btnForgetPwd;
	private EditText etEmail;
	private EditText etPassword;
	private Button btnShowPWD;
	/**
	 * Tracks whether the password is shown as plain text. It starts false, so the first tap on
	 * btnShowPWD switches to plain text.
	 */
	private Boolean isShowPwd = false;
	
	private ProgressDialog proressDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		init();
	}
	
	private void init(){
		btn_pre  = (TextView)findViewById(R.id.btn_pre);
		btn_next = (TextView)findViewById(R.id.btn_next);
		// Unlike the reset screen, btn_next is visible here and acts as the submit button.
		btn_next.setVisibility(View.VISIBLE);
		title = (TextView)findViewById(R.id.title);
		btn_pre.setText(R.string.backbtn);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		
		title.setText(R.string.loginbutton);
		btn_next.setOnClickListener(this);
		btn_next.setText(R.string.loginbutton);
		
		etEmail = (EditText)findViewById(R.id.etEmail);
		
		etPassword = (EditText)findViewById(R.id.etPassword);
		btnShowPWD = (Button)findViewById(R.id.btnShowPWD);
		btnShowPWD.setOnClickListener(this);
		btnShowPWD.setFocusable(true);
		
		btnForgetPwd = (TextView)findViewById(R.id.btnForgetPwd);
		btnForgetPwd.setClickable(true);
		btnForgetPwd.setOnClickListener(this);
		
	}
	
	private void loginSubmit() {
		if (!IsNetAvailable()) {
		    Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
		  }else
		  {
			  AsyncTask<String, Integer, Boolean> task_login = new AsyncTask<String, Integer, Boolean>()
			  {
			   @Override
			   protected void onPreExecute()
			   {
				  proressDlg = ProgressDialog.show(LoginActivity.this, "", getResources().getString(R.string.processing), true);
			   }

			   @Override
			   protected Boolean doInBackground(String... arg0)
			   {
				   User user = new User();
				   	
				   user.setU_email(etEmail.getText().toString().trim());
				   user.setU_password(etPassword.getText().toString().trim());
				   
				   // userLogin yields only a Boolean, unlike the reset and register calls that
				   // return a ResultModel, so no server message is available on failure.
				   return PPDataFetch.getInstance().userLogin(user);
			   }

			   @Override
			   protected void onPostExecute(Boolean result)
			   {
				 super.onPostExecute(result);
				 
				 // Dismissed before branching, so the dialog is gone before either navigating away
				 // or showing the toast.
				 proressDlg.dismiss();
				 if(result){
					 Intent intent = new Intent();
					 intent.setClass(LoginActivity.this, MainActivity.class);
					 intentTo(intent);
				 }else{
					 // The same text is shown for any false result, whatever the cause.
					 Toast.makeText(LoginActivity.this,"用户名或密码不正确", Toast.LENGTH_SHORT).show(); 
				 }
			   }
			  };
			  AsyncTaskUtils.exe(task_login, new String[]{});
		  }
	}

	@Override
	public void onClick(View v) {
		// Only the btnForgetPwd case uses this intent.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btnShowPWD:
			CommonAndroid.hideKeywordMethod(this);
			// Worked trace: false becomes true, which gives the "on" drawable and plain
			// TYPE_CLASS_TEXT. A second tap gives false again, which gives the "off" drawable and
			// masked input.
			isShowPwd = !isShowPwd;
			if(!isShowPwd)
			{
				btnShowPWD.setBackgroundResource(R.drawable.srregistercheckboxoff_normal);
				// The password variation only takes effect together with the text class bit, so
				// both flags are combined.
				etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			else
			{
				btnShowPWD.setBackgroundResource(R.drawable.srregistercheckboxon);
				etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			break;
		case R.id.btn_pre:
			this.closeActivity();
			break;
		case R.id.btn_next:
			CommonAndroid.hideKeywordMethod(this);
			loginSubmit();
			break;
		case R.id.btnForgetPwd:
			intent = new Intent();
			intent.setClass(this, ForgetPasswordActivity.class);
			intentTo(intent);
			break;
		}
	}

	
}
