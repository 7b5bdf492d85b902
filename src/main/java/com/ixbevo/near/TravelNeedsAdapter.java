/*
 * Draws each travel-need map as a tile showing its image and name, and reuses tile views through a
 * Holder stored as the view's tag. The list is the activity's own object, so changes made there
 * appear after notifyDataSetChanged. A selected item at positions 0 to 7 swaps to its "_choose"
 * drawable, and every image is sized as a square derived from the screen width.
 */
package com.ixbevo.near;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fl.chat.GlobalData;
import com.fl.util.ConvertUtil;
import com.ixbevo.R;

import java.util.List;
import java.util.Map;

public class TravelNeedsAdapter extends BaseAdapter {
	Context context;
	/**
	 * The activity's list itself, not a copy; getCount and getView read it live.
	 */
	List<Map<String, Object>> list;

	public TravelNeedsAdapter(Context context, List<Map<String, Object>> list) {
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
		// The position doubles as the id, since the maps carry no id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.travle_needs_item, null);
			holder = new Holder();
			holder.item_img = (ImageView) convertView
					.findViewById(R.id.item_img);
			holder.item_name = (TextView) convertView
					.findViewById(R.id.item_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The plain image is set on every bind first, so a recycled view that last showed a chosen
		// image is reset when its item is not selected.
		Map<String, Object> map = list.get(position);
		holder.item_img.setImageResource(Integer.valueOf(String.valueOf(map
				.get("resID"))));
		holder.item_name.setText((String) map.get("name"));
		
		// 初始显示
		if (Boolean.valueOf(String.valueOf(map.get("isSelected")))) {
			// The chosen drawables follow the order of the activity's resID array; a selected item
			// beyond position 7 keeps its plain image.
			switch (position) {
			case 0:
				holder.item_img.setImageResource(R.drawable.condition_jieban_choose);
				break;
			case 1:
				holder.item_img.setImageResource(R.drawable.condition_ouyu_choose);
				break;
			case 2:
				holder.item_img.setImageResource(R.drawable.condition_tubu_choose);
				break;
			case 3:
				holder.item_img.setImageResource(R.drawable.condition_qixing_choose);
				break;
			case 4:
				holder.item_img.setImageResource(R.drawable.condition_zijia_choose);
				break;
			case 5:
				holder.item_img.setImageResource(R.drawable.condition_dache_choose);
				break;
			case 6:
				holder.item_img.setImageResource(R.drawable.condition_pinzhu_choose);
				break;
			case 7:
				holder.item_img.setImageResource(R.drawable.condition_pinchi_choose);
				break;
			default:
				break;
			}
		}
		
		//设置长宽相等
		FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams((GlobalData.SCREEN_WIDTH-ConvertUtil.dip2px(context, 100))/2,(GlobalData.SCREEN_WIDTH -ConvertUtil.dip2px(context, 100))/2);
		// Each side is (screen width minus 100dp in pixels) / 2; at 1080 px wide and 3x density
		// that is (1080 - 300) / 2 = 390 px, applied on every bind.
		holder.item_img.setLayoutParams(fParams);
		
		return convertView;
	}

	static class Holder {
		ImageView item_img;
		TextView item_name;
	}

}
