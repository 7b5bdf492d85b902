/*
 * Shows a list of comment models as ListView rows, each with the commenter's id, name, message,
 * relative time and a round avatar. getView reuses row views through a ViewHolder kept in the
 * view's tag. It renders each message as HTML, and any inline images in it are loaded through
 * mImageGetter from the resource manager's assets. Tapping an avatar builds a UserProfileActivity
 * intent and hands it to the owning FeedCommentListActivity.
 */
package com.ixbevo.userprofile;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fl.chat.ResourceManager;
import com.fl.chat.UtilFuncs;
import com.fl.chat.Utils;
import com.fl.common.Validate;
import com.fl.model.CommentModel;
import com.fl.widget.NetImageView;
import com.ixbevo.R;

import java.util.List;

public class FeedCommentListAdaper extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Only the reference is stored, so getCount and getView always read the caller's current list
	 * contents.
	 */
	private List<CommentModel> modelList;
	private FeedCommentListActivity mContext;
	private ListView listView;
	private String[] travel_needs;
	private ResourceManager mResManager;

	public FeedCommentListAdaper(FeedCommentListActivity context,
			List<CommentModel> modelList, ListView listView) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.modelList = modelList;
		this.listView = listView;
		travel_needs = context.getResources().getStringArray(
				R.array.travel_needs);
		mResManager = ResourceManager.getInstance(context.getResources());

	}

	@Override
	public int getCount() {
		// The row count follows the list size, so an empty list shows no rows.
		return modelList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Rows are inflated only when no recycled view is offered, and the holder goes into the
		// tag so later binds skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.comment_list_item, null);
			holder.item_img = (NetImageView) convertView
					.findViewById(R.id.item_img);
			holder.item_id = (TextView) convertView.findViewById(R.id.item_id);
			holder.item_name = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.item_date = (TextView) convertView
					.findViewById(R.id.item_date);
			holder.item_message = (TextView) convertView
					.findViewById(R.id.item_message);
			holder.item_gender = (ImageView) convertView
					.findViewById(R.id.item_gender);
			convertView.setTag(holder);

		} else {
			// Get the ViewHolder back to get fast access to the TextView
			// and the ImageView.
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.
		holder.item_id
				.setText(String.valueOf(modelList.get(position).getUser().getU_id()));

		holder.item_name.setText(modelList.get(position).getUser().getU_name());
		String body=modelList.get(position).getFc_message();		
		// A message is converted only when it contains both a '[' and a ']' anywhere in it, in any
		// order. For example "hi [x]" goes through UtilFuncs.convertToHtml, while "hi" goes
		// straight to Html.fromHtml.
		if (body.contains("[") && body.contains("]")) {
			body=UtilFuncs.convertToHtml(modelList.get(position).getFc_message());
		} 
		holder.item_message.setText(
				Html.fromHtml(body, mImageGetter,	null));
		// fc_created is read as seconds since the epoch and multiplied by 1000 to get the
		// milliseconds that computeFromNowStr takes. For example "1000" becomes 1000000 ms.
		if (Validate.isNumeric(modelList.get(position).getFc_created())) {
		holder.item_date.setText(Utils
				.computeFromNowStr(Long.valueOf(modelList.get(position).getFc_created())*1000));
		}
		// The avatar URL is built from the user id, and noavatar is used as the placeholder image.
		holder.item_img
				.setImageUrlWithCircle(
						"http://media.example/user/avatar/"
								+ modelList.get(position).getUser().getU_id()
								+ "/smallx", R.drawable.noavatar, 120);
		// A new listener is attached on every bind and captures the final position. A recycled row
		// therefore opens the profile of the item it currently shows.
		holder.item_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("uid", modelList.get(position).getUser()
						.getU_id());
				intent.putExtra("uname", modelList.get(position).getUser()
						.getU_name());
				intent.putExtra("from", "2");
				intent.setClass(mContext, UserProfileActivity.class);
				mContext.intentTo(intent);

			}
		});
		return convertView;
	}

	/**
	 * Html.fromHtml calls this for each image tag in the message and passes that tag's source. The
	 * source is looked up as an asset, and the bounds are fixed at 35 by 35 pixels so the image
	 * sits inline with the text.
	 */
	private Html.ImageGetter mImageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = mResManager.getDrawableFromAssets(source);
			drawable.setBounds(0, 0, 35, 35);
			return drawable;
		}
	};

	public final class ViewHolder {
		public NetImageView item_img;
		public TextView item_id;
		public TextView item_name;
		public TextView item_date;
		public TextView item_message;
		public ImageView item_gender;
	}
}
