/*
 * A ViewPager that only adds the two standard constructors; the looping comes from HeaderView's
 * adapter, which reports a page count larger than the banner list.
 */
package com.pelralin.app.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横幅翻页视图：循环翻页，报告的位置可大于横幅数（由 HeaderView 取模）
 */
public class BannerView extends ViewPager {

	/** 翻页时的页面变换 */
	public interface BannerTransformer {
		void curPageTransform(View currentView, View nextView, View nextNextView, boolean isScrollFromLeft,
				int pageWidth, int maxWidth, int pageIndex, boolean isLast);

		void onScroll(View currentView, View nextView, View nextNextView, int maxwidth, int pageMove);
	}

	public BannerView(Context context) {
		super(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
