package com.fl.image.browse.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fl.util.ImageUtil;
import com.ixbevo.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pictures of an SD-card folder for a grid, one cell per picture, marked when selected; a tap
 * on a cell selects or unselects its picture. The selection outlasts a change of folder.
 */
class FolderImageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private static final int THUMB_SIZE = 100;
	private Context context;
	private List<String> images = new ArrayList<String>();
	private List<String> selected = new ArrayList<String>();

	FolderImageAdapter(Context context) {
		this.context = context;
	}

	/** Shows the folder's pictures in name order, of the file types the folder scan counts. */
	void showFolder(File folder) {
		File[] files = folder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				String name = f.getName().toLowerCase();
				return f.isFile() && !f.isHidden() && !name.startsWith(".")
						&& (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
								|| name.endsWith(".bmp"));
			}
		});
		images.clear();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				images.add(f.getAbsolutePath());
			}
		}
		notifyDataSetChanged();
	}

	/** The paths of the selected pictures, in the order they were selected. */
	List<String> getSelected() {
		return selected;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = images.get(position);
		if (!selected.remove(path)) {
			selected.add(path);
		}
		notifyDataSetChanged();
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
		thumb(convertView, R.id.image_thumb, path, THUMB_SIZE);
		convertView.findViewById(R.id.image_check).setVisibility(
				selected.contains(path) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/** Shows the picture at path (none when null) as a size x size thumbnail in the cell's view id. */
	static void thumb(View cell, int id, String path, int size) {
		((ImageView) cell.findViewById(id)).setImageBitmap(ImageUtil.extractThumbnail(
				ImageUtil.scaleImageFile(path == null ? null : new File(path), size * 2), size, size));
	}
}
