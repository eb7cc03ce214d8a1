/*
 * Reads and writes two channel initial values on a device over Bluetooth. The start button opens
 * DeviceListActivity, and onActivityResult connects to the chosen address through a
 * BluetoothService bound to mHandler. On STATE_CONNECTED, mHandler starts a thread running read(),
 * which finds the 0x40 0x36 frame header and fills both fields, and enables the write button.
 * write() packs the two fields into an 8-byte frame with a checksum. onStop destroys the service,
 * so the connection does not outlive a stop.
 */
package com.pelralin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvonor.service.BluetoothService;
import com.pelralin.util.DialogUtils;

//设备初值设置
public class LbyChuzhiActivity extends BaseActivity {

	/**
	 * Request codes separate the two startActivityForResult callers in onActivityResult.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private String mConnectedDeviceName = null;
	private BluetoothAdapter mBluetoothAdapter = null;

	private Dialog dialog = null;
	private Button btnStart;
	private Button btn_xieru;
	private EditText et_chuzhi3,et_chuzhi4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lby__chuzhi_activity);
		
		btnStart = (Button) findViewById(R.id.btn_start);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Launch the DeviceListActivity to see devices and do scan
				Intent serverIntent = new Intent(LbyChuzhiActivity.this,
						DeviceListActivity.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
				
			}
		});
		et_chuzhi3 = (EditText) findViewById(R.id.et_chuzhi3);
		
		et_chuzhi4= (EditText) findViewById(R.id.et_chuzhi4);
		
		btn_xieru = (Button) findViewById(R.id.btn_xieru);
		// Disabled until mHandler sees STATE_CONNECTED, because write() calls
		// BluetoothService.getService() without a null check.
		btn_xieru.setEnabled(false);
		btn_xieru.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				write();
				// Pressing OK on this dialog closes the activity.
				DialogUtils.showAlertDialog(LbyChuzhiActivity.this, "写入成功！",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			}
		});
		
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			if(resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				
				String address = bundle.getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// The address comes from the DeviceListActivity.EXTRA_DEVICE_ADDRESS extra.
				BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
				
				// An existing service is reused; a new one, bound to mHandler, is created only
				// when none exists.
				if (BluetoothService.getService() == null) {
					BluetoothService.createService(this, mHandler);
				}
				BluetoothService.getService().connect(device);
			}
			break;
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {//Bluetooth is now enabled
				
			} else {
				// User did not enable Bluetooth or an error occurred
				Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
				// The screen cannot work without Bluetooth, so declining the enable request closes
				// it.
				this.finish();
			}
			break;
		}
	}
	
	//写芯片
	private void write(){
		int CH_chuzhi3 = 0;
		int CH_chuzhi4 = 0;
		try{
			// An empty or non-numeric field throws NumberFormatException; the catch shows a toast
			// and returns, so no frame is sent.
			CH_chuzhi3 = Integer.parseInt(et_chuzhi3.getText().toString());
			CH_chuzhi4 = Integer.parseInt(et_chuzhi4.getText().toString());
		}catch(Exception ex){
			Toast.makeText(this,"初值格式不正确，请输入正确的初值",Toast.LENGTH_LONG).show();
			return;
		}
		
		// Frame: three fixed header bytes, channel 3 high and low byte, channel 4 high and low
		// byte, then a checksum.
		byte[] data = new byte[8];
		data[0] = 0x40;
		data[1] = 0x36;
		data[2] = 0x58;
		// Only the low 16 bits are sent, big-endian. For example, 1000 = 0x03E8 gives data[3]=0x03
		// and data[4]=0xE8; values above 65535 lose their upper bits.
		data[3] = (byte)((CH_chuzhi3>>>8) & 0xFF);
		data[4] = (byte)((CH_chuzhi3>>>0) & 0xFF);
		data[5] = (byte)((CH_chuzhi4>>>8) & 0xFF);
		data[6] = (byte)((CH_chuzhi4>>>0) & 0xFF);
		// Sum of bytes 1 to 6, cut to 8 bits, with data[0] left out. With 1000 and 0:
		// 0x36+0x58+0x03+0xE8 = 0x179, so the checksum is 0x79.
		data[7] = (byte)(data[1]+data[2]+data[3]+data[4]+data[5]+data[6]);
		
		BluetoothService.getService().write(data);
	}
	
	private void read(){
		byte data[] = new byte[0];
		BluetoothService.getService().write(data);
		BluetoothService.getService().write(data);
		byte values[] = new byte[8];
		try {
			// Scans byte by byte for 0x40 immediately followed by 0x36. The byte read after a 0x40
			// is consumed even when it is not 0x36.
			while(true){
				// read() returns an int that is cast to byte; the comparisons with 0x40 and 0x36
				// hold because both are below 0x80.
				byte read = (byte)BluetoothService.getService().read();
				Log.e("LbyChuzhiActivity", "收到的数据："+read);
				if(read==0x40){
					read = (byte)BluetoothService.getService().read();
					if(read==0x36){
						break;
					}
				}
			}
			values[0] = 0x40;
			values[1] = 0x36;
			// Six more bytes complete the 8-byte frame; only bytes 3 to 6 are decoded below.
			values[2] = (byte)BluetoothService.getService().read();
			values[3] = (byte)BluetoothService.getService().read();
			values[4] = (byte)BluetoothService.getService().read();
			values[5] = (byte)BluetoothService.getService().read();
			values[6] = (byte)BluetoothService.getService().read();
			values[7] = (byte)BluetoothService.getService().read();
			
			
			//通道3
			final int i1 = ((values[3] & 0xff) << 8) + ((values[4] & 0xff) << 0);
			//通道4
			final int i2 = ((values[5] & 0xff) << 8) + ((values[6] & 0xff) << 0);
			
			// read() runs on a worker thread, so the fields are updated on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					et_chuzhi3.setText(String.valueOf(i1));
					et_chuzhi4.setText(String.valueOf(i2));
				}
			});
		} catch (Exception e) {
			// Any exception ends the read and leaves both fields unchanged; it is only printed.
			e.printStackTrace();
		}
	}
	
	/**
	 * Created on the UI thread, so the BluetoothService state messages are handled there and can
	 * touch views and dialogs.
	 */
	private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case BluetoothService.MESSAGE_STATE_CHANGE:
				switch(msg.arg1) {
				case BluetoothService.STATE_CONNECTING:{
						// Any earlier dialog is closed first, so at most one loading dialog
						// tracked by this field is open.
						DialogUtils.closeDialog(dialog);
						dialog = DialogUtils.createLoadingDialog(LbyChuzhiActivity.this, "", false);
					}
					break;
				case BluetoothService.STATE_LISTEN:
				case BluetoothService.STATE_NONE:
					DialogUtils.closeDialog(dialog);
					break;
				case BluetoothService.STATE_CONNECTED:{
						DialogUtils.closeDialog(dialog);
						// read() blocks until the instrument answers: it runs off the UI thread
						new Thread(new Runnable() {
							@Override
							public void run() {
								read();
							}
						}).start();
						// Enabled as soon as the read thread starts, not when it finishes, so a
						// write can be sent before the fields show the device values.
						btn_xieru.setEnabled(true);
					}
					break;
				case BluetoothService.STATE_CONNECT_FAILED:{
						DialogUtils.closeDialog(dialog);
						Toast.makeText(getApplicationContext(), "连接失败!", Toast.LENGTH_SHORT).show();
					}
					DialogUtils.closeDialog(dialog);
					break;
				}
				break;
			case BluetoothService.MESSAGE_DEVICE_NAME:
				mConnectedDeviceName = msg.getData().getString("device_name");
				Toast.makeText(getApplicationContext(), "" + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
				
				// Once a device name arrives, the start button is disabled, so this screen cannot
				// begin a second connection.
				btnStart.setEnabled(false);
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onStart() {
		super.onStart();
		//启用蓝牙模式
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}
	}

	@Override
	protected void onStop() {
		// After a stop, getService() can return null, and onActivityResult creates the service
		// again in that case.
		BluetoothService.destroyService();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
