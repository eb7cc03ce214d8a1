/*
 * Runs a calibration session with a Bluetooth instrument and shows the result. Once Bluetooth is
 * on, setup binds the views and creates a BluetoothService whose events arrive in mHandler. Start
 * opens DeviceListActivity, onActivityResult connects to the chosen address, and the device-name
 * message sends the start sequence. The handler then waits for the device's 0x22, 0x11 reply.
 * After that, each reading other than "0" fills the next of twelve cells, arranged as four groups
 * of three with running group averages. The twelfth reading produces the mean of the four
 * averages, a pass or fail verdict, a saved preference entry and a completion sound.
 */
package com.pelralin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralin.print.BluetoothService;
import com.pelralin.util.ByteProcess;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

/**
 * Calibration activity that reads rebound values from the Bluetooth device
 * and shows the averages and the calibration result.
 */
public class LvDingActivity extends BaseActivity {
	// Debugging
	private static final String TAG = "LvDingActivity";
	/**
	 * When true, lifecycle and result callbacks write to the log under TAG.
	 */
	private static final boolean D = true;

	// Message types sent from the BluetoothService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	/**
	 * For MESSAGE_READ, obj carries the received byte buffer and arg1 is passed with it to
	 * ByteProcess.getHexString; in command mode only byte 0 of the buffer is used.
	 */
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_LOST = 6;

	// Key names received from the BluetoothService Handler
	public static final String DEVICE_NAME = "device_name";
	/**
	 * Bundle keys that mHandler reads the text from for the device-name, toast and lost messages.
	 */
	public static final String TOAST = "toast";
	public static final String LOST = "lost";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	/**
	 * Request codes that onActivityResult switches on to tell the device picker's result from the
	 * enable-Bluetooth prompt.
	 */
	private static final int REQUEST_ENABLE_BT = 2;


	// Name of the connected device
	private String mConnectedDeviceName = null;
	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;

	// Member object for the print services
	private BluetoothService mService = null;

	private Button btnStart;
	private Button btnStop;
	/**
	 * Reading cells in four groups of three, filled in the order ld11, ld12, ld13, ld21 and so on
	 * up to ld43 as index runs from 1 to 12.
	 */
	private TextView ld11,ld12,ld13,ld21,ld22,ld23,ld31,ld32,ld33,ld41,ld42,ld43;
	/**
	 * ldpj1 to ldpj4 show each group's running mean; ld_sbmc shows the connected device name.
	 */
	private TextView ldpj1,ldpj2,ldpj3,ldpj4,ld_sbmc;
	/**
	 * Shows the verdict followed by the mean of the four group averages.
	 */
	private TextView ld_jielun;
	/**
	 * True from startHt until a 0x22, 0x11 reply is matched; while it is set, MESSAGE_READ bytes
	 * go to the command check instead of the reading grid.
	 */
	private boolean isReceiveCommand = false;
	/**
	 * Holds the first bytes of the last received buffers in command mode; startCommandCount is the
	 * next slot to write, from 0 to 3.
	 */
	private byte[] startCommand = new byte[4];
	private int startCommandCount = 0;// 接收标志是否在数组中
	
