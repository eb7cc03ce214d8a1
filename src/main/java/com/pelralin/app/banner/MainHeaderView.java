/*
 * Shows a banner carousel with a title line that follows the selected banner. The base class is
 * set up first, then the title view is looked up in the layout returned by getLayoutId. Positions
 * may run past the list size, so each lookup wraps them modulo the banner count. Selecting a page
 * updates the title, clicking a page opens that banner's href in WebActivity, and each page is
 * built as a ViewNewsBanner filled from mImageLoader and its banner.
 */
package com.pelralin.app.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalvonor.object.Banner;
import com.pelralin.ui.R;
import com.pelralin.ui.WebActivity;

import java.util.List;

@SuppressLint("ViewConstructor")
public class MainHeaderView extends HeaderView {

    private TextView mTitleTextView;

    public MainHeaderView(Context context) {
        super(context);
        init(context);
    }

    public MainHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void init(Context context) {
        // The base setup runs before the title view is looked up.
        super.init(context);

        mTitleTextView = (TextView) findViewById(R.id.tv_title);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_banner;
    }

    @Override
    public void onViewSelected(int position) {
        super.onViewSelected(position);
        // With no banners, the modulo below would divide by zero and throw ArithmeticException.
        if (mBanners.size() == 0)
            return;
        // Wraps the position. With 3 banners, position 7 gives 7 % 3 = 1, so the second banner's
        // name is shown.
        mTitleTextView.setText(mBanners.get(position % mBanners.size()).getName());
    }

    @Override
    public void setBanners(List<Banner> banners) {
        super.setBanners(banners);
        // The title is set here only while the first item is current. Later positions get their
        // title through onViewSelected.
        if (banners.size() > 0 && mCurrentItem == 0) {
            mTitleTextView.setText(banners.get(0).getName());
        }
    }

    @Override
    public void onItemClick(int position) {
        // The position wraps the same way as in onViewSelected. A null entry opens nothing.
        Banner bannerItem = mBanners.get(position % mBanners.size());
        if (bannerItem != null) {
            WebActivity.show(getContext(), bannerItem.getHref());
        }
    }

    @Override
    protected View instantiateItem(int position) {
        ViewNewsBanner viewBanner = new ViewNewsBanner(getContext());
        // With no banners, the page is returned empty.
        if (mBanners.size() == 0) {
            return viewBanner;
        }
        position = position % mBanners.size();
        // A negative position keeps a negative remainder in Java (-1 % 3 is -1), so the range
        // check leaves that page unfilled.
        if (position >= 0 && position < mBanners.size()) {
            viewBanner.initData(mImageLoader, mBanners.get(position));
        }
        return viewBanner;
    }

}
