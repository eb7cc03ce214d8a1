/*
 * Hosts a list fragment of entries and a detail fragment, and switches the list between local and
 * cloud data. For printing, print() checks the selection and, if no printer is connected, asks for
 * a device. The result builds a printer that reports through mHandler, and message 101 then starts
 * GoujianPrintTask on the current selection. Sending to a PC goes through selectDevice, which
 * makes sure Bluetooth is on, picks or reuses a device, and connects through the shared
 * BluetoothService. The printer connection is closed in onDestroy.
 */
package com.pelralin.lby.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonor.object.LbyGoujianObject;
import com.jalvonor.service.BluetoothService;
import com.jalvonor.util.StringUtil;
import com.pelralin.lby.GoujianPrintTask;
import com.pelralin.ui.BaseFragmentActivity;
import com.pelralin.ui.DeviceListActivity;
import com.pelralin.ui.DeviceList_LandscapeActivity;
import com.pelralin.ui.ImagePagerActivity;
import com.pelralin.ui.R;
import com.pelralin.util.DialogUtils;
import com.sprt.bluetooth.android.BluetoothPrinter;
import com.sprt.bluetooth.android.PrinterType;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing Callbacks lets the list fragment report selections to onItemSelected.
 */
public class LbyGoujianViewActivity extends BaseFragmentActivity implements LbyWtbhListFragment.Callbacks{
	
	private static final String TAG = "LbyGoujianViewActivity";
	
	private static final int REQUEST_CODE_QUERY_GJ = 1000;
	
	/**
	 * 显示委托编号列表
	 */
	private static final int REQUEST_CODE_GET_WTBH = 100;
	
	/**
	 * Result code for choosing the PC upload device, opened from selectDevice and after Bluetooth
	 * has been enabled.
	 */
	public static final int REQUEST_CONNECT_DEVICE = 1;

	private static final int REQUEST_ENABLE_BT = 2;

	private static final int REQUEST_CONNECT_PRINTER = 3;
	
	/**
	 * 委托编号列表Fragment
	 */
	private LbyWtbhListFragment listFragment = null;
	
	/**
	 * true则查看本地数据
	 */
	private boolean isLocalData = true;
	
	/**
	 * 构件详细Fragment
	 */
	private LbyGoujianViewDetailFragment detailFragment = null;
	
	private BluetoothAdapter mBluetoothAdapter = null;
	
	private TextView titleInfo = null;
	
	/**
	 *  Member object for the printer
	 */
	private BluetoothPrinter mPrinter; 
	
	/**
	 * Written only by mHandler as printer state messages arrive.
	 */
	private boolean isConnected;
	private boolean isConnecting;
	
	/**
	 * 上传PC设备
	 */
	private BluetoothDevice uploadPcDevice;
	
	/**
	 * The Handler that gets connection state changes back from the printer
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			Log.i(TAG, "msg.what is : " + msg.what);
			
			// Codes 100 to 103 are printer connection states: connecting, connected, failed and
			// closed.
			switch(msg.what)
			{
			case 100:
				// 正在连接
				isConnecting=true;
				Toast.makeText(getApplicationContext(), R.string.toast_connecting, 
						Toast.LENGTH_SHORT).show();
				// Closed again on 101 or 102. Case 103 leaves it as it is.
				dialog = DialogUtils.createLoadingDialog(LbyGoujianViewActivity.this, "正在连接打印机...", false);
				break;
			case 101:
				// 连接成功
				isConnected=true;
				isConnecting=false;
				Toast.makeText(getApplicationContext(), R.string.toast_connectsuccess, 
						Toast.LENGTH_SHORT).show();
				DialogUtils.closeDialog(dialog);
				// A successful connection prints the checked members straight away.
				LbyGoujianViewActivity.this.startPrint();
				break;
			case 102:
				// 连接失败
				isConnected=false;
				isConnecting=false;
				Toast.makeText(getApplicationContext(), R.string.toast_connectfalse, 
						Toast.LENGTH_SHORT).show();
				DialogUtils.closeDialog(dialog);
				break;
			case 103:
				// 连接关闭
				isConnected=false;
				isConnecting=false;
				Toast.makeText(getApplicationContext(), R.string.toast_connectclose, 
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Shared by the printer handler and the REQUEST_CONNECT_DEVICE result.
	 */
	private Dialog dialog;

