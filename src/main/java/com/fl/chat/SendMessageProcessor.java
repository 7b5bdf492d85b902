/*
 * Each call to sendMessage either queues the message to the worker thread right away, when the
 * facade is bound, or parks it in mPending and posts one bindService to the main looper.
 * onServiceConnected stores the facade and queues the parked messages in arrival order. The
 * worker's listener then calls send, which does the remote call. mFacade, mPending and mBinding
 * are shared between caller threads, the main thread and the worker, so they are read and written
 * only under this object's lock.
 */
package com.fl.chat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the user's messages. Each one but a read receipt first goes to ChatMessageProcessor, which
 * stores it and shows it in its chat; then MsgService's XMPP connection sends it, on a worker
 * thread. Messages wait until the service is bound.
 */
public class SendMessageProcessor {
	private static final int SEND = 1;
	private static SendMessageProcessor sInstance;

	private final ThreadWorker mWorker = new ThreadWorker("SendMessageProcessor");
	/**
	 * Messages that arrived while no facade was bound; they are queued and cleared once one
	 * connects.
	 */
	private final List<ChatMessage> mPending = new ArrayList<ChatMessage>();
	private IXmppFacade mFacade;
	/**
	 * True from posting the bind until onServiceConnected, so concurrent sends while unbound post
	 * only one bindService.
	 */
	private boolean mBinding;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (SendMessageProcessor.this) {
				mFacade = IXmppFacade.Stub.asInterface(service);
				mBinding = false;
				if (mFacade != null) {
					// Draining under the lock keeps the order: a sendMessage on another thread
					// waits here, so its message is queued after the parked ones.
					for (ChatMessage msg : mPending) {
						queue(msg);
					}
					mPending.clear();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (SendMessageProcessor.this) {
				// The next sendMessage then finds no facade and, as mBinding is false, posts a new
				// bind.
				mFacade = null;
			}
		}
	};

	private SendMessageProcessor() {
		mWorker.addMessageListener(new ThreadWorker.HandlerMessageListener() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == SEND) {
					send((ChatMessage) msg.obj);
				}
			}
		});
	}

	public static synchronized SendMessageProcessor getInstance() {
		if (sInstance == null) {
			sInstance = new SendMessageProcessor();
		}
		return sInstance;
	}

	public void sendMessage(ChatMessage msg) {
		if (msg.getMessageType() != ChatMessage.MESSAGE_TYPE.received) {
			ChatMessageProcessor.getInstance().onNewMessage(msg);
		}
		synchronized (this) {
			if (mFacade != null) {
				queue(msg);
				return;
			}
			mPending.add(msg);
			if (!mBinding) {
				mBinding = true;
				// bindService runs on the main thread, whichever thread sendMessage was called on.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Context context = ChatApplication.mContext;
						context.bindService(new Intent(context, MsgService.class), mConnection, Context.BIND_AUTO_CREATE);
					}
				});
			}
		}
	}

	private void queue(ChatMessage msg) {
		Message m = mWorker.obtainMessage();
		m.what = SEND;
		m.obj = msg;
		m.sendToTarget();
	}

	private void send(ChatMessage msg) {
		IXmppFacade facade;
		synchronized (this) {
			// The facade is copied under the lock and used outside it, so a slow remote call does
			// not hold up sendMessage or the connection callbacks.
			facade = mFacade;
		}
		try {
			if (facade != null) {
				facade.sendMessage(msg);
			}
		} catch (RemoteException e) {
			CLog.e(e);
		}
	}
}
