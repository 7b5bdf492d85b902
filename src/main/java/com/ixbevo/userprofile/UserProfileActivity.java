/*
 * Shows one user's profile, chosen by the uid intent extra, and lets the viewer follow or unfollow
 * that user, open their feed list or start a chat. onCreate lays out the screen, and init binds
 * the views, reads the extras, sets the follow button from the shared following list and calls
 * getData. getData fetches the user on a background task and then, on the UI thread, fills the
 * header, signature, latest feed and travel needs. The follow button alternates between contactAdd
 * and contactRemove according to isContacted. Each of those is a network task that updates the
 * button, the flag and the shared list only on success. The three tasks share one progress dialog
 * field.
 */
package com.ixbevo.userprofile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fl.chat.AsyncTaskUtils;
import com.fl.chat.GlobalData;
import com.fl.chat.JIDUtils;
import com.fl.chat.UserInfo;
import com.fl.chat.Utils;
import com.fl.chat.ui.ChatActivity;
import com.fl.common.AppSingleton;
import com.fl.common.Validate;
import com.fl.db.DBHelper;
import com.fl.model.FeedModel;
import com.fl.model.ResultModel;
import com.fl.model.User;
import com.fl.util.DateTimeUtil;
import com.fl.util.DateUtils;
import com.fl.util.StringUtil;
import com.fl.widget.NetImageView;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.BaseActivity;