	/**
	 * Created on the first connect and reused afterwards.
	 */
	private Handler upLoadPCHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.lby_goujianview_activity);
		
		super.setTitle("LR-H850楼板厚度检测仪--查看本地数据");
		
		// Both fragments come from the layout and are dereferenced later without null checks.
		listFragment = (LbyWtbhListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.lby_goujianview_item_list);
		listFragment.setActivateOnItemClick(true);
		
		detailFragment = (LbyGoujianViewDetailFragment) getSupportFragmentManager()
				.findFragmentById(R.id.lby_goujianview__detail_fragment);
		
		titleInfo = (TextView) findViewById(R.id.lby_goujianview_titleinfo);
		
		
	}

	/**
	 * @return the isLocalData
	 */
	public boolean isLocalData() {
		return isLocalData;
	}


	/**
	 * @param isLocalData the isLocalData to set
	 */
	public void setLocalData(boolean isLocalData) {
		// The flag is stored before query() runs, so anything that reads isLocalData during the
		// query already sees the new mode.
		if(isLocalData){
			super.setTitle("LR-H850楼板厚度检测仪--查看本地数据");
		} else {
			super.setTitle("LR-H850楼板厚度检测仪--查看云数据");
		}
		
		this.isLocalData = isLocalData;
		listFragment.query();
	}



	/**
	 * @return the listFragment
	 */
	public LbyWtbhListFragment getListFragment() {
		return listFragment;
	}



	@Override
	public void onItemSelected(String id) {

		FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
		
		// A null id means there is nothing to show: the detail pane is hidden and the message
		// depends on the data source. setmItem still receives the null.
		if(id == null){
			
			tran.hide(detailFragment);

			if(isLocalData){
				titleInfo.setText("本地无数据");
			} else {
				titleInfo.setText("云服务器无数据");
			}
			
		} else {
			tran.show(detailFragment);
		}
		
		tran.commit();
		
		detailFragment.setmItem(id);
	}



	public void startPrint(){
		// The selection is read when printing starts, not when print was requested.
		new GoujianPrintTask(this).execute(getSelectedData());
	}
	
	public BluetoothPrinter getmPrinter() {
		return mPrinter;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch(requestCode){
		case REQUEST_CODE_QUERY_GJ:
			break;
		case REQUEST_CODE_GET_WTBH: 
			if(resultCode == Activity.RESULT_OK){
				super.setTitle("LR-HC800楼板厚度检测仪--服务器构件");
				data.getExtras().getString("wtbh");
			}
			break;
		// The returned address is used for the PC upload connection through BluetoothService.
		case REQUEST_CONNECT_DEVICE:
			if(resultCode == Activity.RESULT_OK){
				//接收处理返回的蓝牙地址
				String address = data.getExtras()
						.getString(DeviceList_LandscapeActivity.EXTRA_DEVICE_ADDRESS);
				
				connect(mBluetoothAdapter.getRemoteDevice(address));
			
				DialogUtils.closeDialog(dialog);
				
			}
			break;
		// Printing itself begins once the printer reports 101.
		case REQUEST_CONNECT_PRINTER:
			if(resultCode == Activity.RESULT_OK){
				initPrinter(mBluetoothAdapter.getRemoteDevice(data.getExtras()
						.getString(DeviceList_LandscapeActivity.EXTRA_DEVICE_ADDRESS)));
			}
			break;
		// If the user accepts but Bluetooth is still off, the code stops with a toast. If the user
		// declines, the activity finishes.
		case REQUEST_ENABLE_BT:
			if(resultCode == Activity.RESULT_OK){
				if(!mBluetoothAdapter.isEnabled()){
					Toast.makeText(getApplicationContext(), R.string.toast_connecprint, Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(mPrinter == null || !mPrinter.isConnected()){
					startActivityForResult(new Intent(this, DeviceListActivity.class), REQUEST_CONNECT_DEVICE);
				}else {
					startPrint();
				}
			}else{
				Log.d(TAG, "BT not enabled");
				Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		}
		
	}
	
	/**
	 * The handler is attached before openConnection so no state message is missed.
	 */
	private void initPrinter(BluetoothDevice device){
		mPrinter = new BluetoothPrinter(device);
		mPrinter.setCurrentPrintType(PrinterType.TIII);
		mPrinter.setHandler(mHandler);
		mPrinter.openConnection();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Each id is dispatched here, and every path still returns the result of super.
		if(item.getItemId() == R.id.upload){
			detailFragment.upload();
		} else if(item.getItemId() == R.id.print){
			this.print(item.getActionView());
		} else if(item.getItemId() == R.id.viewServerGoujian){
			this.setLocalData(false);
		} else if(item.getItemId() == R.id.viewLocalGoujian){
			this.setLocalData(true);
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu items.
		return true;
	}

	/**
	 * These take a View so they can serve as click handlers, and they repeat the menu actions.
	 */
	public void upload(View v){
		detailFragment.upload();
	}
	
	public void view_localdata(View v){
		this.setLocalData(true);
	}
	
	public void view_serverdata(View v){
		this.setLocalData(false);
	}
	
	public void print(View v){
		LbyGoujianObject[] objects = detailFragment.getSelectedData();
		// A null or empty selection stops with a toast.
		if(objects == null || objects.length == 0){
			Toast.makeText(this, "请先选中需要上传的构件", Toast.LENGTH_LONG).show();
			return;
		}
		// no printer yet: pick one; it prints once connected (101)
		if(mPrinter == null || !mPrinter.isConnected()){
			// Fetched here so the REQUEST_CONNECT_PRINTER result can resolve the address.
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			startActivityForResult(new Intent(this, DeviceList_LandscapeActivity.class), REQUEST_CONNECT_PRINTER);
			return;
		}
		// A printer that is already connected prints at once.
		new GoujianPrintTask(this).execute(objects);
	}
	
	public LbyGoujianObject[] getSelectedData(){
		return this.detailFragment.getSelectedData();
	}
	
	/**
	 * 发送至PC
	 * @param v
	 */
	public void sendPC(View v){
		LbyGoujianObject[] objects = getSelectedData();
		if(objects == null || objects.length == 0){
			Toast.makeText(this, "请先选中需要发送的构件", Toast.LENGTH_LONG).show();
			return;
		}
		
		selectDevice();
	}
	
	
	private void selectDevice(){
		//选择设备
		if(mBluetoothAdapter == null){
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			
			if(mBluetoothAdapter == null){
				Toast.makeText(this, "手机蓝牙不可用", Toast.LENGTH_LONG).show();
				return ;
			}
		}
		
		// Enabling continues in onActivityResult under REQUEST_ENABLE_BT.
		if(!mBluetoothAdapter.isEnabled()){
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
	        return;
		}else{
			// A device stored through setUploadPcDevice skips the picker.
			if (this.uploadPcDevice == null){
				//进入设备列表选择设备
				startActivityForResult(new Intent(this, DeviceList_LandscapeActivity.class), REQUEST_CONNECT_DEVICE);
				return;
			} else {
				connect(this.uploadPcDevice);
			}
		}
	}
	
	/**
	 * 发起连接
	 * @param device
	 */
	private void connect(BluetoothDevice device){
		
		// The service is shared and created once with this activity's handler. Later calls reuse
		// whatever service already exists.
		if(BluetoothService.getService() == null){
			
			if(this.upLoadPCHandler == null){
				this.upLoadPCHandler = new LbyGoujianViewUploadPCHandler(this);
			}
			
			BluetoothService.createService(this, this.upLoadPCHandler, false);
		}
		
		BluetoothService.getService().connect(device);
	}
	
	public void setUploadPcDevice(BluetoothDevice uploadPcDevice) {
		this.uploadPcDevice = uploadPcDevice;
	}

	public void imageView(View v){
		// The tag index counts only photos with non-blank paths, matching the lists built below.
		int index = (Integer) v.getTag(R.id.lby_gjview_photo_index);
		
		LbyGoujianObject item = detailFragment.getGoujian();
		
		List<String> urlList = new ArrayList<String>();
		List<String> remarkList = new ArrayList<String>();
		
		// Blank paths are skipped and remarks are kept parallel. If only paths 2 and 3 are set,
		// the urls are [p2, p3] and the remarks [r2, r3].
		if(StringUtil.isNotBlank(item.getPhotoPath1())){
			urlList.add(item.getPhotoPath1());
			remarkList.add(item.getPhotoRemark1());
		}
		
		if(StringUtil.isNotBlank(item.getPhotoPath2())){
			urlList.add(item.getPhotoPath2());
			remarkList.add(item.getPhotoRemark2());
		}
		
		if(StringUtil.isNotBlank(item.getPhotoPath3())){
			urlList.add(item.getPhotoPath3());
			remarkList.add(item.getPhotoRemark3());
		}
		
		// The arrays are sized to the lists so toArray fills them instead of allocating new ones.
		String[] urlBuffer = new String[urlList.size()];
		String[] remarkBuffer = new String[remarkList.size()];
		
		String[] urls = urlList.toArray(urlBuffer);
		String[] remarks = remarkList.toArray(remarkBuffer);
		
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_remark", remarks);
		intent.putExtra("image_index", index);
		startActivity(intent);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.closePrinterConnection();
	}

	/**
	 * 关闭打印机连接
	 */
	private void closePrinterConnection(){
		// The connection is closed only if open, but the reference is dropped either way, so the
		// next print builds a new printer.
		if(mPrinter != null && mPrinter.isConnected()){
			this.mPrinter.closeConnection();
		}		
		mPrinter=null;
	}

	public List<LbyGoujianObject> getData(){
		return detailFragment.getDatas();
	}
	@Override
	protected int getStatusBarColor() {
		// Supplies the status bar colour to the base activity.
		return R.color.black;
	}

	public void quite(View v){
		finish();
	}
}
