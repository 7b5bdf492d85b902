/*
 * Routes each incoming chat message through a background ThreadWorker. onNewMessage posts it to
 * the worker, whose handler gives it first to the built-in listener and then to any listener
 * registered under the message's thread id. The built-in listener stores messages from senders not
 * on a blacklist, along with their attachment and conversation summary, or marks a stored message
 * as read when the message is of type received. Inbound messages then schedule a delayed notify
 * step: a message for the chat that is open plays a sound, and any other posts a system
 * notification, wakes the screen and signals MainActivity's handler.
 */
package com.fl.chat;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Message;
import android.os.PowerManager;

import com.fl.chat.ChatMessage.MESSAGE_TYPE;
import com.fl.chat.ThreadWorker.HandlerMessageListener;
import com.fl.chat.ui.ChatActivity;
import com.fl.common.AppSingleton;
import com.fl.db.DBHelper;
import com.fl.model.OtherUsersModel.UserRole;
import com.ixbevo.R;
import com.ixbevo.main.MainActivity;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/*** 根据收到的新信息展示消息列表，显示，通知显示 */
public class ChatMessageProcessor {
	/**
	 * NOTIFY_NEW_MSG_TAB and NOTIFY_NEW_MSG_PUSH are what doNotify sends to MainActivity.h, for a
	 * chat message and a notice.
	 */
	public static final int NEW_MESSAGE = 101;
	public static final int NOTIFY_NEW_MSG = 102;
	public static final int NOTIFY_NEW_MSG_TAB = 103;
	public static final int NOTIFY_NEW_MSG_PUSH = 104;
	private static ChatMessageProcessor mInstance;
	private PowerManager.WakeLock m_wakeLockObj = null;

	private ChatMessageProcessor() {
		// Field initializers run before this body, so mWorker and mHanlderListener are already set
		// even though they are declared further down.
		mWorker.addMessageListener(mHanlderListener);
	}

	private void sendNotifyMsg(ChatMessage chatMsg) {
		Message msg = mWorker.obtainMessage();
		msg.what = NOTIFY_NEW_MSG;
		msg.obj = chatMsg;
		// Dropping the pending notify before posting a new one with a 500 ms delay collapses a
		// burst into one alert for the last message; three messages 200 ms apart give one
		// notification, for the third.
		mWorker.removeMessage(NOTIFY_NEW_MSG);
		mWorker.sendMessageDelayed(msg, 500);
	}

