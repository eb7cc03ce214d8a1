/*
 * Shows a web page inside an LRWebView built in code and added to the root layout, loading the URL
 * passed in the "url" extra. The view stays invisible until load progress first reaches 60, then
 * appears 800 ms later. The progress bar follows the view's start, progress, finish and error
 * callbacks. Back steps through the web history before leaving.
 */
package com.pelralin.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelralin.app.LRAppApplication;
import com.pelralin.app.banner.LRWebView;
import com.pelralin.util.NetUtil;

public class WebActivity extends BaseActivity implements LRWebView.OnFinishListener {

    /**
     * With no network it shows a toast and does not start; an empty URL is ignored silently.
     */
    public static void show(Context context, String url) {
        if (!NetUtil.checkNet(context)) {
            LRAppApplication.showToast("请检查并打开无线网络。") ;
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Unlike the two-argument form, this form does no network check.
     */
    public static void show(Context context, String url, boolean isShowAd) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isShowAd", isShowAd);
        context.startActivity(intent);
    }

    private String mUrl;
    @ViewInject(id = R.id.progressBar) ProgressBar mProgressBar ;
    @ViewInject(id = R.id.ll_root) LinearLayout mLinearRoot ;
    protected LRWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        mWebView = new LRWebView(this);
        // Zero height with weight 1 makes the web view fill the root's remaining vertical space.
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0
                );
        webViewParams.weight = 1;
        // Hidden until loading progresses, so a half-drawn page is not shown.
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.setLayoutParams(webViewParams) ;
        mLinearRoot.addView(mWebView);

        mWebView.setOnFinishListener(this);


        mUrl = getIntent().getStringExtra("url");
        mWebView.loadUrl(mUrl);
    }


    @Override
    public void onReceivedTitle(String title) {
        // Callbacks can arrive after destruction; touching views then is skipped.
        if (isDestroyed()) {
            return;
        }
        setTitle(title);
    }

    @Override
    public void onProgressChange(int progress) {
        if (isDestroyed()) {
            return;
        }
        mProgressBar.setProgress(progress);

        // The flag allows only one delayed reveal per activity: for example, 40 does nothing, 65
        // schedules the reveal, and a later 100 schedules nothing.
        if (progress >= 60 && !isWebViewFinish) {
            isWebViewFinish = true;
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }
                    // 页面加载过半后延迟显示
                    mWebView.setVisibility(View.VISIBLE);
                }
            }, 800);
        }
    }

    private boolean isWebViewFinish;

    @Override
    public void onError() {
        if (isDestroyed()) {
            return;
        }
        // The bar hides on error; the web view stays invisible if progress never reached 60.
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageFinished() {
        if (isDestroyed()) {
            return;
        }
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageStarted() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Walks the web view's history first and leaves the screen only when no back entry
        // remains.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web view after the activity teardown; the null check covers a failed
        // onCreate.
        if (mWebView != null) {
            mWebView.onDestroy();
        }
    }
}
