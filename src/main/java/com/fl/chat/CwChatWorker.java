/*
 * Records microphone audio to AMR temp files and plays audio files back, doing the recorder and
 * player work inside a RecordHandler bound to the looper of a Worker made in the constructor.
 * Callers post START_RECORD, STOP_RECORD or PLAY_AUDIO messages through startRecord, stopRecord
 * and playAudio, and results come back through ICallBack.onPostExecute: a Boolean after starting,
 * the recorded file path after stopping. The MediaRecorder and MediaPlayer are static, so every
 * instance shares them, while the recording flag, times and output file belong to each instance.
 * stopAudio and getAmp act directly on the caller's thread instead of going through the handler.
 */
package com.fl.chat;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

/** 
 * @Description: 录音、播放
 */
public class CwChatWorker implements PreferenceUtils.PrefObserver{
	private static final String LOGTAG = "[CwAudioRecorder]";
	// 录音机
	private static MediaRecorder mMediaRecorder = null;
	// 播放器
	private static MediaPlayer mMediaPlayer = null;
	/**
	 * Set by start() and cleared by initRecroder() and stop(); stop() only returns a path while
	 * this is true.
	 */
	private boolean mIsRecording;
	private File mRecAudioFile;
	private File mRecAudioPath;
	/**
	 * Wall-clock milliseconds from Date.getTime(); getRecordTime() subtracts this from mStopTime.
	 */
	private long mStartTime;
	private long mStopTime;
	private final String strTempFile = "/recaudio_";
	/**
	 * Last callback handed to playAudio, kept so quit() can stop the playback it started.
	 */
	private VoicePlayCallBack mLastVoiceCallBack;
	
	private boolean isLog = true;
	
	private final int START_RECORD = 1;
	private final int STOP_RECORD = 0;
	private final int PLAY_AUDIO = 2;
	private final int STOP_AUDIO = 3;
	private final int ADD_CHAT_EVENT = 4;
	
	
	/**
	 * Stream type applied with setAudioStreamType before each playback; the ring stream unless
	 * setMode changes it.
	 */
	private int mMode = AudioManager.STREAM_RING;
	private Worker mWorker;
	private RecordHandler mRecordHandler;
	
	/**
	 * If building the worker or handler throws, mRecordHandler stays null and startRecord,
	 * stopRecord and playAudio do nothing.
	 */
	public CwChatWorker() {
		try{
			mWorker = new Worker("RecordWorker");
			mRecordHandler = new RecordHandler(mWorker.getLooper());
		}catch(Exception e){
			CLog.e(e);
		}
	}
	@Override
	public void notifyPrefChange(String key, Object value) {
	}
	
	public void quit(){
		if (mLastVoiceCallBack != null && mLastVoiceCallBack.isPlaying()) {
			stopAudio(mLastVoiceCallBack);
		}
		PreferenceUtils.removePrefObserver(this);
	}
	
	private void initRecroder() {
		try {
			mRecAudioPath = Utils.getAudioRoot();
			if (!mRecAudioPath.exists()) {
				mRecAudioPath.mkdir();
			}
			if(mMediaRecorder==null){
				CLog.d(isLog,LOGTAG, "mMediaRecorder is null,new one");
				mMediaRecorder =new MediaRecorder();
			}
			// Cleared before reset, so a START_RECORD that arrives mid-recording drops the running
			// recording and start() begins again with a new file.
			mIsRecording = false;
			// Reset returns a reused recorder to its idle state so source, format and encoder can
			// be set again, in that order, before the output file.
			mMediaRecorder.reset();
			//设置音频录入源
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			//设置音频输出格式
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			//音频编码方式
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			//限制录音时长
			mMediaRecorder.setMaxDuration(120 * 1000 + 1000);
			// The limit above is 120000 + 1000 = 121000 ms. Each call creates a new uniquely named
			// .amr file in the audio root, so every recording gets its own file.
			mRecAudioFile = File.createTempFile(strTempFile, ".amr", mRecAudioPath);
			mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
		} catch (Exception e) {
			CLog.e(e);
		}
	}
	
	private void setMode(int mode){
		this.mMode = mode;
	}
	
