/*
 * Turns on JavaScript and installs a WebViewClient and a WebChromeClient that forward page start,
 * finish, error, progress and title to one OnFinishListener. Each forward is skipped while no
 * listener is set.
 */
package com.pelralin.app.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页视图：页面标题、进度、开始、完成与错误交给 OnFinishListener；链接在本视图内打开
 */
public class LRWebView extends WebView {

	public interface OnFinishListener {
		void onReceivedTitle(String title);

		void onProgressChange(int progress);

		void onError();

		void onPageFinished();

		void onPageStarted();
	}

	private OnFinishListener mListener;

	@SuppressLint("SetJavaScriptEnabled")
	public LRWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (mListener != null) {
					mListener.onPageStarted();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (mListener != null) {
					mListener.onPageFinished();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (mListener != null) {
					mListener.onError();
				}
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (mListener != null) {
					mListener.onProgressChange(newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (mListener != null) {
					mListener.onReceivedTitle(title);
				}
			}
		});
	}

	public void setOnFinishListener(OnFinishListener listener) {
		mListener = listener;
	}

	/**
	 * Clearing the listener first keeps callbacks raised during stopLoading from reaching a
	 * closing screen; destroy() comes last because the view cannot be used after it.
	 */
	public void onDestroy() {
		mListener = null;
		stopLoading();
		destroy();
	}
}
