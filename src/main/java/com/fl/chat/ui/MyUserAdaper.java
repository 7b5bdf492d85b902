/*
 * List adapter for User rows. It binds id, name, signature and a circular avatar, and shows an
 * initial header above the first row of each pinyin initial. Headers group correctly only when the
 * list arrives in pinyin order. MyFilter takes a one-time snapshot of the list into
 * mOriginalValues. It then publishes either a copy of everyone or the users whose name's pinyin
 * starts with the typed text, ignoring case, and that result replaces modelList. While a non-empty
 * filter is active, isFilter hides every header.
 */
package com.fl.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.fl.common.CommonAndroid;
import com.fl.common.HanZiToPinYin;
import com.fl.model.User;
import com.fl.widget.NetImageView;
import com.ixbevo.R;

import java.util.ArrayList;
import java.util.List;

public class MyUserAdaper extends BaseAdapter  implements Filterable
{
	private MyFilter myFilter;
	/**
	 * Snapshot of the unfiltered list, taken on the first filter call and used by every later one.
	 */
	private ArrayList<User>  mOriginalValues;
	private final Object mLock = new Object(); 
	private LayoutInflater mInflater;
	private List<User> modelList;
	private ListView listView;
	/**
	 * preStr and curStr are also reset by MyFilter before each filtering pass.
	 */
	private String preStr="";//保存上一条数据的name拼音首字母
	private String curStr="";//保存当前条数据的name拼音首字母
	/**
	 * Set by a non-empty filter and cleared by an empty one; when true every header is hidden.
	 */
	private Boolean isFilter = false;
	public MyUserAdaper(Context context, List<User> modelList, ListView listView) {
		this.mInflater = LayoutInflater.from(context);
		this.modelList = modelList;
		this.listView = listView;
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.user_list_item, null);
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.imgProfile = (NetImageView) convertView.findViewById(R.id.imgUser);
			holder.userName = (TextView) convertView.findViewById(R.id.userName);
			holder.userDes = (TextView) convertView.findViewById(R.id.userTalk);
			holder.userID = (TextView) convertView.findViewById(R.id.userID);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row first drops back to the placeholder avatar, so the previous user's
			// picture is not shown while the new one loads.
			holder.imgProfile.setImageUrl("", R.drawable.noavatar);
		}

		holder.userID.setText(modelList.get(position).getU_id()+"");
		holder.userName.setText(modelList.get(position).getU_name());
		holder.imgProfile.setImageUrlWithCircle("http://app-host.example/user/avatar/"+modelList.get(position).getU_id()+"/smallx", R.drawable.noavatar, 120);
		holder.userDes.setText(modelList.get(position).getU_signature());
		curStr = HanZiToPinYin.toPinYin(modelList.get(position).getU_name()).substring(0, 1);
		// The initial of the row above ("#" for any non-letter), whatever order rows are bound in.
		preStr = position == 0 ? "" : HanZiToPinYin.toPinYin(modelList.get(position - 1).getU_name()).substring(0, 1);
		if(position > 0 && !CommonAndroid.isLetter(preStr)) preStr = "#";
		// Trace: "bo" after "an" shows "B". "1x" after "bo" folds to "#" and shows "#". "2y" after
		// "1x" becomes "#" against a "#" above, so its header is hidden.
		if(!preStr.equals(curStr)) {		
			String initial;
			if(CommonAndroid.isLetter(curStr)) {
				initial = curStr;
			} else {
				curStr = "#";
				initial = curStr;
			}
			
			if(!preStr.equals(curStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			preStr = initial;
		} else {
			holder.alpha.setVisibility(View.GONE);
		}
		// The text is set even when the header is hidden, so a reused row never keeps an old
		// letter.
		holder.alpha.setText(curStr.toUpperCase());
		
		if(isFilter) {
			holder.alpha.setVisibility(View.GONE);
		} 
							
		return convertView;
	}
	public final class ViewHolder {
		public NetImageView imgProfile;
		public TextView userName;
		public TextView userID;
		public TextView userDes;
		TextView alpha;
	}

	@Override
	public Filter getFilter() {  
		if (myFilter == null)  
			myFilter = new MyFilter();  
		return myFilter;  
	} 
	
	class MyFilter extends Filter  
	{  
		@Override  
		protected FilterResults performFiltering(CharSequence prefix)  
		{  
			// Runs on Filter's worker thread and resets the header fields that getView also
			// writes.
			preStr = "";
			curStr = "";
			isFilter = true;
			FilterResults results = new FilterResults();           
			if (mOriginalValues == null)  
			{  
				synchronized (mLock) {
					mOriginalValues = new ArrayList<User>(modelList);  
				}
			}  

			// An empty or null prefix restores a full copy of the snapshot and turns headers back
			// on.
			if (prefix == null || prefix.length() == 0)  
			{  
				synchronized(mLock)
				{  
					ArrayList<User>  list = new ArrayList<User> (mOriginalValues);  
					results.values = list;  
					results.count = list.size();  
					isFilter = false;
				}  
			}  
			else  
			{  
				// Both sides are lowercased, so "Zh" matches a user whose name's pinyin starts
				// with "zh".
				String prefixString = prefix.toString().toLowerCase();  
				ArrayList<User>  values = mOriginalValues;  
				int count = values.size();  

				ArrayList<User>  newValues = new ArrayList<User> (count);  

				for (int i=0; i<count; i++)  
				{  
					User value = values.get(i);  
					if (HanZiToPinYin.toPinYin(value.getU_name()).toLowerCase().startsWith(prefixString))  
					{   
						newValues.add(value);  
					}  
				}  

				results.values = newValues;  
				results.count = newValues.size();  
			}  

			return results;  
		}  

		@Override  
		protected void publishResults(CharSequence constraint, FilterResults results)
		{     
			//noinspection unchecked  
			modelList = (List<User> ) results.values;  
			// An empty result invalidates the list instead of just notifying a change.
			if (results.count > 0)  
			{  
				notifyDataSetChanged();  
			}  
			else  
			{  
				notifyDataSetInvalidated();  
			}  
		}  
	} 

}
