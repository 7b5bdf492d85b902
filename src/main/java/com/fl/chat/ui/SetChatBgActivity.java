/*
 * Lets the user pick a chat background from thumbnail images bundled in the app's assets. The
 * adapter's constructor scans the "package" asset folder and keeps only names containing
 * "_thumb.jpg". It decodes each of these into the activity's imgs list and reads the currently
 * saved choice. The grid draws each thumbnail with rounded corners and marks the saved one.
 * Tapping a cell stores that thumbnail's file name under the "chatBg" preference key and closes
 * the screen.
 */
package com.fl.chat.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fl.chat.GlobalData;
import com.fl.chat.ResourceManager;
import com.fl.common.SharedPreferenesManager;
import com.fl.util.ImageUtil;
import com.fl.util.StringUtil;
import com.ixbevo.R;
import com.ixbevo.main.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetChatBgActivity extends BaseActivity implements View.OnClickListener {

    private GridView gvChatBg;
    private TextView btn_pre, btn_next, title;
    /**
     * Asset sub-folder scanned for background thumbnails, given relative to the assets root.
     */
    private String CHATBGDIR = "package";

    /**
     * Pixels used for the grid padding on every side and for the gaps between cells; it is also
     * subtracted when sizing each thumbnail.
     */
    private final int gvColSpan = 10;
    private final int columns = 3;
    /**
     * Filled by GridViewAdapter's constructor with maps holding "name" (asset file name) and "img"
     * (decoded Bitmap); building a second adapter would append every entry again.
     */
    public List<Map<String, Object>> imgs = new ArrayList<Map<String, Object>>();
    /**
     * Saved background name, read once when the adapter is built.
     */
    String defChatBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_chat_bg);
        init();
    }

    private void init() {
        btn_pre = (TextView) findViewById(R.id.btn_pre);
        btn_next = (TextView) findViewById(R.id.btn_next);
        title = (TextView) findViewById(R.id.title);
        title.setText("选择背景图");
        btn_pre.setClickable(true);
        btn_pre.setOnClickListener(this);
        btn_pre.setText("返回");
        btn_next.setVisibility(View.GONE);

        gvChatBg = (GridView) this.findViewById(R.id.gvChatBg);

        gvChatBg.setNumColumns(columns);
        gvChatBg.setHorizontalSpacing(gvColSpan);
        gvChatBg.setVerticalSpacing(gvColSpan);
        gvChatBg.setPadding(gvColSpan, gvColSpan, gvColSpan, gvColSpan);

        GridViewAdapter adapter = new GridViewAdapter(SetChatBgActivity.this);
        gvChatBg.setAdapter(adapter);

        gvChatBg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Saves only the asset name, not a bitmap or path; grid position equals the imgs index
            // because getCount and getView both read imgs, so position 0 saves the alphabetically
            // first thumbnail name.
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // 在这里选择背景图
                SharedPreferenesManager.saveVlaueByKey("chatBg", imgs.get(arg2)
                        .get("name").toString());
                SetChatBgActivity.this.closeActivity();
                Toast.makeText(SetChatBgActivity.this, "背景图片设置成功", Toast.LENGTH_SHORT)
                        .show();
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pre:
                SetChatBgActivity.this.closeActivity();
                break;
            default:
                break;
        }
    }

    /**
     * 背景图列表适配器
     */
    class GridViewAdapter extends BaseAdapter {

        private Context context;
        private ResourceManager mResManager;

        GridViewAdapter(Context context) {
            this.context = context;
            mResManager = ResourceManager.getInstance(this.context.getResources());
            // 取得要设置的背景
            try {
                // Lists file names directly inside the asset folder; sorting makes the grid order
                // alphabetical.
                String[] arrList = context.getAssets().list(CHATBGDIR);
                Arrays.sort(arrList);
                for (int i = 0; i < arrList.length; i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Only names containing "_thumb.jpg" become cells; other files are skipped, so
                    // imgs indices differ from arrList indices.
                    if (arrList[i].contains("_thumb.jpg")) {
                        map.put("name", arrList[i]);
                        map.put(
                                "img",
                                mResManager.getBitmapFromAssets(CHATBGDIR + "/"
                                        + arrList[i]));
                        imgs.add(map);
                    }
                }
            } catch (IOException e) {
                // On an IOException the trace is printed and imgs keeps whatever was added so far,
                // which can leave the grid empty or partial.
                e.printStackTrace();
            }
            defChatBg = SharedPreferenesManager.getVlaueByKey("chatBg");
        }

        @Override
        public int getCount() {
            return imgs.size();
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
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.set_chat_bg_item, null);
                holder.img_select = (LinearLayout) convertView
                        .findViewById(R.id.img_select);
                holder.img_item = (ImageView) convertView
                        .findViewById(R.id.item_img);
                holder.img_item.setScaleType(ImageView.ScaleType.FIT_CENTER);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The marker is hidden first because a recycled cell may still show it from another
            // row; only the cell whose name equals defChatBg turns it back on.
            holder.img_select.setVisibility(View.GONE);
            // 验证是否默认值
            if (!StringUtil.isEmpty(defChatBg)) {
                if (defChatBg.equals(imgs.get(position).get("name")))
                    holder.img_select.setVisibility(View.VISIBLE);
            }
            // Cell width is the screen width minus both side paddings and the two gaps between
            // three columns: with SCREEN_WIDTH 1080, (1080 - 20 - 20) / 3 = 346 by integer
            // division.
            holder.img_item.setImageBitmap(ImageUtil
                    .getRoundedCornerBitmapWithSize((Bitmap) imgs.get(position)
                                    .get("img"),
                            (GlobalData.SCREEN_WIDTH - (gvColSpan * 2) - (gvColSpan * 2))
                                    / columns));
            return convertView;
        }

        public class Holder {
            LinearLayout img_select;
            ImageView img_check_bg;
            ImageView img_item;
        }
    }
}
