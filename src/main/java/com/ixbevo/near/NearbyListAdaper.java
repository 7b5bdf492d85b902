/*
 * Binds each nearby User to a row: id, name, distance band, master badge, age and star sign,
 * travel needs, gender icon and a round avatar. Rows are recycled through ViewHolder tags. The
 * adapter keeps the list reference it was given, so getCount follows that list's size.
 */
package com.ixbevo.near;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fl.common.Validate;
import com.fl.model.User;
import com.fl.util.DateTimeUtil;
import com.fl.util.DateUtils;
import com.fl.util.StringUtil;
import com.fl.widget.NetImageView;
import com.ixbevo.R;

import java.util.List;

/**
 * 附近的人Adapter类
 */
public class NearbyListAdaper extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<User> modelList;
	/**
	 * Labels for the travel needs; a user's need types are 1-based indexes into this array.
	 */
	private String[] travel_needs;
	private ListView listView;

	public NearbyListAdaper(Context context, List<User> modelList, ListView listView) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.modelList = modelList;
		this.listView = listView;
		travel_needs = context.getResources().getStringArray(R.array.travel_needs);
	}

	public int getCount() {
		return modelList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// A new row is inflated only when there is no view to recycle, and its child views are
			// cached in the tag.
			convertView = mInflater.inflate(R.layout.neayby_list_item, null);

			holder.item_img = (NetImageView)convertView.findViewById(R.id.item_img);
			holder.item_id = (TextView) convertView.findViewById(R.id.item_id);
			holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
			holder.item_distance = (TextView) convertView.findViewById(R.id.item_distance);
			holder.item_master = (TextView) convertView.findViewById(R.id.item_master);
			holder.item_birthday = (TextView) convertView.findViewById(R.id.item_birthday);
			holder.item_needs = (TextView) convertView.findViewById(R.id.item_needs);
			holder.item_gender = (ImageView) convertView.findViewById(R.id.item_gender);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.item_id.setText(modelList.get(position).getU_id() + "");
		holder.item_name.setText(modelList.get(position).getU_name());

		// The value is cut to whole hundreds. For example, 250 gives 2 and the label "300米以内",
		// 12345 gives 123 and "12.3公里", and anything from 1,000,000 up gives "1000公里+".
		long distance = modelList.get(position).getDistance() / 100;

		if (distance <= 0) {
			holder.item_distance.setText("100米以内");
		} else if (distance < 1 && distance > 0) {
			holder.item_distance.setText("200米以内");
		} else if (distance < 2 && distance >= 1) {
			holder.item_distance.setText("200米以内");
		} else if (distance < 3 && distance >= 2) {
			holder.item_distance.setText("300米以内");
		} else if (distance < 4 && distance >= 3) {
			holder.item_distance.setText("400米以内");
		} else if (distance < 5 && distance >= 4) {
			holder.item_distance.setText("500米以内");
		} else if (distance < 6 && distance >= 5) {
			holder.item_distance.setText("600米以内");
		} else if (distance < 7 && distance >= 6) {
			holder.item_distance.setText("700米以内");
		} else if (distance < 8 && distance >= 7) {
			holder.item_distance.setText("800米以内");
		} else if (distance < 9 && distance >= 8) {
			holder.item_distance.setText("900米以内");
		} else if (distance < 10 && distance >= 9) {
			holder.item_distance.setText("1公里以内");
		} else if (distance < 10000 && distance >= 10) {
			holder.item_distance.setText(distance / 10.0 + "公里");
		} else {
			holder.item_distance.setText("1000公里+");
		}

		if ("1".equals(modelList.get(position).getIs_master())) {
			holder.item_master.setVisibility(View.VISIBLE);
		} else {
			holder.item_master.setVisibility(View.GONE);
		}
		// Only a numeric timestamp is used, so any other value leaves the field blank.
		if (!StringUtil.isEmpty(modelList.get(position).getU_birthday()) && Validate.isNumeric(modelList.get(position).getU_birthday())) {
			String date = DateTimeUtil.TimeStamp2Date(modelList.get(position).getU_birthday());
			// The month is read from characters 5–6 and the day from 8–9 of the converted date, so
			// TimeStamp2Date must return a date in that layout, e.g. "1990-03-21".
			String xinzuo = DateUtils.getConstellation(
					Integer.valueOf(date.subSequence(5, 7).toString()),
					Integer.valueOf(date.subSequence(8, 10).toString()))
					+ "座";
			String age = DateUtils.getAge(date, "岁") + "";
			holder.item_birthday.setText(age + " " + xinzuo);
		} else {
			holder.item_birthday.setText("");
		}

		String strTravelNeed = "";
		
		if (!StringUtil.isEmpty(modelList.get(position).getU_travel_need_types())) {
			String[] strIndex ;
			// For example, "1,3" becomes travel_needs[0] + " - " + travel_needs[2] once the
			// trailing " - " is cut. An index that is not numeric or is outside 1..length throws.
			strIndex = modelList.get(position).getU_travel_need_types().split(",");
			for (int i = 0; i < strIndex.length; i++) {
				strTravelNeed = strTravelNeed+ travel_needs[Integer.valueOf(strIndex[i]) - 1] + " - ";
			}
			if (strTravelNeed.endsWith(" - ")) {

			}
			// Removes the three characters of the last " - " separator.
			strTravelNeed = strTravelNeed.substring(0,
					strTravelNeed.length() - 3);
		}
		holder.item_needs.setText(strTravelNeed);

		// Gender "1" shows the male icon and "2" the female icon, any other none.
		holder.item_gender.setImageDrawable(null);
		// The drawable was cleared just before, so a recycled row never keeps the icon of the user
		// it showed earlier.
		if ("1".equals(modelList.get(position).getU_gender())) {
			holder.item_gender
					.setImageResource(R.drawable.srnearlistgendermale);
		}
		if ("2".equals(modelList.get(position).getU_gender())) {
			holder.item_gender
					.setImageResource(R.drawable.srnearlistgenderfemale);
		}

		// The avatar address is built from the user id; R.drawable.noavatar and the size 120 are
		// passed along to NetImageView.
		holder.item_img.setImageUrlWithCircle(
				"http://avatars.example/user/avatar/" + modelList.get(position).getU_id() + "/smallx",
				R.drawable.noavatar,
				120
				);
		
		return convertView;
	}

	/**
	 * Holds the row's child views so a recycled row skips the findViewById lookups.
	 */
	public final class ViewHolder {
		public NetImageView item_img;
		public TextView item_id;
		public TextView item_name;
		public TextView item_distance;
		public TextView item_master;
		public TextView item_birthday;
		public TextView item_needs;
		public ImageView item_gender;
	}
}
