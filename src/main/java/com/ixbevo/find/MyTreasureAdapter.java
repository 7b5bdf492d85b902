/*
 * Binds each favourite to a grid cell that shows its feed image, its feed id and a selection
 * overlay. The constructor keeps the list reference it is given, so MyTreasureActivity's in-place
 * removals and flag changes show after notifyDataSetChanged. Each recycled cell reuses a Holder
 * stored in its view tag.
 */
package com.ixbevo.find;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fl.chat.GlobalData;
import com.fl.model.FavoriteModel;
import com.fl.widget.NetImageView;
import com.ixbevo.R;

import java.util.List;

public class MyTreasureAdapter extends BaseAdapter {

	Context context;
	List<FavoriteModel> list;

	public MyTreasureAdapter(Context context, List<FavoriteModel> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when items before it are removed.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		Holder holder;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.my_treasure_item, null);
			holder = new Holder();
			holder.item_img = (NetImageView) v.findViewById(R.id.item_img);
			holder.item_overlay = (ImageView) v.findViewById(R.id.item_overlay);
			holder.item_id = (TextView) v.findViewById(R.id.item_id);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}

		// 动态获取GridView item 高度

		Drawable d = context.getResources().getDrawable(R.drawable.srfindfavoriteitemoverlay);
		Bitmap bitmap = ((BitmapDrawable) d).getBitmap();

		// The cell is half the screen width less 50, and its height keeps the overlay bitmap's
		// aspect ratio. Example: a width of 1080 and a 200x240 bitmap give 515 wide and
		// 515*240/200 = 618 high, using integer arithmetic from left to right.
		int height = (GlobalData.SCREEN_WIDTH -50) / 2 * bitmap.getHeight() / bitmap.getWidth();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((GlobalData.SCREEN_WIDTH - 50) / 2, height);

		holder.item_img.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.item_img.img.setLayoutParams(params);

		// The item's image path is put into the feed image address with a "/small" suffix, and the
		// default drawable shows until it loads.
		holder.item_img.setImageUrl(
				"http://images.example/image/view/feed_image/" + list.get(position).getTargetInfoModel().getF_image_path() + "/small",
				R.drawable.srfindfavoriteitemdefault);
		holder.item_id.setText(list.get(position).getTargetInfoModel().getFeed_id());

		FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams((GlobalData.SCREEN_WIDTH -50) / 2, height);

		holder.item_overlay.setLayoutParams(fParams);

		// Visibility is set in both branches because a recycled cell may still show the previous
		// item's overlay.
		if ("1".equals(list.get(position).getTargetInfoModel().getF_deleted())) {
			holder.item_overlay.setVisibility(View.VISIBLE);
		} else {
			holder.item_overlay.setVisibility(View.GONE);
		}

		return v;
	}

	static class Holder {
		NetImageView item_img;
		ImageView item_overlay;
		TextView item_id;
	}
}
