/*
 * Sign-up screen that collects a nickname, email, password and gender, then registers through
 * PPDataFetch.userRegister. Gender is chosen by two radio buttons whose drawables are swapped by
 * hand, and the boolean isMaleChoose records the choice for the request. Submitting checks the
 * network, shows a progress dialog and runs the call in a background task. On success it sets
 * AppSingleton.isFirstRegister and opens MainActivity; otherwise it toasts the server's message.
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fl.chat.AsyncTaskUtils;
import com.fl.common.AppSingleton;
import com.fl.common.CommonAndroid;
import com.fl.model.ResultModel;
import com.fl.model.User;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.BaseActivity;
import com.ixbevo.main.MainActivity;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView btn_pre;
	private TextView btn_next;
	private TextView title;
	private EditText etNichen;
	private EditText etEmail;
	private EditText etPassword;
	private RadioButton rbtnMale;
	private RadioButton rbtnFemale;
	private Button btnShowPWD;
	private Boolean isShowPwd = false;
	
	/**
	 * Holds the gender that is sent. It is set true in init, changed only by the two radio-button
	 * clicks, and read in doInBackground.
	 */
	private Boolean isMaleChoose = false;
	
	private ProgressDialog proressDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		init();
	}
	
	private void init(){
		btn_pre = (TextView)findViewById(R.id.btn_pre);
		btn_next = (TextView)findViewById(R.id.btn_next);
		title = (TextView)findViewById(R.id.title);
		btn_pre.setText(R.string.backbtn);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		
		title.setText(R.string.register1);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(this);
		btn_next.setText(R.string.register1);
		btn_next.setVisibility(View.VISIBLE);
		
		etEmail = (EditText)findViewById(R.id.etEmail);
		etPassword = (EditText)findViewById(R.id.etPassword);
		etNichen = (EditText)findViewById(R.id.etNichen);
		
		rbtnMale = (RadioButton)findViewById(R.id.rbtnMale);
		// Selection is driven by these click handlers, which swap drawables and update
		// isMaleChoose, rather than by reading the radio buttons' checked state.
		rbtnMale.setOnClickListener(this);
		rbtnFemale = (RadioButton)findViewById(R.id.rbtnFemale);
		rbtnFemale.setOnClickListener(this);
		
		btnShowPWD = (Button)findViewById(R.id.btnShowPWD);
		btnShowPWD.setOnClickListener(this);
		btnShowPWD.setFocusable(true);
		rbtnMale.setButtonDrawable(R.drawable.srregistercheckboxon);
		// male is shown as the default choice
		isMaleChoose = true;
	}
	
	/**
	 * No check for empty fields happens here; the trimmed values go to the server as they are.
	 */
	private void RegisterSubmit() {
		if (!IsNetAvailable()) {
		    Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
		  }else
		  {
			  AsyncTask<String, Integer, ResultModel> task_register = new AsyncTask<String, Integer, ResultModel>()
			  {
			   @Override
			   protected void onPreExecute()
			   {
				  proressDlg = ProgressDialog.show(RegisterActivity.this, "", getResources().getString(R.string.processing), true);
			   }

			   @Override
			   protected ResultModel doInBackground(String... arg0)
			   {
				   User user = new User();
				   	
				   user.setU_email(etEmail.getText().toString().trim());
				   user.setU_password(etPassword.getText().toString().trim());
				   user.setU_name(etNichen.getText().toString().trim());
				   // gender code: "1" male, "2" female
				   user.setU_gender(isMaleChoose?"1":"2");
				   
				   return PPDataFetch.getInstance().userRegister(user);
			   }

			   @Override
			   protected void onPostExecute(ResultModel result)
			   {
				 super.onPostExecute(result);
				 // Dismissed first, so the dialog never stays over MainActivity or behind the
				 // error toast.
				 proressDlg.dismiss();
				 if(result.getIsSuccess()){
					 Intent intent = null;
					 // Set only on a successful registration, just before MainActivity is started.
					 AppSingleton.isFirstRegister = true;
					 
					 intent = new Intent();
					 intent.setClass(RegisterActivity.this, MainActivity.class);
					 intentTo(intent);
				 }else{
					 // The failure text comes from the server result rather than a fixed string.
					 Toast.makeText(RegisterActivity.this,result.getMessage(), Toast.LENGTH_SHORT).show(); 
				 }
			   }
			  };
			  // The argument array is empty because the task reads its input from the fields.
			  AsyncTaskUtils.exe(task_register, new String[]{});
		  }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnShowPWD:
			CommonAndroid.hideKeywordMethod(this);
			// Works the same way as the toggle on the login screen: each tap flips the flag, then
			// sets the drawable and input type to match.
			isShowPwd = !isShowPwd;
			if(!isShowPwd)
			{
				btnShowPWD.setBackgroundResource(R.drawable.srregistercheckboxoff_normal);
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
			RegisterSubmit();
			break;
		case R.id.rbtnMale:
			// Worked trace: tapping Female sets the flag to false, so "2" is sent; tapping Male
			// afterwards sets it to true again, so "1" is sent.
			rbtnMale.setButtonDrawable(R.drawable.srregistercheckboxon);
			rbtnFemale.setButtonDrawable(R.drawable.srregistercheckboxoff_normal);
			isMaleChoose = true;
			CommonAndroid.hideKeywordMethod(this);
			break;
		case R.id.rbtnFemale:
			rbtnFemale.setButtonDrawable(R.drawable.srregistercheckboxon);
			rbtnMale.setButtonDrawable(R.drawable.srregistercheckboxoff_normal);
			isMaleChoose = false;
			CommonAndroid.hideKeywordMethod(this);
			break;
		}
	}
	
	
}
