/*
 * Lists the users who praised a feed post, taken from the serialized User passed as the
 * "usermodel" extra. The praise list of that user's feed model backs both the adapter and the
 * row-click handler, so a row index maps to the same praise entry in each. When a "fid" extra is
 * present, the title shows the "praisecount" extra followed by a fixed suffix. Tapping a row opens
 * that user's profile, and the back button closes the screen.
 */
package com.ixbevo.userprofile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fl.model.User;
import com.fl.widget.NetImageView;
import com.ixbevo.R;
import com.ixbevo.main.BaseActivity;

public class FeedPraiseListActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView btn_pre, btn_next;
	private TextView title;
	private String fId;
	private User user;
	private ListView listView;
	private FeedPraiseListAdaper adaper;
	private NetImageView item_img;
	private TextView item_name;
	private ProgressDialog proressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_praise_list);
		init();
	}

	private void init() {
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);
		btn_pre.setText(R.string.backbtn);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);

		// This screen has no second action, so the right-hand button is removed from the layout.
		btn_next.setVisibility(View.GONE);
		user = (User) getIntent().getSerializableExtra("usermodel");
		if (getIntent().hasExtra("fid")) {
			fId = getIntent().getStringExtra("fid");
			title.setText(getIntent().getStringExtra("praisecount") + "人觉得很赞");
		}
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				Intent intent = new Intent();
				// The index is used directly on the praise list, which is the same list given to
				// the adapter below, so it picks the tapped entry.
				intent.putExtra("uid", user.getFeedModel().getPraiseList()
						.get(index).getUser().getU_id());
				intent.putExtra("uname", user.getFeedModel().getPraiseList()
						.get(index).getUser().getU_name());
				// This sends the same "from" value of "2" that the comment list adapter sends when
				// it opens a profile.
				intent.putExtra("from", "2");
				intent.setClass(FeedPraiseListActivity.this,
						UserProfileActivity.class);
				intentTo(intent);
			}
		});

		adaper = new FeedPraiseListAdaper(this,
				user.getFeedModel().getPraiseList(), listView);
		listView.setAdapter(adaper);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_pre:
			closeActivity();

			break;
		}

	}

}
