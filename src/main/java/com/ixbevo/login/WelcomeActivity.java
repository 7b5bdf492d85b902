/*
 * Entry screen offering registration, email login, and sign-in through the Weibo and QQ SDKs. The
 * register and login buttons open their activities through intentTo. The Sina button starts Weibo
 * authorization handled by AuthDialogListener, and the QQ button runs qqLogin with the Tencent
 * instance. Once a provider hands back a token, a background task fetches that provider's user
 * profile over HTTPS and passes it to PPDataFetch.LoginByQQOrWeibo with the provider's user id and
 * a type code, "1" for Weibo and "2" for QQ. On a true result this screen finishes and
 * MainActivity starts.
 */
package com.ixbevo.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fl.chat.AsyncTaskUtils;
import com.fl.common.CommonAndroid;
import com.fl.common.FLHttpRequest;
import com.fl.common.SharedPreferenesManager;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.BaseActivity;
import com.ixbevo.main.MainActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener{
	private Button btnReg;
	private Button btnLogin;
	private Button btnSina;
	private Button btnQQ;
	
	/**
	 * Public and static, and replaced on each Weibo completion from inside the background task.
	 */
	public static Oauth2AccessToken accessToken;	 
	
	/**
	 * Used both to create the Weibo instance and as the source parameter of the profile request.
	 */
	private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "http://www.sina.com";	  
	private Weibo mWeibo;
	/**
	 * Passed to Tencent.login as the requested permission scope.
	 */
	private static final String SCOPE = "all";
	
	/**
	 * Used both to create the Tencent instance and as oauth_consumer_key in the QQ profile
	 * request.
	 */
	private static final String APP_ID = "YOUR_QQ_APP_ID";
	private Tencent mTencent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		init();
	}
	
	private void init(){
		
		btnReg   = (Button)findViewById(R.id.btnReg);
		btnLogin = (Button)findViewById(R.id.btnLogin);
		btnQQ = (Button)findViewById(R.id.btnQQ);
		btnSina = (Button)findViewById(R.id.btnSina);
		
		btnReg.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnQQ.setOnClickListener(this);
		btnSina.setOnClickListener(this);
		
		mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);	   
		btnSina = (Button)findViewById(R.id.btnSina);
		btnSina.setClickable(true);
		btnSina.setOnClickListener(this);
		
		
		mTencent = Tencent.createInstance(APP_ID, this.getApplicationContext());
		btnQQ = (Button)findViewById(R.id.btnQQ);
		btnQQ.setClickable(true);
		btnQQ.setOnClickListener(this);
		
		// Written every time the screen is created, not only on the first launch.
		SharedPreferenesManager.saveVlaueByKey("isfirstopen", "1");
	}
	
	private void qqLogin() 
	{
        // If a QQ session is already valid, the tap logs out instead of logging in, so the login
        // dialog only opens when there is no valid session.
        if (!mTencent.isSessionValid()) 
        {
            IUiListener listener = new BaseUiListener()
		            {
		                @Override
		                protected void doComplete(final JSONObject values)
		                {
		                	AsyncTask<String, Integer, Boolean> task_qq = new AsyncTask<String, Integer, Boolean>()
							{
								@Override
								protected Boolean doInBackground(String... arg0)
								{
									Boolean result = false;
									try {
										// The response is re-parsed from its string form. A
										// missing openid or access_token throws JSONException,
										// which is caught below, so the result stays false.
										final JSONObject json_data = new JSONObject(values.toString());
										String openid = json_data.getString("openid");
										
										// The profile URL is built from the token, APP_ID and
										// openid, and format=json is appended at the call.
										String url = "https://graph.qq.com/user/get_simple_userinfo?";
										url += "access_token="+json_data.getString("access_token");
										url += "&oauth_consumer_key="+APP_ID;
										url += "&openid="+openid;
										String userinfo = FLHttpRequest.connentUrl(url+"&format=json");
										Log.i("qq login", userinfo);
										
										try 
										{
											// Code "2" marks a QQ login. Any exception from the
											// call is turned into false.
											result = PPDataFetch.getInstance().LoginByQQOrWeibo(userinfo,openid,"2");
										} 
										catch (Exception e) 
										{
											result = false;
										}
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									
									return result;
								}

								@Override
								protected void onPostExecute(Boolean result)
								{
									super.onPostExecute(result);
									 // A false result shows nothing on this QQ path, unlike the
									 // Weibo path, which toasts.
									 if(result){
										 // Finishing before starting MainActivity removes this
										 // screen from the back stack.
										 finish();
										 startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
									 }
								}
							};
							AsyncTaskUtils.exe(task_qq, new String[]{});
		                }
		            };
            mTencent.login(this,SCOPE, listener);
        } 
        else 
        {
            mTencent.logout(this);
        }
    }
	
	/**
	 * Forwards onComplete to doComplete, which subclasses override. Errors and cancellation are
	 * ignored, so no message appears.
	 */
	private class BaseUiListener implements IUiListener 
    {
        @Override
        public void onComplete(JSONObject response) 
        {
            doComplete(response);
        }

        protected void doComplete(JSONObject values) 
        {

        }

        @Override
        public void onError(UiError e) 
        {
        }

        @Override
        public void onCancel() 
        {
        }
    }
	
	 @Override
	 public void onBackPressed() {
		 // Replaces the default back action with an exit-confirmation dialog.
		 CommonAndroid.ShowDialogCloseApplication(this, getString(R.string.app_exit));		 
	 }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result is handed to mTencent without checking the request code, and super is not
		// called.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btnReg:
			Intent intentRegister = new Intent();
			intentRegister.setClass(this, RegisterActivity.class);
			intentTo(intentRegister);			
			break;
		case R.id.btnLogin:
			Intent intentLogin = new Intent();
			intentLogin.setClass(this, LoginActivity.class);
			intentTo(intentLogin);	
			break;
		case R.id.btnSina:
			mWeibo.authorize(WelcomeActivity.this, new AuthDialogListener());
			break;
		case R.id.btnQQ:
			qqLogin();
			break;
		}
	}
	
	class AuthDialogListener implements WeiboAuthListener {
		 
		@Override
		public void onComplete(final Bundle values) {
			AsyncTask<String, Integer, Boolean> task_sina = new AsyncTask<String, Integer, Boolean>()
			{
				@Override
				protected Boolean doInBackground(String... arg0)
				{
					Boolean result = false;
					
					// The token, expiry and user id are read from the Bundle returned by the
					// authorization dialog.
					String token = values.getString("access_token");
					String expires_in = values.getString("expires_in");
					String uid = values.getString("uid");
					accessToken = new Oauth2AccessToken(token, expires_in);
					// If the token is not valid, no profile request is made and the result is
					// false.
					if (accessToken.isSessionValid()) 
					{
						String url = "https://api.weibo.com/2/users/show.json?";
						url += "source="+CONSUMER_KEY;
						url += "&access_token="+token;
						String userinfo = FLHttpRequest.connentUrl(url+"&uid="+uid);
						Log.i("weibo login", userinfo);
						
						try 
						{
							// Code "1" marks a Weibo login. A JSONException from the call gives
							// false.
							result = PPDataFetch.getInstance().LoginByQQOrWeibo(userinfo,uid,"1");
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
							result = false;
						}
					}
					else
					{
						result = false;
					}
					return result;
				}

				@Override
				protected void onPostExecute(Boolean result)
				{
					super.onPostExecute(result);
					 if(result){
						 finish();
						 startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
					 }else{
						 // Failure of either the token check or the login call ends in this toast.
						 Toast.makeText(WelcomeActivity.this,"登录失败", Toast.LENGTH_SHORT).show();
					 }
				}
			};
			AsyncTaskUtils.exe(task_sina, new String[]{});
		}
 
		@Override
		public void onError(WeiboDialogError e) {
             // Authorization errors are shown as a long toast with the SDK's message.
             Toast.makeText(getApplicationContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
 
		@Override
		public void onCancel() {
             // Cancelling the dialog only shows a long toast; nothing else changes.
             Toast.makeText(getApplicationContext(), "Auth cancel", Toast.LENGTH_LONG).show();
		}
 
		@Override
		public void onWeiboException(WeiboException e) {
             // SDK exceptions are reported as a long toast with their message.
             Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	
	}
}
