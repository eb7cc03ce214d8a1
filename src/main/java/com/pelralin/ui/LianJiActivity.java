/*
 * Lists locally stored component records and uploads the ones the user selects. A worker thread
 * running this activity's run method reads the records from GoujianDbManager and posts them to
 * downHandler. The handler replaces the adapter's backing list and clears its selection. The
 * Upload menu item passes the selected records to GoujianUploadTask, which reports through
 * uploadFinished; on success the list is reloaded, which also clears the selection.
 */
package com.pelralin.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvonor.object.ApiResult;
import com.jalvonor.object.GoujianObject;
import com.pelralin.database.GoujianDbManager;
import com.pelralin.hty.GoujianUploadTask;
import com.pelralin.model.LianJiAdapter;
import com.pelralin.task.DataUploadCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 联机界面
 *
 */
public class LianJiActivity extends BaseActivity  implements Runnable,DataUploadCallback{
	private ListView listV;
	private LianJiAdapter ljAdapter;
	/**
	 * Backing list shared with the adapter. It is changed only in downHandler and then followed by
	 * notifyDataSetChanged.
	 */
	private List<GoujianObject> coll;
	public static final int REFRESH_SHANGCHUAN = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lianji);
		MyApplicationExit.getInstance().addActivity(this); 
		listV = (ListView)this.findViewById(R.id.listView_main);
		coll = new ArrayList<GoujianObject>();
		ljAdapter = new LianJiAdapter(this, 0, coll);
		listV.setAdapter(ljAdapter);
		
		//初始化数据
		Thread downThread = new Thread(this);
		// 启动线程
		downThread.start();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE,0,1,"上传");
		menu.add(Menu.NONE,1,2,"返回");
		return super.onCreateOptionsMenu(menu);
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//取得选中项并上传
		switch (id) {
		case 0:
			List<GoujianObject> goujians = ljAdapter.getSelectedGoujians();
			// The array is sized from the current selection so toArray fills it in place; an empty
			// selection only shows a prompt and starts no upload.
			GoujianObject[] goujianArray = new GoujianObject[ljAdapter.getSelectedGoujians().size()];
			goujianArray = goujians.toArray(goujianArray);
			if(ljAdapter.getSelectedGoujians().size() == 0){
				Toast.makeText(this, "请选择数据！", Toast.LENGTH_LONG).show();
			}else{
				upData(goujianArray);
			}
			break;
		case 1://返回
			finish();
			break;
		case 2://全选
			// Checks every row in the ListView, then redraws through the adapter.
			int count = ljAdapter.getCount();
			for(int i = 0; i < count; i++){
				listV.setItemChecked(i, true);
			}
			ljAdapter.notifyDataSetChanged();
			break;
		case 3:
			// Unchecks all rows and redraws.
			listV.clearChoices();
			ljAdapter.notifyDataSetChanged();
			break;
		default:
			ljAdapter.notifyDataSetChanged();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	//上传数据
	public void upData(GoujianObject[]  goujianObjects){
		new GoujianUploadTask(this, this){
			protected void onPostExecute(ApiResult result) {
				super.onPostExecute(result);
			};
			
		}.execute(goujianObjects);	
	}
	
	/**
	 * 数据加载线程操作
	 */
	@Override
	public void run() {
		//从本地取所有数据到队列
		List<GoujianObject> temp = GoujianDbManager.getInstance().getScrollData(0);
		//通知数据完成并显示
		Message msg = downHandler.obtainMessage();
		msg.what = REFRESH_SHANGCHUAN;
		msg.obj = temp;
		downHandler.sendMessage(msg);
	}
	
	/**
	 * 数据加载后的界面操作
	 */
	private Handler downHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			List<GoujianObject> goujians = (List<GoujianObject>)msg.obj;
			coll.clear();
			coll.addAll(goujians);
			// Old selections are dropped because they may refer to records that are no longer in
			// the reloaded list.
			ljAdapter.getSelectedGoujians().clear();
			ljAdapter.notifyDataSetChanged();
			return true;
		}
	});
	public ListView getListView(){
		return this.listV;
	}

	@Override
	public void uploadFinished(ApiResult result) {
		// After a successful upload the list is reloaded on a new worker thread; a failed upload
		// keeps the list and the selection as they are.
		if(result.isSuccessful()){
			showToast("上传成功");
			//初始化数据
			Thread downThread = new Thread(LianJiActivity.this);
			// 启动线程
			downThread.start();
		}else{
			showToast("上传失败：" + result.getMsg());
		}
		
	}
}
