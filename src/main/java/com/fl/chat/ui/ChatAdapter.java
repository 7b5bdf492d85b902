/*
 * Binds a chat message list to list rows and handles taps on those rows. getView reuses or
 * inflates a row, then lays it out as received (avatar left, bubble to its right) or sent (avatar
 * right, bubble to its left). It then decides whether to show a date header and the status area,
 * and fills the bubble by message type through the bind* helpers. Taps open a profile, a large
 * image, an audio clip or a file, downloading the media first when there is no local copy. Long
 * presses open a dialog whose items depend on direction and type; LongClickDialogListener maps the
 * chosen index back to copy or resend.
 */
package com.fl.chat.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fl.chat.AsyncTaskUtils;
import com.fl.chat.Attachment;
import com.fl.chat.ChatApplication;
import com.fl.chat.ChatMessage;
import com.fl.chat.DeferredBinder;
import com.fl.chat.GlobalData;
import com.fl.chat.HttpUtils;
import com.fl.chat.IEvent;
import com.fl.chat.ResourceManager;
import com.fl.chat.SendMessageProcessor;
import com.fl.chat.SmartImageView;
import com.fl.chat.UtilFuncs;
import com.fl.chat.Utils;
import com.fl.chat.VoicePlayCallBack;
import com.fl.common.FLFile;
import com.fl.util.ConvertUtil;
import com.fl.widget.NetImageView;
import com.ixbevo.R;
import com.ixbevo.userprofile.UserProfileActivity;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * List adapter for one conversation. It reads the activity-owned message list directly and calls
 * back into ChatActivity for profile navigation, audio playback, read receipts and intent
 * launching.
 */
public class ChatAdapter extends BaseAdapter {

	// 长按对话框中选项的位置
	private final int ONLY_PASTE = 0;
	/**
	 * Compared against the dialog's clicked index, not against a fixed menu. A one-item dialog
	 * only ever reports index 0, so that value means copy or resend depending on the listener's
	 * mode.
	 */
	private final int ONLY_RESEND = 1;
	private final int BOTH_PASTE_AND_RESEND = 2;

	private ChatActivity mChatAct;
	private LayoutInflater mFlater;
	/**
	 * Not copied. Changes made by the owner show up on the next getCount/getView once the list
	 * view is notified.
	 */
	private List<ChatMessage> mMsgList;
	private ResourceManager mResManager;

	/**
	 * 滑动时通过mBinder延迟加载图片
	 */
	public boolean mIsFling = false;
	/**
	 * Passed to the image loader only while mIsFling is true, so network thumbnails requested
	 * during a fling go through the deferred binder instead of loading at once.
	 */
	public DeferredBinder mBinder = new DeferredBinder();

	/**
	 * Per-row view references, stored as the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	public class Holder
	{
		TextView nameTv; // 名字
		TextView timeTv; // 时间
		TextView dateTv; // 日期
		RelativeLayout container; //文本容器
		NetImageView avatarView; //头像View
		TextView readStatusTv;
		ViewGroup statusArea; // 状态区域，包含已读未读状态和时间
		ImageView loading; //loading 动画
	}
	/**
	 * 存放用于组合消息里文本内容的LayoutParams参数
	 */
	RelativeLayout.LayoutParams mSendContentLayoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	RelativeLayout.LayoutParams mReceiveContentLayoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	// 图片消息中显示的图片的LayoutParams
	RelativeLayout.LayoutParams mSendImageImgLp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	// 图片消息中显示的文本区域的LayoutParams
	RelativeLayout.LayoutParams mSendImageTxtLp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	// 语音消息中显示的语音小图标的LayoutParams
	RelativeLayout.LayoutParams mSendVoiceImgLp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	// 语音消息中显示的文本域的LayoutParams
	RelativeLayout.LayoutParams mSendVoiceTxtLp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	// 发送或者重新发送里的状态LayoutParams
	RelativeLayout.LayoutParams mSendCheckImgLp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	// 发送或者重新发送文本域的LayoutParams
	RelativeLayout.LayoutParams mSendCheckTxtLp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	// 发送状态总容器的LayoutParams
	RelativeLayout.LayoutParams mSendStateLp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

