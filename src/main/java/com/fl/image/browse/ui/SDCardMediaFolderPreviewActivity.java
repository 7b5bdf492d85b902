/*
 * Shows one folder's pictures through the same FolderImageAdapter that the album screen uses. When
 * send is tapped, the selection becomes FileModel entries in the shared send list, and then the
 * chat screen opens.
 */
package com.fl.image.browse.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fl.chat.ui.ChatActivity;
import com.fl.common.AppSingleton;
import com.fl.model.FileModel;
import com.fl.util.ExifUtil;
import com.ixbevo.R;
import com.ixbevo.main.BaseActivity;

import java.io.File;
import java.util.List;

/**
 * The pictures of one SD-card folder (extra "filepath"), of which the user selects several;
 * 发送 queues them in AppSingleton.listFileImgSend and returns to the chat (ChatActivity, "from"
 * "4"), which sends them.
 */
public class SDCardMediaFolderPreviewActivity extends BaseActivity implements View.OnClickListener {
	private TextView btn_pre, btn_next, title;
	private GridView media_preview_gv;
	private FolderImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sd_card_media_folder_preview);
		init();
	}

	private void init() {
		// The "filepath" extra is required, because new File(null) throws NullPointerException;
		// the title is the folder's last path segment.
		File folder = new File(getIntent().getStringExtra("filepath"));
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);
		title.setText(folder.getName());
		btn_pre.setText(R.string.backbtn);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		btn_next.setText(R.string.chat_send);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(this);
		media_preview_gv = (GridView) findViewById(R.id.media_preview_gv);
		adapter = new FolderImageAdapter(this);
		adapter.showFolder(folder);
		media_preview_gv.setAdapter(adapter);
		media_preview_gv.setOnItemClickListener(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			closeActivity();
			break;
		case R.id.btn_next:
			List<String> selected = adapter.getSelected();
			// With an empty selection, nothing is queued, the shared list is left untouched and
			// the screen stays open.
			if (!selected.isEmpty()) {
				// Clearing first leaves only this send's pictures in the shared list, with none
				// left over from an earlier send.
				AppSingleton.listFileImgSend.clear();
				for (String path : selected) {
					FileModel model = new FileModel();
					model.setfile_path(path);
					model.setfile_name(new File(path).getName());
					// Each picture's EXIF rotation is read here, on the UI thread, one file at a
					// time.
					model.setfile_rotate(ExifUtil.getExifRotation(path));
					AppSingleton.listFileImgSend.add(model);
				}
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("from", "4");
				intentTo(intent);
				// Finishing after starting the chat removes this picker, so it is not left beneath
				// the chat.
				finish();
			}
			break;
		default:
			break;
		}
	}
}
