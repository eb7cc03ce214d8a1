/*
 * Lists the saved strength curves by name and reloads them when the add screen comes back with
 * RESULT_OK. The activity owns one list that the adapter also holds, so every reload clears and
 * refills that same instance and then notifies the adapter.
 */
package com.pelralin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jalvonor.object.QuxianObject;
import com.pelralin.database.CqqxDbManager;
import com.pelralin.model.Content;
import com.pelralin.model.CqqxAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 测强曲线：列表、删除、修改，新增进入 CqqxSetAddActivity
 */
public class CqqxSetActivity extends BaseActivity {
	/**
	 * Shared with the adapter and final, so it is only ever cleared and refilled in place.
	 */
	private final List<Content> list = new ArrayList<Content>();
	private CqqxAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activityTitle = "测强曲线";
		setContentView(R.layout.cqqx_set);
		MyApplicationExit.getInstance().addActivity(this);
		loadList();
		adapter = new CqqxAdapter(this, 0, list, this);
		((ListView) findViewById(R.id.listView_main)).setAdapter(adapter);
		findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CqqxSetActivity.this, CqqxSetAddActivity.class);
				// Request code 1 is the only one onActivityResult reacts to.
				startActivityForResult(intent, 1);
			}
		});
	}

	private void loadList() {
		list.clear();
		for (QuxianObject q : CqqxDbManager.getInstance().findAll()) {
			Content c = new Content();
			c.setTitle(q.getQuxiangmingcheng());
			// The numeric database id is kept as text in the row.
			c.setId(String.valueOf(q.getId()));
			list.add(c);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 新增或修改后重新读取曲线
		if (requestCode == 1 && resultCode == RESULT_OK) {
			loadList();
			// Needed because the list changed in place under the adapter.
			adapter.notifyDataSetChanged();
		}
	}
}
