/*
 * Fills list rows from a list of PraiseModel. Each row view is inflated once, and its two child
 * views are cached in a ViewHolder stored in the view's tag. The row is then reused for other
 * positions with only the name and avatar reset.
 */
package com.ixbevo.userprofile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fl.model.PraiseModel;
import com.fl.widget.NetImageView;
import com.ixbevo.R;

import java.util.List;

/**
 * Adapter with one row per PraiseModel: the praiser's round avatar and name. Taps are handled by
 * the list's item click listener in FeedPraiseListActivity.
 */
public class FeedPraiseListAdaper extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<PraiseModel> modelList;

	public FeedPraiseListAdaper(FeedPraiseListActivity context,
			List<PraiseModel> modelList, ListView listView) {
		this.mInflater = LayoutInflater.from(context);
		// The caller's list is held by reference, not copied, so the count and the rows follow
		// whatever that list holds when the list asks for them.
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
		// The id is the position, so it changes when items shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.feed_praise_list_item, null);
			holder.item_img = (NetImageView) convertView.findViewById(R.id.item_img);
			holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder from its first inflation, so findViewById
			// runs once per row view.
			holder = (ViewHolder) convertView.getTag();
		}
		PraiseModel model = modelList.get(position);
		holder.item_name.setText(model.getUser().getU_name());
		// The avatar address is built from the praiser's user id. noavatar is the fallback image.
		holder.item_img.setImageUrlWithCircle("http://media.example/user/avatar/"
				+ model.getUser().getU_id() + "/smallx", R.drawable.noavatar, 120);
		return convertView;
	}

	public final class ViewHolder {
		public NetImageView item_img;
		public TextView item_name;
	}
}
