/*
 * Builds one page of an image viewer: newInstance stores the address or file path in the
 * fragment's arguments, and onCreateView reads it back and hands it to ImageLoaderUtils together
 * with an ImageView created in code.
 */
package com.pelralin.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelralin.util.ImageLoaderUtils;

/**
 * 图片浏览的一页：一张图片，本地文件路径或服务器地址
 */
public class ImageDetailFragment extends Fragment {
	private static final String ARG_URL = "url";

	public static ImageDetailFragment newInstance(String url) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		// The whole image stays visible with its aspect ratio kept.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoaderUtils.display(getActivity(), imageView, getArguments().getString(ARG_URL));
		return imageView;
	}
}
