/*
 * The picture's path or URL is kept in the fragment's arguments, so it survives the system
 * re-creating the fragment. onCreate reads it back, onCreateView finds the PhotoView, and
 * onActivityCreated asks the host's image worker to load it once the activity is attached. The
 * host can call cancelWork to stop a page's load and clear its picture.
 */
package com.fl.chat.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fl.image.browse.util.ImageWorker;
import com.fl.image.browse.widget.PhotoView;
import com.ixbevo.R;

/**
 * One page of ChatAlbumBrowseActivity: a zoomable picture, a local file or a URL, loaded by the
 * activity's image worker.
 */
public class ChatAlbumBrowseFragment extends Fragment {
	/**
	 * Key of the argument that holds the image path or URL.
	 */
	private static final String IMAGE_DATA_EXTRA = "resId";
	private String mImageUrl;
	private PhotoView mImageView;

	public static ChatAlbumBrowseFragment newInstance(String imageUrl) {
		ChatAlbumBrowseFragment fragment = new ChatAlbumBrowseFragment();
		Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the fragment was created without newInstance.
		mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.chat_album_browse_fragment, container, false);
		mImageView = (PhotoView) v.findViewById(R.id.imageView);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only a ChatAlbumBrowseActivity host has the image worker; under any other host the view
		// stays empty.
		if (ChatAlbumBrowseActivity.class.isInstance(getActivity())) {
			((ChatAlbumBrowseActivity) getActivity()).getImageWorker().loadImage(mImageUrl, mImageView);
		}
	}

	/** Stops loading this page's picture. */
	public void cancelWork() {
		// mImageView is null until onCreateView has run, so before that cancelWork does nothing.
		if (mImageView != null) {
			ImageWorker.cancelWork(mImageView);
			// Clearing the drawable means the view no longer holds the page's bitmap.
			mImageView.setImageDrawable(null);
		}
	}
}
