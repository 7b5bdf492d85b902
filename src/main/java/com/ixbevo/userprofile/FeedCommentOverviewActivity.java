/*
 * Shows one feed post with its message, image and a combined comment and praise count line, and
 * lets the user toggle praise, add a comment, open the comment list, save the image or report the
 * post. onCreate runs init, which reads the intent extras, wires the views and starts getData.
 * getData fills the shared user field in the background, and the praise toggle and onNewIntent
 * then read and update the feed model inside it. isPraised records whether the signed-in user's id
 * appears in the praise list, and proressDlg is the single progress dialog that every background
 * task shows and dismisses. onNewIntent raises the comment count when a later intent carries
 * success extras.
 */
package com.ixbevo.userprofile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fl.chat.AsyncTaskUtils;
import com.fl.common.FLFile;
import com.fl.common.Validate;
import com.fl.db.DBHelper;
import com.fl.image.browse.util.ImageCache;
import com.fl.image.browse.util.ImageFetcher;
import com.fl.image.browse.util.ImageWorker;
import com.fl.image.browse.widget.PhotoView;
import com.fl.model.PraiseModel;
import com.fl.model.ResultModel;
import com.fl.model.User;
import com.fl.util.DateTimeUtil;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.BaseActivity;

import java.util.Date;

public class FeedCommentOverviewActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView item_message, item_comment_count, item_praise,
			item_comment;
	private String fid, uid;
	private PhotoView img_profile;
	private String strBack = "", strTitle = "";
	private TextView btn_pre, btn_next;
	private TextView title;
	private ImageWorker mImageWorker;
	private TextView tvScore;
	/**
	 * This flag decides whether a praise click removes or adds the praise. It flips only after the
	 * server call succeeds.
	 */
	private Boolean isPraised = false;
	/**
	 * This stays null until getData's background call returns. After that, onPostExecute,
	 * praiseClicked and onNewIntent all read its feed model.
	 */
	private User user;
	private PopupWindow popup;
	/**
	 * All three tasks share this one field. Each task overwrites it in onPreExecute and dismisses
	 * it in onPostExecute.
	 */
	private ProgressDialog proressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_comment_overview);
		init();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;
		// This is half of the longer screen side, used as the ImageFetcher size. For example, 1920
		// by 1080 gives 960.
		int longest = (height > width ? height : width) / 2;
		mImageWorker = new ImageFetcher(this, longest);
		mImageWorker.setImageCache(ImageCache.findOrCreateCache(
				FeedCommentOverviewActivity.this, "/papa/cache/"));
		// Fade-in is turned off, so the post image appears at once when it loads.
		mImageWorker.setImageFadeIn(false);
	}

	private void init() {
		// The extras are read only when "uid" is present. Otherwise strBack and strTitle keep
		// their empty defaults, and the title and back label show empty text.
		if (getIntent().hasExtra("uid")) {
			uid = getIntent().getStringExtra("uid");
			fid = getIntent().getStringExtra("fid");
			strBack = getIntent().getStringExtra("back");
			strTitle = getIntent().getStringExtra("title");
			// The title extra goes through DateTimeUtil.TimeStamp2Date, and every '/' in the
			// result becomes '-'.
			strTitle = DateTimeUtil.TimeStamp2Date(strTitle).replace("/", "-");
		}
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);
		title.setText(strTitle);
		btn_pre.setText(strBack);

		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		btn_next.setBackgroundResource(R.drawable.srnavmore);
		btn_next.setVisibility(View.VISIBLE);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(this);
		item_message = (TextView) findViewById(R.id.item_message);
		item_comment_count = (TextView) findViewById(R.id.item_comment_count);
		item_comment_count.setClickable(true);
		item_comment_count.setOnClickListener(this);
		img_profile = (PhotoView) findViewById(R.id.img_profile);
		// The drawing cache stays off until the data arrives. onPostExecute turns it on before
		// loading the image so that the save button can read a bitmap from it.
		img_profile.setDrawingCacheEnabled(false);
		item_praise = (TextView) findViewById(R.id.item_praise);
		item_praise.setClickable(true);
		item_praise.setOnClickListener(this);
		item_comment = (TextView) findViewById(R.id.item_comment);
		item_comment.setClickable(true);
		item_comment.setOnClickListener(this);
		tvScore = (TextView) findViewById(R.id.tvScore);

		// getData runs before onCreate creates mImageWorker. This works because onPostExecute runs
		// on the main thread, so it cannot run until onCreate has returned.
		getData();
	}

	protected void getData() {
		// Without a network this shows a toast and returns without loading. In that case user
		// stays null.
		if (!IsNetAvailable()) {
			Toast.makeText(FeedCommentOverviewActivity.this, "网络出错了",
					Toast.LENGTH_SHORT).show();
			return;
		}
		AsyncTask<String, Integer, String> task_feed_comment = new AsyncTask<String, Integer, String>() {

			@Override
			protected void onPreExecute() {

				proressDlg = ProgressDialog.show(
						FeedCommentOverviewActivity.this, "",
						getResources().getString(R.string.processing), true);

			}

			@Override
			protected String doInBackground(String... params) {
				// feedView runs on the background thread. Its result is kept in the user field,
				// and the task's own string result is not used.
				user = PPDataFetch.getInstance().feedView(uid, fid);
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				item_message.setText(user.getFeedModel().getF_message());
				// The comment count and praise count share one label, separated by a run of
				// spaces, for example "3           5". The same format is rebuilt after each
				// praise or comment change.
				item_comment_count.setText(user.getFeedModel()
						.getComment_count()
						+ "           "
						+ user.getFeedModel().getPraise_count());
				img_profile.setDrawingCacheEnabled(true);
				mImageWorker.loadImage("http://media.example/image/view/feed_image/"
						+ user.getFeedModel().getF_image_path(), img_profile);
				// The praise list is scanned only when the praise count is numeric and above zero.
				// The first entry whose user id matches the signed-in user's id sets the praised
				// background and isPraised, then stops the loop.
				if (Validate.isNumeric(user.getFeedModel().getPraise_count())) {
					if (Integer.valueOf(user.getFeedModel().getPraise_count()) > 0) {
						for (int i = 0; i < user.getFeedModel()
								.getPraiseList().size(); i++) {
							PraiseModel praiseModel = user
									.getFeedModel().getPraiseList().get(i);
							if (praiseModel
									.getUser()
									.getU_id()
									.equals(DBHelper
											.getInstance(
													FeedCommentOverviewActivity.this)
											.GetUserInfo().getU_id())) {
								item_praise
										.setBackgroundResource(R.drawable.srfeedimageviewpraised);
								isPraised = true;
								break;
							}
						}
					}
				}

				proressDlg.dismiss();

			}
		};
		AsyncTaskUtils.exe(task_feed_comment, new String[] {});

	}

	private void praiseClicked() {
		if (!IsNetAvailable()) {
			Toast.makeText(FeedCommentOverviewActivity.this, "网络出错了",
					Toast.LENGTH_SHORT).show();
			return;
		}
		AsyncTask<String, Integer, Boolean> task_praise = new AsyncTask<String, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {

				proressDlg = ProgressDialog.show(
						FeedCommentOverviewActivity.this, "",
						getResources().getString(R.string.processing), true);

			}

			@Override
			protected Boolean doInBackground(String... params) {
				// isPraised is read at the moment the task runs. True sends removePraise and false
				// sends addPraise, each with the signed-in user's id and fid.
				if (isPraised) {
					return PPDataFetch.getInstance().removePraise(
							DBHelper.getInstance(FeedCommentOverviewActivity.this)
									.GetUserInfo().getU_id(), fid);
				} else {
					return PPDataFetch.getInstance().addPraise(
							DBHelper.getInstance(FeedCommentOverviewActivity.this)
									.GetUserInfo().getU_id(), fid);
				}

			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				proressDlg.dismiss();
				// The local count changes only when the server reports success. It is parsed from
				// its string form and moved by one, for example "5" becomes "4" on removal, and
				// the icon is swapped to match.
				if (result) {
					if (isPraised) {
						user.getFeedModel().setPraise_count(
								String.valueOf(Integer.valueOf(user
										.getFeedModel().getPraise_count()) - 1));
						item_praise
								.setBackgroundResource(R.drawable.srfeedimageviewpraise);

					} else {
						user.getFeedModel().setPraise_count(
								String.valueOf(Integer.valueOf(user
										.getFeedModel().getPraise_count()) + 1));
						item_praise
								.setBackgroundResource(R.drawable.srfeedimageviewpraised);
					}
					item_comment_count
							.setText(user.getFeedModel().getComment_count()
									+ "           "
									+ user.getFeedModel().getPraise_count());
					// The flag is flipped last so that the branch above still sees the state from
					// before the click.
					isPraised = !isPraised;
				}
			}
		};
		AsyncTaskUtils.exe(task_praise, new String[] {});
	}

	private void report() {
		if (!IsNetAvailable()) {
			Toast.makeText(FeedCommentOverviewActivity.this, "网络出错了",
					Toast.LENGTH_SHORT).show();
			return;
		}
		AsyncTask<String, Integer, ResultModel> task_report = new AsyncTask<String, Integer, ResultModel>() {

			@Override
			protected void onPreExecute() {

				proressDlg = ProgressDialog.show(
						FeedCommentOverviewActivity.this, "",
						getResources().getString(R.string.processing), true);

			}

			@Override
			protected ResultModel doInBackground(String... params) {
				// The report is sent as type "feed" for this fid, with an empty final argument.
				return PPDataFetch.getInstance().reportAdd(
						DBHelper.getInstance(FeedCommentOverviewActivity.this)
								.GetUserInfo().getU_id(), fid, "feed", "");
			}

			@Override
			protected void onPostExecute(ResultModel result) {
				super.onPostExecute(result);
				proressDlg.dismiss();
				// Only a successful result shows the thank-you toast; any other outcome shows
				// nothing.
				if (result.getIsSuccess()) {
					Toast.makeText(FeedCommentOverviewActivity.this,
							"感谢您的举报，我们会对相关信息进行审查。", Toast.LENGTH_SHORT).show();
				}
			}
		};
		AsyncTaskUtils.exe(task_report, new String[] {});
	}

	private void showPopup(View v) {
		View bottom_pop_up = LayoutInflater.from(this).inflate(
				R.layout.bottom_pop_up_feed, null);
		// Each call builds a new PopupWindow and keeps it in popup so the button handlers can
		// dismiss it.
		popup = new PopupWindow(bottom_pop_up, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		// Being focusable and touchable outside, with a non-null background drawable, lets a tap
		// outside the window dismiss the popup.
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		Button btn_save = (Button) bottom_pop_up.findViewById(R.id.btn_save);
		Button btn_report = (Button) bottom_pop_up
				.findViewById(R.id.btn_report);
		Button btn_cancel = (Button) bottom_pop_up
				.findViewById(R.id.btn_cancel);
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bitmap comes from the photo view's drawing cache. It is null while the cache
				// is off or not yet built, and that case shows a save-failure toast.
				Bitmap bitmap = img_profile.getDrawingCache();
				if (bitmap == null) {
					Toast.makeText(FeedCommentOverviewActivity.this, "保存失败",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// The file goes to the downFile folder under the SD path. Its name is the
					// current time in yyyy-MM-dd-HHmmss form with a ".jpeg" suffix.
					FLFile.saveImageFile(
							FLFile.getSDPath() + "/papa/cache/downFile/",
							DateTimeUtil.getFormatString(new Date(),
									"yyyy-MM-dd-HHmmss")
									+ ".jpeg", bitmap);
					if (popup != null) {
						popup.dismiss();
					}
					Toast.makeText(FeedCommentOverviewActivity.this, "保存成功",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		btn_report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popup != null) {
					popup.dismiss();
				}
				// 举报逻辑
				report();

			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popup != null) {
					popup.dismiss();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {

		// Clicks are dispatched by view id. Every view that registers this activity as its
		// listener has a case here.
		switch (v.getId()) {
		case R.id.btn_pre:
			closeActivity();
			break;
		case R.id.btn_next: {
			showPopup(v);
		}
			break;

		case R.id.item_comment: {
			Intent intent = new Intent();
			intent.setClass(this, FeedCommentAddActivity.class);
			intent.putExtra("fid", fid);
			intentTo(intent);
		}
			break;
		case R.id.item_praise:

			praiseClicked();

			break;
		case R.id.item_comment_count: {
			Intent intentC = new Intent();
			intentC.setClass(this, FeedCommentListActivity.class);
			Bundle bundle = new Bundle();
			intentC.putExtra("fid", fid);
			intentC.putExtra("uid", uid);
			// The current title text is passed as the comment list's back label.
			intentC.putExtra("back", title.getText());
			intentTo(intentC);
		}
			break;
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, so the extra checks below see its
		// values.
		setIntent(intent);
		if (getIntent().hasExtra("isSuccess")) {
			Boolean isSuccess = getIntent().getBooleanExtra("isSuccess", false);
			// A true "isSuccess" adds one to the comment count. It then plays zoomin on tvScore,
			// and that animation's end listener chains fade_out_from_top.
			if (isSuccess) {
				user.getFeedModel().setComment_count(
						String.valueOf(Integer.valueOf(user.getFeedModel()
								.getComment_count()) + 1));
				item_comment_count.setText(user.getFeedModel()
						.getComment_count()
						+ "           " + user.getFeedModel().getPraise_count());
				tvScore.setVisibility(View.VISIBLE);
				final Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.zoomin);
				tvScore.setAnimation(animation);
				animation.start();

				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Animation animationFadeout = AnimationUtils
								.loadAnimation(
										FeedCommentOverviewActivity.this,
										R.anim.fade_out_from_top);
						tvScore.setAnimation(animationFadeout);
						animationFadeout.start();
					}
				});

			}

		}
		// "intSuccess" adds its int value to the comment count, defaulting to 0. This is checked
		// separately, so an intent that carries both extras applies both increments.
		if (getIntent().hasExtra("intSuccess")) {
			user.getFeedModel().setComment_count(
					String.valueOf(Integer.valueOf(user.getFeedModel()
							.getComment_count())
							+ getIntent().getIntExtra("intSuccess", 0)));
			item_comment_count.setText(user.getFeedModel().getComment_count()
					+ "           " + user.getFeedModel().getPraise_count());
		}

	}

}
