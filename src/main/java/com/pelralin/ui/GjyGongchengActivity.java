/*
 * Lets the user pick a project from a list loaded in the background, or type a commission number
 * and project name, then returns them to the caller in a result intent. onCreate starts a
 * GjyGongchengThread with empty filters, and the query button starts another one with the typed
 * text. Each thread reports to downHandler, which closes the loading dialog, refills gcList in
 * place and posts showRunnable to refresh the adapter. gcList is the list shared by the adapter,
 * the click handler and the result handler.
 */
package com.pelralin.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvonor.pelralin.Service.GjyGongchengThread;
import com.jalvonor.util.StringUtil;
import com.pelralin.database.Gongcheng;
import com.pelralin.model.LbyGongchengAdapter;
import com.pelralin.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class GjyGongchengActivity extends BaseActivity {

	public static final int TASK_GC = 6;
	private ListView listView;
	private Button inBut;
	private EditText gcmc;
	private EditText wtbh;
	private Button inBut1;
	private List<Gongcheng> gcList;
	public LbyGongchengAdapter adapter = null;
	private SharedPreferences sp;
	private Button returnButton;

	private Handler handler = new Handler();
	private Dialog waitingDialog = null;
	/**
	 * Created in a field initializer on the UI thread, so it runs on the main looper. msg.obj is
	 * expected to be a List of Gongcheng, and null is treated as an empty result.
	 */
	private Handler downHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			DialogUtils.closeDialog(waitingDialog);
			List<Gongcheng> data = (List<Gongcheng>) msg.obj;
			// The list is cleared and refilled rather than replaced, so the adapter keeps pointing
			// at the same list object.
			gcList.clear();
			if (data != null)
				gcList.addAll(data);
			handler.post(showRunnable);
			return false;
		}
	});

	private Runnable showRunnable = new Runnable() {

		@Override
		public void run() {
			adapter.setmItems(gcList);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lby_select_gc);
		setTitle("钢筋检测--请选择工程或手动填写");
		// The "sysset" preferences supply PM_CUSTOMID for each query.
		sp = this.getSharedPreferences("sysset", MODE_PRIVATE); // 私有数据
		listView = (ListView) findViewById(R.id.listViewgc);
		inBut = (Button) findViewById(R.id.button1);
		gcmc = (EditText) findViewById(R.id.lby_select_gc_gcmc);
		wtbh = (EditText) findViewById(R.id.lby_select_gc_wtbh);
		inBut1 = (Button) findViewById(R.id.button2);
		returnButton = (Button) findViewById(R.id.lby_gc_button3);
		gcList = new ArrayList<Gongcheng>();
		// The adapter is built on gcList itself, so changes to that list show after
		// notifyDataSetChanged.
		adapter = new LbyGongchengAdapter(this, 0, gcList, this);
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes gcList directly, which matches the adapter's order because
				// both use the same list.
				Gongcheng gc = gcList.get(position);
				Intent intent = new Intent();
				intent.putExtra("wtbh", gc.getWtbh());
				intent.putExtra("gcmc", gc.getGcmc());
				// Only a picked list entry returns gcid; a typed entry returns just wtbh and gcmc.
				intent.putExtra("gcid", gc.getId());
				Log.i("GongchengActivity", gc.getWtbh() + "|" + gc.getGcmc());
				GjyGongchengActivity.this.setResult(RESULT_OK, intent);
				GjyGongchengActivity.this.finish();
			}

		});

		inBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String wtbho = wtbh.getText().toString();
				String gcmco = gcmc.getText().toString();
				// The commission number is checked first, so if both fields are blank only its
				// alert appears.
				if (StringUtil.isBlank(wtbho)) {
					DialogUtils.showAlertDialog(GjyGongchengActivity.this,
							"请输入委托编号");
					return;
				}

				if (StringUtil.isBlank(gcmco)) {
					DialogUtils.showAlertDialog(GjyGongchengActivity.this,
							"请输入工程名称");
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("wtbh", wtbho);
				intent.putExtra("gcmc", gcmco);
				GjyGongchengActivity.this.setResult(RESULT_OK, intent);
				GjyGongchengActivity.this.finish();
			}
		});

		inBut1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each query opens a new loading dialog in waitingDialog, which downHandler closes
				// when results arrive.
				waitingDialog = DialogUtils.createLoadingDialog(GjyGongchengActivity.this);
				// With no stored PM_CUSTOMID, the id sent is "0".
				String customId = Integer.toString(sp.getInt("PM_CUSTOMID", 0));
				String gcmco = gcmc.getText().toString();
				String wtbho = wtbh.getText().toString();
				// The typed text goes to the thread as filters and may be empty.
				new GjyGongchengThread(downHandler, customId, wtbho, gcmco).start();
			}
		});

		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GjyGongchengActivity.this.finish();
			}
		});

		// The first load starts at once with empty filters, behind a loading dialog.
		waitingDialog = DialogUtils.createLoadingDialog(GjyGongchengActivity.this);
		String customId = Integer.toString(sp.getInt("PM_CUSTOMID", 0));
		new GjyGongchengThread(downHandler, customId, "", "").start();
	}
}