	/**
	 * Number of accepted readings in this run; it selects the cell for each new reading, and
	 * reaching 12 triggers the verdict.
	 */
	private int index = 0;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Set once the device's start reply is matched; readings are accepted only while both
	 * htStarted and isCaiyang are true.
	 */
	private boolean htStarted = false;
	private boolean isCaiyang = false;
	private boolean isFirst = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			// Set up the window layout
			setContentView(R.layout.lvding);
		//收集活动
		MyApplicationExit.getInstance().addActivity(this);
		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "蓝牙不可用", Toast.LENGTH_LONG).show();
			// Calling finish inside onCreate sends Android straight to onDestroy, so onStart never
			// runs with the null adapter.
			finish();
			return;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (D) Log.e(TAG, "++ ON START ++");

		// If BT is not on, request that it be enabled.
		// setup() will then be called during onActivityResult
		if (!mBluetoothAdapter.isEnabled()) {
			// Setup is deferred: onActivityResult calls setup() only if the user turns Bluetooth
			// on, and finishes the screen otherwise.
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			// Otherwise, setup the session
		} else {
			// mService is null only before the first setup, so returning to the screen does not
			// rebuild the views, listeners or service.
			if (mService == null) setup();
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		if(D)
			Log.e(TAG, "+ ON RESUME +");
		// Performing this check in onResume() covers the case in which BT was
		// not enabled during onStart(), so we were paused to enable it...
		// onResume() will be called when ACTION_REQUEST_ENABLE activity
		// returns.
		if (mService != null) {
			// Only if the state is STATE_NONE, do we know that we haven't
			// started already
			if (mService.getState() == BluetoothService.STATE_NONE) {
				// Start the Bluetooth print services
				mService.start();
			}
		}
	}

	/**
	 * Must run before any click or handler message, because it assigns the view fields and creates
	 * mService, which the handlers dereference.
	 */
	public void setup() {
	/********************标签组装************/
		//标签声明
		ld11 =(TextView) findViewById(R.id.ld11);
	    ld12 =(TextView) findViewById(R.id.ld12);
	    ld13 =(TextView) findViewById(R.id.ld13);
	    ldpj1=(TextView)findViewById(R.id.ldpj1);
	    
	    ld21 =(TextView) findViewById(R.id.ld21);
	    ld22 =(TextView) findViewById(R.id.ld22);
	    ld23 =(TextView) findViewById(R.id.ld23);
	    ldpj2=(TextView)findViewById(R.id.ldpj2);
	    
	    ld31 =(TextView) findViewById(R.id.ld31);
	    ld32 =(TextView) findViewById(R.id.ld32);
	    ld33 =(TextView) findViewById(R.id.ld33);
	    ldpj3=(TextView)findViewById(R.id.ldpj3);
	    
	    ld41 =(TextView) findViewById(R.id.ld41);
	    ld42 =(TextView) findViewById(R.id.ld42);
	    ld43 =(TextView) findViewById(R.id.ld43);
	    ldpj4=(TextView)findViewById(R.id.ldpj4);
	    
	    ld_sbmc=(TextView)findViewById(R.id.ld_sbmc);
	    ld_jielun=(TextView)findViewById(R.id.ld_jielun);
		
	/********************按钮组装*************/
	//开始按钮
		btnStart = (Button) findViewById(R.id.btn_start);
		btnStart.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Stop is enabled at once, so a run can be aborted while the device picker or the
				// connection is still pending.
				btnStart.setEnabled(false);
				btnStop.setEnabled(true);
				
					// The picker returns a device address to onActivityResult, which connects; the
					// start command is sent only after the service reports the device name.
					Intent serverIntent = new Intent(LvDingActivity.this, DeviceListActivity.class);
					startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
					// Clears all sixteen value cells and the verdict, so a new run starts from
					// dashes.
					setDefault();
				
				// Resetting index makes the next accepted reading land in ld11 again.
				index = 0;
				isCaiyang = true;
			}});
		
	//停止按钮
	    btnStop = (Button) findViewById(R.id.btn_stop);
		btnStop.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// If the service exists it is stopped; otherwise the user is told the link is
				// down.
				if(mService != null)
					mService.stop();
				else
					Toast.makeText(getApplicationContext(), "蓝牙已断开", Toast.LENGTH_SHORT).show();
				// Later readings are ignored until started again; htStarted stays set.
				isCaiyang = false;
				btnStart.setEnabled(true);
				btnStop.setEnabled(false);
			}});
		btnStop.setEnabled(false);// 默认为灰色，不可按

		// Initialize the BluetoothService to perform bluetooth connections
		mService = new BluetoothService(this, mHandler);
}

	@Override
	public synchronized void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
			// Stop the Bluetooth print services
		if (mService != null) mService.stop();
	}

	/**
	 * Sends a message.
	 * @param message  A string of text to send.
	 */
	private void sendMessage(String message) {
		// Check that we're actually connected before trying anything
		if (mService.getState() != BluetoothService.STATE_CONNECTED) {
			// When not connected, nothing is written, and callers such as startHt and endHt carry
			// on regardless.
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
			return;
		}

		// Check that there's actually something to send
		if (message.length() > 0) {
			// Get the message bytes and tell the BluetoothService to write
			byte[] send;
				try {
					// GB2312 encodes characters below 0x80 as the same single byte, so the
					// one-character strings from startHt and endHt go out as their raw values; the
					// platform default encoding is the fallback.
					send = message.getBytes("GB2312");
				} catch (UnsupportedEncodingException e) {
					send = message.getBytes();
				}
				mService.write(send);
		}
	}

		// The Handler that gets information back from the BluetoothService
	private final Handler mHandler = new Handler() {
		// The Handler is created on the main thread without a Looper argument, so it binds to the
		// main Looper and handleMessage may touch views directly.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				// 连接状态变化不做处理
				switch (msg.arg1) {
				default:
					break;
				}
				break;	
		// 设备返回的数据
		case MESSAGE_READ:
			// Exceptions thrown while handling a buffer are swallowed by the empty catch below,
			// leaving the cells as they were at the throw.
			try{
				byte[] buf = (byte[]) msg.obj;
				// Command mode takes only buf[0] of each message, so one byte is checked per
				// buffer.
				if(isReceiveCommand)
				{
					// Keeps the write inside the four-slot array; a count of 4 is also reset after
					// the check below.
					if(startCommandCount > 3)
					{
						startCommandCount = 0;
					}
					startCommand[startCommandCount] = buf[0];
					startCommandCount ++;
					// 收到四个字节后校验开始命令
					if(startCommandCount == 4)
					{
						// A match switches to reading mode; either way the count restarts at 0, so
						// each check looks at a new group of four bytes.
						if(((startCommand[0] == 0x22) && (startCommand[1] == 0x11)) ||
								((startCommand[1] == 0x22) && (startCommand[2] == 0x11))||
								((startCommand[2] == 0x22) && (startCommand[3] == 0x11)))
						{
							// Example: receiving 0x05, 0x22, 0x11, 0x00 matches the middle pair,
							// so readings are accepted from the next message on.
							htStarted = true;
							isReceiveCommand = false;
							startCommandCount = 0;
							Toast.makeText(getApplicationContext(), "请开始率定", Toast.LENGTH_SHORT).show();
						}
						else
							startCommandCount = 0;// 不成功,恢复默认标志
					}
				}
				//回到正常模式
				else if(htStarted&& isCaiyang){
				     // Each buffer yields one reading string; it is parsed as a float below, and a
				     // "0" result is skipped without advancing index.
				     String str =ByteProcess.getHexString(buf,msg.arg1);
				if (!"0".equals(str)){
					// index picks the cell: 1 to 3 fill group 1, 4 to 6 group 2, 7 to 9 group 3
					// and 10 to 12 group 4; later values fall to default and are ignored.
					index++;
					//添加显示方式
					DecimalFormat    df   = new   DecimalFormat("##0.0");
					switch(index){
						// Example: readings 80, 81 and 79 give ldpj1 "80", then (81+80)/2 =
						// "80.5", then (79+80+81)/3 = 80, shown as "80.0".
						case 1:
							ld11.setText(str);
							ldpj1.setText(str);
							break;
						case 2:
							ld12.setText(str);
							// Earlier readings are read back from the cells, so the TextViews are
							// the only store of this run's values.
							String str1 =ld11.getText().toString();
							float  f12 = (Float.parseFloat(str)+ Float.parseFloat(str1))/2;
							ldpj1.setText(Float.toString(f12));
							break;
						case 3:
							ld13.setText(str);
							String str11 =ld11.getText().toString();
							String str12 =ld12.getText().toString();
							float  ff13 = (Float.parseFloat(str)+ Float.parseFloat(str11)+Float.parseFloat(str12))/3;
							ldpj1.setText(df.format(ff13));
							break;
						case 4:
							// Groups 2 to 4 repeat the same three steps with their own cells.
							ld21.setText(str);
							ldpj2.setText(str);
							break;
						case 5:
							ld22.setText(str);
							String str21 =ld21.getText().toString();
							float  f21 = (Float.parseFloat(str)+ Float.parseFloat(str21))/2;
							ldpj2.setText(Float.toString(f21));
							break;
						case 6:
							ld23.setText(str);
							String str211 =ld21.getText().toString();
							String str212 =ld22.getText().toString();
							float  ff23 = (Float.parseFloat(str)+ Float.parseFloat(str211)+Float.parseFloat(str212))/3;
							ldpj2.setText(df.format(ff23));
							break;
						case 7:
							ld31.setText(str);
							ldpj3.setText(str);
							break;
						case 8:
							ld32.setText(str);
							String str31 =ld31.getText().toString();
							float  f32 = (Float.parseFloat(str)+ Float.parseFloat(str31))/2;
							ldpj3.setText(Float.toString(f32));
							break;
						case 9:
							ld33.setText(str);
							String str311 =ld31.getText().toString();
							String str312 =ld32.getText().toString();
							float  ff33 = (Float.parseFloat(str)+ Float.parseFloat(str311)+Float.parseFloat(str312))/3;
							ldpj3.setText(df.format(ff33));
							break;
						case 10:
							ld41.setText(str);
							ldpj4.setText(str);
							break;
						case 11:
							ld42.setText(str);
							String str41 =ld41.getText().toString();
							float  f42 = (Float.parseFloat(str)+ Float.parseFloat(str41))/2;
							ldpj4.setText(Float.toString(f42));
							break;
						case 12:
							ld43.setText(str);
							String str411 =ld41.getText().toString();
							String str412 =ld42.getText().toString();
							float  ff43 = (Float.parseFloat(str)+ Float.parseFloat(str411)+Float.parseFloat(str412))/3;
							ldpj4.setText(df.format(ff43));
							//显示结论
							String ff=df.format((Float.parseFloat(ldpj1.getText().toString())+
									Float.parseFloat(ldpj2.getText().toString())+Float.parseFloat(ldpj3.getText().toString())+
									Float.parseFloat(ldpj4.getText().toString()))/4);
			    			// The verdict averages the four group averages as displayed, already
			    			// rounded to one decimal. Example: 80.0, 79.0, 81.0 and 80.0 give
			    			// 80.0, which passes because 78 to 82 is inclusive; 77.9 or 82.1
			    			// fails.
			    			String Tong_Guo="" ;
			    			if(( 78<=Float.parseFloat(ff))&&(Float.parseFloat(ff)<=82))
			    				Tong_Guo="率定合格";
			    			else
			    				Tong_Guo="率定不合格";
			    		ld_jielun.setText(Tong_Guo+":"+ff);
			    		
			    		// commit() writes synchronously, so the saved
			    		// value and verdict are stored before the sound plays.
			    		SharedPreferences settings =getSharedPreferences("sysset", MODE_PRIVATE);
			    		// P_LVDING stores the formatted mean and P_LVDING_JL the verdict text,
			    		// both in the private "sysset" preferences.
			    		SharedPreferences.Editor editor = settings.edit();
			    		editor.putString("P_LVDING", ff);
			    		editor.putString("P_LVDING_JL", Tong_Guo);
			    		editor.commit();
			    		
			    		// Plays the completion sound once the twelfth reading has been processed.
			    		mMediaPlayer = MediaPlayer.create(LvDingActivity.this, R.raw.allfinish);
						mMediaPlayer.start();
			    		btnStop.setEnabled(true);
							break;
						default:
							break;
					}		
				}
				}
			break;
			}
			catch(Exception e)
			{
			}
			break;
		// 连接的设备的名字
		case MESSAGE_DEVICE_NAME:
			// save the connected device's name
			try{
				// Reaching this message means the connection succeeded, so sampling is armed and
				// the start command is sent right away.
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				Toast.makeText(getApplicationContext(), "连接到 " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
				ld_sbmc.setText(mConnectedDeviceName);
				btnStart.setEnabled(false);
				btnStop.setEnabled(true);
				isCaiyang =true;
				// Switches incoming bytes to command mode until the device replies with 0x22,
				// 0x11.
				startHt();
			}
			catch(Exception e)
			{
				// If anything above throws, the buttons return to the idle state so Start can be
				// pressed again.
				Toast.makeText(getApplicationContext(), "连接 " + mConnectedDeviceName + "失败", Toast.LENGTH_SHORT).show();
				btnStart.setEnabled(true);
				btnStop.setEnabled(false);
			}
			break;
		case MESSAGE_TOAST:
			Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST),
									Toast.LENGTH_SHORT).show();
			break;
		// A lost link restores the Start button but leaves isCaiyang and htStarted as they are.
		case MESSAGE_LOST:
			Toast.makeText(getApplicationContext(), msg.getData().getString(LOST),
					Toast.LENGTH_SHORT).show();
			btnStart.setEnabled(true);
			btnStop.setEnabled(false);
			break;
		}
		
		}
	};

	//连接结果返回到这里
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(D) Log.d(TAG, "onActivityResult " + resultCode);
		// Any exception here, such as one from a null data Intent, is caught and ignored.
		try{
		switch (requestCode) {
		// 请求设备反馈
		case REQUEST_CONNECT_DEVICE:
			// 当DeviceListActivity返回与设备连接的时候
			if (resultCode == Activity.RESULT_OK) {
				// 得到了要连接的设备的MAC地址
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// 得到Devices/DeviceList 设备信息
				BluetoothDevice device = mBluetoothAdapter
						.getRemoteDevice(address);
				// 试图连接到该设备
				mService.connect(device);
			}
			break;
		// 请求启用蓝牙
		case REQUEST_ENABLE_BT:
			// 当请求启用蓝牙的反馈
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up print services
				setup();
			} else {
				// 用户没有启用蓝牙或者发生错误
				Log.d(TAG, "BT not enabled");
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		}
		catch(Exception e)
		{
			}
	}

	/**
	 * Sends the start sequence 0x22, 0x11, 0x00, 0x00 as four separate one-byte writes, then arms
	 * command mode; the counter is cleared first so the reply check starts at slot 0.
	 */
	public void startHt()
	{
		startCommandCount = 0;
		byte[] utf8startCommand = {(byte)0x22};
		sendMessage(new String(utf8startCommand));
		
		utf8startCommand[0] = (byte)0x11;
		sendMessage(new String(utf8startCommand));
		
		utf8startCommand[0] = (byte)0x00;
		sendMessage(new String(utf8startCommand));
		
		utf8startCommand[0] = (byte)0x00;
		sendMessage(new String(utf8startCommand));
		
		// Command mode is armed even if sendMessage wrote nothing because the link was down.
		isReceiveCommand = true;
	}
	
	//"- -"
	public void setDefault(){
		
			// Requires setup() to have run, since it dereferences every value cell.
			ld11.setText("- -");
		    ld12.setText("- -");
		    ld13.setText("- -");
		    
		    ld21.setText("- -");
		    ld22.setText("- -");
		    ld23.setText("- -");
		    
		    ld31.setText("- -");
		    ld32.setText("- -");
		    ld33.setText("- -");
		    
		    ld41.setText("- -");
		    ld42.setText("- -");
		    ld43.setText("- -");
		   
		    ldpj1.setText("- -");
		    ldpj2.setText("- -");
		    ldpj3.setText("- -");
		    ldpj4.setText("- -");
		   
		    // The verdict is cleared to empty text rather than dashes.
		    ld_jielun.setText("");
		}
	/**
	 * Sends 0x22, 0x22, 0x00, 0x00, one byte per write, through the same connected-state check
	 * that startHt uses.
	 */
	public void endHt()
	{
		byte[] utf8endCommand = {(byte)0x22};
		sendMessage(new String(utf8endCommand));
		
		utf8endCommand[0] = (byte)0x22;
		sendMessage(new String(utf8endCommand));
		
		utf8endCommand[0] = (byte)0x00;
		sendMessage(new String(utf8endCommand));
		
		utf8endCommand[0] = (byte)0x00;
		sendMessage(new String(utf8endCommand));
	}
	
	//按下返回键 
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) { 
			// A repeat count of 0 limits this to the first press, so holding Back opens only one
			// dialog.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
				new AlertDialog.Builder(LvDingActivity.this, AlertDialog.THEME_HOLO_LIGHT)
						.setTitle("系统退出") 
						.setMessage("如果退出未保存的数据会丢失，是否要退出") 
						.setPositiveButton("是", new DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog, int which) { 
								
								// endHt runs before mService.stop() because sendMessage writes
								// only while the service reports STATE_CONNECTED.
								endHt();
							if(mService != null)
								mService.stop();
							finish(); 
							} 
						}) 
						.setNegativeButton("否", new DialogInterface.OnClickListener() { 
							// Choosing the negative button only closes the dialog and keeps the
							// screen.
							public void onClick(DialogInterface dialog, int which) { 
							} 
						}) 
						.show(); 
				// The dialog decides: Back must not also finish the screen.
				return true;
			} 
			
			return super.onKeyDown(keyCode, event); 
		}
		

		//弹出选择率定类型的窗口
		public void showDolg()
		{
			new AlertDialog.Builder(LvDingActivity.this, AlertDialog.THEME_HOLO_LIGHT)
			.setTitle("回弹仪") 
			.setMessage("请选择要采集率定的类型？") 
			.setPositiveButton("检测前率定", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 
			} 
			}) 
			.setNegativeButton("检测后率定", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 
				}
			}) 
			.show(); 
		}

}
