/*
 * Runs one conversation screen with a single partner, who arrives as a parcelable extra, and sends
 * text, voice, image and file messages to them. onCreate reads that partner and builds the views,
 * a main-thread Handler and a listener registered with ChatMessageProcessor; new messages and read
 * receipts reach the list only through that Handler. Outgoing media runs on ChatApplication's
 * background executor in a fixed order: store the attachment, show the message locally through the
 * same listener, upload the file, then send the message with the returned key. The screen also
 * tracks recording amplitude, audio playback, the expression pager and the chat background, and it
 * publishes through mIsFront and the static ChatToUid whether this chat currently has window
 * focus.
 */
package com.fl.chat.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fl.chat.AsyncTaskUtils;
import com.fl.chat.Attachment;
import com.fl.chat.AttachmentDbAdapter;
import com.fl.chat.CLog;
import com.fl.chat.ChatApplication;
import com.fl.chat.ChatMessage;
import com.fl.chat.ChatMessageBuilder;
import com.fl.chat.ChatMessageDbAdapter;
import com.fl.chat.ChatMessageProcessor;
import com.fl.chat.CwChatWorker;
import com.fl.chat.ExpressAdaper;
import com.fl.chat.HttpConstants;
import com.fl.chat.ICallBack;
import com.fl.chat.IChatMessageListener;
import com.fl.chat.MsgCacheManager;
import com.fl.chat.MyUserInfo;
import com.fl.chat.NotificationUtils;
import com.fl.chat.PageControlView;
import com.fl.chat.PostRequest;
import com.fl.chat.ResourceManager;
import com.fl.chat.SendMessageProcessor;
import com.fl.chat.TVMClient;
import com.fl.chat.UploadResponse;
import com.fl.chat.UploadResponseHanlder;
import com.fl.chat.UserInfo;
import com.fl.chat.UtilFuncs;
import com.fl.chat.Utils;
import com.fl.chat.VoicePlayCallBack;
import com.fl.common.AppSingleton;
import com.fl.common.ExpressionUtil;
import com.fl.common.FLFile;
import com.fl.common.PPConstant;
import com.fl.common.SharedPreferenesManager;
import com.fl.common.Validate;
import com.fl.db.DBHelper;
import com.fl.listener.CameraClickListener;
import com.fl.model.OtherUsersModel;
import com.fl.util.DateTimeUtil;
import com.fl.util.ExifUtil;
import com.fl.util.FileModifiedTimeComparator;
import com.fl.util.FileUtil;
import com.fl.util.ImageUtil;
import com.fl.util.StringUtil;
import com.fl.widget.PullToRefreshView;
import com.ixbevo.R;
import com.ixbevo.main.BaseActivity;
import com.ixbevo.main.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The activity is also the pull-to-refresh listener: a header pull loads older history and a
 * footer pull finishes at once.
 */
