/*
 * Starts a named thread that runs an Android Looper. The constructor blocks until that thread has
 * prepared its looper, so getLooper is non-null once construction returns normally. quit stops the
 * loop, and with it the thread's run method.
 */
package com.fl.chat;

import android.os.Looper;

public class Worker implements Runnable {
	private static final String LOGTAG = "[Worker]";
	private static final boolean isLog = true;
	
    private final Object mLock = new Object();
    private Looper mLooper = null;

    public Worker(String name) {
        Thread t = new Thread(null, this, name);
        t.setPriority(Thread.NORM_PRIORITY);
        t.start();
        
        synchronized (mLock) {
            try {
                while (mLooper == null) {
                    // The while loop also covers spurious wakeups; if the wait is interrupted, the
                    // error is logged and the looper may still be null.
                    mLock.wait();
                }
            }catch (Exception e) {
            	CLog.e(e);
            }
        }
    }

    public void run() {
        synchronized (mLock) {
            if(mLooper == null) {
                Looper.prepare();
                mLooper = Looper.myLooper();
                mLock.notifyAll();
            }
        }
        // Runs outside the lock, after notifyAll has woken the waiting constructor; it blocks
        // until quit is called.
        Looper.loop();
    }

    public void quit() {
        if (mLooper != null) {
            mLooper.quit();
        }
    }

    public Looper getLooper() {
        return mLooper;
    }
}
