/*
 * Shows images through Universal Image Loader with memory and disk caching, and with EXIF
 * orientation taken into account. The loader singleton is set up on first use with the application
 * context, and display turns a bare file path into a file URI before loading it.
 */
package com.pelralin.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片显示：服务器地址（http/https）或本地文件路径，由 universal-image-loader 异步加载
 */
public class ImageLoaderUtils {

	private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

	public static ImageLoader getImageLoader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.defaultDisplayImageOptions(options).build());
		}
		return loader;
	}

	public static void display(Context context, ImageView imageView, String urlOrPath) {
		String uri = urlOrPath;
		if (uri != null && uri.indexOf("://") < 0) {
			uri = "file://" + uri;
		}
		getImageLoader(context).displayImage(uri, imageView, options);
	}
}
