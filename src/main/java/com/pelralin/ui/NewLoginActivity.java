/*
 * Home screen after login: a grid of module tiles that each open one instrument's screen by
 * position, and a header filled with banners fetched from the server in the background. onCreate
 * starts BannerTask last, after the header view has been looked up, because onPostExecute writes
 * to that view.
 */
package com.pelralin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalvonor.object.ApiResult;
import com.jalvonor.object.Banner;
import com.jalvonor.service.ServiceFactory;
import com.pelralin.app.banner.MainHeaderView;

import java.util.List;

/**
 * 首页（登录后）：服务器横幅与各检测模块图块
 */
public class NewLoginActivity extends BaseActivity {

	private MainHeaderView mHeaderView;

	public static void show(Activity activity) {
		activity.startActivity(new Intent(activity, NewLoginActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_login);
		mHeaderView = (MainHeaderView) findViewById(R.id.header_view);
		GridView grid = (GridView) findViewById(R.id.gv_modules);
		grid.setAdapter(new LoginAdapter(this, R.layout.row_staggered_demo));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Class<?> module = null;
				switch (position) {
				// each tile opens its instrument's screen: 0 the hammer, 1 the floor gauge, 2 the rebar detector
				case 0: module = com.pelralin.hty.activity.HtyandroidActivity.class; break;
				case 1: module = com.pelralin.lby.activity.LbyCaiyangActivity.class; break;
				case 2: module = GjyMainActivity.class; break;
				}
				// Positions beyond the three handled tiles open nothing.
				if (module != null) {
					startActivity(new Intent(NewLoginActivity.this, module));
				}
			}
		});
		new BannerTask().execute();
	}

	/** 读取服务器横幅 */
	private class BannerTask extends AsyncTask<Void, Void, ApiResult> {
		@Override
		protected ApiResult doInBackground(Void... params) {
			return ServiceFactory.getDefaultRequestService().queryBanners();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ApiResult result) {
			// Skips the update when the request failed or the screen was destroyed in the
			// meantime, because the header would then no longer be on screen.
			if (result.isSuccessful() && !isDestroyed()) {
				mHeaderView.setBanners((List<Banner>) result.getData());
			}
		}
	}
}