	/** 当前聊天中收到消息时播放提示音 */
	private void notifyInSound(ChatMessage chatMsg) {

		try {
			AssetFileDescriptor afd;
			// The asset is opened for each sound; closing the descriptor after setDataSource is
			// fine because the player already holds the data source.
			afd = GlobalData.sContext.getAssets().openFd("ms_get.caf");
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Each player releases itself when playback ends, since no reference to it is
					// kept.
					mp.release();
				}
			});
			player.prepare();
			player.start();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 在通知栏显示收到的消息 */
	private void doNotify(ChatMessage chatMsg) {
		Intent notificationIntent = new Intent();
		UserInfo userInfo = new UserInfo();
		// 收到的是其他人发给自己的消息，所以setUserName是其他人的名字
		userInfo.setUserName(chatMsg.getFromUserName());
		userInfo.setUuid(chatMsg.getFromUid());

		notificationIntent.putExtra("chat_to_user", userInfo);
		notificationIntent.putExtra("", userInfo);
		// 消息分类 notice 消息为 2，其他为 1
		if (chatMsg.getMessageType() == MESSAGE_TYPE.notice) {
			AppSingleton.isFromNotify = 2;
		} else {
			AppSingleton.isFromNotify = 1;
		}
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		notificationIntent.setClass(GlobalData.sContext, MainActivity.class);

		// 通知显示的文字
		String tips = getTips(chatMsg);
		// getTips gives the body for text, or a fixed label for image, doodle, voice and file, so
		// "Ann" sending a photo shows as "Ann:图片".
		String ticker = chatMsg.getFromUserName() + ":" + tips;
		String title = chatMsg.getFromUserName() + ":";
		NotificationUtils.doNotify(notificationIntent, GlobalData.sContext, R.drawable.ic_launcher, ticker,
				title, tips, true, true, 101, 0);
		// 激活屏幕
		AcquireWakeLock(5 * 1000);
		// MainActivity.h may be null when that screen is not running, and then only the system
		// notification is shown.
		if (MainActivity.h != null) {
			if (AppSingleton.isFromNotify == 1) {
				Message message = new Message();
				message.what = NOTIFY_NEW_MSG_TAB;
				MainActivity.h.sendMessage(message);
			}
			if (AppSingleton.isFromNotify == 2) {
				Message message = new Message();
				message.what = NOTIFY_NEW_MSG_PUSH;
				MainActivity.h.sendMessage(message);
			}
		}
	}
	/**
	 * 激活手机屏---点亮屏幕
	 * 
	 * @param milltime
	 *            唤醒锁持有的时间（毫秒）
	 */
	public void AcquireWakeLock(long milltime) {
		// The wake lock is created once and reused; acquire with a timeout lets the system release
		// it after milltime, here 5000 ms.
		if (m_wakeLockObj == null) {
			PowerManager pm = (PowerManager) GlobalData.sContext.getSystemService(Context.POWER_SERVICE);
			m_wakeLockObj = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "SimpleTimer");
		}
		m_wakeLockObj.acquire(milltime); // 激活手机
	}

	private String getTips(ChatMessage msg) {
		String tips;
		switch (msg.getMessageType()) {
		case image:
			// getDraw() == 1 marks an image as a doodle; any other value counts as a plain
			// picture.
			if (msg.getDraw() == 1) {
				tips = "涂鸦";
			} else {
				tips = "图片";
			}
			break;
		case sound:
			tips = "语音";
			break;
		case file:
			tips = "文件";
			break;
		default:
			tips = msg.getBody();
			break;
		}
		return tips;
	}

	public static ChatMessageProcessor getInstance() {
		if (mInstance == null) {
			mInstance = new ChatMessageProcessor();
		}
		return mInstance;
	}

	private final IChatMessageListener mMessageListener = new IChatMessageListener() {
		@Override
		public void onReceiveNewMessage(ChatMessage chatMsg) {
			if (chatMsg != null) {
				// A received message only marks the stored message, found by receiver id and
				// message id, as read; it is not stored itself.
				if (chatMsg.getMessageType() != MESSAGE_TYPE.received) {
					// 检测某人是不是在不接收名单里 是为true
					if (!isBlacklist(chatMsg.getFromUid())) {
						// 将消息取出来存入当数据库中 存入Chat_Message表中
						ChatMessageDbAdapter.getInstance().insertChatMessage(chatMsg);
						// 更新置于顶部的最新这条消息的数据内容 存入Threads表中
						Conversation c = new Conversation();
						c.setChatToAccount(JIDUtils.formatAccount(chatMsg.getThread()));
						// An empty receiver name means the other party is the sender, so the
						// conversation is named after the sender.
						if ("".equals(chatMsg.getToUserName())) {
							c.setChatToUserName(chatMsg.getFromUserName());
						} else {
							c.setChatToUserName(chatMsg.getToUserName());
						}
						c.setLastMsgText(getTips(chatMsg));
						c.setLastMsgTime(chatMsg.getTime());
						// Notices are saved as messages but never create or update a conversation
						// row.
						if (chatMsg.getMessageType() != MESSAGE_TYPE.notice) {
							ThreadsDbAdapter.getInstance().insertOrUpdateThread(c);
						}
						// The attachment is built from the message before it is read, so
						// getAttachment is null only when the message has none.
						chatMsg.generateAttachment();
						// 有附件时将附件信息存入Attachment表中
						if (chatMsg.getAttachment() != null) {
							AttachmentDbAdapter.getInstance().insertAttachment(chatMsg.getAttachment());
						}
						// Only inbound messages trigger a notification; outbound ones are stored
						// silently.
						if (chatMsg.isInBound()) {
							sendNotifyMsg(chatMsg);
						}
					}
				} else {
					ChatMessageDbAdapter.getInstance().updateChatMessageAsRead(chatMsg.getToUid(), chatMsg.getMsgId());
				}
			}
		}
	};
	private final HandlerMessageListener mHanlderListener = new HandlerMessageListener() {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			switch (msg.what) {
			case NEW_MESSAGE:
				broadcastNewChatMsg((ChatMessage) msg.obj);
				break;
			case NOTIFY_NEW_MSG:
				ChatMessage chatMsg = (ChatMessage) msg.obj;
				if (chatMsg != null) {
					// A null ChatToUid, meaning no chat is open, never equals the thread, so a
					// notification is posted.
					if (!chatMsg.getThread().equals(ChatActivity.ChatToUid)) { // 如果不是当前联系人
						// 发送通知
						doNotify(chatMsg);
					} else {
						// 播放提示音
						notifyInSound(chatMsg);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * One listener per thread id; registering the same id again replaces the earlier listener.
	 */
	private final ConcurrentHashMap<String, IChatMessageListener> mMessageListeners = new ConcurrentHashMap<String, IChatMessageListener>();
	private final ThreadWorker mWorker = new ThreadWorker("ChatMessageProcessor");
	private final Object LOCK = new Object();

	private void broadcastNewChatMsg(ChatMessage msg) {
		if (msg != null) {
			// The built-in listener runs first, so the database is written before the screen's
			// listener reacts.
			mMessageListener.onReceiveNewMessage(msg);
			IChatMessageListener listener = mMessageListeners.get(msg.getThread());
			if (listener != null) {
				listener.onReceiveNewMessage(msg);
			}
		}
	}

	public void onNewMessage(ChatMessage msg) {
		Message message = mWorker.obtainMessage();
		message.what = NEW_MESSAGE;
		message.obj = msg;
		// The message targets the worker's handler, so callers return at once and all processing
		// runs on the worker thread.
		message.sendToTarget();
	}

	public void registerMessageListener(String uuid, IChatMessageListener listener) {
		synchronized (LOCK) {
			CLog.d(Constants.IS_DEBUG, ChatMessageProcessor.class.getName(), "registerMessageListener:" + uuid);
			mMessageListeners.put(uuid, listener);
		}
	}

	public void unRegisterMessageListener(String uuid) {
		synchronized (LOCK) {
			CLog.d(Constants.IS_DEBUG, ChatMessageProcessor.class.getName(), "unRegisterMessageListener:" + uuid);
			mMessageListeners.remove(uuid);
		}
	}

	/** 判断某人是不是在不接收里 */
	private Boolean isBlacklist(String uID) {
		// Either blacklist role counts; the user is blocked if GetUserRole returns the role it was
		// asked about.
		if (DBHelper.getInstance(ChatApplication.mContext).GetUserRole(uID, UserRole.BlackList) == UserRole.BlackList
				|| DBHelper.getInstance(ChatApplication.mContext).GetUserRole(uID, UserRole.Friend_BlackList) == UserRole.Friend_BlackList) {
			return true;
		}
		return false;
	}

}