public class UserProfileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays empty when the intent has no uid extra, and getData then requests the profile with the
     * empty string.
     */
    private String uid = "";
    private String uName="";
    private TextView btn_pre, btn_next,title;
    private NetImageView item_img, feed_image;
    private ImageView item_gender;
    private TextView item_name, item_location, item_birthday;
    private TextView item_signature;
    private TextView feed_message, feed_location, feed_create;
    private TextView item_credit;
    private FeedModel feedModel;
    private Button btnAddcontact,btnChat;
    private RelativeLayout re_feed;
    /**
     * Each task's onPreExecute replaces this field with a new dialog, and its onPostExecute
     * dismisses whichever dialog the field holds.
     */
    private ProgressDialog proressDlg;
    /**
     * Mirrors whether uid is in the shared following list; it decides which request the follow
     * button sends.
     */
    private Boolean isContacted=false;
    /**
     * Null until getData's task finishes; it is written in doInBackground and read afterwards on
     * the UI thread.
     */
    private User user;
 
    private LinearLayout section_travelneeds;
    private TextView note;
    private TableLayout tableNeedsLayout;
    // 使用数组保存id
    int[] resID = { 
            R.drawable.srprofilejieban, R.drawable.srprofileouyu,
            R.drawable.srprofiletubu, R.drawable.srprofileqixing,
            R.drawable.srprofilezijia, R.drawable.srprofiledache,
            R.drawable.srprofilepinzhu, R.drawable.srprofilepinchi }; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);

        init();
    }

    private void init() {
        btn_pre = (TextView) findViewById(R.id.btn_pre);
        btn_next = (TextView) findViewById(R.id.btn_next);
        title=(TextView) findViewById(R.id.title);

        btn_pre.setText(R.string.backbtn);
        btn_pre.setClickable(true);
        btn_pre.setOnClickListener(this);// 返回
        btn_next.setVisibility(View.GONE);

        item_img = (NetImageView) findViewById(R.id.item_img);
        item_gender = (ImageView) findViewById(R.id.item_gender);
        item_name=(TextView) findViewById(R.id.item_name);
        item_location = (TextView) findViewById(R.id.item_location);
        item_birthday = (TextView) findViewById(R.id.item_birthday);
        note=(TextView) findViewById(R.id.note);
        
        feed_message = (TextView) findViewById(R.id.feed_message);
        feed_location = (TextView) findViewById(R.id.feed_location);
        feed_create = (TextView) findViewById(R.id.feed_create);
        item_credit = (TextView) findViewById(R.id.item_credit);

        item_signature = (TextView) findViewById(R.id.item_signature);
        feed_image = (NetImageView) findViewById(R.id.feed_img);
        
        btnAddcontact=(Button) findViewById(R.id.btnAddcontact);
        btnChat=(Button) findViewById(R.id.btnChat);
        btnAddcontact.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        
        re_feed = (RelativeLayout) findViewById(R.id.re_feed);
        re_feed.setClickable(true);
        re_feed.setOnClickListener(this);
        if (getIntent().hasExtra("uid")) {
            uid = getIntent().getStringExtra("uid");
            uName=getIntent().getStringExtra("uname");
        }
        // The initial follow state comes from the shared list held in memory, not from the server.
        // The leading space in both labels is part of the text.
        if(AppSingleton.listFollowingUids.contains(uid))
        {
            isContacted=true;
            btnAddcontact.setText(" 取消关注");
            btnAddcontact.setBackgroundResource(R.drawable.srprofileaddcontactselectt);
        }else{
            isContacted=false;
            btnAddcontact.setText(" 添加关注");
            btnAddcontact.setBackgroundResource(R.drawable.srprofileaddcontact);
        }
        section_travelneeds=(LinearLayout)findViewById(R.id.section_travelneeds);
        // A from extra of "2" hides the travel needs section; showTravelNeeds still fills its
        // table later, and the table then stays hidden.
        if(getIntent().hasExtra("from")){
            if("2".equals(getIntent().getStringExtra("from"))){
                section_travelneeds.setVisibility(View.GONE);
            }
        }
        getData();
    }

    protected void getData() {
        // Without a network only a toast is shown, and the dialog, user and all fetched views stay
        // untouched.
        if (!IsNetAvailable()) {
            Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
        } else {
            AsyncTask<String, Integer, String> task_user_view = new AsyncTask<String, Integer, String>() {
                @Override
                protected void onPreExecute() {
                    // An indeterminate dialog is shown before the fetch starts and dismissed first
                    // thing in onPostExecute.
                    proressDlg = ProgressDialog.show(UserProfileActivity.this, "", getResources().getString(R.string.processing), true);
                }

                @Override
                protected String doInBackground(String... params) {
                    // Only the field is set here; all view updates wait for onPostExecute on the
                    // UI thread.
                    user = PPDataFetch.getInstance().userView(uid);
                    return "";
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    proressDlg.dismiss();

                    item_img.setImageUrlWithCircle("http://media.example/user/avatar/" + user.getU_id() + "/smallx",
                                                    R.drawable.noavatar, 120);
                    // Gender "1" and "2" pick the male and female icons; any other value leaves
                    // the layout's image.
                    if("1".equals(user.getU_gender())){
                        item_gender.setImageResource(R.drawable.srnearlistgendermale);
                    }
                    if("2".equals(user.getU_gender())){
                        item_gender.setImageResource(R.drawable.srnearlistgenderfemale);
                    }
                    title.setText(user.getU_name());
                    item_name.setText(user.getU_name());
                    // The birthday must be non-empty and numeric, or the layout's birthday text
                    // stays. Characters 5–6 and 8–9 of the converted date are read as month and
                    // day, so TimeStamp2Date's result must have that layout. The text reads age, a
                    // middle dot, then the constellation with 座 appended.
                    if(StringUtil.isEmpty(user.getU_birthday())==false && Validate.isNumeric(user.getU_birthday())){
                        String bir=DateTimeUtil.TimeStamp2Date(user.getU_birthday());
                        String xinzuo=DateUtils.getConstellation(Integer.valueOf(bir.subSequence(5, 7).toString()), Integer.valueOf(bir.subSequence(8, 10).toString()))+"座";
                        String age=DateUtils.getAge(bir, "岁");
                        item_birthday.setText(age+" · "+xinzuo);
                    }
                    
                    if(StringUtil.isEmpty(user.getU_signature())){
                        item_signature.setText("这个家伙很懒，什么也没填写");
                    }else{
                        item_signature.setText(user.getU_signature());
                    }
                    // u_credit is a format resource, and the user's credit is filled into it.
                    item_credit.setText(String.format(getString(R.string.u_credit), user.getU_credit()));
                    item_location.setText(user.getU_location_name());
                    // An empty created value on the latest feed means the user has none: the image
                    // is hidden and a placeholder message is shown.
                    if(StringUtil.isEmpty(user.getFeedModel().getF_created())){
                        feed_image.setVisibility(View.GONE);
                        feed_message.setText("他还没有发表动态");
                    }else{
                        feed_message.setText(user.getFeedModel().getF_message());
                        feed_location.setText(user.getFeedModel().getF_location_name());
                        // f_created is in seconds and is multiplied by 1000 before
                        // computeFromNowStr, so 90 becomes 90000; a non-numeric value leaves
                        // feed_create as laid out.
                        if(Validate.isNumeric(user.getFeedModel().getF_created())){
                            feed_create.setText(Utils.computeFromNowStr((Long.valueOf(user.getFeedModel().getF_created())*1000)));
                        }
                        feed_image.setImageUrl("http://media.example/image/view/feed_image/" +user.getFeedModel().getF_image_path() + "/small", R.drawable.place);
                    }
                    // Runs last, once user is set, because it reads the need types and the note
                    // from it.
                    showTravelNeeds();
                }

            };
            // An empty parameter array is passed, since doInBackground reads uid from the field
            // instead.
            AsyncTaskUtils.exe(task_user_view, new String[0]);
        }
    }
    /**
     * Lays out the user's travel needs as table rows of four cells. The comma-separated types are
     * 1-based indexes into both the travel_needs string array and resID, so they must be numeric
     * and within 1 to 8, the length of resID, or parsing or indexing throws. The split runs before
     * the emptiness check, but rows are built only for a non-empty string.
     */
    private void showTravelNeeds(){
        String[] resName =this.getResources().getStringArray(R.array.travel_needs);
        tableNeedsLayout = (TableLayout)findViewById(R.id.profile_box);
        String[] strTravelNeeds=user.getU_travel_need_types().split(",");
        //如果有需求，才显示
        if(StringUtil.isEmpty(user.getU_travel_need_types())==false){
            // The row count is the ceiling of the count over four. 5 needs give (5 - 1) / 4 + 1 =
            // 2 rows, with needs 0–3 in the first row and need 4 in the second; 4 needs give 1
            // row.
            for (int i = 0; i < (strTravelNeeds.length - 1) / 4 + 1; i++) {
                TableRow tableRow = new TableRow(this);
                tableRow.setBackgroundResource(R.drawable.srprofiletravelneedsep);
                for (int j = i * 4; j < (i + 1) * 4 && j < strTravelNeeds.length; j++) 
                {  
                    View tableColumn = LayoutInflater.from(this).inflate(R.layout.user_profile_box_section, null);
                   
                    TableRow.LayoutParams paramsRow = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                    // 每行四列，设置列宽
                    paramsRow.width = (GlobalData.SCREEN_WIDTH - 40 )/4;
                    tableColumn.setLayoutParams(paramsRow);
                    // 为TextView赋值
                    ImageView  item_img = (ImageView) tableColumn.findViewById(R.id.item_img);
                    TextView item_name = (TextView) tableColumn.findViewById(R.id.item_name);
                    int index=Integer.valueOf(strTravelNeeds[j]);
                    item_name.setText(resName[index-1]);
                    item_name.setTextColor(Color.WHITE);
                    item_img.setImageResource(resID[index-1]);
                    
                    // The note is set inside the loop, so it is filled only when at least one need
                    // is shown. Each cell writes the same text again.
                    note.setText(String.format(getString(R.string.travel_note), user.getU_travel_need_note()));
                    tableRow.addView(tableColumn);  
                }
                tableNeedsLayout.addView(tableRow);
            }
        }
        
    }
    /**
     * Follows uid. On success, uid is added to the shared following list, isContacted is set and the
     * button switches to its unfollow look. When the call does not succeed, all three stay unchanged.
     */
    protected void contactAdd() {
        if (!IsNetAvailable()) {
            Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
        } else {
            AsyncTask<String, Integer, ResultModel> task_contact_add = new AsyncTask<String, Integer, ResultModel>() {
                @Override
                protected ResultModel doInBackground(String... params) {
                    // Sends the logged-in user's id from DBHelper as the follower and uid as the
                    // user followed.
                    return PPDataFetch.getInstance().contactAdd(DBHelper.getInstance(UserProfileActivity.this).GetUserInfo().getU_id(), uid);
                }

                @Override
                protected void onPostExecute(ResultModel result) {
                    super.onPostExecute(result);
                    proressDlg.dismiss();
                    if (result.getIsSuccess()) {
                        AppSingleton.listFollowingUids.add(uid);
                        isContacted=true;
                        btnAddcontact.setBackgroundResource(R.drawable.srprofileaddcontactselectt);
                        btnAddcontact.setText(" 取消关注");
                    }
                }

                // AsyncTask runs onPreExecute before doInBackground, whatever its place in the
                // class.
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    proressDlg = ProgressDialog.show(UserProfileActivity.this, "", getResources().getString(R.string.processing), true);
                }

            };

            AsyncTaskUtils.exe(task_contact_add, new String[0]);
        }
    }
    /**
     * Unfollows uid as the counterpart of contactAdd; state changes only when the result reports
     * success.
     */
    protected void contactRemove() {
        if (!IsNetAvailable()) {
            Toast.makeText(this, "网络出错了", Toast.LENGTH_SHORT).show();
        } else {
            AsyncTask<String, Integer, ResultModel> task_contact_remove = new AsyncTask<String, Integer, ResultModel>() {
                @Override
                protected ResultModel doInBackground(String... params) {
                    return PPDataFetch.getInstance().contactRemove(DBHelper.getInstance(UserProfileActivity.this).GetUserInfo().getU_id(),
                                                                                          uid);
                }

                @Override
                protected void onPostExecute(ResultModel result) {
                    super.onPostExecute(result);
                    proressDlg.dismiss();
                    if (result.getIsSuccess()) {
                        // Success reverses contactAdd: uid leaves the shared following list, the
                        // flag clears and the follow look returns.
                        AppSingleton.listFollowingUids.remove(uid);
                        isContacted=false;
                        btnAddcontact.setBackgroundResource(R.drawable.srprofileaddcontact);
                        btnAddcontact.setText(" 添加关注");
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    proressDlg = ProgressDialog.show(UserProfileActivity.this, "", getResources().getString(R.string.processing), true);
                }

            };

            AsyncTaskUtils.exe(task_contact_remove, new String[0]);
        }
    }
     
    @Override
    public void onClick(View v) {
        // Dispatches clicks from the back button, the latest feed block, the follow button and the
        // chat button by view id.
        switch (v.getId()) {
            case R.id.btn_pre:
                closeActivity();
                break;
            // Opens the full feed list for the same uid.
            case R.id.re_feed:
                Intent in = new Intent();
                in.setClass(this, UserFeedListActivity.class);
                in.putExtra("uid", uid);
                intentTo(in);
                break;
            case R.id.btnAddcontact:
                // isContacted changes only when the task's request succeeds.
                if(isContacted==false){
                    contactAdd();
                }else{
                    contactRemove();
                }
                break;
            // Does nothing until getData has loaded user, since the chat target's name and uid
            // come from it.
            case R.id.btnChat:
                if (user == null) break;
                Intent chatIntent = new Intent();
                chatIntent.setClass(this, ChatActivity.class);
                UserInfo userInfo = new UserInfo();
                userInfo.setUserName(user.getU_name());
                // The chat target's uuid is derived from the user id by JIDUtils.getUid and sent
                // with the user's name in the intent as chat_to_user.
                userInfo.setUuid(JIDUtils.getUid(user.getU_id()));
                chatIntent.putExtra("chat_to_user", userInfo);
                intentTo(chatIntent);
                break;
            default:
                break;
        }
    }

}
