/*
 * ImageView whose height follows its width and the drawable's aspect ratio.
 */
package com.pelralin.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按图片宽高比确定高度的 ImageView（首页模块图块）
 */
public class ScaleImageView extends ImageView {

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Falls back to normal measuring when there is no drawable, its width is unknown, or no
		// width was offered.
		if (d == null || d.getIntrinsicWidth() <= 0 || width == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Example: a width of 540 with a 200×100 drawable measures 540×270; the integer division
		// truncates.
		setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
	}
}
