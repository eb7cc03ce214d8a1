/*
 * Shows a full-screen, swipeable set of images whose URLs come from an intent extra, one
 * ImageDetailFragment per page. A text indicator shows the page number out of the total, prefixed
 * by that page's remark when one is given and non-blank. The starting page comes from the index
 * extra, or from the saved position after a restart.
 */
package com.pelralin.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvonor.util.StringUtil;

public class ImagePagerActivity extends FragmentActivity {
	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_REMARK= "image_remark";
	private static final String TAG = "ImagePagerActivity";
	private HackyViewPager mPager;
	private int pagerPosition;
	private TextView indicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Translucent status and navigation bars are only requested on KitKat and later.
		if (Build.VERSION.SDK_INT
				>= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.
					FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.image_detail_pager);

		// The start index defaults to 0 when the extra is missing.
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		String[] fileList = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		final String[] remarkList = getIntent().getStringArrayExtra(EXTRA_IMAGE_REMARK);
		Log.i(TAG,"length: "+fileList.length);

		mPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), fileList);
		mPager.setAdapter(mAdapter);

		indicator = (TextView) findViewById(R.id.indicator);

		// Example: remarks {"a", ""} with 2 images give the remark format with "a", 1, 2 on the
		// first page and the plain format with 2, 2 on the second; a missing or shorter remark
		// array falls back to the plain format.
		CharSequence text = remarkList==null||remarkList.length <= 0 || !StringUtil.isNotBlank(remarkList[0])? getString(R.string.viewpager_indicator,
				1
				, mPager.getAdapter().getCount()):getString(R.string.viewpager_indicator_remarker, remarkList[0], 1
				, mPager.getAdapter().getCount());
		indicator.setText(text);
	
		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				CharSequence text = remarkList==null||remarkList.length <= position || !StringUtil.isNotBlank(remarkList[position])? getString(R.string.viewpager_indicator,
						position + 1
						, mPager.getAdapter().getCount()):getString(R.string.viewpager_indicator_remarker, remarkList[position], position + 1
						, mPager.getAdapter().getCount());
				indicator.setText(text);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// A saved position overrides the index extra so a recreated activity stays on the same
		// page.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		mPager.setCurrentItem(pagerPosition);
	}
	
	/**
	 * Takes a View so it can serve as a click handler.
	 */
	public void close(View view){
		this.finish();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public String[] fileList;

		public ImagePagerAdapter(FragmentManager fm,String[] fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A null URL array counts as zero pages.
			return fileList == null ? 0 : fileList.length;
		}

		@Override
		public Fragment getItem(int position) {
			String url = fileList[position];
			return ImageDetailFragment.newInstance(url);
		}

	}

}
