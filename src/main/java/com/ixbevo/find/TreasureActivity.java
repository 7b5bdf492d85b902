/*
 * Shows one feed with its image, its author's avatar, name and gender, and its comment and praise
 * counts, fetched by the feed and owner ids passed as "fid" and "uid" extras. init wires the views
 * and starts getData, whose background task fills user. Its onPostExecute then fills the views and
 * loads the large image through mImageWorker. Tapping the avatar opens the author's profile, the
 * counts open the comment list, and the right button saves the feed to the signed-in user's
 * favourites.
 */
package com.ixbevo.find;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fl.chat.AsyncTaskUtils;
import com.fl.db.DBHelper;
import com.fl.image.browse.util.ImageCache;
import com.fl.image.browse.util.ImageFetcher;
import com.fl.image.browse.util.ImageWorker;
import com.fl.image.browse.widget.PhotoView;
import com.fl.model.ResultModel;
import com.fl.model.User;
import com.fl.widget.NetImageView;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.BaseActivity;
import com.ixbevo.userprofile.FeedCommentListActivity;
import com.ixbevo.userprofile.UserProfileActivity;

public class TreasureActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private TextView btn_pre;
	private PhotoView img_profile;
	private TextView btn_next;
	private TextView tvScore;
	private NetImageView imgAvatar;

	private TextView item_name;
	private ImageView item_gender;
	private TextView item_comment_count;

	private Boolean isPraised = false;
	private String fid;
	/**
	 * Set off the UI thread by getData and null until then, which onClick checks before opening
	 * the profile.
	 */
	private User user;
	/**
	 * The feed owner's id from the intent, not the signed-in user's.
	 */
	private String uid;

	/**
	 * Loads the large feed image with a disk cache, sized in onCreate.
	 */
	private ImageWorker mImageWorker;
	private ProgressDialog proressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treasure);
		// init starts the load before mImageWorker exists. This works because onPostExecute runs
		// on the UI thread only after onCreate has returned.
		init();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;
		// set cache parameters

		if (height <= width) {
			height = width;
		}
		int longest = (height) / 2;
		// 读缓存设置
		mImageWorker = new ImageFetcher(this, longest);
		mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, "/papa/cache/"));
		mImageWorker.setImageFadeIn(false);
	}

	private void init() {
		// Without a "fid" extra, both ids stay null and are passed to feedView as they are.
		if (getIntent().hasExtra("fid")) {
			fid = getIntent().getStringExtra("fid");
			uid = getIntent().getStringExtra("uid");

		}

		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);

		btn_pre.setText(R.string.find_treasure);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		btn_next.setVisibility(View.VISIBLE);
		btn_next.setText("收藏");
		btn_next.setClickable(true);
		btn_next.setOnClickListener(this);
		title.setText(getString(R.string.title_treasure));

		imgAvatar = (NetImageView) findViewById(R.id.item_img);
		imgAvatar.setClickable(true);
		imgAvatar.setOnClickListener(this);
		item_comment_count = (TextView) findViewById(R.id.item_comment_count);
		item_comment_count.setClickable(true);
		item_comment_count.setOnClickListener(this);
		item_name = (TextView) findViewById(R.id.item_name);
		item_gender = (ImageView) findViewById(R.id.item_gender);
		img_profile = (PhotoView) findViewById(R.id.img_profile);
		tvScore = (TextView) findViewById(R.id.tvScore);

		getData();

	}

	protected void getData() {
		if (!IsNetAvailable()) {
			Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
		} else {
			AsyncTask<String, Integer, String> task_feed_view = new AsyncTask<String, Integer, String>() {
				@Override
				protected void onPreExecute() {
					proressDlg = ProgressDialog.show(TreasureActivity.this, "", getResources().getString(R.string.processing), true);
				}

				@Override
				protected String doInBackground(String... params) {
					user = PPDataFetch.getInstance().feedView(uid, fid);

					return "";
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);

					// The author's id comes from the fetched feed. The avatar is drawn as a circle
					// with noavatar as its placeholder.
					imgAvatar.setImageUrlWithCircle(
							"http://images.example/user/avatar/" + user.getFeedModel().getU_id() + "/smallx",
							R.drawable.noavatar, 120);
					// Comment and praise counts share one view, separated by spaces, and tapping
					// it opens the comment list.
					item_comment_count.setText(user.getFeedModel().getComment_count() + "            " + user.getFeedModel().getPraise_count());

					img_profile.setDrawingCacheEnabled(true);
					mImageWorker.loadImage("http://images.example/image/view/feed_image/" + user.getFeedModel().getF_image_path(),
							img_profile);

					item_name.setText(user.getU_name());
					// Only "1" and "2" change the icon; any other value leaves the layout's
					// default.
					if ("1".equals(user.getU_gender())) {
						item_gender.setImageResource(R.drawable.srnearlistgendermale);
					}
					if ("2".equals(user.getU_gender())) {
						item_gender.setImageResource(R.drawable.srnearlistgenderfemale);
					}
					// The dialog is dismissed only after every view has been filled.
					proressDlg.dismiss();
				}
			};
			AsyncTaskUtils.exe(task_feed_view, new String[] {});
		}
	}

	protected void favoriteAdd() {
		if (!IsNetAvailable()) {
			Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
		} else {
			AsyncTask<String, Integer, ResultModel> task_favorite_add = new AsyncTask<String, Integer, ResultModel>() {
				@Override
				protected void onPreExecute() {
					proressDlg = ProgressDialog.show(TreasureActivity.this, "", getResources().getString(R.string.processing), true);
				}

				@Override
				protected ResultModel doInBackground(String... params) {
					// This local uid shadows the field, so the favourite is saved under the
					// signed-in user rather than the feed owner.
					String uid = DBHelper.getInstance(TreasureActivity.this).GetUserInfo().getU_id();
					return PPDataFetch.getInstance().favoriteAdd(uid,  "feed",  fid);
				}

				@Override
				protected void onPostExecute(ResultModel result) {
					super.onPostExecute(result);
					proressDlg.dismiss();
					if (result.getIsSuccess()) {
						Toast.makeText(TreasureActivity.this, "恭喜，宝贝收藏成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(TreasureActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			};
			AsyncTaskUtils.exe(task_favorite_add, new String[] {});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_img:

			// The author is known only once the feed has loaded.
			if (user == null) {
				break;
			}
			Intent intent = new Intent();
			intent.setClass(this, UserProfileActivity.class);
			intent.putExtra("uid", user.getFeedModel().getU_id());
			intentTo(intent);
			break;
		case R.id.btn_pre: // 返回
			closeActivity();
			break;

		case R.id.btn_next:
			favoriteAdd();
			break;
		case R.id.item_comment_count:
			Intent intentC = new Intent();

			intentC.setClass(this, FeedCommentListActivity.class);
			Bundle bundle = new Bundle();
			intentC.putExtras(bundle);

			// The comment list gets the same feed and owner ids this screen was opened with.
			intentC.putExtra("fid", fid);
			intentC.putExtra("uid", uid);
			intentC.putExtra("from", "4");
			intentC.putExtra("back", title.getText().toString());
			intentTo(intentC);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// A load or favourite still running would leave its dialog on the gone window.
		if (proressDlg != null && proressDlg.isShowing()) {
			proressDlg.dismiss();
		}
		super.onDestroy();
	}
}
