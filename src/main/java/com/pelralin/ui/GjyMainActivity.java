/*
 * Hosts a list fragment and a detail fragment for component records, switches them between local
 * and server data, and runs Bluetooth LE sessions either with a detector or with a device that
 * passes selected records on to a PC. A session starts in caiyang or sendPC, which set deviceType;
 * caiyang first goes through a project chooser. selectDevice then checks BLE support, enables the
 * adapter, and either reuses the address saved under the deviceType key or opens a device list,
 * ending in connect. Service events reach MyHandler, which saves the address on connection, starts
 * DataUploadThread and opens GjyCaiyangActivity when component data arrives. status decides how a
 * disconnect is treated, and stopCaiyang tears down the thread and the service.
 */
package com.pelralin.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonor.object.GjyGoujianObject;
import com.jalvonor.service.BleBluetoothService;
import com.jalvonor.util.StringUtil;
import com.pelralin.ConnectDeviceType;
import com.pelralin.STATUS;
import com.pelralin.app.LRAppApplication;
import com.pelralin.gjy.CaiyangWaitingDialog;
import com.pelralin.gjy.DataUploadThread;
import com.pelralin.gjy.GjyGoujianViewUploadPCHandler;
import com.pelralin.util.DialogUtils;
import com.pelralin.util.UtilTool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 主界面，双pane的Activity
 * 
 * 功能如下：
 * 1.显示构件列表，并双panel显示详细信息;
 * 2.支持切换显示本地和服务器数据;
 * 3.支持将数据上传给到服务器;
 * 4.支持将本地数据发送给电脑;
 * 5.支持进入单个构件的检测.
 */