	// 图片消息中显示的图片的LayoutParams
	RelativeLayout.LayoutParams mReceiveImageImgLp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	// 图片消息中显示的文本区域的LayoutParams
	RelativeLayout.LayoutParams mReceiveImageTxtLp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	// 语音消息中显示的语音小图标的LayoutParams
	RelativeLayout.LayoutParams mReceiveVoiceImgLp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	// 语音消息中显示的文本域的LayoutParams
	RelativeLayout.LayoutParams mReceiveVoiceTxtLp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	// 文本消息中显示的文本域的LayoutParams
	RelativeLayout.LayoutParams mReceiveTxtLp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

	/**
	 * The inflater and the resource manager both come from the activity, so the adapter must not
	 * outlive it.
	 */
	public ChatAdapter(ChatActivity act, List<ChatMessage> msgList)
	{
		mChatAct = act;
		mMsgList = msgList;
		mFlater = LayoutInflater.from(mChatAct);
		mResManager = ResourceManager.getInstance(mChatAct.getResources());
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows instead of failing.
		return mMsgList == null ? 0 : mMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMsgList == null ? null : mMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Every view state is set again on every call, because convertView may still carry the
		// layout, visibility, listeners and content of another message.
		final ChatMessage message = mMsgList.get(position);
		boolean isReceive = message.isInBound();
		Holder holder = new Holder();
		// A fresh row gets its views looked up once and its holder attached as the tag; a recycled
		// row takes the holder back from the tag.
		if (convertView == null) {
			convertView = mFlater.inflate(
					R.layout.talk_box_item, null);
			holder.avatarView = (NetImageView) convertView
					.findViewById(R.id.talk_box_avatar_img);
			holder.loading = (ImageView) convertView.findViewById(R.id.loading);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.talk_box_name_tv);
			holder.readStatusTv = (TextView) convertView.findViewById(R.id.read_status);
			holder.statusArea = (ViewGroup)convertView.findViewById(R.id.talk_box_item_status_area);
			holder.timeTv = (TextView)convertView.findViewById(R.id.time_tv);
			holder.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
			holder.container = (RelativeLayout) convertView
					.findViewById(R.id.talk_box_content);
			holder.statusArea.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
			}else{
			holder = (Holder) convertView.getTag();
			}


