/*
 * Holds a grid cell's image and text views so an adapter can keep them in the cell's tag. Only the
 * image view has a getter.
 */
package com.pelralin.model;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 网格项的图标与文字
 */
public class ImgTextWrapper {

	public ImageView imageView;
	public TextView textView;

	public ImageView getImageView() {
		return imageView;
	}
}
