/*
 * Subclasses supply the layout, the page view for a position and the click action, and must call
 * init before use, since init inflates the layout, finds banner_view and attaches the adapter.
 * With more than one banner the adapter reports LOOPS times as many pages, so positions given to
 * instantiateItem, onItemClick and onViewSelected are raw pager positions, not list indices.
 * setBanners swaps the list, and every page is rebuilt because getItemPosition returns
 * POSITION_NONE.
 */
package com.pelralin.app.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvonor.object.Banner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelralin.ui.R;
import com.pelralin.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 横幅头部：布局 getLayoutId() 中的 BannerView（banner_view）循环显示 mBanners
 */
public abstract class HeaderView extends FrameLayout {

	/** 横幅多于一个时可循环翻过的总页数倍数 */
	private static final int LOOPS = 1000;

	protected List<Banner> mBanners = new ArrayList<Banner>();
	protected int mCurrentItem;
	protected ImageLoader mImageLoader;
	protected BannerView mBannerView;

	private final PagerAdapter mAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			// Three banners give 3000 pages, and a subclass maps pager position 1234 to banner
			// 1234 % 3 = 1; one or zero banners give exactly that many pages, so a single banner
			// does not scroll.
			return mBanners.size() > 1 ? mBanners.size() * LOOPS : mBanners.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
			// so new banners replace the old views.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = HeaderView.this.instantiateItem(position);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(position);
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	public HeaderView(Context context) {
		super(context);
	}

	public HeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void init(Context context) {
		mImageLoader = ImageLoaderUtils.getImageLoader(context);
		// With attachToRoot true the layout becomes this FrameLayout's child; banner_view must be
		// a BannerView or the cast throws.
		LayoutInflater.from(context).inflate(getLayoutId(), this, true);
		mBannerView = (BannerView) findViewById(R.id.banner_view);
		mBannerView.setAdapter(mAdapter);
		mBannerView.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onViewSelected(position);
			}
		});
	}

	protected abstract int getLayoutId();

	public void onViewSelected(int position) {
		mCurrentItem = position;
	}

	public void setBanners(List<Banner> banners) {
		// The list is kept by reference, not copied, so later changes to it appear only after
		// another notifyDataSetChanged.
		mBanners = banners;
		mAdapter.notifyDataSetChanged();
	}

	public abstract void onItemClick(int position);

	protected abstract View instantiateItem(int position);
}
