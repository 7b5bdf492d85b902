/*
 * Keeps the application context and the screen size in static fields when the process starts. It
 * also gives the chat code a shared pool of two threads for immediate and delayed work. The static
 * fields are set only in onCreate, so code that reads them must run after the application is
 * created.
 */
package com.fl.chat;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The application: keeps the application context for the static helpers, records the screen size
 * and runs background work for the chat code.
 */
public class ChatApplication extends Application {
	public static Context mContext;
	public static final String APP_VERSION = "1";
	public static final String OS_VERSION = String.valueOf(Build.VERSION.SDK_INT);

	/**
	 * Two threads in all: further tasks wait for a free thread, and a delayed task runs no sooner
	 * than its delay.
	 */
	private static final ScheduledExecutorService sExecutor = Executors.newScheduledThreadPool(2);

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		GlobalData.sContext = mContext;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		GlobalData.SCREEN_WIDTH = dm.widthPixels;
		GlobalData.SCREEN_HEIGHT = dm.heightPixels;
	}

	public static void execute(Runnable r) {
		sExecutor.execute(r);
	}

	public static void executeDelayed(Runnable r, long delayMillis) {
		sExecutor.schedule(r, delayMillis, TimeUnit.MILLISECONDS);
	}
}
