/*
 * An ImageView that crops its picture to fill the page; initData gives it the banner's name as
 * content description and asks the supplied ImageLoader to load img into it.
 */
package com.pelralin.app.banner;

import android.content.Context;
import android.widget.ImageView;

import com.jalvonor.object.Banner;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 一个横幅页：横幅图片
 */
public class ViewNewsBanner extends ImageView {

	public ViewNewsBanner(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void initData(ImageLoader imageLoader, Banner banner) {
		setContentDescription(banner.getName());
		imageLoader.displayImage(banner.getImg(), this);
	}
}
