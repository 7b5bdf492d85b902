package com.fl.chat;

import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named looper thread (a Worker) with one Handler that hands each of its messages to every
 * registered HandlerMessageListener, on that thread.
 */
public class ThreadWorker {
	protected String mName;
	private final Worker mWorker;
	private final Handler mHandler;
	private final List<HandlerMessageListener> mListeners = new CopyOnWriteArrayList<HandlerMessageListener>();

	public ThreadWorker(String name) {
		mName = name;
		mWorker = new Worker(name);
		mHandler = new Handler(mWorker.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				for (HandlerMessageListener listener : mListeners) {
					listener.handleMessage(msg);
				}
			}
		};
	}

	/** A message whose target is this worker's Handler, so sendToTarget queues it here. */
	public Message obtainMessage() {
		return mHandler.obtainMessage();
	}

	public void sendMessageDelayed(Message msg, long delayMillis) {
		mHandler.sendMessageDelayed(msg, delayMillis);
	}

	/** Drops the queued messages with this what. */
	public void removeMessage(int what) {
		mHandler.removeMessages(what);
	}

	public void addMessageListener(HandlerMessageListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/** Forgets the listeners and ends the thread. */
	public void destroy() {
		mListeners.clear();
		mWorker.quit();
	}

	public interface HandlerMessageListener {
		void handleMessage(Message msg);
	}
}
