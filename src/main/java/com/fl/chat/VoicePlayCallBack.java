package com.fl.chat;

/**
 * What playing one voice clip tells its row: the start event when it begins, the stop event when
 * it ends or is stopped.
 */
public class VoicePlayCallBack implements ICallBack {
	private final String mAudioFile;
	private final IEvent mStartEvent;
	private final IEvent mStopEvent;
	private volatile boolean mIsPlaying;

	public VoicePlayCallBack(String audioFile, IEvent startEvent, IEvent stopEvent) {
		mAudioFile = audioFile;
		mStartEvent = startEvent;
		mStopEvent = stopEvent;
	}

	public String getAudioFile() {
		return mAudioFile;
	}

	public void onStart() {
		mIsPlaying = true;
		if (mStartEvent != null) {
			mStartEvent.run();
		}
	}

	/** The clip ended (true) or was stopped (false). */
	@Override
	public boolean onPostExecute(Object obj) {
		mIsPlaying = false;
		if (mStopEvent != null) {
			mStopEvent.run();
		}
		return true;
	}

	public boolean isPlaying() {
		return mIsPlaying;
	}
}