			// 点击头像打开该用户的资料页
		    holder.avatarView.setClickable(true);
		    // The listener reads mMsgList.get(position) at click time, so it opens the profile of
		    // whatever message is at that index when tapped, passing uid, user name and a "from"
		    // marker of "2".
		    holder.avatarView.setOnClickListener(new View.OnClickListener(){
		    @Override
			public void onClick(View v) {
			Intent intent = new Intent();
            intent.setClass(mChatAct, UserProfileActivity.class);
            intent.putExtra("uid",mMsgList.get(position).getFromUid());
            intent.putExtra("uname",mMsgList.get(position).getFromUserName()+"");
            intent.putExtra("Title", mMsgList.get(position).getFromUserName());
			intent.putExtra("from", "2");
			mChatAct.startActivity(intent);
			mChatAct.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
		}
	});
		holder.readStatusTv.setVisibility(View.GONE);
	// Received layout: avatar pinned to the left, bubble to its right and below the name field,
	// status area after the bubble.
	if (isReceive) {
		holder.avatarView.setVisibility(View.VISIBLE);
		holder.loading.setVisibility(View.GONE);
		holder.nameTv.setVisibility(View.GONE);
		if (mChatAct.getChatToUser() != null)
			holder.nameTv.setText(mChatAct.getChatToUser().getUserName());
		// New params are built on each bind instead of editing the old ones, so rules left from a
		// sent-message layout (LEFT_OF, ALIGN_PARENT_RIGHT) cannot carry over into this one.
		RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if(containerLp != null){
		containerLp.setMargins(10,0, 0, 0);
		containerLp.addRule(RelativeLayout.RIGHT_OF, R.id.talk_box_avatar_img);
		containerLp.addRule(RelativeLayout.BELOW, R.id.talk_box_name_tv);
		containerLp.addRule(RelativeLayout.CENTER_VERTICAL);
		holder.container.setLayoutParams(containerLp);
		holder.container.requestLayout();
		// Keeps the bubble at least as tall as the avatar, so a one-line message lines up with the
		// avatar's height.
		holder.container.setMinimumHeight(mChatAct.getResources().getDimensionPixelSize(R.dimen.avatar_size));
		// 接收消息的气泡背景
		holder.container.setBackgroundDrawable(mChatAct.getResources().getDrawable(R.drawable.buddleleft));
		}
		// The avatar is a square of the avatar_size dimension on both axes.
		RelativeLayout.LayoutParams avatarLp = new RelativeLayout.LayoutParams(mChatAct.getResources().getDimensionPixelSize(R.dimen.avatar_size), mChatAct.getResources().getDimensionPixelSize(R.dimen.avatar_size));
		//左侧边距，用于显示头像
		avatarLp.setMargins(10,0,0,0);
		avatarLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		//图片对齐左侧
		holder.avatarView.setLayoutParams(avatarLp);
		holder.avatarView.requestLayout();
		// The avatar URL is built from the sender's uid; noavatar shows until it loads, and the
		// image is rounded with a 45dp value converted to pixels.
		holder.avatarView.setImageUrlWithCircle("http://chat.example/user/avatar/" + message.getFromUid() + "/smallx",R.drawable.noavatar,ConvertUtil.dip2px(mChatAct, 45.0F));
		// 时间区域对齐
		RelativeLayout.LayoutParams statusLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Placing the status area to the right of the bubble and aligned to its bottom puts time
		// and read state beside the bubble's last line.
		statusLp.addRule(RelativeLayout.RIGHT_OF, R.id.talk_box_content);
		statusLp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.talk_box_content);
		holder.statusArea.setLayoutParams(statusLp);
		holder.statusArea.requestLayout();
		//不显示已读(对侧已读)
		holder.readStatusTv.setVisibility(View.INVISIBLE);
	} else {
	// 发出的消息
		holder.avatarView.setVisibility(View.VISIBLE);
		// Only a sent voice message that is not yet uploaded shows the spinning loading icon.
		// Every other sent type clears the animation, so a recycled row does not keep spinning.
		Animation animRotate = AnimationUtils.loadAnimation(mChatAct.getApplicationContext(), R.anim.loading);
		if(message.getMessageType() == ChatMessage.MESSAGE_TYPE.sound){
			if (message.getIsUpload()) {
				holder.loading.setVisibility(ImageView.GONE);
				holder.loading.clearAnimation();
			} else {
				holder.loading.setVisibility(ImageView.VISIBLE);
				holder.loading.startAnimation(animRotate);
			}
		} else {
			holder.loading.setVisibility(ImageView.GONE);
			holder.loading.clearAnimation();
		}
		holder.nameTv.setVisibility(View.GONE);
		RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if(containerLp != null){
			containerLp.setMargins(0,0,10,0);
			// Sent layout mirrors the received one: bubble to the left of an avatar pinned right,
			// with a 10px gap on the right side.
			containerLp.addRule(RelativeLayout.LEFT_OF, R.id.talk_box_avatar_img);
			holder.container.setLayoutParams(containerLp);
			holder.container.requestLayout();
			holder.container.setBackgroundDrawable(mChatAct.getResources().getDrawable(R.drawable.chatto_bg) );
			holder.container.setMinimumHeight(mChatAct.getResources().getDimensionPixelSize(R.dimen.avatar_size));
		}
		RelativeLayout.LayoutParams avatarLp = new RelativeLayout.LayoutParams(mChatAct.getResources().getDimensionPixelSize(R.dimen.avatar_size), mChatAct.getResources().getDimensionPixelSize(R.dimen.avatar_size));
		avatarLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		avatarLp.setMargins(0,0,10,0);
		holder.avatarView.setLayoutParams(avatarLp);
		holder.avatarView.requestLayout();
		holder.avatarView.setImageUrlWithCircle("http://chat.example/user/avatar/" + message.getFromUid() + "/smallx",R.drawable.noavatar,ConvertUtil.dip2px(mChatAct, 45.0F));
		RelativeLayout.LayoutParams statusLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// For sent messages the status area sits to the left of the bubble, bottom-aligned.
		statusLp.addRule(RelativeLayout.LEFT_OF, R.id.talk_box_content);
		statusLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.talk_box_content);
		holder.statusArea.setLayoutParams(statusLp);
		holder.statusArea.requestLayout();
		holder.readStatusTv.setVisibility(View.INVISIBLE);
	}

	Log.i("dddd",message.getFromUid());
	/********************** Set the time and show it ***********************/
	if (position+1 < mMsgList.size() && mMsgList.get(position+1).getDraw() == 1)
		holder.statusArea.setVisibility(View.GONE);
	else
		holder.statusArea.setVisibility(View.VISIBLE);
	holder.dateTv.setVisibility(View.GONE);
	holder.timeTv.setVisibility(View.GONE);
	// A date header appears on the first row and on any row whose calendar day differs from the
	// previous message's. For example, a previous message at 23:50 and this one at 00:10 the next
	// day shows the header.
	Date date = new Date(message.getTime());
	boolean showDateTv = false;
	if (position == 0) {
		showDateTv = true;
	} else {
	  ChatMessage preMsg = mMsgList.get(position - 1);
	  Date preDate = new Date(preMsg.getTime());
	  // The check compares year, month and day fields, not elapsed time, so two messages 23 hours
	  // apart on the same day share a header.
	  if (date.getYear() == preDate.getYear() && date.getMonth() == preDate.getMonth() && date.getDate() == preDate.getDate()) {
		holder.dateTv.setVisibility(View.GONE);
		holder.timeTv.setVisibility(View.GONE);
	  } else {
		showDateTv = true;
	  }
	}

	if (showDateTv) {
	holder.dateTv.setVisibility(View.VISIBLE);
	holder.timeTv.setVisibility(View.VISIBLE);
	// The header shows month-day and hour:minute in 24-hour form from the message's own timestamp.
	DateFormat  df = new SimpleDateFormat("MM-dd");
	holder.dateTv.setText(df.format(date));
	DateFormat dftime = new SimpleDateFormat("HH:mm");
	holder.timeTv.setText(dftime.format(date));
	}


	/*********************Remove all view from the message content container**********************/
	holder.container.removeAllViews();

	/************************* Fill content (text, image and other things) of the message *********************************/
	String body = message.getBody();
	switch (message.getMessageType())
	{
	case text:
	{
		TextView tv = (TextView) mFlater.inflate(R.layout.talk_box_tv, null);
		// Caps text width at 80% of the screen width so long lines wrap inside the bubble.
		tv.setMaxWidth((int) (GlobalData.SCREEN_WIDTH*0.8));
		//Set the text to white for receive message
		if(message.isInBound()){tv.setTextColor(Color.WHITE);}
		else {tv.setTextColor(Color.parseColor("#646f83"));}//set the text color to gray for send message
		tv.setGravity(Gravity.LEFT| Gravity.CENTER);
		tv.setTextAppearance(mChatAct,R.style.chat_content_date_style);
		holder.container.addView(tv);
		// Escaping first keeps characters typed by the user from being read as markup by
		// Html.fromHtml. Only bodies with square brackets then go through convertToHtml, and any
		// img sources it produces are resolved by mImageGetter.
		body = TextUtils.htmlEncode(body);
		if(body.contains("[") && body.contains("]"))
			body = UtilFuncs.convertToHtml(body);
		tv.setText(Html.fromHtml(body, mImageGetter, null));
		break;
	}
	case image:
	{
		bindImageView(message, holder);
		// A draw-1 image has its bubble background removed, so the picture shows without the
		// bubble frame.
		if (message.getDraw() == 1){
			holder.container.setBackgroundDrawable(null);
			holder.avatarView.setVisibility(View.VISIBLE);
			holder.nameTv.setVisibility(View.GONE);
		}
		break;
		}
		case sound:
		{
			bindSoundMsgView(message, holder);
			break;
		}
		case file:{
			bindFileMsgView(message, holder);
	    	break;
		}
	}
		// Long-press menu by case: sent non-text offers resend, sent text offers copy and resend,
		// received text offers copy, received non-text gets no listener.
		boolean isText = (message.getMessageType() == ChatMessage.MESSAGE_TYPE.text)?true:false;
		holder.container.setLongClickable(true);
		if(!isReceive && !isText){

			holder.container.setOnLongClickListener(new ChatRowLongClickListener(message));

		}else if(!isReceive && isText){
			final CharSequence ftext = message.getBody();
			holder.container.setOnLongClickListener(new ChatRowLongClickListener(ftext,message));

		}else if(isText){
			final CharSequence ftext = message.getBody();
			holder.container.setOnLongClickListener(new ChatRowLongClickListener(ftext));
		}else{
			holder.container.setOnLongClickListener(null);
		}

		// A read receipt is sent only for inbound messages not yet at status 100 while the
		// activity is in front, so rows bound in the background are not reported as read.
		if (message.isInBound() && message.getMsgStatus() != 100 && mChatAct.isInFront())
		{
			ChatActivity.sendReadMsg(message);
		}
		return convertView;
	}

	/**
	 * Holds what a long-pressed row needs and opens the matching dialog; the constructor used sets
	 * the mode (0 text only, 1 message only, 2 both).
	 */
	class ChatRowLongClickListener implements android.view.View.OnLongClickListener{

		private CharSequence mText = "";
		private ChatMessage mChatMsg = null;
		private int mMode = -1;

		ChatRowLongClickListener(CharSequence text){
			mText = text;
			mMode = 0;
		}

		ChatRowLongClickListener(ChatMessage chatMsg){
			mChatMsg = chatMsg;
			mMode = 1;
		}

		ChatRowLongClickListener(CharSequence text,ChatMessage chatMsg){
			mText = text;
			mChatMsg = chatMsg;
			mMode = 2;
		}

		@Override
		public boolean onLongClick(View v) {
			switch (mMode) {
			case 0:
				ChatAdapter.this.showLongClickDialog(mText);
				break;
			case 1:
				ChatAdapter.this.showLongClickDialog(mChatMsg);
				break;
			case 2:
				ChatAdapter.this.showLongClickDialog(mText,mChatMsg);
				break;
			default:
				break;
			}
			// Returning true consumes the long press, so no normal click fires after the dialog
			// opens.
			return true;
		}
	}

	/**
	 * Receives the dialog item index and acts on it using the same mode numbering as
	 * ChatRowLongClickListener.
	 */
	class LongClickDialogListener implements DialogInterface.OnClickListener{
		private CharSequence mText = "";
		private ChatMessage mChatMsg = null;
		private int mMode = -1;

		LongClickDialogListener(CharSequence text){
			mText = text;
			mMode = 0;
		}
		LongClickDialogListener(ChatMessage chatMsg){
			mChatMsg = chatMsg;
			mMode = 1;
		}
		LongClickDialogListener(CharSequence text,ChatMessage chatMsg){
			mText = text;
			mChatMsg = chatMsg;
			mMode = 2;
		}

		//重新发送消息
		private void reSend(ChatMessage chatMsg){

			if(chatMsg != null){
				SendMessageProcessor.getInstance().sendMessage(chatMsg);
			}
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Index meaning depends on mode: mode 0 item 0 copies, mode 1 item 0 resends, mode 2
			// item 0 copies and item 1 resends.
			switch (which) {
			case ONLY_PASTE:
				switch (mMode) {
				case 0:
				case 2:
					// Uses the text-only clipboard API, which takes the raw body captured at bind
					// time, not the HTML-converted text.
					android.text.ClipboardManager cm = (ClipboardManager) mChatAct.getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(mText);
					break;
				case 1:
					if(mChatMsg != null)
						reSend(mChatMsg);
					break;
				default:
					break;
				}
				break;
			case ONLY_RESEND:
				if(mMode == 2){
					if(mChatMsg != null)
						reSend(mChatMsg);
					break;
				}
				break;
			case BOTH_PASTE_AND_RESEND:
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 显示长按后的选项
	 * @param chatMsg
	 */
	private void showLongClickDialog(ChatMessage chatMsg){
		// Any exception while building or showing the dialog is swallowed, so the long press
		// simply shows nothing.
		try {
			final String[] tips = new String[]{"重新发送"};
			AlertDialog dialog =new AlertDialog.Builder(mChatAct).setItems(tips, new LongClickDialogListener(chatMsg)).create();
			dialog.show();
		} catch (Exception e) {
		}

	}

	/**
	 * 显示长按后的选项
	 * @param text
	 */
	private void showLongClickDialog(CharSequence text){
		try {
			final String[] tips = new String[]{"复制"};
			AlertDialog dialog =new AlertDialog.Builder(mChatAct).setItems(tips, new LongClickDialogListener(text)).create();
			dialog.show();
		} catch (Exception e) {
		}
	}

/**
 * 显示长按后的选项
 * @param text
 **/
	private void showLongClickDialog(CharSequence text,ChatMessage chatMsg){
		try {
			final String[] tips = new String[]{"复制","重新发送"};
			AlertDialog dialog =new AlertDialog.Builder(mChatAct).setItems(tips, new LongClickDialogListener(text,chatMsg)).create();
			dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * 绑定图片消息视图
	 * @param message
	 * @param holder
	 */
	private void bindImageView(final ChatMessage message, Holder holder)
	{
		// Inflates an image row, then chooses between a local bitmap and a network thumbnail;
		// nothing is added to the bubble when the message has no attachment.
		LayoutInflater li = LayoutInflater.from(mChatAct.getApplicationContext());
		View talk_box_view = li.inflate(R.layout.talk_box_image_item, null);
		SmartImageView siv = (SmartImageView) talk_box_view.findViewById(R.id.chat_img);
		ProgressBar progressBar = (ProgressBar) talk_box_view.findViewById(R.id.downloading_pb);
		//判断是否是自己上传的图片,进度条的显示
		if(message.getIsUpload()){
			progressBar.setVisibility(ProgressBar.GONE);
		}else{
			progressBar.setVisibility(ProgressBar.VISIBLE);
		}

		//对方发来的消息、自己发送图片时
		final Attachment att = message.getAttachment();
		if (att != null)
		{
			//加载本地图片
			String filePath = att.getLocalFilePath();
			File file = new File(filePath);
			// A local file counts as usable only if it exists and is over 100 bytes; otherwise the
			// small network version is loaded by attachment key.
			if(file.exists() && file.length() > 100){
				if(message.getIsUpload()){
					// mAngle is a static field shared by every SmartImageView, so it is set on
					// each bind just before decoding: 0 for uploaded images, 100 otherwise.
					SmartImageView.mAngle = 0;
				}else{
					SmartImageView.mAngle = 100;
				}

				// The local file is decoded through FLFile in ARGB_4444 form before being shown.
				Bitmap bm = FLFile.getBitmapDisposedARGB_4444(filePath, true);
				siv.setImageBitmap(bm);
			}else{   //加载网络图片
				String url = String.format("http://chat.example/message_image/view/%s/small", att.getAttKey());
				//标记为缩略图
				siv.isThumb = true;
				// 加开始载入图片的默认图片显示
				siv.setImageResource(R.drawable.place);
				// The placeholder is set first so a recycled view does not show the previous image
				// while the thumbnail loads.
				siv.setImageUrl(url,null,null,mIsFling ? mBinder:null);
			}

			//图片的查看
			siv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					String path = att.getLocalFilePath();
					// The local path is read again at tap time; an empty path opens the large
					// network version, any other path opens the local file.
					if("".equals(path)){
						showLargePic(String.format("http://chat.example/message_image/view/%s/large", att.getAttKey()));
					}else{
						showLargePic(path);
					}
				}
			});
			holder.container.addView(talk_box_view);
		}
	}

	/**
	 * Opens the album browser for the current chat partner; it reads mChatToUser directly, so the
	 * chat user must be set before an image is tapped.
	 */
	private void showLargePic(String filePath)
	{
		Intent intent = new Intent();
		intent.setClass(mChatAct.getApplicationContext(), ChatAlbumBrowseActivity.class);
		intent.putExtra("toUid", mChatAct.mChatToUser.getUuid());
		intent.putExtra("filePath", filePath);
		intent.putExtra("account", mChatAct.mChatToUser.getAccount());
		mChatAct.startActivity(intent);
		mChatAct.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
	}

	/**
	 * Plays only when the local audio file exists. The start and stop events flip the attachment's
	 * playing flag and refresh the list, so rows redraw with the new state.
	 */
	private void playAudio(final ChatMessage message, final ImageView soundIv)
	{
		final Attachment att = message.getAttachment();
		final String audioFilePath = att.getLocalFilePath();
		File file = new File(audioFilePath);
		if (file.exists())
		{
			IEvent startEvent = new IEvent() {
				@Override
				public void run()
				{
					att.setIsPlaying(1);
					soundIv.post(new Runnable() {
						@Override
						public void run()
						{
						}
					});
					mChatAct.notifyListView();
				}
			};
			IEvent stopEvent = new IEvent() {
				@Override
				public void run() {
					att.setIsPlaying(0);
					soundIv.post(new Runnable() {
						@Override
						public void run()
						{
						}
					});
					mChatAct.notifyListView();
				}
			};
			// The callback carries the file path and both events; the activity runs the playback
			// and fires them.
			VoicePlayCallBack callBack = new VoicePlayCallBack(audioFilePath, startEvent, stopEvent);
			mChatAct.playAudio(message, callBack);
		}
	}
	/**
	 * 绑定语音消息视图
	 * @param message
	 * @param holder
	 */
	private void bindSoundMsgView(final ChatMessage message, Holder holder)
	{
		// Inflates a voice row with a play icon and duration; without an attachment the empty
		// inflated view is still added to the bubble.
		View container = mFlater.inflate(R.layout.talk_box_sound_item, null);
		final Attachment att = message.getAttachment();
		if (att != null)
		{
			final ImageView soundIv = (ImageView) container.findViewById(R.id.talk_box_sound_iv);
			TextView timeTv = (TextView) container.findViewById(R.id.talk_box_sound_tv);
			if (message.isInBound())
			{
				RelativeLayout.LayoutParams rParams =(RelativeLayout.LayoutParams)timeTv.getLayoutParams();
				// Received rows push the duration text 90px right, which puts it after the play
				// icon on the left.
				rParams.setMargins(6*15,0, 0, 0);
				timeTv.setLayoutParams(rParams);
			    timeTv.setTextColor(Color.WHITE);
				soundIv.setImageDrawable(mChatAct.getResources().getDrawable(R.drawable.srmessagelogsoundplayerbuttonplay));
			}
			else
			{
				RelativeLayout.LayoutParams rParams =(RelativeLayout.LayoutParams)soundIv.getLayoutParams();
				// Sent rows place the icon to the right of the duration text, mirroring the
				// received layout.
				rParams.addRule(RelativeLayout.RIGHT_OF, R.id.talk_box_sound_tv);
				soundIv.setLayoutParams(rParams);
				soundIv.setImageDrawable(mChatAct.getResources().getDrawable(R.drawable.srmessagelogsoundplayerbuttonplayright));
			}
			// Duration is shown as the attachment value followed by " s", for example "12 s".
			timeTv.setText(att.getDuration() + " s");
			soundIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					onClickPlayAudio(message, att, soundIv);
				}
			});
		}
		holder.container.addView(container);
	}

	/**
	 * Shows the file name and routes a tap on the whole row to onDownLoadFile.
	 */
	private void bindFileMsgView(final ChatMessage message, Holder holder){
		View container = mFlater.inflate(R.layout.talk_box_file_item,null);
		final Attachment att = message.getAttachment();
		ImageView view = (ImageView) container.findViewById(R.id.talk_box_file_icon);
		TextView fileName = (TextView) container.findViewById(R.id.file_name);
		fileName.setText(message.getFileName());
		container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onDownLoadFile(message,att);

			}
		});
		holder.container.addView(container);



	}

	/**
	 * 处理文件点击：已下载则打开，否则先下载再打开
	 */
	private void onDownLoadFile(final ChatMessage message,final Attachment att){
		// A non-empty local path means the file is already present and is opened at once; an empty
		// path starts a background download and opens the file afterwards.
		if(att != null){
			if(!"".equals(att.getLocalFilePath())){
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.addCategory("android.intent.category.DEFAULT");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri = Uri.fromFile(new File(att.getLocalFilePath()));
				// The MIME type is chosen from the file name: .pdf gives application/pdf, .doc or
				// .docx gives application/msword, and any other extension sets no data on the
				// intent.
				if(message.getFileName().endsWith(".pdf")){
					intent.setDataAndType(uri, "application/pdf");
				}
				if(message.getFileName().endsWith(".doc") || message.getFileName().endsWith(".docx")){
					intent.setDataAndType(uri, "application/msword");
				}
				mChatAct.intentTo(intent);
			}else{
				// Downloading runs off the UI thread; onPostExecute then opens the file on the UI
				// thread.
				AsyncTask<Void, Void, Void> task_down = new AsyncTask<Void,Void,Void>(){
					@Override
					protected Void doInBackground(Void... params) {
						File downDir = new File(FLFile.getSDPath() + "/papa/cache/downFile/");
						// Only the last name segment of the message file name is kept, and the
						// canonical parent check aborts unless the target sits directly in the
						// download directory.
						File file = new File(downDir, new File(message.getFileName()).getName());
						try {
							File parent = file.getCanonicalFile().getParentFile();
							if (parent == null || !parent.equals(downDir.getCanonicalFile())) {
								return null;
							}
						} catch (IOException e) {
							return null;
						}
						String url = String.format("http://chat.example/message_file/view/%s", att.getAttKey());
						// After the download the path and status 100 are stored on the message, so
						// the next tap takes the open-directly branch.
						HttpUtils.downloadFile(url, file);
						att.setLocalFilePath(file.getAbsolutePath());
						message.setMsgStatus(100);
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						// If opening fails, the local path is reset to empty so the next tap
						// downloads again, and a toast says no program can view the file.
						try {
							Intent intent = new Intent("android.intent.action.VIEW");
							intent.addCategory("android.intent.category.DEFAULT");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Uri uri = Uri.fromFile(new File(att.getLocalFilePath()));
							if(message.getFileName().endsWith(".pdf")){
								intent.setDataAndType(uri, "application/pdf");
							}
							if(message.getFileName().endsWith(".doc") || message.getFileName().endsWith(".docx")){
								intent.setDataAndType(uri, "application/msword");
							}

							mChatAct.intentTo(intent);

						} catch (Exception e) {
							att.setLocalFilePath("");
							Toast.makeText(mChatAct, "你没有可用的程序来浏览这个文件", Toast.LENGTH_SHORT).show();
						}

					}

				};
				AsyncTaskUtils.exe(task_down, new Void[0]);

			}

		}

	}

	/**
	 * 处理语音点击
	 */
	private void onClickPlayAudio(final ChatMessage message,final Attachment att, final ImageView soundIv){
		// The attachment's playing flag makes the icon a toggle: 0 plays, or downloads then plays;
		// any other value stops playback.
		if (att.getIsPlaying() == 0)
		{
			String audioFilePath = att.getLocalFilePath();
			File file = new File(audioFilePath);
			if (file.exists())
			{
				playAudio(message, soundIv);
			}
			else//没有下载
			{
				// With no local file and an empty attachment key there is nothing to fetch, so the
				// tap does nothing.
				final String key = att.getAttKey();
				if (!TextUtils.isEmpty(key))
				{
					Runnable downloadTask = new Runnable()
					{
						@Override
						public void run()
						{
							String url = String.format("http://chat.example/message_sound/view/%s", key);
							// Each download gets a new random .amr name under the audio root, made
							// unique by Utils so earlier clips are not overwritten.
							String filePath = Utils.getUniqueFileName(Utils.getAudioRoot(), UUID.randomUUID().toString() + ".amr");
							File file = new File(filePath);
							HttpUtils.downloadFile(url, file);
							att.setLocalFilePath(filePath);
							// Playback starts from the worker thread right after the download and
							// before status 100 is stored.
							playAudio(message, soundIv);
							message.setMsgStatus(100);
						}
					};
					// Runs the download on the application's executor rather than the UI thread.
					ChatApplication.execute(downloadTask);
				}
			}
		}
		else
		{
			//正在播放则停止
			mChatAct.stopAudio(message);
		}
	}
	/**
	 * 用于文本消息中显示表情图片的ImageGetter
	 */
	private Html.ImageGetter mImageGetter = new Html.ImageGetter()
	{
		@Override
		public Drawable getDrawable(String source)
		{
			Drawable d = mResManager.getDrawableFromAssets(source);
			// Every inline image is drawn at a fixed 35x35 pixel box whatever its own size.
			d.setBounds(0, 0, 35, 35);
			return d;
		}
	};
}