	private boolean playAudio(Message msg){
		
		boolean flag = false;
		
		try{
			// Acts only on PLAY_AUDIO messages; the handler ignores the boolean this returns.
			if (msg != null && msg.what == PLAY_AUDIO) {
				final VoicePlayCallBack callBack = (VoicePlayCallBack)msg.obj;
				mLastVoiceCallBack = callBack;
				String filePath = callBack.getAudioFile();
				
				File audioFile = new File(filePath);
				
				// An empty path or missing file returns false without touching the player or
				// calling the callback.
				if ("".equals(filePath) || !audioFile.exists()) {
					flag = false;
					return flag;
				}
				
				if (mMediaPlayer == null) {
					mMediaPlayer = new MediaPlayer();
				}
				
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.reset();
				}
			
				mMediaPlayer.setAudioStreamType(mMode);
				File file = new File(filePath);
				if (file.exists()) {
					try{
						FileInputStream fis = new FileInputStream(file);
						// A player that has already played must be reset to idle before it takes a
						// new source; the descriptor may be closed once prepare has returned.
						mMediaPlayer.reset();
				    	mMediaPlayer.setDataSource(fis.getFD());  
				    	mMediaPlayer.prepare(); 
				    	fis.close();
					}catch(Exception e){
						CLog.e(e);
					}
					mMediaPlayer.start();
					callBack.onStart();
					// On natural completion the player is reset and the callback gets true;
					// stopAudio reports false instead.
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.reset();
							callBack.onPostExecute(true);
						}
					});
					
					flag =  true;
				} else {
					flag =  false;
				}
			}
		}catch(Exception e){
			CLog.e(e);
		}
		
		return flag;
	}

	/**
	 * Returns false when there is no recorder, when already recording, or when prepare or start
	 * throws; initRecroder must configure the recorder first.
	 */
	private boolean start() {
		boolean flag = true;
		try {
			if (mMediaRecorder != null) {
				if (!mIsRecording) {
					mMediaRecorder.prepare();
					mMediaRecorder.start();
					mStartTime = new Date().getTime();
					mIsRecording =  true;
					CLog.d(isLog, LOGTAG, "start()");
				}else {
					flag = false;
				}
			} else {
				flag = false;
			}
		} catch (Exception e) {
			CLog.e(e);
			flag = false;
		}
		return flag;
	}
	
	public boolean isRecording() {
		return mIsRecording;
	}
	public long getStartTime() {
		return mStartTime;
	}
	
	/**
	 * Length in ms of the last finished recording, e.g. start at 1000 and stop at 6000 gives 5000;
	 * before the first stop mStopTime is 0, so the result is negative.
	 */
	public long getRecordTime() {
		return mStopTime-mStartTime;
	}
	/**
	 * Ends the recording with reset() and returns the temp file's absolute path, or an empty
	 * string if nothing was recording.
	 */
	private String stop() {
		String path = "";
		try {
			if (mIsRecording && mMediaRecorder != null ) {
				mMediaRecorder.reset();
				mIsRecording = false;
				mStopTime = new Date().getTime();
				path = mRecAudioFile.getAbsolutePath();
				
			}
		} catch (Exception e) {
			CLog.e(e);
		}
		return path;
	}
	
	
	public void startRecord(ICallBack callBack) {
		if (mRecordHandler != null) {
			Message msg = mRecordHandler.obtainMessage();
			msg.what = START_RECORD;
			msg.obj = callBack;
			msg.sendToTarget();
		}
	}
	
	public void stopRecord(ICallBack callBack) {
		if (mRecordHandler != null) {
			Message msg = mRecordHandler.obtainMessage();
			msg.what = STOP_RECORD;
			msg.obj = callBack;
			msg.sendToTarget();
		}
	}
	
	public void playAudio(ICallBack callBack) {
		CLog.d(isLog, LOGTAG, "playAudio()");
		if (mRecordHandler != null) {
			Message msg = mRecordHandler.obtainMessage();
			msg.what = PLAY_AUDIO;
			msg.obj = callBack;
			msg.sendToTarget();
		}
	}
	
	/**
	 * Runs on the caller's thread, not the handler; the callback gets false only if the player was
	 * actually playing.
	 */
	public void stopAudio(ICallBack callBack) {
		CLog.d(isLog, LOGTAG, "stopAudio()");
		try {
			if (mMediaPlayer != null){
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.reset();
					if (callBack != null) {
						callBack.onPostExecute(false);
					}
				}
			}
		} catch (Exception e) {
			CLog.e(e);
		}
	}
	
	public int getAmp(){
		return mMediaRecorder.getMaxAmplitude();
	}
	
	
	class RecordHandler extends Handler{
		
		public RecordHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			if (msg == null) {
				return;
			}
			
			int what = msg.what;
			switch (what) {
			// Sets up the recorder with a fresh temp file before every start; the callback
			// receives a Boolean.
			case START_RECORD:{
				initRecroder();
				boolean isStart = start();
				
				ICallBack callBack = (ICallBack)msg.obj;
				callBack.onPostExecute(isStart);
				break;
			}
			
			// The callback receives the path String, which is empty when no recording was active.
			case STOP_RECORD:{
				String path = stop();
				
				ICallBack callBack = (ICallBack)msg.obj;
				callBack.onPostExecute(path);
				break;
			}
			
			case PLAY_AUDIO:{
				playAudio(msg);
				break;
			}
			default:
				break;
			}
		}
	}
}
