/*
 * Binds a list of feed models to list rows, one row per model, drawing each feed's date, message
 * and image and wiring taps on the image. Rows are inflated once and reused through a ViewHolder
 * kept in the view's tag, so every bind must reset any styling it might change. The adapter reads
 * its list by position and calls back into the owning UserFeedListActivity for hasMoreData,
 * u_name, photo source selection, navigation and the edit popup. A model flagged as camera is the
 * add-feed entry rather than a posted feed.
 */
package com.ixbevo.userprofile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fl.common.AppSingleton;
import com.fl.db.DBHelper;
import com.fl.model.FeedModel;
import com.fl.util.ImageUtil;
import com.fl.util.StringUtil;
import com.fl.widget.NetImageView;
import com.ixbevo.R;

import java.util.List;

public class UserFeedListAdaper extends BaseAdapter {
    private UserFeedListActivity mContext;
    private LayoutInflater mInflater;
    private ListView listView;
    private List<FeedModel> modelList;
    private int dotWidth = 0;
    private RelativeLayout.LayoutParams rLayoutParams;
    private String[] travel_needs;

    public UserFeedListAdaper(UserFeedListActivity context, List<FeedModel> fl, ListView listView) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        modelList = fl;
        this.listView = listView;
        // The drawable is cast to BitmapDrawable, so this resource must be a bitmap or
        // construction throws ClassCastException.
        Drawable drawable = context.getResources().getDrawable(R.drawable.srfeedcellvlinedot);
        this.dotWidth = ((BitmapDrawable) drawable).getBitmap().getWidth();
    }

    @Override
    public int getCount() {
        // The row count follows the list size; getItem and getItemId below return null and 0, and
        // rows read modelList by position instead.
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.user_feed_list_item, null);
            holder.item_img = (NetImageView) convertView.findViewById(R.id.item_img);
            holder.item_line = (TextView) convertView.findViewById(R.id.item_line);
            holder.item_message = (TextView) convertView.findViewById(R.id.item_message);
            holder.item_date = (TextView) convertView.findViewById(R.id.item_date);
            holder.section_date = (RelativeLayout) convertView.findViewById(R.id.section_date);
            holder.item_imgFeedEnd = (ImageView) convertView.findViewById(R.id.item_imgFeedEnd);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The literal "今天" is drawn whole in red at size 20. Any other date is styled with spans
        // instead, over the layout's colour and the default size, which a recycled "今天" row had
        // changed.
        if ("今天".equals(modelList.get(position).getF_created())) {
            holder.item_date.setTextColor(Color.RED);
            holder.item_date.setTextSize(20);
            holder.item_date.setText(modelList.get(position).getF_created());
        } else {
            holder.item_date.setTextColor(Color.parseColor("#333333"));
            holder.item_date.setTextSize(14);
            SpannableStringBuilder ssb = new SpannableStringBuilder(modelList.get(position).getF_created());
            // The span ends are fixed indices, so the created string needs at least three
            // characters or setSpan throws. For a 6-character string, characters 0 and 1 get 20
            // dp, character 2 keeps the 14 set above, and characters 3 to 5 get 12 dp.
            ssb.setSpan(new AbsoluteSizeSpan(20, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new AbsoluteSizeSpan(12, true), 3, modelList.get(position).getF_created().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.item_date.setText(ssb);
        }

        if (modelList.get(position).getF_date_is_show()) {
            holder.section_date.setVisibility(View.VISIBLE);
        } else {
            holder.section_date.setVisibility(View.GONE);
        }

        holder.item_message.setText(modelList.get(position).getF_message());

        holder.item_img.img.setScaleType(ImageView.ScaleType.FIT_XY);

        // The end marker appears only under the last row, and only after the activity reports that
        // there is no more data to load.
        if (mContext.hasMoreData == false && position == modelList.size() - 1) {
            holder.item_imgFeedEnd.setVisibility(View.VISIBLE);
        } else {
            holder.item_imgFeedEnd.setVisibility(View.GONE);
        }

        // A camera row is the add-feed entry. It shows a fixed button image with no padding; other
        // rows keep the layout's 2dp.
        if (modelList.get(position).getIsCamera() == true) {
            holder.item_img.setPadding(0, 0, 0, 0);
            holder.item_img.setImageUrl("", R.drawable.srfeedusernewbutton_feed);
        } else {
            // Converts 2 dp to pixels with the display density; for example, 2 × 1.5 rounds to 3
            // pixels.
            int padding = Math.round(2 * mContext.getResources().getDisplayMetrics().density);
            holder.item_img.setPadding(padding, padding, padding, padding);
            // A non-empty local image path takes precedence: the file is decoded and set as the
            // inner image's background. Otherwise the server's small image for f_image_path is
            // requested, with noavatar passed as the default resource.
            if (StringUtil.isEmpty(modelList.get(position).getF_local_img_path()) == false) {
                Bitmap bm = ImageUtil.getBitmap(modelList.get(position).getF_local_img_path(), -1, 200);
                holder.item_img.img.setBackgroundDrawable(null);
                holder.item_img.img.setBackgroundDrawable(new BitmapDrawable(bm));
            } else {
                holder.item_img.setImageUrl("http://media.example/image/view/feed_image/" + modelList.get(position).getF_image_path() + "/small", R.drawable.noavatar);
            }

        }

        // A new listener is set on every bind and captures this call's position, so a reused row
        // always acts on the model it currently shows.
        holder.item_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modelList.get(position).getIsCamera() == true) {
                    // For the add-feed entry, the shared isAddFeedFrom is set to 2 and the clicked
                    // view goes to the activity's photo source selection.
                    AppSingleton.isAddFeedFrom = 2;
                    mContext.photoSourceSelect(v);
                } else {
                    // Otherwise the feed's comment screen opens with the owner's uid, the feed id,
                    // the activity's u_name as back and the original created value as title.
                    Intent in = new Intent();
                    in.putExtra("uid", modelList.get(position).getU_id());
                    in.putExtra("fid", modelList.get(position).getFeed_id());
                    in.putExtra("back", mContext.u_name);
                    in.putExtra("title", modelList.get(position).getF_orgin_created());
                    in.setClass(mContext, FeedCommentOverviewActivity.class);
                    mContext.intentTo(in);
                }
            }
        });

        holder.item_img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the logged-in user's own feeds open the edit popup; the id of DBHelper's
                // stored user is compared with the feed owner's id.
                if (DBHelper.getInstance(mContext).GetUserInfo().getU_id().equals(modelList.get(position).getU_id())) {
                    // The small image is looked up under the same URL used to load it, first in
                    // the memory cache and then on disk. The bitmap passed on is null when neither
                    // cache holds it.
                    Bitmap bitmap = NetImageView.mImageWorker
                            .getImageCache()
                            .getBitmapFromMemCache(
                                    "http://media.example/image/view/feed_image/"
                                            + modelList.get(position).getF_image_path() + "/small");
                    if (bitmap == null) {
                        bitmap = NetImageView.mImageWorker
                                .getImageCache()
                                .getBitmapFromDiskCache(
                                        "http://media.example/image/view/feed_image/"
                                                + modelList.get(position).getF_image_path() + "/small");
                    }
                    mContext.showPopupFeedEdit(v, modelList.get(position).getFeed_id(), bitmap);
                }
                // Returning true consumes the long press, so no click follows it, even when the
                // feed belongs to someone else.
                return true;
            }
        });

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        holder.item_line.setLayoutParams(param);

        return convertView;
    }

    /**
     * Holds a row's child views so that a recycled row skips findViewById; it lives in the row
     * view's tag.
     */
    public final class ViewHolder {
        public NetImageView item_img;
        public ImageView item_dot;
        public TextView item_line;
        public TextView item_message;
        public TextView item_date;
        public RelativeLayout section_date;
        public ImageView item_imgFeedEnd;
        public TextView item_id;
    }
}
