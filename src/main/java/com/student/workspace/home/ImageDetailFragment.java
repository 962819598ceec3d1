/*
 * Shows one image loaded from a URL, with a spinner until loading ends. newInstance puts the URL
 * into the argument Bundle and onCreate reads it back. onCreateView finds the image and progress
 * views, and onActivityCreated, which runs after both, hands the URL to the shared ImageLoader.
 * The listener hides the spinner whether loading succeeds or fails.
 */
package com.student.workspace.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.zalvolin.student.R;

/**
 * 显示一张大图
 */
public class ImageDetailFragment extends Fragment {
	private String url;
	private ImageView imageView;
	private ProgressBar progressBar;

	/**
	 * Passing the URL through arguments rather than a constructor lets the framework recreate the
	 * fragment with the same URL.
	 */
	public static ImageDetailFragment newInstance(String url) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments url stays null, and that null is what displayImage later receives.
		url = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		imageView = (ImageView) v.findViewById(R.id.image);
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so imageView and progressBar are already set when the listener
		// uses them.
		ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Failure also hides the spinner so it does not keep spinning; the image view is
				// left as the loader leaves it.
				progressBar.setVisibility(View.GONE);
			}
		});
	}

}
