/*
 * Runs Event callbacks through this worker's message queue: runEventAsync and runEventAsyncDelayed
 * wrap an event in a message tagged 1010, and the listener registered in the constructor unwraps
 * it and calls run().
 */
package com.fl.chat;

import android.os.Message;

public class EventWorker extends ThreadWorker{
	private static EventWorker sInstance = null;
	
	/**
	 * Created lazily on first call; destroy() clears it, so the next call builds a new worker.
	 */
	public static EventWorker getInstance(){
		if (sInstance == null) {
			sInstance = new EventWorker("EventWorker");
		}
		
		return sInstance;
	}
	
	public EventWorker(String name) {
		super(name);
		addMessageListener(mListener);
	}
	
	private HandlerMessageListener mListener = new HandlerMessageListener() {

		@Override
		public void handleMessage(Message msg) {
			
			if (msg == null) {
				return;
			}
			
			int what = msg.what;
			
			switch (what) {
			case 1010:{
				
				Event event = (Event)msg.obj;
				// A null event is skipped.
				if (event != null) {
					event.run();
				}
				break;
			}
			default:
				break;
			}
		}
	};
	
	public void runEventAsync(Event event){
		Message msg = obtainMessage();
		msg.what = 1010;
		msg.obj = event;
		msg.sendToTarget();
		CLog.d(true, mName, "runEventAsync");
	}
	
	@Override
	public void destroy() {
		super.destroy();
		sInstance = null;
	}

	public void runEventAsyncDelayed(Event event, long delayedMills){
		
		Message msg = obtainMessage();
		msg.what = 1010;
		msg.obj = event;
		sendMessageDelayed(msg, delayedMills);
	}
	
	public static interface Event{
		public void run();
	}
}
