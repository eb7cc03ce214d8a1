/*
 * Lets the user pick or type a project (委托编号 and 工程名称) and returns it to the calling activity
 * through setResult. On create it starts LbyGongchengThread with the stored customer id and empty
 * filters; the query button repeats that with the typed filters. downHandler receives the result
 * list, closes the waiting dialog, refills gcList and posts showRunnable to redraw the list. A
 * tapped row returns wtbh, gcmc and gcid; confirm returns only the typed wtbh and gcmc, and only
 * when both are non-blank.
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

import com.jalvonor.pelralin.Service.LbyGongchengThread;
import com.jalvonor.util.StringUtil;
import com.pelralin.database.Gongcheng;
import com.pelralin.logic.IActivity;
import com.pelralin.model.LbyGongchengAdapter;
import com.pelralin.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class LbyGongchengActivity extends BaseActivity implements IActivity{

	/**
	 * Built over gcList, so refilling that list and notifying the adapter is enough to redraw the
	 * rows.
	 */
	public LbyGongchengAdapter adapter=null;
	private ListView listView;
	private Button inBut;
	private Button inBut1;
	private Button returnButton;
	
	private EditText gcmc; //工程名称
	private EditText wtbh; //委托编号
	
	private SharedPreferences sp ;  //存储数据
	
	/**
	 * The same instance is kept for the activity's life; downHandler clears and refills it in
	 * place instead of replacing it.
	 */
	private List<Gongcheng> gcList; //工程数据
	
	public final static int TASK_GC = 6; //工程任务
	
	private Handler handler = new Handler();
	
	private Dialog waitingDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityTitle = "";
		setContentView(R.layout.lby_select_gc);
		MyApplicationExit.getInstance().addActivity(this);
		// PM_CUSTOMID, the user id sent with each query, is read from this private "sysset" file.
		sp = getSharedPreferences("sysset", MODE_PRIVATE);
		listView = (ListView) findViewById(R.id.listViewgc);
		inBut = (Button) findViewById(R.id.button1);
		inBut1 = (Button) findViewById(R.id.button2);
		returnButton = (Button) findViewById(R.id.lby_gc_button3);
		
		gcmc = (EditText) findViewById(R.id.lby_select_gc_gcmc);
		wtbh = (EditText) findViewById(R.id.lby_select_gc_wtbh);
		
		gcList = new ArrayList<Gongcheng>();
		adapter = new LbyGongchengAdapter(this, 0, gcList, this);
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
		
		// listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes gcList directly because the adapter shows exactly that list.
				Gongcheng gc = gcList.get(position);
				Intent data=new Intent();
				data.putExtra("wtbh", gc.getWtbh());
				data.putExtra("gcmc", gc.getGcmc());
				// Only a row tap returns gcid; the confirm button leaves it out, so callers must
				// handle it being absent.
				data.putExtra("gcid", gc.getId()); //工程编号
				Log.i("GongchengActivity", gc.getWtbh()+"|"+gc.getGcmc());
				setResult(RESULT_OK, data);
				LbyGongchengActivity.this.finish();
			}
		});
		
		//确认
		inBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String sjwtbh = wtbh.getText().toString(); //委托编号
				String sgcmc = gcmc.getText().toString(); //工程名称
				
				if(StringUtil.isBlank(sjwtbh)){
					DialogUtils.showAlertDialog(LbyGongchengActivity.this, "请输入委托编号");
					return;
				}else if(StringUtil.isBlank(sgcmc)){
					DialogUtils.showAlertDialog(LbyGongchengActivity.this, "请输入工程名称");
					return;
				}else{
					Intent data=new Intent();
					data.putExtra("wtbh", sjwtbh);
					data.putExtra("gcmc", sgcmc);
					setResult(RESULT_OK, data);
					LbyGongchengActivity.this.finish();
				}
				
			}
		});
		
		//查询
		inBut1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				waitingDialog = DialogUtils.createLoadingDialog(LbyGongchengActivity.this);
				// A missing PM_CUSTOMID falls back to 0 and is sent as "0".
				String paramUid = Integer.toString(sp.getInt("PM_CUSTOMID", 0));
				String paramGcmc = gcmc.getText().toString(); //搜索参数工程名称
				String paramWtbh = wtbh.getText().toString(); //搜索参数委托编号
				// The constructor takes wtbh before gcmc, the reverse of the order the locals are
				// declared above.
				LbyGongchengThread downGCThread = new LbyGongchengThread(downHandler,paramUid,paramWtbh,paramGcmc);
				downGCThread.start();
			}
		});
		
		//返回
		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LbyGongchengActivity.this.finish();
			}
		});
		
		// The first load uses empty filters, so the list fills without any user input.
		waitingDialog = DialogUtils.createLoadingDialog(LbyGongchengActivity.this);
		String paramUid = Integer.toString(sp.getInt("PM_CUSTOMID", 0));
		String paramGcmc = ""; //搜索参数工程名称
		String paramWtbh = ""; //搜索参数委托编号
		LbyGongchengThread downGCThread = new LbyGongchengThread(downHandler,paramUid,paramWtbh,paramGcmc);
		downGCThread.start();
	}
	
	@Override
	public void refresh(Object... param) {
				
	}
	
	//显示更新列表
	private Runnable showRunnable = new Runnable() {
		@Override
		public void run() {
			// setmItems receives the same gcList the adapter already holds.
			adapter.setmItems(gcList);
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Constructed during activity creation on the main thread, so the callback runs on the UI
	 * thread and can close the dialog.
	 */
	private Handler downHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			DialogUtils.closeDialog(waitingDialog);
			// Unchecked cast of the thread's result; a null list leaves gcList empty and the list
			// blank.
			List<Gongcheng> list = (List<Gongcheng>)msg.obj;
			gcList.clear();
			if(list!=null){
				gcList.addAll(list);
			}
			// The redraw is posted, so it runs after this message finishes, on the same thread.
			handler.post(showRunnable);
			// Returning false lets Handler.handleMessage run afterwards as well.
			return false;
		}
	});

	@Override
	public void init() {
		
	}
}
