/*
 * Shows the photos of one chat album as a swipeable full-screen pager. It opens on the photo whose
 * value matches the "filePath" extra. onCreate asks ImagesBrowse for the album of the "account"
 * extra and finds the starting index. It then sets up an ImageFetcher with a disk cache and builds
 * a FragmentStatePagerAdapter with one ChatAlbumBrowseFragment per photo value. The zero-based
 * currentPosition is shared by the pager's scroll listener, the prev/next arrows and onNewIntent,
 * and setTitle renders it as "n / total" in both labels. Pages that leave the adapter have their
 * loading work cancelled.
 */
package com.fl.chat.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fl.image.browse.provider.ImagesBrowse;
import com.fl.image.browse.util.ImageCache;
import com.fl.image.browse.util.ImageFetcher;
import com.fl.image.browse.util.ImageWorker;
import com.fl.image.browse.widget.HackyViewPager;
import com.fl.widget.NetImageViewCache;
import com.ixbevo.R;

/**
 * 图片缩放管理Activity
 */
public class ChatAlbumBrowseActivity extends FragmentActivity implements View.OnClickListener {

    private ImagePagerAdapter mAdapter;
    private ImageFetcher mImageWorker;
    private HackyViewPager mPager; 
    /**
     * Directory name handed to ImageCache.findOrCreateCache for the fetcher's cache.
     */
    private static final String IMAGE_CACHE_DIR = "jianjian/cache";
    private TextView btn_pre;
    private TextView btn_next;
    private ImageView photoview_prev,photoview_next;  
    private TextView title;
    private TextView photoview_index;
    private String userID;
    private String userName;
    /**
     * Zero-based index of the shown photo; setTitle displays it plus one.
     */
    private Integer currentPosition = 0;
    @Override
    public void onBackPressed() {
        // overridePendingTransition must come right after finish for the slide animation to
        // replace the default one; btn_pre repeats this same sequence.
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_right);
    }

    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_album_browse);
        // init looks up the views that setTitle writes into, so it has to run before setTitle is
        // first called.
        init();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The image size is half of the longer screen side, whatever the orientation: 1080 x 1920
        // gives 1920 / 2 = 960.
        int mImageThumbSize = dm.heightPixels > dm.widthPixels? dm.heightPixels : dm.widthPixels;
        mImageThumbSize = mImageThumbSize / 2;
        
        Intent intent = getIntent();
        String toUid = intent.getStringExtra("toUid");
        String account = intent.getStringExtra("account");
        // The start-index search, the adapter size and the titles below all read
        // ImagesBrowse.getPhotoes() after this call.
        ImagesBrowse.getChatAlbum(account);
        String filePath = intent.getStringExtra("filePath");
        // Linear search in which the first equal value wins; if none matches, currentPosition
        // keeps its initial 0.
        for (int i = 0; i < ImagesBrowse.getPhotoes().size(); i++) {
        	if (filePath.equals(ImagesBrowse.getPhotoes().get(i).getValue())) {
        		currentPosition = i;
        		break;
        	}
        }
        // The worker is built with the size computed above and reads photo URLs through the
        // chat-photo adapter from ImagesBrowse.
        mImageWorker = new ImageFetcher(this, mImageThumbSize);
        mImageWorker.setAdapter(ImagesBrowse.imageWorkerUrlsAdapterForChatPhotoBrowse);
        mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, IMAGE_CACHE_DIR));
        mImageWorker.setImageFadeIn(false);      
        // Set up ViewPager and backing adapter
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), ImagesBrowse.getPhotoes().size());
        mPager = (HackyViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
        // Set after setAdapter so the index refers to existing pages, and before the listener is
        // attached.
        mPager.setCurrentItem(currentPosition);       
        setTitle();
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {

			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// The index is refreshed on every scroll callback rather than in onPageSelected,
				// so the counter follows the pager's current item while a swipe is in progress.
				currentPosition = mPager.getCurrentItem();
				setTitle();
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
    }
    
    /**
     * Binds the header and arrow views and routes their clicks to onClick. After both visibility
     * calls btn_next ends up GONE.
     */
    private void init(){
		// 清空图片缓存
		NetImageViewCache.getInstance().clear();
		Intent intent = getIntent();
		btn_pre = (TextView)findViewById(R.id.btn_pre);
		btn_next = (TextView)findViewById(R.id.btn_next);
		btn_next.setVisibility(View.VISIBLE);
		title = (TextView)findViewById(R.id.title);
		title.setGravity(Gravity.CENTER_VERTICAL);
		btn_pre.setText("返回");
		btn_pre.setClickable(true);
		btn_pre.setOnClickListener(this);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(this);
		btn_next.setVisibility(View.GONE);
		photoview_prev = (ImageView)findViewById(R.id.photoview_prev);
		photoview_next = (ImageView)findViewById(R.id.photoview_next);
		photoview_prev.setOnClickListener(this);
		photoview_next.setOnClickListener(this);
		photoview_index = (TextView)findViewById(R.id.photoview_index);
	}
	
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new extras; only an "Index" extra moves
		// the pager.
		setIntent(intent);
		if (getIntent().hasExtra("Index")){
			currentPosition = getIntent().getIntExtra("Index", 0);
			mPager.setCurrentItem(currentPosition);			
		}		
	}

	/**
	 * Gives access to the single fetcher created in onCreate.
	 */
	public ImageWorker getImageWorker() {
        return mImageWorker;
    }

    /**
     * The main adapter that backs the ViewPager. A subclass of FragmentStatePagerAdapter as there
     * could be a large number of items in the ViewPager and we don't want to retain them all in
     * memory at once but create/destroy them on the fly.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Page count fixed when the adapter is created from the photo list's size at that moment.
         */
        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }
        
        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment for the photo value at that position;
            // FragmentStatePagerAdapter restores saved state for pages it recreates.
            return ChatAlbumBrowseFragment.newInstance(ImagesBrowse.getPhotoes().get(position).getValue());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast holds because getItem only ever produces ChatAlbumBrowseFragment.
            // cancelWork runs before super so a pending image load for the removed page is
            // stopped.
            ChatAlbumBrowseFragment fragment = (ChatAlbumBrowseFragment) object;
            fragment.cancelWork();
            super.destroyItem(container, position, object);
        }
    }
    
    /* change photo index */
	private void setTitle() {
		// Example: currentPosition 2 with 5 photos shows "3 / 5".
		photoview_index.setText((currentPosition + 1) + " / " + ImagesBrowse.getPhotoes().size());
		title.setText((currentPosition + 1) + " / " + ImagesBrowse.getPhotoes().size());
		photoview_index.setText((currentPosition + 1) + " / " + ImagesBrowse.getPhotoes().size());
		title.setText((currentPosition + 1) + " / " + ImagesBrowse.getPhotoes().size());
	}
   

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.photoview_prev:
			// Clamped at the first photo: pressing prev at index 0 leaves it at 0.
			if (currentPosition -1 <0){
				currentPosition = 0;
			}else{
				currentPosition = currentPosition -1;
			}
			// The label is updated before the pager moves, so it matches the index just computed.
			setTitle();
			mPager.setCurrentItem(currentPosition);
			Log.i("currentPosition", ""+currentPosition);
			break;
		case R.id.photoview_next:
			// Clamped at the last photo: with 5 photos, next at index 4 computes 5 > 4 and stays
			// at 4.
			if (currentPosition +1> ImagesBrowse.getPhotoes().size() - 1){
				currentPosition = ImagesBrowse.getPhotoes().size() - 1;
			}else{
				currentPosition = currentPosition +1;
			}
			setTitle();
			mPager.setCurrentItem(currentPosition);	
			Log.i("currentPosition", ""+currentPosition);
			break;

		case R.id.btn_pre:
			finish();
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_right);
			break;
		default:
			break;
		}
	}

}
