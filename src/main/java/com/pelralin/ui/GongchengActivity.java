/*
 * Lets the user pick a project (Gongcheng) or type one in, then opens HtyCaiyangActivity for it.
 * On creation and on each query press, a GongchengThread is started with the stored customer id
 * and the two text filters, and it answers through downHandler. downHandler closes the loading
 * dialog, replaces gcList and posts showRunnable, which hands the list to the adapter and redraws
 * it. Picking a row passes wtbh, gcmc and gcid, while manual entry passes only wtbh and gcmc.
 */
package com.pelralin.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvonor.pelralin.Service.GongchengThread;
import com.jalvonor.util.StringUtil;
import com.pelralin.database.Gongcheng;
import com.pelralin.hty.activity.HtyCaiyangActivity;
import com.pelralin.logic.IActivity;
import com.pelralin.model.GongchengAdapter;
import com.pelralin.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity - 选择工程
 */
public class GongchengActivity extends BaseActivity implements IActivity {

	//任务id
	public static final int TASK_GC = 6;

	private ListView listView;
	private List<Gongcheng> gcList;
	private EditText wtbh;
	private EditText gcmc;
	private Button inBut;
	private Button queryBut;
	/**
	 * Preferences named "sysset", read for PM_CUSTOMID on every query.
	 */
	private SharedPreferences sp;
	public GongchengAdapter adapter = null;

	private Handler handler = new Handler();
	private Dialog waitingDialog = null;
	private Toolbar mToolBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activityTitle = "回弹检测--请选择工程或手动填写";
		this.setContentView(R.layout.select_gc);

		sp = this.getSharedPreferences("sysset", Context.MODE_PRIVATE);

		mToolBar = (Toolbar) findViewById(R.id.toolbar);
		if (mToolBar != null) {
			setSupportActionBar(mToolBar);
			ActionBar ab = getSupportActionBar();
			if (ab != null) {
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setHomeButtonEnabled(false);
			}

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		listView = (ListView) this.findViewById(R.id.listViewgc);
		inBut = (Button) this.findViewById(R.id.button1);
		gcmc = (EditText) this.findViewById(R.id.lby_select_gc_gcmc);
		wtbh = (EditText) this.findViewById(R.id.lby_select_gc_wtbh);
		queryBut = (Button) this.findViewById(R.id.button2);
		
		this.gcList = new ArrayList<Gongcheng>();
		this.adapter = new GongchengAdapter(this, 0, this.gcList, this);
		adapter.notifyDataSetChanged();
		
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
				// Rows map one to one onto gcList, so position indexes it directly.
				Gongcheng gc = gcList.get(position);
				Intent intent = new Intent(GongchengActivity.this,HtyCaiyangActivity.class);
				intent.putExtra("wtbh", gc.getWtbh());
				intent.putExtra("gcmc", gc.getGcmc());
				intent.putExtra("gcid",gc.getId());
				Log.i("GongchengActivity",gc.getWtbh()+"|"+gc.getGcmc());
				// Finishing first keeps this picker off the back stack, so Back from the next
				// screen does not return here.
				finish();
				startActivity(intent);
			}
		});

		//手填模式
		this.inBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String wtbhString = wtbh.getText().toString();
				String gcmcString = gcmc.getText().toString();
				// Both fields must be non-blank; the first blank one is reported and nothing is
				// opened.
				if(StringUtil.isBlank(wtbhString)){
					DialogUtils.showAlertDialog(GongchengActivity.this,"请输入委托编号");
					return ;
				}
				if(StringUtil.isBlank(gcmcString)){
					DialogUtils.showAlertDialog(GongchengActivity.this,"请输入工程名称");
					return ;
				}
				Intent intent = new Intent(GongchengActivity.this,HtyCaiyangActivity.class);
				intent.putExtra("wtbh", wtbhString);
				intent.putExtra("gcmc", gcmcString);
				finish();
				startActivity(intent);
			}
		});

		//查询工程
		this.queryBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//運行等待動畫
				waitingDialog = DialogUtils.createLoadingDialog(GongchengActivity.this);
				// The id falls back to 0 when none is stored, giving "0"; a stored 15 gives "15".
				String customid = Integer.toString(sp.getInt("PM_CUSTOMID", 0));
				String gcmcString = gcmc.getText().toString();
				String wtbhString = wtbh.getText().toString();
				GongchengThread gt = new GongchengThread(downHandler,customid,wtbhString,gcmcString);
				gt.start();
			}
		});


		// The first load uses empty filters.
		String customid = Integer.toString(sp.getInt("PM_CUSTOMID", 0));
		//運行等待動畫
		waitingDialog = DialogUtils.createLoadingDialog(GongchengActivity.this);
		GongchengThread gt = new GongchengThread(downHandler,customid,"","");
		gt.start();

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}





	/**
	 * 处理任务的主窗口逻辑
	 */
	@Override
	public void init() {

	}

	/**
	 * 刷新窗口数据
	 */
	@Override
	public void refresh(Object... param) {

	}


	/**
	 * 返回列表，更新数据
	 */
	private Handler downHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			//取消等待動畫
			DialogUtils.closeDialog(waitingDialog);
			// A null or empty result leaves gcList empty, so the shown list is cleared.
			List<Gongcheng> list = (List<Gongcheng>) msg.obj;
			gcList.clear();
			if (null != list && !list.isEmpty())
				gcList.addAll(list);
			//发送通知刷新列表
			handler.post(showRunnable);
			return false;
		}

	});


	/**
	 * 刷新列表runnable
	 */
	private Runnable showRunnable = new Runnable() {

		@Override
		public void run() {
			adapter.setmItems(gcList);
			adapter.notifyDataSetChanged();
		}
	};
}
