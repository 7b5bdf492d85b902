/*
 * Switches one screen between two views, a list of album folders and a grid of one folder's
 * pictures, by toggling their visibility. The folder list and its row clicks both read listFile,
 * so a row position is also an index into that list. A single FolderImageAdapter serves every
 * folder, so its selection carries over from one folder to the next. The back and done buttons act
 * on whichever view is showing: back from the grid returns to the list, and done is hidden while
 * the list shows.
 */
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
import android.widget.ListView;
import android.widget.TextView;

import com.fl.common.AppSingleton;
import com.fl.model.FileModel;
import com.ixbevo.R;
import com.ixbevo.main.BaseActivity;
import com.ixbevo.userprofile.FeedAddActivity;

import java.io.File;
import java.util.List;

/**
 * The SD card's album folders with their image counts (AppSingleton.listFileImg). A folder opens
 * its pictures, of which the user selects several; 完成 starts FeedAddActivity with their paths as
 * the String[] extra "imgArr".
 */
public class SDCardMediaFolderCountActivity extends BaseActivity implements View.OnClickListener {
	private TextView btn_pre, btn_next, title;
	private ListView folder_list;
	private GridView image_grid;
	/**
	 * The list reference is read once, when the activity object is constructed, and later rows and
	 * clicks use that same reference.
	 */
	private List<FileModel> listFile = AppSingleton.listFileImg;
	/** The pictures of the open folder. */
	private FolderImageAdapter imageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sd_card_media_folder_count);
		init();
	}

	private void init() {
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);
		btn_pre.setText(R.string.backbtn);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		btn_next.setText(R.string.profile_done);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(this);
		folder_list = (ListView) findViewById(R.id.folder_list);
		image_grid = (GridView) findViewById(R.id.image_grid);
		folder_list.setAdapter(new FolderAdapter(this, listFile));
		folder_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes listFile directly, the same list FolderAdapter shows, so the
				// row tapped and the folder opened always match.
				showFolder(listFile.get(position));
			}
		});
		imageAdapter = new FolderImageAdapter(this);
		image_grid.setAdapter(imageAdapter);
		// The adapter is also the grid's click listener: a tap adds or removes the picture in its
		// selection, and the redraw shows or hides the check mark.
		image_grid.setOnItemClickListener(imageAdapter);
		// The screen starts on the folder list with done hidden; the grid is empty until a folder
		// opens.
		showFolders();
	}

	private void showFolders() {
		title.setText(R.string.profile_albums);
		btn_next.setVisibility(View.GONE);
		image_grid.setVisibility(View.GONE);
		folder_list.setVisibility(View.VISIBLE);
	}

	private void showFolder(FileModel folder) {
		// This replaces the grid's pictures but keeps the selection, so pictures picked in an
		// earlier folder stay selected and are sent along.
		imageAdapter.showFolder(new File(folder.getfile_path()));
		title.setText(folder.getfile_name());
		btn_next.setVisibility(View.VISIBLE);
		folder_list.setVisibility(View.GONE);
		image_grid.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			onBackPressed();
			break;
		case R.id.btn_next:
			List<String> selected = imageAdapter.getSelected();
			// With nothing selected, done does nothing and the screen stays as it is.
			if (!selected.isEmpty()) {
				Intent intent = new Intent(this, FeedAddActivity.class);
				// The paths go in selection order and may span several folders.
				intent.putExtra("imgArr", selected.toArray(new String[selected.size()]));
				intentTo(intent);
			}
			break;
		default:
			break;
		}
	}

	/** Back from a folder's pictures returns to the folders. */
	@Override
	public void onBackPressed() {
		// Grid visibility is the only state that tells which view is showing.
		if (image_grid.getVisibility() == View.VISIBLE) {
			showFolders();
		} else {
			closeActivity();
		}
	}

	/** One row per folder: its first picture, its name and its picture count. */
	class FolderAdapter extends BaseAdapter {
		private Context context;
		private List<FileModel> modelList;

		FolderAdapter(Context context, List<FileModel> modelList) {
			this.context = context;
			this.modelList = modelList;
		}

		@Override
		public int getCount() {
			return modelList.size();
		}

		@Override
		public Object getItem(int position) {
			return modelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.sd_card_media_folder_count_item, null);
			}
			FileModel model = modelList.get(position);
			((TextView) convertView.findViewById(R.id.folder_name)).setText(model.getfile_name());
			((TextView) convertView.findViewById(R.id.media_files_count)).setText(model.getcount());
			// Shows the folder's first picture as a 60 by 60 thumbnail, decoded at up to twice
			// that size.
			FolderImageAdapter.thumb(convertView, R.id.folder_thumb, model.getfile_path_first(), 60);
			return convertView;
		}
	}
}
