/*
 * Shows a fixed web page in a WebView under a title bar whose left button leaves the screen.
 * onCreate inflates the layout and calls init, which configures the WebView, starts the load, sets
 * up the title buttons and then attaches a client. That client shares one progress dialog field
 * with the activity: a page start opens the dialog, and a finish or error closes it. When
 * IsNetAvailable reports no network, a toast appears instead of the dialog.
 */
package com.ixbevo.setting;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbevo.R;
import com.ixbevo.main.BaseActivity;

public class WebViewActivity extends BaseActivity implements View.OnClickListener{
	
	private WebView contentWebView = null;
	String fileName;
	String filePath;
	private ProgressDialog progressDlg;
	
	// title控件
	private TextView btn_pre;
	private TextView title;
	private TextView btn_next;
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		init();
	}

	private void init() {
		contentWebView = (WebView) findViewById(R.id.webview);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setSupportZoom(true);
		contentWebView.getSettings().setDomStorageEnabled(true);
		contentWebView.getSettings().setAllowFileAccess(true);
		contentWebView.getSettings().setPluginsEnabled(true);
		contentWebView.getSettings().setUseWideViewPort(true);
		contentWebView.getSettings().setBuiltInZoomControls(true);
		contentWebView.requestFocus();
		contentWebView.getSettings().setLoadWithOverviewMode(true);
		contentWebView.loadUrl("http://www.homepage.example");
		
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		title = (TextView) findViewById(R.id.title);
		btn_next = (TextView) findViewById(R.id.btn_next);
		// The right-hand button is hidden, so in practice only btn_pre's clicks reach onClick.
		btn_next.setVisibility(View.GONE);
		// A caller can label the back button through a "back" extra; without one it reads 返回.
		if (getIntent().hasExtra("back")) {
			btn_pre.setText(getIntent().getStringExtra("back"));
		} else {
			btn_pre.setText("返回");
		}
		btn_pre.setClickable(true);
		
		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		
		contentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				// With no network, only the toast is shown and super.onPageStarted is skipped, so
				// no dialog opens for this start.
				if (!IsNetAvailable()) {
					Toast.makeText(WebViewActivity.this, "网络出错了", Toast.LENGTH_SHORT).show();
				} else {
					// A redirect starts a page before the last one finished: the one field keeps one dialog.
					if (progressDlg != null) progressDlg.dismiss();
					progressDlg = ProgressDialog.show(WebViewActivity.this, "", "加载中...");
					super.onPageStarted(view, url, favicon);
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Both end callbacks check isShowing, so a finish that follows an error, or a
				// repeated finish, does nothing.
				if (progressDlg != null && progressDlg.isShowing()) {
					progressDlg.dismiss();
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (progressDlg != null && progressDlg.isShowing()) {
					progressDlg.dismiss();
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button acts, through the inherited closeActivity; other ids fall through.
		case R.id.btn_pre:
			closeActivity();
			break;
		default:
			break;
		}
	}
}