public class GjyMainActivity extends BaseFragmentActivity implements
		GjyMainListFragment.Callbacks, CaiyangWaitingDialog.Callbacks {

	/**
	 * 保存蓝牙设备地址(检测仪)
	 */
	private static String PM_SAVE_GJY_BLUETOOTH_ADDR = "PM_SAVE_GJY_BLUETOOTH_ADDR";
	/**
	 * 保存蓝牙设备地址(蓝牙发送设备)
	 */
	private static String PM_SAVE_UPLOAD_DEVICE_BLUETOOTH_ADDR = "PM_SAVE_UPLOAD_DEVICE_BLUETOOTH_ADDR";

	/**
	 * 消息类型：构件数据（等待数据上传完毕）
	 */
	public static final int MESSAGE_GJ_DATA = 1;

	/**
	 * 扫描蓝牙设备请求码
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	/**
	 * 打开蓝牙请求码
	 */
	private static final int REQUEST_ENABLE_BT = 2;

	/**
	 * 选择工程请求码，返回后开始连接蓝牙设备
	 */
	private static final int REQUEST_GET_WTBH = 100;

	/**
	 * 蓝牙设备：钢筋仪
	 */
	private BluetoothDevice device;

	/**
	 * Set only by caiyang or sendPC before a connection starts. It chooses the preference key for
	 * the saved address and the handler the service is created with.
	 */
	private ConnectDeviceType deviceType;

	/**
	 * 蓝牙模块
	 */
	private BluetoothAdapter mBluetoothAdapter = null;

	/**
	 * 等待对话框
	 */
	private Dialog waitingDialog = null;

	/**
	 * Receives both BleBluetoothService events and DataUploadThread messages once startCaiyang has
	 * registered it.
	 */
	private final MyHandler mHandler = new MyHandler(this);

	/**
	 * Static and holding the activity through a WeakReference, so queued messages do not keep a
	 * finished activity alive; each message is dropped once the reference is empty.
	 */
	private static class MyHandler extends Handler {

		private final WeakReference<GjyMainActivity> reference;

		public MyHandler(GjyMainActivity activity) {
			reference = new WeakReference<GjyMainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GjyMainActivity activity = reference.get();
			if (activity == null)
				return;
			switch (msg.what) {
			case BleBluetoothService.MESSAGE_STATE_CHANGE: // 返回状态
				switch (msg.arg1) {
				// Closes the connecting dialog and replaces it with a CaiyangWaitingDialog whose
				// cancel callback is onCancel, which calls stopCaiyang. It stores the address
				// under the current deviceType key so the next selectDevice reconnects without the
				// device list, then starts the upload thread and enters WAITING.
				case BleBluetoothService.STATE_CONNECTED: // 连接成功后发回发送数据
					DialogUtils.closeDialog(activity.waitingDialog);
					activity.waitingDialog = new CaiyangWaitingDialog(
							activity, activity);
					SharedPreferences.Editor editor = UtilTool
							.getSharedPreferences(activity).edit();
					editor.putString(activity.getDeviceSaveKey(),
							activity.device.getAddress()); // 保存蓝牙设备地址
					editor.commit();
					activity.startCaiyang();
					activity.status = STATUS.WAITING;
					break;
				case BleBluetoothService.STATE_CONNECTING: // 连接中
					activity.status = STATUS.CONNECTING;
					// No loading dialog is created for a finishing activity, because showing a
					// dialog there would fail.
					if (!activity.isFinishing()) {
						activity.waitingDialog = DialogUtils
								.createLoadingDialog(activity, "正在连接...", false);
					}
					break;
				case BleBluetoothService.STATE_CONNECT_FAILED: // 连接失败
					DialogUtils.closeDialog(activity.waitingDialog);
					AlertDialog.Builder builder = new AlertDialog.Builder(activity,
							AlertDialog.THEME_HOLO_LIGHT);
					builder.setTitle("连接失败").setMessage("连接失败");
					builder.setPositiveButton("重新连接",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									activity.connect(activity.device);
								}
							});
					builder.setNegativeButton("选择新设备",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Removes the saved address first; otherwise selectDevice
									// would reconnect straight to the same device instead of
									// opening the list.
									activity.clearSaveDevice();
									activity.selectDevice();
								}
							});
					builder.setCancelable(true);
					builder.show();
					break;
				// A disconnect while status is still CONNECTING means the connection never came
				// up, so it gets the same retry or choose-new-device dialog as
				// STATE_CONNECT_FAILED. Any other disconnect ends the session through stopCaiyang.
				case BleBluetoothService.STATE_DISCONNECTED: // 连接断开
					if (activity.status == STATUS.CONNECTING) {
						activity.status = STATUS.NORMAL;
						DialogUtils.closeDialog(activity.waitingDialog);
						builder = new AlertDialog.Builder(activity,
								AlertDialog.THEME_HOLO_LIGHT);
						builder.setTitle("连接失败").setMessage("连接失败");
						builder.setPositiveButton("重新连接",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										activity.connect(activity.device);
									}
								});
						builder.setNegativeButton("选择新设备",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										activity.clearSaveDevice();
										activity.selectDevice();
									}
								});
						builder.setCancelable(true);
						builder.show();
					} else {
						// 断开连接
						LRAppApplication.showToast("断开连接");
						activity.stopCaiyang();
					}
					break;
				}
				break;
			case BleBluetoothService.MESSAGE_DEVICE_NAME: // 设备名称和地址
				Bundle bundle = msg.getData();
				activity.deviceName = bundle
						.getString(BleBluetoothService.DEVICE_NAME);
				activity.deviceMac = bundle
						.getString(BleBluetoothService.DEVICE_ADDRESS);
				break;

			// Ends the session before closing any dialog and telling the user the link is gone.
			case BleBluetoothService.MESSAGE_BLUETOOTH_CONNECTION_ERROR: // 蓝牙连接断开
				activity.stopCaiyang();
				DialogUtils.closeDialog(activity.waitingDialog);
				DialogUtils.showAlertDialog(activity, "蓝牙连接已断开!");
				break;

			case BleBluetoothService.MESSAGE_DATA_ERROR: // 上传数据错误
				DialogUtils.closeDialog(activity.waitingDialog);
				DialogUtils
						.showAlertDialog(activity, "上传数据错误，请重新开始检测!");
				activity.stopCaiyang();
				activity.status = STATUS.NORMAL;
				break;

			// Reads name and address from the bundle under literal keys rather than the service
			// constants, then reports the instrument as unregistered.
			case 10009:
				// 未注册
				activity.deviceName = msg.getData().getString(
						"device_name");
				activity.deviceMac = msg.getData().getString(
						"device_address");
				DialogUtils.closeDialog(activity.waitingDialog);
				DialogUtils.showAlertDialog(activity,
						"钢筋仪(" + activity.deviceName + ","
								+ activity.deviceMac
								+ ")未注册，请确认使用的是示例仪器制造厂出品的仪器!");
				break;
			case 10010: // 网络不可用
				DialogUtils.closeDialog(activity.waitingDialog);
				DialogUtils.showAlertDialog(activity,
						"请检查并打开无线网络，请确认使用的为示例仪器制造厂出品的钢筋仪。");
				break;
			// Carries one component's data. Scan types 6, 7 and 8 are rejected and end the
			// session. Any other bundle is forwarded unchanged to GjyCaiyangActivity, together
			// with the chosen project and the connected device.
			case MESSAGE_GJ_DATA:
				bundle = msg.getData();
				DialogUtils.closeDialog(activity.waitingDialog);
				int smlx = bundle.getInt("smlx");
				if (smlx == 6 || smlx == 7 || smlx == 8) {
					DialogUtils
							.showAlertDialog(activity, "该扫描类型不支持，请选择其他的方式!");
					activity.stopCaiyang();
					return;
				}
				Intent intent = new Intent();
				intent.putExtras(bundle);
				// 传递数据
				intent.putExtra("gcmc", activity.gcmc);
				intent.putExtra("gcid", activity.gcid);
				intent.putExtra("wtbh", activity.wtbh);
				intent.putExtra("deviceName", activity.deviceName);
				intent.putExtra("deviceMac", activity.deviceMac);
				intent.setClass(activity, GjyCaiyangActivity.class);
				activity.startActivity(intent);
				break;
			}
		}
	}

	/**
	 * wtbh, gcmc and gcid come from the project chooser result. deviceName and deviceMac are
	 * filled from service messages and forwarded with the component data.
	 */
	private String wtbh = null, gcmc = null, deviceName = null,
			deviceMac = null;
	private Long gcid = null;

	/**
	 * 检测状态
	 */
	private STATUS status = null;

	private GjyMainListFragment listFragment = null;
	private TextView titleInfo = null;
	/**
	 * 本地数据/服务器数据
	 */
	private boolean isLocalData = true;

	public static final String XH = "LR-HC800";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 

		setContentView(R.layout.gjy_main_activity);
		this.setTitle("LR-G200钢筋检测检测仪--查看本地数据");

		// Both fragments come from the layout, so they exist once setContentView returns; later
		// methods use them without null checks.
		listFragment = (GjyMainListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.item_list);
		listFragment.setActivateOnItemClick(true);
		fragment = (GjyMainDetailFragment) getSupportFragmentManager()
				.findFragmentById(R.id.gjy_detail_fragment);
		titleInfo = (TextView) findViewById(R.id.gjy_main_titleinfo);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.upload) {
			this.fragment.upload();
		}else if(item.getItemId()==R.id.viewServerGoujian){
			this.setLocalData(false);
		}else if(item.getItemId()==R.id.viewLocalGoujian){
			this.setLocalData(true);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 开始数据采集
	 */
	private void startCaiyang() {
		// The handler is registered before start so that no message from the thread is lost.
		DataUploadThread.getThread().setHandler(mHandler);
		DataUploadThread.getThread().start();
	}

	/**
	 * Detaches the handler first so the closing thread cannot post to this activity, then closes
	 * the thread and destroys the shared service. The next connect must therefore create a new
	 * service.
	 */
	private void stopCaiyang() {
		DataUploadThread.getThread().setHandler(null);
		DataUploadThread.close();
		BleBluetoothService.destroyService();
	}

	private void selectDevice() {
		// Use this check to determine whether BLE is supported on the device.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, "您的手机不支持", Toast.LENGTH_LONG).show();
			return;
		}

		// Initializes a Bluetooth adapter.
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// A device without a default adapter cannot run any session, so the whole activity is
			// finished.
			if (mBluetoothAdapter == null) {
				Toast.makeText(this, "蓝牙不可用", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}
		// 蓝牙可用，接下来进行蓝牙配对
		if (!mBluetoothAdapter.isEnabled()) {
			// The result returns to onActivityResult, which calls selectDevice again once
			// Bluetooth is on.
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		} else {
			// If deviceType is unset, getDeviceSaveKey returns null and that key is looked up.
			String savedDevice = UtilTool.getSharedPreferences(this).getString(
					this.getDeviceSaveKey(), null);
			if (savedDevice == null) {
				// 未保存过设备则打开设备列表
				Intent intent = new Intent(this,
						BleDeviceList_LandscapeActivity.class);
				startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
			} else {
				BluetoothDevice ldevice = mBluetoothAdapter
						.getRemoteDevice(savedDevice);
				connect(ldevice);
			}

		}
	}

	/**
	 * 链接设备
	 * 
	 * @param device
	 */
	private void connect(BluetoothDevice device) {
		this.device = device;
		// A service is created only when none exists. An existing one keeps the handler and flag
		// it was created with; detector sessions get mHandler and upload-device sessions get
		// GjyGoujianViewUploadPCHandler.
		if (BleBluetoothService.getService() == null) {
			if (deviceType == ConnectDeviceType.GJY) {
				BleBluetoothService.createService(this, mHandler, true);
			}
			if (deviceType == ConnectDeviceType.BLUETOOTH_UPLOAD_DEVICE) {
				BleBluetoothService.createService(this,
						new GjyGoujianViewUploadPCHandler(this), false);
			}
		}
		BleBluetoothService.getService().connect(device);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			if (resultCode == RESULT_OK) {
				// 蓝牙已打开，接着选择设备
				selectDevice();
			}
			break;
		case REQUEST_CONNECT_DEVICE:
			if (resultCode == RESULT_OK) {
				// 扫描设备，检测连接返回结果
				// Get the device MAC address
				String address = data.getExtras().getString(
						DeviceList_LandscapeActivity.EXTRA_DEVICE_ADDRESS);

				// Get the BLuetoothDevice object
				BluetoothDevice device = mBluetoothAdapter
						.getRemoteDevice(address);
				connect(device);

			} else {
				Toast.makeText(this, "蓝牙配对未成功，请重试！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		// RESULT_OK stores the chosen project. Result code 1 still connects but keeps whatever
		// project fields were set before. Any other code, such as RESULT_CANCELED, ends the flow.
		case REQUEST_GET_WTBH:
			if (resultCode == RESULT_OK) {
				wtbh = data.getExtras().getString("wtbh");
				gcmc = data.getExtras().getString("gcmc");
				// Bundle.getLong returns 0 when the key is absent, so gcid is never null after a
				// RESULT_OK.
				gcid = data.getExtras().getLong("gcid");
				// 蓝牙连接
				selectDevice();
			} else if (resultCode == 1) { // 取消采样
				// 取消则直接连接蓝牙
				selectDevice();

			}
		}

	}

	/**
	 * 钢筋仪数据显示界面详情
	 */
	private GjyMainDetailFragment fragment = null;

	/**
	 * First step of a detector session; connecting continues in onActivityResult under
	 * REQUEST_GET_WTBH.
	 */
	public void caiyang(View v) {
		deviceType = ConnectDeviceType.GJY;
		Intent intent = new Intent();
		intent.setClass(this, GjyGongchengActivity.class);
		startActivityForResult(intent, REQUEST_GET_WTBH);
	}

	/**
	 * 浏览构件的图片
	 * 
	 * @param v
	 */
	public void imageView(View v) {
		// 查看图片
		int arrayIndex = (Integer) v.getTag(R.id.lby_gjview_photo_index);

		// Only non-blank photo paths are collected, with remarks kept at the same positions. For
		// example, if only photos 2 and 3 are set, urls holds path 2 at index 0 and path 3 at
		// index 1. The view tag is passed as the starting index.
		GjyGoujianObject gjy = fragment.getGoujian();
		List<String> list = new ArrayList<String>();
		List<String> remarks = new ArrayList<String>();
		if (StringUtil.isNotBlank(gjy.getPhotoPath1())) {
			list.add(gjy.getPhotoPath1());
			remarks.add(gjy.getPhotoRemark1());
		}
		if (StringUtil.isNotBlank(gjy.getPhotoPath2())) {
			list.add(gjy.getPhotoPath2());
			remarks.add(gjy.getPhotoRemark2());
		}
		if (StringUtil.isNotBlank(gjy.getPhotoPath3())) {
			list.add(gjy.getPhotoPath3());
			remarks.add(gjy.getPhotoRemark3());
		}

		String[] urls = new String[list.size()];
		String[] remarksResult = new String[list.size()];
		urls = list.toArray(urls);
		remarksResult = remarks.toArray(remarksResult);
		Intent intent = new Intent(GjyMainActivity.this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		// 将remark值也传给了图片浏览界面
		intent.putExtra("image_remark", remarksResult);
		intent.putExtra("image_index", arrayIndex);
		startActivity(intent);
	}

	@Override
	public void onItemSelected(String wtbh) {
		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		// A null wtbh means the list has nothing to show, so the detail pane is hidden and the
		// title reports an empty source.
		if (wtbh == null) {
			if(isLocalData)
				titleInfo.setText("本地无数据");
			else
				titleInfo.setText("云服务器无数据");
			ft.hide(fragment);
		} else {
			ft.show(fragment);
		}
		// commitAllowingStateLoss does not throw if the activity state has already been saved.
		ft.commitAllowingStateLoss();
		fragment.setmItem(wtbh);
	}

	public GjyMainListFragment getListFragment() {
		return listFragment;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (waitingDialog != null) {
			waitingDialog.dismiss();
		}
		// Clearing the reference makes any message still queued for mHandler return early in
		// handleMessage.
		mHandler.reference.clear();
	}

	@Override
	protected void onStart() {
		// Re-queries every time the activity becomes visible, so the list is refreshed on return
		// from the capture or image screens.
		super.onStart();
		listFragment.query();
	}

	@Override
	public void onBackPressed() {
		// Only a WAITING session has an upload thread running; the Bluetooth service is not
		// destroyed here.
		if (this.status == STATUS.WAITING) {
			DataUploadThread.close();
		}
		super.onBackPressed();
	}

	/**
	 * 上传构件数据
	 */
	public void upload(View v) {
		this.fragment.upload();
	}

	/**
	 * 显示本地数据
	 * 
	 * @param v
	 */
	public void view_localdata(View v) {
		this.setLocalData(true);
	}

	/**
	 * 显示服务器数据
	 * 
	 * @param v
	 */
	public void view_serverdata(View v) {
		this.setLocalData(false);
	}

	/**
	 * Sets the title, then the flag, then re-queries, so isLocalData already reports the new
	 * source during the query.
	 */
	public void setLocalData(boolean isLocalData) {
		if (isLocalData) {
			this.setTitle("LR-G200钢筋检测检测仪--查看本地数据");
		} else {
			this.setTitle("LR-G200钢筋检测检测仪--查看云数据");
		}
			
		this.isLocalData = isLocalData;
		this.listFragment.query();
	}

	/**
	 * 发送构件到电脑上显示
	 * 
	 * @param v
	 */
	public void sendPC(View v) {
		// deviceType is set before the selection check, so an empty selection still leaves it set
		// to the upload device.
		deviceType = ConnectDeviceType.BLUETOOTH_UPLOAD_DEVICE;
		GjyGoujianObject[] goujianObjects = this.getSelectedData();
		if (goujianObjects == null || goujianObjects.length == 0) {
			Toast.makeText(this, "请先选中需要发送的构件", Toast.LENGTH_LONG).show();
			return;
		}
		this.selectDevice();
	}

	/**
	 * 清除链接的设备
	 */
	public void clearSaveDevice() {
		device = null;
		SharedPreferences.Editor editor = UtilTool.getSharedPreferences(this)
				.edit();
		editor.remove(this.getDeviceSaveKey());
		editor.commit();
	}

	/**
	 * Returns null when deviceType is neither value, which is the case until caiyang or sendPC has
	 * run.
	 */
	public String getDeviceSaveKey() {
		if (deviceType == ConnectDeviceType.BLUETOOTH_UPLOAD_DEVICE) {
			return PM_SAVE_UPLOAD_DEVICE_BLUETOOTH_ADDR;
		} else if (deviceType == ConnectDeviceType.GJY) {
			return PM_SAVE_GJY_BLUETOOTH_ADDR;
		} else {
			return null;
		}
	}

	/**
	 * get selected data
	 * 
	 * @return
	 */
	public GjyGoujianObject[] getSelectedData() {
		return this.fragment.getSelectedData();
	}
	
	public void quit(View v) {
		this.finish();
	}

	public boolean isLocalData() {
		return isLocalData;
	}

	/**
	 * Called from the CaiyangWaitingDialog created on connection; cancelling it ends the whole
	 * session.
	 */
	@Override
	public void onCancel() {
		this.stopCaiyang();

	}

	@Override
	protected int getStatusBarColor() {
		return R.color.black;
	}

}
