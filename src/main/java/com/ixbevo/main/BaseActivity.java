package com.ixbevo.main;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.fl.chat.CwConnectivity;
import com.fl.chat.MsgService;
import com.ixbevo.R;

/**
 * Superclass of the app's screens: the network check and the slide transitions between screens.
 * onCreate sets no content view, because subclasses call requestWindowFeature after it.
 */
public class BaseActivity extends FragmentActivity {

	/** True when a network is connected. */
	public boolean IsNetAvailable() {
		return CwConnectivity.isConnected(this);
	}

	/** Finishes this screen, sliding back to the previous one. */
	public void closeActivity() {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_right);
	}

	public void intentTo(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
	}

	public void intentToResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
	}

	/** Starts the chat service, which signs the stored user in to the chat server. */
	public void startChatService() {
		startService(new Intent(this, MsgService.class));
	}
}
