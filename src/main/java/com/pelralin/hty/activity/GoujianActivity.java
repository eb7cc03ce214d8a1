/*
 * Lists the locally saved components through GoujianViewAdapter, which shares the items list with
 * this activity. init refills that list and notifies the adapter, running on every onResume and
 * again from refresh. The options menu opens the online upload screen or closes this one.
 */
package com.pelralin.hty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.jalvonor.object.GoujianObject;
import com.pelralin.database.GoujianDbManager;
import com.pelralin.logic.IActivity;
import com.pelralin.ui.BaseActivity;
import com.pelralin.ui.LianJiActivity;
import com.pelralin.ui.MyApplicationExit;
import com.pelralin.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 构件查看：本地保存的构件，每行可查看测区、上传
 */
public class GoujianActivity extends BaseActivity implements IActivity {
	private ListView listV;
	private GoujianViewAdapter adapter;
	private final List<GoujianObject> items = new ArrayList<GoujianObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activityTitle = "构件查看";
		setContentView(R.layout.goujian_list);
		MyApplicationExit.getInstance().addActivity(this);
		listV = (ListView) findViewById(R.id.listView_main);
		// The adapter holds this same items list, so refilling it in init updates the rows without
		// a new adapter.
		adapter = new GoujianViewAdapter(this, 0, items);
		listV.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从联机上传等界面返回时重新读取上传状态
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 0, 1, "联机上传");
		menu.add(Menu.NONE, 1, 2, "返回");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			startActivity(new Intent(this, LianJiActivity.class));
			break;
		case 1:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/** 读取本地构件 */
	@Override
	public void init() {
		items.clear();
		items.addAll(GoujianDbManager.getInstance().getScrollData());
		// Selections are cleared along with the items because the adapter keys them by position,
		// which a reload can shift.
		adapter.getSelected().clear();
		adapter.notifyDataSetChanged();
	}

	/** 任务完成后重新读取 */
	@Override
	public void refresh(Object... param) {
		init();
	}
}
