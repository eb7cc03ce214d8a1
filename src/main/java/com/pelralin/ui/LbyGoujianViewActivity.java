/*
 * Lists LbyGoujianObject records loaded through LbyGoujianDbManager in a multi-select list, and
 * lets the user delete, upload or print the checked rows. Loading calls run() on a worker thread,
 * which posts the list to mHandler. The handler copies the list into datas, the same list the
 * adapter renders. Row selections live in the adapter's set of positions, so every change to datas
 * must keep those positions in step. Printing goes through the Bluetooth enable activity and the
 * device-picker activity, whose results arrive in onActivityResult, and the chosen
 * BluetoothPrinter reports its connection state back through the same mHandler.
 */
package com.pelralin.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvonor.object.ApiResult;
import com.jalvonor.object.LbyGoujianObject;
import com.pelralin.database.LbyGoujianDbManager;
import com.pelralin.lby.LbyGoujianUploadTask;
import com.pelralin.util.DialogUtils;
import com.sprt.bluetooth.android.BluetoothPrinter;
import com.sprt.bluetooth.android.PrinterType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LbyGoujianViewActivity extends BaseActivity implements Runnable{
	
	private static final String TAG = "PrintActivity";
	// Intent request codes
	public static final int REQUEST_CONNECT_DEVICE	= 1;
	private static final int REQUEST_ENABLE_BT = 2;
	
	/**
	 * Handler message code for a finished local load. It must differ from the printer state codes
	 * 100 to 103, because mHandler dispatches both on the same switch.
	 */
	private static final  int REQUEST_CODE_QUERY_GJ	 = 1000;
	
	/**
	 * Created in initPrinter once a device is picked and set back to null by
	 * closePrinterConnection; it is null until then.
	 */
	private BluetoothPrinter mPrinter;
	
	@ViewInject(id=R.id.lbyGoujianViewListView)
	private ListView listView = null;
	private List<LbyGoujianObject> datas = null;
	private LbyGoujianViewAdapter listAdapter = null;
	/**
	 * True while the list shows local records. It gates long-press delete and upload, is set by
	 * viewLocalGoujian and is cleared by viewServerGoujian.
	 */
	private boolean isLocalData = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lby_gj_view);
		datas = new ArrayList<LbyGoujianObject>();
		listAdapter = new LbyGoujianViewAdapter(datas, this);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's getView attaches this holder, so the tapped row's checkbox is
				// toggled directly and the selection set is updated to match its new state.
				LbyGoujianViewAdapter.ViewHolder vh = (LbyGoujianViewAdapter.ViewHolder) view.getTag(); 
				vh.checkbox_id.toggle();
				if(vh.checkbox_id.isChecked()){
					listAdapter.getSelected().add(position);
				}else{
					// Set.remove takes an Object, so the boxed position is removed by value, not
					// by index.
					listAdapter.getSelected().remove(position);
				}
				listAdapter.notifyDataSetChanged();
			}
		});
		final String[] ods={"上传", "删除"};
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Only local records can be deleted, so a long press does nothing while server
				// records are shown.
				if(!isLocalData){
					return false;
				}
				new AlertDialog.Builder(LbyGoujianViewActivity.this,AlertDialog.THEME_HOLO_DARK)
				.setTitle("确定要从本地删除构件？")
				.setNegativeButton("取消",new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,int which){
					}
				})
				.setPositiveButton("删除",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which){
						// Removes the row from the in-memory list first, then deletes the stored
						// record by its id.
						LbyGoujianObject oj = datas.remove(position);
						if(oj != null){
							LbyGoujianDbManager.getInstance().delete(oj.getId());
						}
						// the selections below the removed row move up one
						Set<Integer> kept = new HashSet<Integer>();
						// Example: with {1, 3, 5} selected, deleting row 3 drops 3 and shifts 5 to
						// 4, giving {1, 4}.
						for (int s : listAdapter.getSelected()) {
							if (s != position) kept.add(s > position ? s - 1 : s);
						}
						// The set is refilled in place because the adapter exposes its own
						// instance and has no setter for a new one.
						listAdapter.getSelected().clear();
						listAdapter.getSelected().addAll(kept);
						listAdapter.notifyDataSetChanged();
					}
				}).show();
				return false;
			}
		});
		// Initial load. The list stays empty until the worker's message reaches mHandler.
		viewLocalGoujian(null);
	}

	/**
	 *  打印
	 * @param item
	 */
	public void print(MenuItem item){
		if(listAdapter.getSelected().isEmpty()){
			Toast.makeText(this, "请先选中需要打印的构件", Toast.LENGTH_LONG).show();
			return;
		}
		// 获取蓝牙设备适配器
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				Toast.makeText(this, "蓝牙无法使用", Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		// When Bluetooth is off, the result of the enable request continues this same flow in
		// onActivityResult under REQUEST_ENABLE_BT.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		} else {
			if (mBluetoothAdapter.isEnabled()) {
				// With an open connection, printing starts at once. Otherwise the device picker is
				// launched, and startPrint runs when mHandler receives the connected state.
				if(mPrinter != null && mPrinter.isConnected()){
					startPrint();
				}else{
					// Launch the DeviceListActivity to see devices and do scan
					Intent serverIntent = new Intent(this, DeviceListActivity.class);
					startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
				}
				return;
			} else {
				//没有初始成功
				Toast.makeText(getApplicationContext(), R.string.toast_connecprint, Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}
	
	private BluetoothAdapter mBluetoothAdapter = null;
	private static final int REQUEST_CODE_GET_WTBH = 100;
	/**
	 * Launches the picker activity, whose result comes back under REQUEST_CODE_GET_WTBH.
	 * isLocalData is cleared right away, whatever the result, so delete and upload refuse from
	 * here on.
	 */
	public void viewServerGoujian(MenuItem item){
		Intent intent = new Intent();
		intent.setClass(this, LbyGongchengActivity.class);
		startActivityForResult(intent, REQUEST_CODE_GET_WTBH);
		isLocalData = false;
	}
	
	public List<LbyGoujianObject> getData(){
		return this.datas;
	}
	
	/**
	 * Reloads from the local database on a new worker thread; the activity itself is the Runnable,
	 * see run().
	 */
	public void viewLocalGoujian(MenuItem item){
		setTitle("LR-HC800楼板厚度检测仪--本地构件");
		isLocalData = true;
		new Thread(this).start();
	}
	
	public void exit(MenuItem item){
		this.finish();
	}
	
	public void upload(MenuItem item){
		if(!isLocalData){
			Toast.makeText(this, "当前查看的是服务器构件，无法上传！", Toast.LENGTH_LONG).show();
			return;
		}
		if(listAdapter.getSelected().isEmpty()){
			Toast.makeText(this, "请先选中需要上传的构件", Toast.LENGTH_LONG).show();
			return;
		}
		// Collects the ids of the checked rows in the selection set's iteration order. It returns
		// before any upload starts if one of them is already marked uploaded.
		int index = 0;
		Long[] ids = new Long[listAdapter.getSelected().size()];
		Iterator<Integer> iter = listAdapter.getSelected().iterator();
		while(iter.hasNext()){
			LbyGoujianObject oj = datas.get(iter.next());
			ids[index] = oj.getId();
			index++;
			// 1 = already uploaded
			if(LbyGoujianObject.FSBZ_YSC == oj.getFsbz()){
				Toast.makeText(this, "选中的构件中，有已经上传的，请先取消", Toast.LENGTH_LONG).show();
        		return;
			}
		}
		new LbyGoujianUploadTask(this){
			@Override
			protected void onPostExecute(ApiResult result) {
				super.onPostExecute(result);
				// Once the upload task finishes, the list is reloaded from the database so the
				// upload marks shown reflect the stored state.
				new Thread(LbyGoujianViewActivity.this).start();
			};
		}.execute(ids);
	}
	
	public void startPrint(){
	}

	
	/**
	 * The handler is attached before openConnection so the connection state messages are delivered
	 * to mHandler.
	 */
	private void initPrinter(BluetoothDevice device){
		mPrinter = new BluetoothPrinter(device);
		mPrinter.setCurrentPrintType(PrinterType.TIII);
		mPrinter.setHandler(mHandler);
		mPrinter.openConnection();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// Get the BluetoothDevice object
				BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
				// 连接打印机
				initPrinter(device);
				DialogUtils.closeDialog(dialog);
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == RESULT_OK) {
				// After the user accepts, the adapter is checked again, and the code then
				// continues exactly as print() does.
				if (!mBluetoothAdapter.isEnabled()) {
					Toast.makeText(getApplicationContext(), R.string.toast_connecprint, Toast.LENGTH_SHORT).show();
					return;
				}
				if(mPrinter != null && mPrinter.isConnected()){
					startPrint();
				}else{
					// Launch the DeviceListActivity to see devices and do scan
					Intent serverIntent = new Intent(this, DeviceListActivity.class);
					startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
				}
			} else {
				// User did not enable Bluetooth or an error occured
				Log.d(TAG, "BT not enabled");
				Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
				// Refusing to turn on Bluetooth closes the activity.
				finish();
			}
			break;
		case REQUEST_CODE_GET_WTBH:
			if(resultCode == RESULT_OK){
				setTitle("LR-HC800楼板厚度检测仪--服务器构件");
				final String wtbh = data.getExtras().getString("wtbh");
			}
			break;
		default:
			break;
		}
	}
	
	private boolean isConnecting = false;
	
	private boolean isConnected = false;
	
	private Dialog dialog = null;
	
	// Receives the printer connection states and the locally loaded data
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "msg.what is : " + msg.what);
			switch (msg.what) {
			case LbyGoujianViewActivity.REQUEST_CODE_QUERY_GJ:
				// run() sends this code with the database list in obj, which is why the cast is
				// made here.
				List<LbyGoujianObject> list = (List<LbyGoujianObject>)msg.obj;
				// The contents are copied into datas rather than replacing it, because the adapter
				// holds that same list object.
				datas.clear();
				datas.addAll(list);
				listAdapter.notifyDataSetChanged();
				break;
			case 100: // connecting
				isConnecting = true;
				Toast.makeText(getApplicationContext(), R.string.toast_connecting, Toast.LENGTH_SHORT).show();
				// The loading dialog stored here is closed when the connected or failed state
				// arrives.
				dialog=DialogUtils.createLoadingDialog(LbyGoujianViewActivity.this, "正在连接打印机...", false);
				break;
			case 101: // connected
				isConnected = true;
				isConnecting = false;
				Toast.makeText(getApplicationContext(), R.string.toast_connectsuccess, Toast.LENGTH_SHORT).show();
				DialogUtils.closeDialog(dialog);
				// Printing continues automatically once the connection is up.
				startPrint();
				break;
			case 102: // connection failed
				isConnected = false;
				isConnecting = false;
				Toast.makeText(getApplicationContext(), R.string.toast_connectfalse, Toast.LENGTH_SHORT).show();
				DialogUtils.closeDialog(dialog);
				break;
			case 103: // connection closed
				isConnected = false;
				isConnecting = false;
				Toast.makeText(getApplicationContext(), R.string.toast_connectclose, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the printer link so it does not outlive the activity.
		closePrinterConnection();
	}

	private void closePrinterConnection() {
		if (mPrinter != null && mPrinter.isConnected()) {
			mPrinter.closeConnection();
		}
		// Cleared even when the printer is not connected, so the next print starts again from the
		// device picker.
		mPrinter = null;
	}

	public BluetoothPrinter getmPrinter() {
		return mPrinter;
	}
	
	public LbyGoujianViewAdapter getListAdapter() {
		return listAdapter;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lby_menu_view, menu);
		return true;
	}
	

	@Override
	public void run() {
		// Runs on a worker thread so the database read stays off the UI thread. The result is
		// handed over through mHandler, which processes it on the thread that created the
		// activity.
		List<LbyGoujianObject> list = LbyGoujianDbManager.getInstance().getScrollData();
		Message msg = mHandler.obtainMessage();
		msg.what = REQUEST_CODE_QUERY_GJ;
		msg.obj = list;
		mHandler.sendMessage(msg);
	}
}