public class ChatActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private static final String TAG = ChatActivity.class.getName();
	/**
	 * The Handler's message codes: an incoming message or receipt, an amplitude poll tick, and
	 * showing or hiding the recording panel.
	 */
	private static final int RECEIVE_MSG = 0x64;
	private static final int UPDATE_AMP = 0x65;
	private static final int HANDLE_SHOW_RECORD_POPWINDOW = 0x66;
	private static final int HANDLE_DISMISS_RECORD_POPWINDOW = 0x67;
	/**
	 * Shares its numeric value with RECEIVE_MSG; the two are used in separate contexts and are
	 * never compared with each other.
	 */
	public static final int BG_TYPE_ASSETS = 0x64;
	public static final int BG_TYPE_LOCAL_PICS = 200;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final String KEY_BG_PATH = "chat_bg_path";
	public static final String KEY_BG_TYPE = "chat_bg_type";
	public static final String KEY_CHAT_TO_USER = "chat_to_user";
	// 照相
	private static final int REQUEST_CODE_TAKE_IMAGE = 1101;
	// 从图片库中选择图片
	private static final int REQUEST_CODE_PICK_IMAGE = 1102;

	/**
	 * Public request code that this class itself never checks in onActivityResult.
	 */
	public final static int PHOTORESOULT = 1103;
	/**
	 * Upper bound for the amplitude value written to the debug log; it does not affect which level
	 * image is shown.
	 */
	private static final int MAX_AMP = 32768;

	/**
	 * Pages of 24 expressions each, one indicator per page.
	 */
	private static final int VIEWPAGECOUNT = 5;
	private Button mSendBtn;
	private EditText mInputEt;
	private Button mVoiceBtn;
	private ListView mListView;
	private ImageButton mTakePhotoBtn;
	private ImageButton mExpBtn;
	private ImageButton mSendFile;
	private RelativeLayout exp_panel;
	/**
	 * Holds the loaded messages as a list for the adapter and as a map keyed by "msgId_toUid",
	 * which read receipts use for lookup.
	 */
	private MsgCacheManager mMsgCache;
	private ChatAdapter mChatAdapter;
	/**
	 * One worker records voice and reports amplitude and duration; a separate worker plays audio,
	 * so the two never share state.
	 */
	private CwChatWorker mRecorderAndMsgWorker;
	private CwChatWorker mAudioPlayer;
	/**
	 * Maps a message key to the callback of the clip that is playing; playAudio clears it first,
	 * so it holds at most one entry.
	 */
	private Map<String, VoicePlayCallBack> mPlayingAudioMap;
	private PullToRefreshView mPullToRefreshView;
	private View mVoicePanelArea;
	private ImageView mVoiceAmpPb;
	private TextView title;// 标题
	private TextView btn_pre;
	private TextView btn_next;
	/**
	 * Null when the launching intent had no partner extra; every setup step and onDestroy depend
	 * on that check.
	 */
	public UserInfo mChatToUser;
	private RelativeLayout chatBg;// 背景图
	private View.OnClickListener mClickListener;

	private PopupWindow popup;// 底部的弹框菜单

	public UserInfo getChatToUser() {
		return mChatToUser;
	}

	private IChatMessageListener mChatMsgListener;

	private ViewPager viewPager;// 表情主体
	private PageControlView pageControlView;// 指示器

	private Handler mHandler;
	private ViewGroup mExpressionPanel;
	/**
	 * UUID of the partner whose chat window has focus, or "" when none has; it is static, so it is
	 * visible without a reference to the activity.
	 */
	public static String ChatToUid = "";

	/**
	 * initClickListener must run before initView, because initView attaches mClickListener to its
	 * buttons. The Handler must exist before any listener callback arrives. loadMsg comes last
	 * because it uses the list view and the refresh view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat);
		initData();
		if (mChatToUser != null) {
			initClickListener();
			initView();
			initHandler();
			registerMsgListener();
			loadMsg(false);
		}
	}

	/**
	 * True only between gaining window focus and losing focus or the screen turning off.
	 */
	private boolean mIsFront = false;

	public boolean isInFront() {
		return mIsFront;
	}

	/**
	 * Registers at most once per activity and keys the registration by the partner's UUID, so only
	 * messages for this conversation arrive. Callbacks can come from any thread, which is why they
	 * are wrapped in Handler messages and processed on the main thread.
	 */
	private void registerMsgListener() {
		if (null == mChatMsgListener) {
			mChatMsgListener = new IChatMessageListener() {

				private void processOnNewMessage(ChatMessage chatMsg) {
					if (chatMsg != null) {
						final Message msg = mHandler.obtainMessage();
						msg.what = RECEIVE_MSG;
						msg.obj = chatMsg;
						msg.sendToTarget();
					}
				}

				@Override
				public void onReceiveNewMessage(ChatMessage chatMsg) {
					processOnNewMessage(chatMsg);
				}
			};
			ChatMessageProcessor.getInstance().registerMessageListener(
					mChatToUser.getUuid(), mChatMsgListener);
		}
	}

	/**
	 * Runs only when setup ran: first the listener is removed so no new messages are posted, then
	 * both worker threads stop and the screen receiver registered in initData is released.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// initData finished early without setting up workers and receiver
		if (mChatToUser == null) {
			return;
		}
		unRegisterMsgListener();
		mRecorderAndMsgWorker.quit();
		mAudioPlayer.quit();
		unregisterReceiver(mScreenBroadcastReceiver);
	}

	private void unRegisterMsgListener() {
		if (mChatMsgListener != null) {
			ChatMessageProcessor.getInstance().unRegisterMessageListener(
					mChatToUser.getUuid());
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	private Boolean wIsLarger = false;
	private String mCapturedImagePath = "";

	/**
	 * Wires the views to the listeners and sets the starting state. The send button starts
	 * disabled, the footer of the pull view is hidden, and the partner's name is shown both as the
	 * title and as the back button label.
	 */
	private void initView() {
		// 获取Activity传递过来的参数
		if (getIntent().hasExtra("Title")) {
			String chatTitle = getIntent().getStringExtra("Title");
		}
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);
		title.setText(mChatToUser.getUserName());
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(mClickListener);
		btn_pre.setText(mChatToUser.getUserName());

		btn_next.setVisibility(View.GONE);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(mClickListener);

		chatBg = (RelativeLayout) findViewById(R.id.chatBg);

		mInputEt = (EditText) findViewById(R.id.chat_input_et);
		mSendBtn = (Button) findViewById(R.id.chat_send_btn);
		mSendBtn.setEnabled(false);
		mSendBtn.setOnClickListener(mClickListener);

		mTakePhotoBtn = (ImageButton) findViewById(R.id.chat_take_photo);
		mTakePhotoBtn.setOnClickListener(mClickListener);

		mExpBtn = (ImageButton) findViewById(R.id.chat_expression_btn);
		mExpBtn.setOnClickListener(mClickListener);

		chatting_bottom_panel = findViewById(R.id.chatting_bottom_panel);
		app_panel = findViewById(R.id.app_panel);
		chatting_mode_btn = (ImageButton) findViewById(R.id.chatting_mode_btn);
		chatting_attach_btn = (ImageButton) findViewById(R.id.chatting_attach_btn);
		chatting_smiley_btn = (ImageButton) findViewById(R.id.chatting_smiley_btn);

		chatting_mode_btn.setClickable(true);
		// Switches between the text field and the hold-to-talk button. The keyboard is hidden when
		// leaving text mode and shown again, with focus, when returning to it.
		chatting_mode_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chatting_bottom_panel.setVisibility(View.GONE);
				if (mInputEt.isShown()) {
					hideKeywordMethod();
					chatting_mode_btn
							.setImageResource(R.drawable.srmessagelogtextbutton);
					mInputEt.setVisibility(View.GONE);
					mVoiceBtn.setVisibility(View.VISIBLE);
				} else {
					chatting_mode_btn
							.setImageResource(R.drawable.srmessagelogspeechbutton);
					clearCurrentFocus();
					mInputEt.setVisibility(View.VISIBLE);
					mVoiceBtn.setVisibility(View.GONE);
					mInputEt.requestFocus();
					showKeywordMethod(mInputEt);
				}
			};
		});

		chatting_attach_btn.setClickable(true);
		chatting_attach_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chatting_bottom_panel.setVisibility(View.VISIBLE);
				hideKeywordMethod();
				hideExpressPanel();
			}
		});

		// On the first touch the attachment panel closes, the keyboard opens and the list jumps to
		// the newest row. Returning false lets the EditText still handle focus and the cursor
		// itself.
		mInputEt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					chatting_bottom_panel.setVisibility(View.GONE);
					showKeywordMethod(v);
					if (mMsgCache.getMsgList() != null
							&& mMsgCache.getMsgList().size() - 1 >= 0)
						mListView.setSelection(mMsgCache.getMsgList().size() - 1);
					break;
				}
				return false;
			}
		});

		mInputEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Blank input such as "   " disables sending, so whitespace-only text can't be
				// sent from the button.
				if (s.toString().trim().length() == 0) {
					mSendBtn.setEnabled(false);
				} else {
					mSendBtn.setEnabled(true);
				}
			}
		});

		mSendFile = (ImageButton) findViewById(R.id.chat_send_file);
		mSendFile.setOnClickListener(mClickListener);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.mActivity = this;
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.mFooterView.setVisibility(View.INVISIBLE);

		mListView = (ListView) findViewById(R.id.chat_lv);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setAdapter(mChatAdapter);

		mVoiceBtn = (Button) findViewById(R.id.chat_voice_btn);
		// Press starts recording and release stops it. Returning true consumes every event, so the
		// button gets no normal click handling.
		mVoiceBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRecording();
					mVoiceBtn.setText("松开结束");
					mVoiceBtn.setTextColor(Color.WHITE);
					mVoiceBtn
							.setBackgroundResource(R.drawable.srmessagelogpressspeakbuttonhighlighted);
					break;
				case MotionEvent.ACTION_UP:
					stopRecordOnActionUp();
					mVoiceBtn.setText("按住说话");
					mVoiceBtn.setTextColor(Color.BLACK);
					mVoiceBtn
							.setBackgroundResource(R.drawable.srmessagelogpressspeakbutton_normal);
					break;
				}
				return true;
			}
		});

		mVoicePanelArea = findViewById(R.id.chat_talk_voice_panel);
		mVoiceAmpPb = (ImageView) mVoicePanelArea
				.findViewById(R.id.chat_talk_panel_am_pb);

		initExpPanel();
	}

	/**
	 * Does nothing while a recording is already running. Any playing clip is stopped first. Only
	 * when the worker reports success are the panel and the amplitude polling scheduled, 200 ms
	 * later, and the panel then appears only if recording is still active, so a very quick tap
	 * never shows it.
	 */
	private void startRecording() {
		if (!mRecorderAndMsgWorker.isRecording()) {
			stopPlayAudioOnRecord();
			ICallBack startCallBack = new ICallBack() {
				@Override
				public boolean onPostExecute(Object obj) {
					boolean result = (Boolean) obj;
					if (result) {
						mHandler.sendEmptyMessageDelayed(
								HANDLE_SHOW_RECORD_POPWINDOW, 200);
						mHandler.sendEmptyMessageDelayed(UPDATE_AMP, 200);
					}
					return result;
				}
			};
			mRecorderAndMsgWorker.startRecord(startCallBack);
		}
	}

	/**
	 * The stop callback always hides the panel, which also cancels amplitude polling. An empty
	 * path means nothing was recorded. Recordings of 1000 ms or less are dropped with a toast:
	 * 1000 is rejected and 1001 is sent.
	 */
	private void stopRecordOnActionUp() {
		try {
			ICallBack stopCallBack = new ICallBack() {
				@Override
				public boolean onPostExecute(Object obj) {
					mHandler.sendEmptyMessage(HANDLE_DISMISS_RECORD_POPWINDOW);
					String recordedFilePath = (String) obj;
					if (!"".equals(recordedFilePath)) {
						long voiceTime = mRecorderAndMsgWorker.getRecordTime();
						if (voiceTime > 1000L) {
							sendSoundMsg(recordedFilePath, voiceTime);
						} else {
							Toast.makeText(ChatActivity.this,
									getString(R.string.chat_record_too_short),
									Toast.LENGTH_SHORT).show();
						}
					}
					return true;
				}
			};
			mRecorderAndMsgWorker.stopRecord(stopCallBack);
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	/**
	 * Stops every other clip before it starts this one, so only one message plays at a time and
	 * the map holds just this message's callback.
	 */
	public void playAudio(ChatMessage msg, VoicePlayCallBack callBack) {
		if (null != mPlayingAudioMap) {
			stopPlayAudioOnRecord();
			mPlayingAudioMap.put(msg.getMsgKey(), callBack);
			mAudioPlayer.playAudio(callBack);
		}
	}

	/**
	 * Does nothing for a message that is not in the map, for example one already stopped by a
	 * recording.
	 */
	public void stopAudio(ChatMessage msg) {
		if (null != mPlayingAudioMap
				&& mPlayingAudioMap.containsKey(msg.getMsgKey())) {
			VoicePlayCallBack callBack = mPlayingAudioMap.get(msg.getMsgKey());
			mAudioPlayer.stopAudio(callBack);
			mPlayingAudioMap.remove(msg.getMsgKey());
		}
	}

	private void stopPlayAudioOnRecord() {
		if (null != mPlayingAudioMap && mPlayingAudioMap.size() > 0) {
			for (VoicePlayCallBack callBack : mPlayingAudioMap.values()) {
				mAudioPlayer.stopAudio(callBack);
			}
			mPlayingAudioMap.clear();
		}
	}

	/**
	 * Builds VIEWPAGECOUNT grid pages of at most 24 icons each, 6 columns by 4 rows. A page
	 * index's icons are the slice [page×24, page×24+24) of the asset array, cut short at its end.
	 */
	private void initExpPanel() {
		exp_panel = (RelativeLayout) findViewById(R.id.exp_panel);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// 表情单页
		View expressionPane = LayoutInflater.from(this).inflate(R.layout.expression, null);
		expressionPane.setVisibility(View.INVISIBLE);

		final String[] expressionImages = ExpressionUtil.EXP_PATH_ARRAY;
		final String[] expressionImageNames = ExpressionUtil.EXP_CODE_ARRAY;

		pageControlView = (PageControlView) findViewById(R.id.myPageControlView);
		pageControlView.setCount(VIEWPAGECOUNT);
		pageControlView.generatePageControl(0);

		// 对翻页引导的页面控制使用的类

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		LayoutInflater.from(this);

		final List<GridView> grids = new ArrayList<GridView>();

		// Each grid's tag "gridview_<j>" records its page index so that the click handler can
		// recover it later.
		for (int j = 0; j < VIEWPAGECOUNT; j++) {
			final GridView gView1 = new GridView(this);
			List<Bitmap> bitmaps = new ArrayList<Bitmap>();

			// For page 1 this loads indices 24 to 47; it stops early when the array ends, so the
			// last page may show fewer cells.
			for (int i = j * 24; i < (j + 1) * 24; i++) {
				if (i <= expressionImages.length - 1) {
					Bitmap bitmap = ResourceManager.getInstance(getResources())
							.getBitmapFromAssets(expressionImages[i]);
					bitmaps.add(bitmap);
				} else {
					break;
				}
			}
			gView1.setAdapter(new ExpressAdaper(this, bitmaps, gView1));
			gView1.setNumColumns(6);
			gView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gView1.setHorizontalSpacing(1);
			gView1.setVerticalSpacing(1);
			gView1.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			gView1.setGravity(Gravity.CENTER);
			gView1.setTag("gridview_" + j);
			gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Reads the page index from the tag's final character, which works because the
					// count stays below 10. The code appended is at (page×24 mod image count) +
					// cell; for page 1, cell 3 with more than 24 images that gives index 27.
					int index = Integer.parseInt(gView1.getTag().toString()
							.substring(gView1.getTag().toString().length() - 1));
					mInputEt.append(expressionImageNames[index * 24
							% expressionImages.length + position]);
				}
			});
			grids.add(gView1);
		}
		// 填充ViewPager的数据适配器
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			// Each page's key object is the grid itself, so identity comparison is enough. Pages
			// are added to and removed from the pager as it scrolls, but the grids are kept in the
			// list and reused.
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return grids.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		};

		viewPager.setAdapter(mPagerAdapter);

		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * Ends the activity at once when no partner is supplied; later lifecycle methods check
	 * mChatToUser for that case. Otherwise it creates the cache, the adapter over the cache's
	 * list, two separate workers and the screen on/off receiver.
	 */
	private void initData() {
		mChatToUser = getIntent().getParcelableExtra(
				KEY_CHAT_TO_USER);
		if (mChatToUser == null) {
			finish();
		} else {
			mMsgCache = new MsgCacheManager();
			mChatAdapter = new ChatAdapter(this, mMsgCache.getMsgList());
			mRecorderAndMsgWorker = new CwChatWorker();
			mAudioPlayer = new CwChatWorker();
			mPlayingAudioMap = new HashMap<String, VoicePlayCallBack>();

			/* 屏幕唤醒熄灭监听广播 */
			mScreenBroadcastReceiver = new ScreenBroadcastReceiver();
			IntentFilter filter = new IntentFilter();// 创建IntentFilter对象
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			registerReceiver(mScreenBroadcastReceiver, filter);
		}
	}

	private ScreenBroadcastReceiver mScreenBroadcastReceiver;
	/**
	 * 屏幕唤醒熄灭监听广播
	 * 
	 */
	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Holds the last broadcast action received; only screen-off changes state.
		 */
		private String action = null;

		/**
		 * Turning the screen off clears the foreground flags, just as losing window focus does;
		 * turning it on sets nothing, so the flags return only when the window regains focus.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				// 屏幕唤亮
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// 屏幕熄灭
				mIsFront = false;
				ChatToUid = "";
			}
		}
	}

	/**
	 * Loads history off the main thread. The account's part before "@" is parsed as the numeric id
	 * for the unread count, so an account must start with digits. With more than 5 unread, all
	 * unread messages are loaded; otherwise the next page is fetched, offset by how many messages
	 * are already cached.
	 */
	private void loadMsg(final Boolean isRefresh) {
		AsyncTask<Void, Void, List<ChatMessage>> task = new AsyncTask<Void, Void, List<ChatMessage>>() {

			@Override
			protected List<ChatMessage> doInBackground(Void... params) {
				List<ChatMessage> msgList = null;
				if (ChatMessageDbAdapter.getInstance().getUnreadChatMsg(
						Integer.valueOf(mChatToUser.getAccount().split("@")[0])) > 5) {
					// 获得所有未读消息
					msgList = ChatMessageDbAdapter.getInstance()
							.getUnReadChatMsgsOfAccount(
									mChatToUser.getAccount());
				} else {
					msgList = ChatMessageDbAdapter.getInstance()
							.getChatMsgsOfAccountOrderByTime(
									mChatToUser.getAccount(),
									mMsgCache.getMsgList().size());
				}
				return msgList;
			}

			@Override
			protected void onPostExecute(List<ChatMessage> msgList) {
				if (msgList != null) {

					// The list size is taken before merging so that the scroll position can be
					// kept after older messages are inserted.
					final int oldSize = mMsgCache.getMsgList().size();
					mMsgCache.addMsgList(msgList);
					mMsgCache.sortMsgList();
					mChatAdapter.notifyDataSetChanged();
					// A header pull jumps to the top. Otherwise, with 20 cached and 40 after
					// merging, the selection is 40 − 20 + 1 = 21, near the first row that was
					// already there. On the first load the list goes to the bottom.
					if (isRefresh) {
						mListView.setSelection(0);
					} else {
						if (oldSize > 0) {
							mListView.post(new Runnable() {
								@Override
								public void run() {
									mListView
											.setSelection(mMsgCache.getMsgList()
													.size()
													- oldSize
													+ 1);
								}
							});
						} else {
							moveToLast();
						}
					}
				}
				// Runs even when the query returned null, so the pull header never stays spinning.
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		};
		AsyncTaskUtils.exe(task, new Void[0]);
	}

	/**
	 * Created on the main thread, so every UI change queued here, including those from background
	 * senders and listeners, runs on the UI thread.
	 */
	private void initHandler() {
		mHandler = new Handler() {

			// Maps the recorder's amplitude to seven level images: below 800 is level 1, 800–1999
			// level 2, 2000–3999 level 3, 4000–6999 level 4, 7000–9999 level 5, 10000–14999 level
			// 6, and higher values level 7. It reschedules itself every 100 ms until the hide
			// message removes pending ticks.
			private void updateAmp() {
				int amp = mRecorderAndMsgWorker.getAmp();
				if (amp < 800) {
					amp = 0;
					mVoiceAmpPb.setImageResource(R.drawable.amp1);
				} else if (amp >= 800 && amp < 2000) {
					mVoiceAmpPb.setImageResource(R.drawable.amp2);
				} else if (amp >= 2000 && amp < 4000) {
					mVoiceAmpPb.setImageResource(R.drawable.amp3);
				} else if (amp >= 4000 && amp < 7000) {
					mVoiceAmpPb.setImageResource(R.drawable.amp4);
				} else if (amp >= 7000 && amp < 10000) {
					mVoiceAmpPb.setImageResource(R.drawable.amp5);
				} else if (amp >= 10000 && amp < 15000) {
					mVoiceAmpPb.setImageResource(R.drawable.amp6);
				} else {
					mVoiceAmpPb.setImageResource(R.drawable.amp7);
				}

				if (amp > MAX_AMP) {
					amp = MAX_AMP;
				}

				CLog.d(true, TAG, "amp=" + amp);

				mVoiceAmpPb.postInvalidate();
				mHandler.sendEmptyMessageDelayed(UPDATE_AMP, 100);
			}

			@Override
			public void handleMessage(Message msg) {
				if (msg != null) {
					switch (msg.what) {
					case RECEIVE_MSG:
						ChatMessage chatMsg = (ChatMessage) msg.obj;
						handleReceiveMsg(chatMsg);
						break;
					case UPDATE_AMP:
						updateAmp();
						break;
					case HANDLE_SHOW_RECORD_POPWINDOW:
						if(mRecorderAndMsgWorker.isRecording()){
							mVoicePanelArea.setVisibility(View.VISIBLE);
						}
						break;
					// Removing pending UPDATE_AMP messages is what ends the self-rescheduling
					// amplitude loop.
					case HANDLE_DISMISS_RECORD_POPWINDOW:
							mVoicePanelArea.setVisibility(View.GONE);
							mHandler.removeMessages(UPDATE_AMP);
						break;
					}
				}
			}
		};
	}

	/**
	 * Messages of any type other than "received" are new content: they are added unless the sender
	 * is on either blacklist, then sorted and scrolled into view. A "received" message is a read
	 * receipt: the matching outgoing message is found by "msgId_toUid", given status 100 and saved
	 * in the background.
	 */
	private void handleReceiveMsg(ChatMessage chatMsg) {
		if (chatMsg != null) {
			CLog.d(true, TAG, "处理一条消息：" + chatMsg.toString());
			if (chatMsg.getMessageType() != ChatMessage.MESSAGE_TYPE.received) {
				if (!isBlacklist(chatMsg.getFromUid())) {
					mMsgCache.addMsg(chatMsg);
					mMsgCache.sortMsgList();
					mChatAdapter.notifyDataSetChanged();
					moveToLast();
				}
			} else {
				ChatMessage msg = mMsgCache.getMsgMap().get(
						chatMsg.getMsgId() + "_" + chatMsg.getToUid());
				if (null != msg) {
					msg.setMsgStatus(100);
					updateMsgToDbAsync(msg);
					mChatAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Only for messages flagged as needing a receipt. In the background it sends a "received"-type
	 * message with the same id back to the original sender, then marks the original with status
	 * 100 in memory and as read in the database.
	 */
	public static void sendReadMsg(final ChatMessage chatMsg) {
		if (chatMsg.isNeedSend()) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
				
					ChatMessage msg = new ChatMessage();
					msg.setFrom(MyUserInfo.getInstance().getJid());
					msg.setTo(chatMsg.getFrom());
					msg.setFromUserName(MyUserInfo.getInstance().getUserName());
					msg.setMessageType(ChatMessage.MESSAGE_TYPE.received);
					msg.setFromUid(MyUserInfo.getInstance().getUuid());
					msg.setMsgId(chatMsg.getMsgId());
					SendMessageProcessor.getInstance().sendMessage(msg);

					chatMsg.setMsgStatus(100);
					ChatMessageDbAdapter.getInstance().updateChatMessageAsRead(
							chatMsg.getFromUid(), chatMsg.getMsgId());
				}
			};
			ChatApplication.execute(r);
		}
	}

	/**
	 * Writes to the database on the background executor so the UI thread never blocks on it.
	 */
	private void updateMsgToDbAsync(final ChatMessage msg) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				ChatMessageDbAdapter.getInstance().updateChatMessage(msg);
			}
		};
		ChatApplication.execute(r);
	}

	/**
	 * Posted so that it runs after the list has taken the new data. The selection is set to the
	 * adapter count, one past the last row index.
	 */
	private void moveToLast() {
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.setSelection(mChatAdapter.getCount());
			}
		});
	}

	/**
	 * The back button closes the screen, and when the intent carries "from" it also asks
	 * MainActivity's static handler to refresh its message tab. The next button opens the chat
	 * background settings.
	 */
	private void initClickListener() {
		mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.chat_send_btn:
					onClickSend();
					AppSingleton.isClearCache = false;
					break;
				case R.id.chat_expression_btn:
					onClickExpBtn();
					break;
				case R.id.chat_take_photo:
					photoSourceSelect(v);
					break;
				case R.id.btn_pre:
					closeActivity();
					if (getIntent() != null)
						if (getIntent().hasExtra("from")) {
							Message message = new Message();
							message.what = ChatMessageProcessor.NOTIFY_NEW_MSG_TAB;
							MainActivity.h.sendMessage(message);
						}
					break;
				case R.id.btn_next:
					Intent intent = new Intent();
					intent.setClass(ChatActivity.this, SetChatBgActivity.class);
					intentTo(intent);

					break;

				default:
					break;
				}
			}

		};
	}

	/**
	 * 选择图片源
	 * 
	 * @param view
	 */
	private void photoSourceSelect(View view) {
		// Current focus is cleared first so the bottom popup can take focus. Album picks return
		// through REQUEST_CODE_IMG_SELECTOR; after a successful pick and send, updateAttachedImage
		// dismisses the popup.
		View bottom_pop_up_photoView = LayoutInflater.from(this).inflate(
				R.layout.bottom_pop_up_photo, null);
		clearCurrentFocus();
		popup = new PopupWindow(bottom_pop_up_photoView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		// 设置弹框的背景为透明
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		Button btn_album = (Button) bottom_pop_up_photoView
				.findViewById(R.id.btn_album);
		Button btn_photograph = (Button) bottom_pop_up_photoView
				.findViewById(R.id.btn_photograph);
		Button btn_cancel = (Button) bottom_pop_up_photoView
				.findViewById(R.id.btn_cancel);
		btn_album.requestFocus();
		// 从相册选择按钮的监听事件
		btn_album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType(IMAGE_UNSPECIFIED);
				startActivityForResult(intent, PPConstant.REQUEST_CODE_IMG_SELECTOR);
			}
		});
		// 拍照按钮的监听事件
		btn_photograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraClickListener cl = new CameraClickListener(
						ChatActivity.this, false);
				cl.jumpToTakePicture(ChatActivity.this);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popup != null)
					popup.dismiss();
			}
		});
	}

	/**
	 * Builds an outgoing text message for the partner and hands it to the send processor; it is
	 * not added to the list here.
	 */
	private void sendTextMsg(String text) {
		ChatMessage msg = ChatMessageBuilder.buildSendTextMsg(text,
				mChatToUser.getAccount(), mChatToUser.getUserName());
		SendMessageProcessor.getInstance().sendMessage(msg);
	}

	/**
	 * Without a network it only shows a toast and keeps the typed text. After sending, the input
	 * is cleared, which disables the send button again through the text watcher.
	 */
	private void onClickSend() {
		if (!IsNetAvailable()) {
			Toast.makeText(ChatActivity.this, "网络出错了", Toast.LENGTH_SHORT).show();
		} else {
			String text = mInputEt.getEditableText().toString();
			if (!TextUtils.isEmpty(text)) {
				sendTextMsg(text);
				mInputEt.setText("");
				chatting_bottom_panel.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The expression panel and the app panel take turns in the same area: hiding one shows the
	 * other.
	 */
	private void hideExpressPanel() {
		app_panel.setVisibility(View.VISIBLE);
		exp_panel.setVisibility(View.GONE);
	}

	private void showKeywordMethod(View pView) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(pView, InputMethodManager.SHOW_IMPLICIT);
	}

	private void clearCurrentFocus() {
		View fc = getCurrentFocus();
		if (null != fc) {
			fc.clearFocus();
		}
	}

	/**
	 * Hides the keyboard only when some view has focus, because a window token is needed.
	 */
	private void hideKeywordMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View fc = getCurrentFocus();
		if (null != fc) {
			imm.hideSoftInputFromWindow(fc.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Used after sending files or images from other screens to return to the plain input state.
	 */
	public void hideChatBottomPanel() {
		hideExpressPanel();
		chatting_bottom_panel.setVisibility(View.GONE);
	}

	private void showExpressPanel() {
		app_panel.setVisibility(View.GONE);
		exp_panel.setVisibility(View.VISIBLE);
	}

	private void hideInputPanel() {
		app_panel.setVisibility(View.GONE);
		hideKeywordMethod();
	}

	private void onClickExpBtn() {
		showExpressPanel();
		hideKeywordMethod();
	}

	/**
	 * Refuses with a toast when external storage is missing, busy or full. Otherwise the camera is
	 * told to write to a new uniquely named JPEG under the image root, whose path is kept in
	 * mCapturedImagePath.
	 */
	public void takeCameraPhoto() {
		if (Utils.isSDCardUnavailable() || Utils.isSDCardBusy()) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.SDcard_tip_when_send_photo),
					Toast.LENGTH_SHORT).show();
		} else if (Utils.isSDCardFull()) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.SDcard_tip_is_full_when_take_photo),
					Toast.LENGTH_SHORT).show();
		} else {
			Intent takeImage = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			mCapturedImagePath = Utils.getUniqueFileName(
					Utils.getImageRoot(), UUID.randomUUID().toString()
							+ ".jpg");
			takeImage.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(mCapturedImagePath)));
			if (Utils.isIntentAvailable(this, takeImage)) {
				startActivityForResult(takeImage, REQUEST_CODE_TAKE_IMAGE);
			} else {
				Toast.makeText(this, R.string.unsupported_intent,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs the same storage checks as takeCameraPhoto, then opens a chooser for any image picker.
	 */
	public void pickLocalPhoto() {
		if (Utils.isSDCardUnavailable() || Utils.isSDCardBusy()) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.SDcard_tip_when_send_photo),
					Toast.LENGTH_SHORT).show();
		} else if (Utils.isSDCardFull()) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.SDcard_tip_is_full_when_take_photo),
					Toast.LENGTH_SHORT).show();
		} else {
			Intent pickImage = new Intent(Intent.ACTION_PICK);
			pickImage.setType("image/*");
			if (Utils.isIntentAvailable(this, pickImage)) {
				startActivityForResult(
						Intent.createChooser(pickImage,
								getString(R.string.choose_one)),
						REQUEST_CODE_PICK_IMAGE);
			} else {
				Toast.makeText(this, R.string.unsupported_intent,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Checks for null and for an already recycled bitmap, so calling it twice on the same bitmap
	 * is harmless.
	 */
	private void destoryBimap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * The duration is cut to tenths of a second before it is stored: 2345 ms gives 23 tenths,
	 * which is 2.3 s. The message goes into the list through the chat listener before the upload.
	 * Only a successful upload with a non-empty key marks it uploaded, puts the key in the body
	 * and sends it; on failure it stays in the list unsent.
	 */
	private void sendSoundMsg(final String filePath, final long time) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Attachment att = new Attachment();
				att.setLocalFilePath(filePath);
				att.setAttType(ChatMessage.MESSAGE_TYPE.sound);

				ChatMessage msg = ChatMessageBuilder.buildSendSoundMsg(
						mChatToUser.getAccount(), "",
						mChatToUser.getUserName());
				msg.setIsUpload(false);

				att.setMsgId(msg.getMsgId());
				long tenths = time / 100;
				float duration = tenths / 10f;
				att.setDuration(duration);
				msg.setDuration(duration);
				msg.setAttachment(att);

				AttachmentDbAdapter.getInstance().insertAttachment(att);
				mChatMsgListener.onReceiveNewMessage(msg);
				PostRequest request = new PostRequest(new HashMap(),
						"http://upload.example/api/message_sound/upload", filePath,
						HttpConstants.AUDIO_FILE_TYPE, "Filedata");
				UploadResponse res = (UploadResponse) TVMClient.getInstance()
						.processRequest(request, new UploadResponseHanlder());

				if (res != null && res.requestWasSuccessful()
						&& !TextUtils.isEmpty(res.getKey())) {
					msg.setIsUpload(true);
					notifyListView();
					att.setAttKey(res.getKey());
					msg.setBody(res.getKey());
					SendMessageProcessor.getInstance().sendMessage(msg);
				}
			}
		};

		ChatApplication.execute(r);
	}

	/**
	 * Usable from any thread, since the refresh is posted to the main-thread handler.
	 */
	public void notifyListView() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mChatAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * For a drawing, a "涂鸦:" text message is sent first. The upload starts 100 ms later on the
	 * executor. The file is compressed in place before upload. The stored width and height come
	 * from the bitmap passed in, which is the scaled and rotated thumbnail, not the full file.
	 */
	private void sendBmpMsg(final String filePath, final boolean isTuya,final Bitmap photo) {
		if (isTuya){
			sendTextMsg("涂鸦:");
		}
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				Attachment att = new Attachment();
				att.setLocalFilePath(filePath);
				att.setAttType(ChatMessage.MESSAGE_TYPE.image);

				UtilFuncs.compression(new File(filePath), 1);

				ChatMessage msg = ChatMessageBuilder.buildSendImgMsg(
						mChatToUser.getAccount(), "",
						mChatToUser.getUserName());
				att.setMsgId(msg.getMsgId());
				msg.setIsUpload(false);
				// 图片大小
				msg.setWidth(photo.getWidth());
				msg.setHeight(photo.getHeight());
				att.setWidth(photo.getWidth());
				att.setHeight(photo.getHeight());
				msg.setAttachment(att);
				int draw = isTuya ? 1 : 0;
				msg.setDraw(draw);
				att.setDraw(draw);
				AttachmentDbAdapter.getInstance().insertAttachment(att);
				mChatMsgListener.onReceiveNewMessage(msg);

				PostRequest request = new PostRequest(new HashMap(),
						"http://upload.example/api/message_image/upload", filePath,
						HttpConstants.IMG_FILE_TYPE, "image[]");
				UploadResponse res = (UploadResponse) TVMClient.getInstance()
						.processRequest(request, new UploadResponseHanlder());
				if (res != null && res.requestWasSuccessful()
						&& !TextUtils.isEmpty(res.getKey())) {
					msg.setIsUpload(true);
					notifyListView();
					att.setAttKey(res.getKey());
					msg.setBody(res.getKey());
					SendMessageProcessor.getInstance().sendMessage(msg);
				}
			}
		};
		ChatApplication.executeDelayed(r, 100);

	}
	/**
	 * The displayed name is everything after the last "/", so "/x/y/report.pdf" gives
	 * "report.pdf"; the size is the byte length as a decimal string. The upload MIME type is Word
	 * for .doc or .docx, PDF for .pdf and "" otherwise.
	 */
	private void sendFileMsg(final String filePath) {
		final File fileSend = new File(filePath);
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Attachment att = new Attachment();
				att.setLocalFilePath(filePath);
				att.setAttType(ChatMessage.MESSAGE_TYPE.file);
				ChatMessage msg = ChatMessageBuilder.buildSendFileMsg(
						mChatToUser.getAccount(), "",
						mChatToUser.getUserName());
				msg.setIsUpload(false);
				att.setMsgId(msg.getMsgId());
				att.setFileName(filePath.substring(filePath.lastIndexOf("/")+1));
				att.setFileSize(String.valueOf(fileSend.length()));
				msg.setFileName(filePath.substring(filePath.lastIndexOf("/")+1));
				msg.setFileSize(String.valueOf(fileSend.length()));
				msg.setAttachment(att);
				AttachmentDbAdapter.getInstance().insertAttachment(att);
				mChatMsgListener.onReceiveNewMessage(msg);
				String fileType = "";
				if(filePath.endsWith(".doc") || filePath.endsWith(".docx")){
					fileType = "application/msword";
				}
				if(filePath.endsWith(".pdf")){
					fileType = "application/pdf";
				}
				PostRequest request = new PostRequest( new HashMap(),
						"http://upload.example/api/message_file/upload", filePath,
						fileType, "Filedata");
				UploadResponse res = (UploadResponse) TVMClient.getInstance()
						.processRequest(request, new UploadResponseHanlder());
				if (res != null && res.requestWasSuccessful()
						&& !TextUtils.isEmpty(res.getKey())) {
					msg.setIsUpload(true);
					notifyListView();
					att.setAttKey(res.getKey());
					msg.setBody(res.getKey());
					SendMessageProcessor.getInstance().sendMessage(msg);
				}
			}
		};
		ChatApplication.execute(r);
	}
	/**
	 * 从本地选择照片和拍摄照片通讯
  	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Album results come as a content URI. Camera results come either as an extra bitmap or
		// with no data at all, and then the path already stored in imagePath is used. Request code
		// 10000 returns a file name under the downloaded-files cache, which is sent as a file
		// message.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PPConstant.REQUEST_CODE_IMG_SELECTOR:
			if (resultCode == Activity.RESULT_OK) {
				updateAttachedImage(data.getData());
			}
			break;
		case PPConstant.REQUEST_CODE_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = null;
				if (data != null) {
					Bitmap b = (Bitmap) data.getExtras().get("data");
					// The bitmap from the result is saved to the media store only when no image is
					// found under /sdcard/DCIM. Otherwise the camera saved the photo there, and the
					// newest image of its newest folder is sent.
					String cameraPath = getImageFilePath_CameraBug();
					if (cameraPath.equals("")) {
						uri = saveCameraImage(b);
					} else {
						uri = Uri.fromFile(new File(cameraPath));
					}
					updateAttachedImage(uri);
				} else {
					// getImagePath returns a String, so this calls the path overload, which reads
					// EXIF rotation, not the URI overload.
					updateAttachedImage(getImagePath());
				}
			}
			break;
		case 10000:
			if (resultCode == Activity.RESULT_OK) {
				if (data.hasExtra("fileName")) {
					String filePath = FLFile.getSDPath()
							+ "/papa/cache/downFile/"
							+ data.getStringExtra("fileName");
					sendFileMsg(filePath);
				}
				hideChatBottomPanel();
			}
			break;
		}
	}

	private Bitmap thumbnail;
	private boolean hasImageFile;
	private String imagePath;
	private int rotateDegrees;
	private View chatting_bottom_panel;
	private View app_panel;
	private ImageButton chatting_mode_btn;
	private ImageButton chatting_attach_btn;
	private ImageButton chatting_smiley_btn;
	public ChatActivity() {
	}

	/**
	 * A null URI clears the attached image. When the content resolver returns a cursor, the file
	 * path and orientation come from the media columns, and the cursor is closed before any
	 * sending. Without a cursor the URI's own path is used, and the rotation is read from EXIF.
	 */
	private void updateAttachedImage(Uri uri) {
		if (uri == null) {
			updateAttachedImage(null, 0);
		} else {
			String path = null, realPath = null;
			int degree = 0;

			Cursor cur = getContentResolver().query(uri, null, null, null, null);
			if (cur != null) {
				// With cursor
				int index = cur.getColumnIndex(MediaStore.MediaColumns.DATA);
				// Orientation is read only when its column exists at a positive index and a row is
				// present; otherwise the degree stays 0.
				int rotation = cur
						.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);

				if (index >= 0 && cur.moveToFirst()) {
					realPath = cur.getString(index);
					if (rotation > 0) {
						degree = cur.getInt(rotation);
					}
				}
				cur.deactivate();
				cur.close();
				updateAttachedImage(realPath, degree);
			} else {
				// With file path
				path = getFilePath(uri);
				updateAttachedImage(path);
			}
		}
	}

	/**
	 * EXIF rotation is read only above API level 4; otherwise the image is treated as upright.
	 */
	private void updateAttachedImage(final String imagePath) {
		if (StringUtil.isEmpty(imagePath)) {
			updateAttachedImage(null, 0);
		} else {
			int rotation = 0;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
				rotation = ExifUtil.getExifRotation(imagePath);
			}
			updateAttachedImage(imagePath, rotation);
		}
	}

	/**
	 * An empty path resets the image state and frees the thumbnail. A non-empty path sends the
	 * image right away; hasImageFile records whether the file exists, but sending does not wait on
	 * it.
	 */
	private void updateAttachedImage(String path, int rotation) {
		if (StringUtil.isEmpty(path)) {
			hasImageFile = false;
			imagePath = null;
			rotateDegrees = 0;

			if (thumbnail != null) {
				thumbnail.recycle();
				thumbnail = null;
			}
		} else {
			File imageFile = new File(path);

			imagePath = path;
			rotateDegrees = rotation;
			hasImageFile = imageFile.exists();

			// The thumbnail is rotated in memory and the file is copied rotated to /papa/images/,
			// leaving the picked file untouched. This way the preview and the uploaded file share
			// one orientation.
			Bitmap bitmap = ImageUtil.scaleImageFile(imageFile, 100);
			Bitmap bitmapRotate = ImageUtil.rotate(bitmap, rotateDegrees);
			FLFile.isFolderExists(FLFile.getSDPath() + "/papa/images/");
			// The copy keeps the source file's name, so picking two files with the same name from
			// different folders overwrites the earlier copy.
			File imgFileTobeSend = new File(FLFile.getSDPath() + "/papa/images/" + imageFile.getName());
			ImageUtil.rotateImageFile(imageFile, imgFileTobeSend, rotateDegrees);
			if (!TextUtils.isEmpty(path)) {
				sendBmpMsg(imgFileTobeSend.getAbsolutePath(),false,bitmapRotate);
			}
			if (popup != null)
				popup.dismiss();
		}
	}

	/**
	 * Null in, null out; for a file URI this is the file system path.
	 */
	private String getFilePath(Uri photo_uri) {
		// Return path
		return (photo_uri == null ? null : photo_uri.getPath());
	}

	/**
	 * Sorts the entries of DCIM with FileModifiedTimeComparator, takes the first, and if it is a
	 * directory sorts its files the same way and returns the first one's path. It returns "" when
	 * DCIM is missing or empty, when the first entry is a file, or when that folder is empty.
	 */
	private String getImageFilePath_CameraBug() {
		String imgPath = "";
		File f = new File("/sdcard/DCIM");
		if (f.exists()) { // If there are camera folders
			File[] cameraFolders = f.listFiles();
			if (cameraFolders != null && cameraFolders.length >= 1) {
				FileModifiedTimeComparator comparator = new FileModifiedTimeComparator();
				Arrays.sort(cameraFolders, comparator);
				File cameraFolder = cameraFolders[0];
				if (cameraFolder.isDirectory()) {
					// If there are images in recently modified folder
					File[] imgFiles = cameraFolder.listFiles();
					if (imgFiles != null && imgFiles.length >= 1) {
						Arrays.sort(imgFiles, comparator);
						File imgFile = imgFiles[0];
						imgPath = imgFile.getAbsolutePath();
					}
				}
			}
		}
		return imgPath;
	}

	/**
	 * Inserts the bitmap into the media store with the title "papa_<short date>.jpg" and returns
	 * the content URI for the new entry.
	 */
	private Uri saveCameraImage(Bitmap bmp) {
		String imageTitle = "papa_" + DateTimeUtil.getShortFormat(new Date())
				+ ".jpg";
		String uriString = MediaStore.Images.Media.insertImage(
				getContentResolver(), bmp, imageTitle, null);
		return Uri.parse(uriString);
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * The "chatBg" preference either starts with a number before "_", which selects a bundled
	 * asset, or holds an image path. Value "3_3_thumb.jpg" loads
	 * "package/3_session_bg/vertical_hdpi.jpg". A path is loaded directly and the method returns
	 * early. An empty value is replaced with the default "1_1_thumb.jpg.jpg" and asset 1 is used.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String chatbg = SharedPreferenesManager.getVlaueByKey("chatBg");
		String index = "1";
		if (!StringUtil.isEmpty(chatbg)) {
			if (chatbg.split("_").length > 1
					&& Validate.isNumeric(chatbg.split("_")[0])) {
				index = chatbg.split("_")[0];
			} else {
				chatBg.setBackgroundDrawable(new BitmapDrawable(ImageUtil
						.getBitmap(chatbg)));
				return;
			}
		} else {
			SharedPreferenesManager.saveVlaueByKey("chatBg",
					"1_1_thumb.jpg.jpg");
		}

		Bitmap bitmap = ResourceManager
				.getInstance(getResources())
				.getBitmapFromAssets(
						"package/" + index + "_session_bg/vertical_hdpi.jpg");
		Drawable drawable = new BitmapDrawable(bitmap);
		if (null != drawable) {
			chatBg.setBackgroundDrawable(drawable);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Window focus, not resume, drives the foreground state. Gaining focus refreshes the list so
	 * that read states show, clears the chat notification with id 101 and publishes this partner
	 * as ChatToUid.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus){
			mIsFront = true;
			mChatAdapter.notifyDataSetChanged();
			NotificationUtils
			.clearNotify(ChatActivity.this, 101);
			ChatToUid = mChatToUser.getUuid();
		} else {
			mIsFront = false;
			ChatToUid = "";
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The new intent replaces the stored one, so later "from" checks, including the back button,
	 * see it. "from" = "3" sends the named file. "from" = "4" sends every image queued in
	 * AppSingleton.listFileImgSend.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		//发送文件
		if(getIntent().hasExtra("from")){
			if("3".equals(getIntent().getStringExtra("from"))){
				sendFileMsg(getIntent().getStringExtra("fileName"));
				hideChatBottomPanel();
			}
		}
		//发送图片
		if(getIntent().hasExtra("from")){
			if("4".equals(getIntent().getStringExtra("from"))){
				for(int i=0;i<AppSingleton.listFileImgSend.size();i++){
					File imageFile = new File(AppSingleton.listFileImgSend.get(i).getfile_path());
					int rotateDegrees = AppSingleton.listFileImgSend.get(i).getfile_rotate();
					Bitmap bitmap = ImageUtil.scaleImageFile(imageFile, 100);
					Bitmap bitmapRotate = ImageUtil.rotate(bitmap, rotateDegrees);
					FLFile.isFolderExists(FLFile.getSDPath() + "/papa/images/");
					// The substring keeps the leading "/", so "/a/b/p.jpg" becomes
					// ".../papa/images/p.jpg".
					File imgFileTobeSend = new File(FLFile.getSDPath() + "/papa/images/"+AppSingleton.listFileImgSend.get(i).getfile_path().
							substring(AppSingleton.listFileImgSend.get(i).getfile_path().lastIndexOf("/")));
					FileUtil.CopyFile(imageFile.getAbsolutePath(), imgFileTobeSend.getAbsolutePath());
					// The copy is rotated in place, leaving the queued original unchanged.
					ImageUtil.rotateImageFile(imgFileTobeSend, imgFileTobeSend, rotateDegrees);
					if (!TextUtils.isEmpty(AppSingleton.listFileImgSend.get(i).getfile_path())) {
						sendBmpMsg(imgFileTobeSend.getAbsolutePath(),false,bitmapRotate);
					}
					if (popup != null)
						popup.dismiss();
				}
				hideChatBottomPanel();
			}
		}
	}

	/**
	 * True when the user holds either the BlackList or the Friend_BlackList role in the local
	 * database.
	 */
	private Boolean isBlacklist(String uID) {
		if (DBHelper.getInstance(this).GetUserRole(uID,
				OtherUsersModel.UserRole.BlackList) == OtherUsersModel.UserRole.BlackList
				|| DBHelper.getInstance(this).GetUserRole(uID,
						OtherUsersModel.UserRole.Friend_BlackList) == OtherUsersModel.UserRole.Friend_BlackList)
			return true;
		else
			return false;
	}

	/**
	 * An open photo popup only closes. Otherwise the back button's click logic runs, closing the
	 * screen and possibly notifying the main tab, before the default back handling.
	 */
	@Override
	public void onBackPressed() {
		if(popup !=null && popup.isShowing()){
			popup.dismiss();
		}else{
			btn_pre.performClick();
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/* ======================== start 下拉上拉加载更多 ======================= */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// No older-or-newer footer loading exists, so the footer completes immediately.
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull loads the next page of history with isRefresh set, so the list jumps to
		// the top.
		loadMsg(true);
	}

	/* ======================== end 下拉上拉加载更多 ======================= */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * When a scroll settles, the indicator matching the current page gets the focused image
		 * and the others get the plain one. Each of the first VIEWPAGECOUNT children is cast to
		 * ImageView.
		 */
		public void onPageScrollStateChanged(int arg0) {
			Log.d("onPageScrollStateChanged",
					"onPageScrollStateChanged() invoked!" + arg0);
			for (int i = 0; i < VIEWPAGECOUNT; i++) {

				if (viewPager.getCurrentItem() == i)
					((ImageView) pageControlView.getChildAt(i))
							.setImageResource(R.drawable.page_indicator_focused);
				else
					((ImageView) pageControlView.getChildAt(i))
							.setImageResource(R.drawable.page_indicator);
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
			Log.d("onPageScrolled",
					"onPageScrolled() invoked!" + arg0 + "arg1" + arg1 + "arg2"
							+ arg2);
		}

		public void onPageSelected(int arg0) {
			Log.d("onPageSelected", "onPageSelected() invoked!" + arg0);
		}

	}
}
