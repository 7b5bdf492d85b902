/*
 * Shows a grid of image folders taken from the shared list AppSingleton.listFileImg. Each cell
 * holds one FileModel's name, its count and a 60x60 thumbnail of its first file. The same list
 * backs both the adapter and the click handler, so a tapped position indexes straight into it.
 * That folder's path is then handed to SDCardMediaFolderPreviewActivity under the "filepath"
 * extra.
 */
package com.fl.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fl.common.AppSingleton;
import com.fl.image.browse.ui.SDCardMediaFolderPreviewActivity;
import com.fl.model.FileModel;
import com.fl.util.ImageUtil;
import com.ixbevo.R;
import com.ixbevo.main.BaseActivity;

import java.util.List;

public class SDCardMediaFolderActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView btn_pre, btn_next, title;
	/**
	 * Keeps the list reference that AppSingleton.listFileImg holds when the activity is
	 * constructed; a later reassignment of that static field is not seen here.
	 */
	private List<FileModel> listFile = AppSingleton.listFileImg;
	private GridView media_gv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sd_card_media_folder);
		init();
	}

	/**
	 * The item-click handler and the adapter both read listFile, so grid positions and list
	 * indices always agree.
	 */
	private void init() {
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);
		title.setText("照片");
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		btn_pre.setText("返回");
		btn_next.setVisibility(View.VISIBLE);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(this);
		media_gv = (GridView) findViewById(R.id.media_gv);
		media_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(SDCardMediaFolderActivity.this,
						SDCardMediaFolderPreviewActivity.class);
				// arg2 is the tapped position; the third cell, for example, gives listFile.get(2),
				// and that folder's path is what the preview screen receives.
				intent.putExtra("filepath", listFile.get(arg2).getfile_path());
				startActivity(intent);
			}
		});
		MediaGridViewAdapter adapter = new MediaGridViewAdapter(this, listFile);
		media_gv.setAdapter(adapter);
	}

	/**
	 * Binds one FileModel per cell; getCount follows the list size, so an empty list gives an
	 * empty grid.
	 */
	class MediaGridViewAdapter extends BaseAdapter {
		private Context context;
		private List<FileModel> modelList;

		MediaGridViewAdapter(Context context, List<FileModel> modelList) {
			this.context = context;
			this.modelList = modelList;
		}

		@Override
		public int getCount() {
			return modelList.size();
		}

		@Override
		public Object getItem(int item) {
			return item;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Child views are inflated and looked up only for new cells; recycled cells reuse the
			// Holder stored in their tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(R.layout.sd_card_media_folder_item, null);
				holder.folder_name = (TextView) convertView.findViewById(R.id.folder_name);
				holder.media_files_count = (TextView) convertView.findViewById(R.id.media_files_count);
				holder.folder_thumb = (ImageView) convertView.findViewById(R.id.folder_thumb);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.folder_name.setText(modelList.get(position).getfile_name());
			holder.media_files_count.setText(modelList.get(position).getcount());
			// Decodes the folder's first file and scales it to 60 by 60 pixels on every bind,
			// recycled cells included, because no bitmap is cached.
			Bitmap bmap = ImageUtil.extractThumbnail(ImageUtil.getBitmap(modelList.get(position).getfile_path_first()), 60, 60);
			holder.folder_thumb.setImageBitmap(bmap);
			return convertView;
		}

		public class Holder{
			TextView folder_name;
			TextView media_files_count;
			ImageView folder_thumb;
		}
	}

	@Override
	public void onClick(View v) {
	}
}
