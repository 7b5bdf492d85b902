/*
 * Shows one feed item (author, gender, date, text, image, praise count and likers) with its
 * comment list, and lets the user post new comments made of text and emoticon codes. onCreate runs
 * init, which reads the "fid", "uid" and "back" extras and starts getData, then initExpPanel,
 * which builds the emoticon pager. getData fetches the feed in the background and fills the views
 * and the comment adapter from the returned user. feedCommentAdd appends to that same comment
 * list, so it relies on getData's result having arrived. The smile button switches between the
 * emoticon panel and the keyboard, tracked by isBtnSmileShown.
 */
package com.ixbevo.userprofile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fl.chat.AsyncTaskUtils;
import com.fl.chat.ExpressAdaper;
import com.fl.chat.PageControlView;
import com.fl.chat.ResourceManager;
import com.fl.chat.Utils;
import com.fl.common.CommonAndroid;
import com.fl.common.ExpressionUtil;
import com.fl.common.Validate;
import com.fl.db.DBHelper;
import com.fl.model.CommentModel;
import com.fl.model.User;
import com.fl.util.StringUtil;
import com.fl.widget.NetImageView;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class FeedCommentListActivity extends BaseActivity implements View.OnClickListener {
	
    private TextView title;
    private TextView btn_pre;
    private TextView btn_next;
    
    private ListView listView;
    private EditText chat_input_et;
    private Button chat_send_btn;
    private TextView item_name;
    private TextView item_date;
    private TextView item_message;
    private NetImageView item_img;
    private NetImageView img_profile;
    private TextView tvScore;
    
    private TextView praise_count;
    private TextView praise_users;

    private FeedCommentListAdaper adaper;
    private User user;
    private ScrollView scrollView;
    /**
     * Defaults to empty, so without a "fid" extra the fetch and comment calls receive "" rather
     * than null.
     */
    private String fId = "";
    private String strBack = "";
    /**
     * Counts comments posted successfully on this screen. It is handed to
     * FeedCommentOverviewActivity when the user goes back without a "from" extra.
     */
    private int intSuccess = 0;
    private RelativeLayout section_praise;
    
	private ImageView item_gender;
	
	// 表情区域
	private View exp_panel;
	private ViewPager viewPager;
	private PageControlView pageControlView;
	private ImageButton chatting_smile_btn;
	
	/**
	 * True while the smile icon is shown, so the next tap opens the emoticon panel. onClick flips
	 * it, and a successful post resets it to true along with hiding the panel.
	 */
	private Boolean isBtnSmileShown = true;
	private String uid;
	
    private ProgressDialog proressDlg;

	/**
	 * Number of emoticon pages. The pager grids, the page indicator and the indicator's update
	 * loop all use this count.
	 */
	private static final int VIEWPAGECOUNT = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_comment_list);
		init();
		initExpPanel();
	}
	
	@SuppressWarnings("deprecation")
	private void init() {
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);
		
		title.setText("详情");

		btn_pre.setText(R.string.backbtn);
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		
		btn_next.setVisibility(View.GONE);
		
        scrollView = (ScrollView) findViewById(R.id.scrollview);

        // Initial user taken from the intent. getData later replaces it with the fetched user, and
        // every later read uses that replacement.
        user = (User) getIntent().getSerializableExtra("usermodel");

        praise_count = (TextView) findViewById(R.id.praise_count);
        praise_users = (TextView) findViewById(R.id.praise_users);
        
        item_name = (TextView) findViewById(R.id.item_name);
        item_date = (TextView) findViewById(R.id.item_date);
        item_message = (TextView) findViewById(R.id.item_message);
        item_img = (NetImageView) findViewById(R.id.item_img);
        img_profile = (NetImageView) findViewById(R.id.img_profile);
        
        exp_panel = findViewById(R.id.exp_panel);
        chatting_smile_btn = (ImageButton)findViewById(R.id.chatting_smile_btn);
        chatting_smile_btn.setClickable(true);
        chatting_smile_btn.setOnClickListener(this);

        chat_send_btn = (Button) findViewById(R.id.chat_send_btn);
        chat_send_btn.setOnClickListener(this);
        
        section_praise = (RelativeLayout) findViewById(R.id.section_praise);
        section_praise.setClickable(true);
        section_praise.setOnClickListener(this);
        
        item_gender = (ImageView) findViewById(R.id.item_gender);
        tvScore = (TextView) findViewById(R.id.tvScore);

		
		// uid and the back-button label are read only when fid is present. Otherwise uid stays
		// null and the back button keeps its default text.
		if (getIntent().hasExtra("fid")) {
			fId = getIntent().getStringExtra("fid");
			uid = getIntent().getStringExtra("uid");
			strBack = getIntent().getStringExtra("back");
			btn_pre.setText(strBack);
		}
				
        chat_input_et = (EditText) findViewById(R.id.chat_input_et);
        // Touching the input closes the emoticon panel, shows the keyboard and scrolls to the
        // bottom. Returning false lets the EditText still handle the touch for focus and cursor
        // placement.
        chat_input_et.setOnTouchListener(new View.OnTouchListener() {
   			@Override
			public boolean onTouch(View v, MotionEvent event) {
   				showKeyword();
   				moveToLast();
				return false;
   			}
   		});
        
        listView = (ListView) findViewById(R.id.listView);
        View listViewFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
        // The footer is added here, before getData sets the adapter, since older platform versions
        // accept footers only before setAdapter.
        listView.addFooterView(listViewFooter);
        
        getData();
	}
	
	private void initExpPanel() {
		exp_panel = findViewById(R.id.exp_panel);
		viewPager = ((ViewPager) findViewById(R.id.viewpager));

		View view = LayoutInflater.from(FeedCommentListActivity.this).inflate(R.layout.expression, null);
		view.setVisibility(View.INVISIBLE);
		final String[] expressionImages = ExpressionUtil.EXP_PATH_ARRAY;
		final String[] expressionImageNames = ExpressionUtil.EXP_CODE_ARRAY;

		pageControlView = (PageControlView) this.findViewById(R.id.myPageControlView);
		// One indicator dot per page, with page 0 focused at the start.
		pageControlView.setCount(VIEWPAGECOUNT);
		pageControlView.generatePageControl(0);

		viewPager = ((ViewPager) findViewById(R.id.viewpager));
		LayoutInflater.from(FeedCommentListActivity.this);
		final List<GridView> grids = new ArrayList<GridView>();

		// Each page takes up to 24 bitmaps from assets; for example, page 1 covers indices 24 to
		// 47. Indices past the end of the path array are skipped, so the last pages may be short
		// or empty.
		for (int j = 0; j < VIEWPAGECOUNT; j++) {
			final GridView gView1 = new GridView(FeedCommentListActivity.this);
			List<Bitmap> bitmaps = new ArrayList<Bitmap>();

			// 循环生产6*4张图片
			for (int i = j * 24; i < (j + 1) * 24; i++) {
				// 判断是否溢出图片数组
				if (i > expressionImages.length - 1) {
					continue;
				}
				Bitmap bitmap = ResourceManager.getInstance(getResources()).getBitmapFromAssets(expressionImages[i]);
				bitmaps.add(bitmap);
			}

			ExpressAdaper adpter = new ExpressAdaper(FeedCommentListActivity.this, bitmaps, gView1);
			gView1.setAdapter(adpter);
			// Six columns with 24 cells gives a 6 by 4 grid on each page.
			gView1.setNumColumns(6);
			gView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gView1.setHorizontalSpacing(1);
			gView1.setVerticalSpacing(1);
			gView1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			gView1.setGravity(Gravity.CENTER);
			// The tag stores the page number so the click handler can recover it.
			gView1.setTag("gridview_" + j);
			gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 获得当前的索引值 j
					int index = Integer.parseInt(gView1.getTag().toString().substring(gView1.getTag().toString().length() - 1));
					// Only the tag's last character is parsed, which covers the page numbers here
					// because they are all single digits. The code index is index*24 modulo the
					// array length, plus position; for example, page 2, cell 3 gives 48 + 3 = 51
					// when there are more than 48 entries. The matching text code is appended to
					// the input, not the image.
					chat_input_et.append(expressionImageNames[index * 24 % expressionImages.length + position]);
				}
			});
			grids.add(gView1);

		}


		// The pages are the prebuilt grids. instantiateItem adds the grid at a position and
		// returns that grid as its key, so isViewFromObject compares by identity, and destroyItem
		// removes the same grid.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return grids.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));

			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		};

		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
	
	/**
	 * 指引页面更改事件监听器
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			Log.d("onPageScrollStateChanged", "onPageScrollStateChanged() invoked!" + arg0);
			// control ui
			for (int i = 0; i < VIEWPAGECOUNT; i++) {
				if (viewPager.getCurrentItem() == i) {
					((ImageView) pageControlView.getChildAt(i)).setImageResource(R.drawable.page_indicator_focused);
				} else {
					((ImageView) pageControlView.getChildAt(i)).setImageResource(R.drawable.page_indicator);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			Log.d("onPageScrolled", "onPageScrolled() invoked!" + arg0 + "arg1" + arg1 + "arg2" + arg2);

		}

		@Override
		public void onPageSelected(int arg0) {
			Log.d("onPageSelected", "onPageSelected() invoked!" + arg0);
		}

	}
	
	protected void getData() {
        if (!IsNetAvailable()) {
            Toast.makeText(FeedCommentListActivity.this, "网络出错了", Toast.LENGTH_SHORT).show();
        } else {
            AsyncTask<String, Integer, String> task_feed_comment = new AsyncTask<String, Integer, String>() {
                protected void onPreExecute() {
                    proressDlg = ProgressDialog.show(FeedCommentListActivity.this, "",
                            getResources().getString(R.string.processing), true);
                }

                @Override
                protected String doInBackground(String... params) {
                    // The fetched user is stored in the field. The task's String result carries
                    // nothing, so the data reaches onPostExecute through that field.
                    user = PPDataFetch.getInstance().feedView(uid, fId);
                    return "";
                }

                @SuppressWarnings("deprecation")
				@Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    
                    // The adapter wraps the feed's own comment list, so feedCommentAdd can append
                    // to it and call notifyDataSetChanged.
                    adaper = new FeedCommentListAdaper(FeedCommentListActivity.this, user.getFeedModel().getCommentList(), listView);

                    listView.setAdapter(adaper);
                    item_name.setText(user.getU_name());
                    
                    // "1" selects the male icon and "2" the female icon. Any other value leaves
                    // the image from the layout.
                    if ("1".equals(user.getU_gender())) {
                    	item_gender.setImageResource(R.drawable.srnearlistgendermale);
                    }
                    if ("2".equals(user.getU_gender())) {
                    	item_gender.setImageResource(R.drawable.srnearlistgenderfemale);
                    }
                    
                    item_message.setText(user.getFeedModel().getF_message());
                    
                    item_img.setImageUrlWithCircle("http://images.example/user/avatar/" + user.getU_id() + "/small", R.drawable.place, 120);
                    
                    img_profile.setImageUrl("http://images.example/image/view/feed_image/" + user.getFeedModel().getF_image_path(), R.drawable.place);
                    
                    praise_count.setText(" " + user.getFeedModel().getPraise_count());
                    
                    // The icon changes only when the count is numeric: above zero shows the
                    // praised icon, zero or less the not-praised icon. Non-numeric text is shown
                    // without changing the icon.
                    if (Validate.isNumeric(user.getFeedModel().getPraise_count())) {
	                    if (Integer.valueOf(user.getFeedModel().getPraise_count()) > 0) {
	                    	praise_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.srfeedviewpraised, 0, 0, 0);
	                    } else {
	                    	praise_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.srfeedviewnotpraise_normal, 0, 0, 0);
	                    }
                    }
                    
                    String users = "";
                    // Names are joined with a trailing comma, then the last character is cut, so
                    // "A,B," becomes "A,B". An empty list leaves "" and skips the cut.
                    for (int i = 0 ; i < user.getFeedModel().getPraiseList().size(); i++) {
                    	users += user.getFeedModel().getPraiseList().get(i).getUser().getU_name();
                    	users += ",";
                    }
                    if (!StringUtil.isEmpty(users)) {
	                    users = users.substring(0, users.length() - 1);
                    }

                    praise_users.setText(users);
                    
                    // 发布时间
                    if (Validate.isNumeric(user.getFeedModel().getF_created())) {
						// f_created holds seconds, so it is multiplied by 1000 to get
						// milliseconds. A non-numeric value leaves the date unset.
						item_date.setText(Utils.computeFromNowStr(Long.valueOf(user.getFeedModel().getF_created()) * 1000));
					}
                    
                    // The dialog is dismissed only after all views are filled.
                    proressDlg.dismiss();
                }
            };
            AsyncTaskUtils.exe(task_feed_comment, new String[0]);
        }
    }
	
	@SuppressWarnings("deprecation")
	protected void feedCommentAdd() {
		if (chat_input_et.getText().toString().trim().length() == 0) {
			Toast.makeText(FeedCommentListActivity.this, "请填写内容", Toast.LENGTH_SHORT).show();
		} else {
			if (!IsNetAvailable()) {
				Toast.makeText(FeedCommentListActivity.this, "网络出错了", Toast.LENGTH_SHORT).show();
			} else {
				AsyncTask<String, Integer, Boolean> task_feedCommentAdd = new AsyncTask<String, Integer, Boolean>() {
					protected void onPreExecute() {
						proressDlg = ProgressDialog.show(FeedCommentListActivity.this, "",
								getResources().getString(R.string.processing), true);
					}
					
					@Override
					protected Boolean doInBackground(String... params) {
						// Credit is requested only after the comment is accepted. The result is the
						// comment's, since the comment is saved whatever the credit call returns.
						Boolean isSuccess = PPDataFetch.getInstance().feedCommentAdd(DBHelper.getInstance(FeedCommentListActivity.this).GetUserInfo().getU_id(), fId, chat_input_et.getText().toString().trim());
						if (isSuccess) {
							PPDataFetch.getInstance().increaseCredit(DBHelper.getInstance(FeedCommentListActivity.this).GetUserInfo().getU_id(), "1");
						}
						return isSuccess;
					}
					
					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						proressDlg.dismiss();
						if (result) {
							intSuccess++;
							// On success, a local CommentModel is built from the input text and
							// the stored user instead of refetching, so the new row appears at
							// once. fc_created is stored in seconds, matching the fetched values.
							CommentModel model = new CommentModel();
							model.setFc_message(chat_input_et.getText().toString());
							User c_user = new User();
							c_user.setU_id(DBHelper.getInstance(FeedCommentListActivity.this).GetUserInfo().getU_id());
							c_user.setU_name(DBHelper.getInstance(FeedCommentListActivity.this).GetUserInfo().getU_name());
							model.setUser(c_user);
							model.setFc_created(String.valueOf(System.currentTimeMillis() / 1000));
							user.getFeedModel().getCommentList().add(model);
							adaper.notifyDataSetChanged();
							// The input is cleared, the keyboard and panel hidden, and the icon
							// and flag reset together, so the toggle stays in step with what is
							// shown.
							chat_input_et.setText("");
							CommonAndroid.hideKeywordMethod(FeedCommentListActivity.this);
							chatting_smile_btn.setImageResource(R.drawable.srmessagelogsmilebutton);
							exp_panel.setVisibility(View.GONE);
							isBtnSmileShown = true;
							moveToLast();
							
							// tvScore is shown with a zoom-in animation. When that ends, a
							// fade-out animation is started on it.
							tvScore.setVisibility(View.VISIBLE);
							Animation animation = AnimationUtils.loadAnimation(FeedCommentListActivity.this,  R.anim.zoomin);
							tvScore.setAnimation(animation);
					        animation.start();
							animation.setAnimationListener(new Animation.AnimationListener() {
					            @Override
					            public void onAnimationStart(Animation animation) {
					            }
					            @Override
					            public void onAnimationRepeat(Animation animation) {
					            }
					            @Override
					            public void onAnimationEnd(Animation animation) {
					                Animation animationFadeout = AnimationUtils.loadAnimation(FeedCommentListActivity.this,  R.anim.fade_out_from_top);
							        tvScore.setAnimation(animationFadeout);
							        animationFadeout.start();
					            }
					            
					        });
						} else {
							Toast.makeText(FeedCommentListActivity.this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
				};
				AsyncTaskUtils.exe(task_feedCommentAdd, new String[0]);
			}
		}
	}
	
	/**
	 * Swaps the icon to the keyboard image and hides the soft keyboard while the panel is visible.
	 */
	private void showExpPanel() {
		exp_panel.setVisibility(View.VISIBLE);
		chatting_smile_btn.setImageResource(R.drawable.srmessagelogkeyboardbutton);
		CommonAndroid.hideKeywordMethod(FeedCommentListActivity.this);
	}
	
	/**
	 * The reverse of showExpPanel: hides the panel, restores the smile icon and opens the keyboard
	 * on the input.
	 */
	private void showKeyword () {
		exp_panel.setVisibility(View.GONE);
		chatting_smile_btn.setImageResource(R.drawable.srmessagelogsmilebutton);
		CommonAndroid.showKeywordMethod(chat_input_et, FeedCommentListActivity.this);
	}
	
	private void moveToLast() {
		// The scroll is posted so it runs after the current callback instead of inside it. The
		// target is the list's height plus 20 pixels, which brings the view to its bottom part.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, listView.getHeight() + 20);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.chat_send_btn:
			feedCommentAdd();
			break;
		case R.id.chatting_smile_btn:
			if (isBtnSmileShown) {
				showExpPanel();
			} else {
				showKeyword();
			}
			isBtnSmileShown = !isBtnSmileShown;
			break;
		case R.id.btn_pre:
			// With a "from" extra, only the value "4" closes this screen, and other values leave
			// the click with no effect. Without the extra, it opens the overview and passes
			// intSuccess.
			if (getIntent().hasExtra("from")) {
				if ("4".equals(getIntent().getStringExtra("from"))) {
					closeActivity();
				}
			} else {
				intent = new Intent();
				intent.setClass(FeedCommentListActivity.this, FeedCommentOverviewActivity.class);
				intent.putExtra("intSuccess", intSuccess);			
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_right);
			}
			break;
		case R.id.section_praise:
			// Passes the current user, the feed id and the displayed praise-count text, which
			// begins with a space, to the praise list screen.
			Intent intentC = new Intent();
			intentC.setClass(FeedCommentListActivity.this, FeedPraiseListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("usermodel", user);
			intentC.putExtras(bundle);
			intentC.putExtra("fid", fId);
			intentC.putExtra("praisecount", praise_count.getText());
			intentTo(intentC);
			break;
		default:
			break;
		}
	}
}
