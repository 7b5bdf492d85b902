package com.fl.image.browse.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fl.chat.ui.ChatActivity;
import com.fl.common.AppSingleton;
import com.fl.model.FileModel;
import com.fl.util.ExifUtil;
import com.fl.util.ImageUtil;
import com.ixbevo.R;
import com.ixbevo.main.BaseActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pictures of one SD-card folder (extra "filepath"), of which the user selects several;
 * 发送 queues them in AppSingleton.listFileImgSend and returns to the chat (ChatActivity, "from"
 * "4"), which sends them.
 */
public class SDCardMediaFolderPreviewActivity extends BaseActivity implements View.OnClickListener {
	private static final int THUMB_SIZE = 100;
	private TextView btn_pre, btn_next, title;
	private GridView media_preview_gv;
	private List<String> images = new ArrayList<String>();
	private List<String> selected = new ArrayList<String>();
	private ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sd_card_media_folder_preview);
		init();
	}

	private void init() {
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
		File[] files = folder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				String name = f.getName().toLowerCase();
				return f.isFile() && !f.isHidden() && (name.endsWith(".jpg") || name.endsWith(".jpeg")
						|| name.endsWith(".png") || name.endsWith(".bmp"));
			}
		});
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				images.add(f.getAbsolutePath());
			}
		}
		media_preview_gv = (GridView) findViewById(R.id.media_preview_gv);
		adapter = new ImageAdapter(this);
		media_preview_gv.setAdapter(adapter);
		media_preview_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				if (!selected.remove(path)) {
					selected.add(path);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			closeActivity();
			break;
		case R.id.btn_next:
			if (!selected.isEmpty()) {
				AppSingleton.listFileImgSend.clear();
				for (String path : selected) {
					FileModel model = new FileModel();
					model.setfile_path(path);
					model.setfile_name(new File(path).getName());
					model.setfile_rotate(ExifUtil.getExifRotation(path));
					AppSingleton.listFileImgSend.add(model);
				}
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("from", "4");
				intentTo(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/** One cell per picture, marked when selected. */
	class ImageAdapter extends BaseAdapter {
		private Context context;

		ImageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.sd_card_media_image_item, null);
			}
			String path = images.get(position);
			((ImageView) convertView.findViewById(R.id.image_thumb)).setImageBitmap(ImageUtil.extractThumbnail(
					ImageUtil.scaleImageFile(new File(path), THUMB_SIZE * 2), THUMB_SIZE, THUMB_SIZE));
			convertView.findViewById(R.id.image_check).setVisibility(
					selected.contains(path) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
