/*
 * Static holders for an application Context and the screen width and height, which stay 0 until
 * set.
 */
package com.fl.chat;

import android.content.Context;

public class GlobalData {
	public static Context sContext = null;
	
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
}
