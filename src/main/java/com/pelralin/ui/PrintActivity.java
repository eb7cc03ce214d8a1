/*
 * Lists component records read from GoujianDbManager and prints the selected ones as text reports
 * on a Bluetooth printer. onCreate starts run() on a worker thread; run() posts the records to
 * downHandler, which refills coll on the main thread and refreshes the LianJiAdapter. Send opens
 * DeviceListActivity. The chosen address comes back to onActivityResult, where initPrinter opens a
 * BluetoothPrinter whose status messages reach mHandler, and mHandler keeps isConnected,
 * isConnecting and the button states current. printData prints only while connected, joining a
 * printTmp report for each selected record. Clear and onDestroy close the connection when it is
 * open or pending.
 */
package com.pelralin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvonor.object.CeiquObject;
import com.jalvonor.object.GoujianObject;
import com.jalvonor.object.QuxianObject;
import com.pelralin.database.CqqxDbManager;
import com.pelralin.database.GoujianDbManager;
import com.pelralin.model.LianJiAdapter;
import com.pelralin.util.DialogUtils;
import com.sprt.bluetooth.android.BluetoothPrinter;
import com.sprt.bluetooth.android.PrinterType;

import java.util.ArrayList;
import java.util.List;

public class PrintActivity extends BaseActivity implements Runnable {
	/**
	 * The what code run() puts on its message; downHandler does not check it.
	 */
	public static final int REFRESH_SHANGCHUAN = 1;
	/**
	 * Backing list shared with the adapter; it is refilled in place, never reassigned, so the
	 * adapter keeps showing the same list object.
	 */
	private List<GoujianObject> coll;

	private static final String TAG = "PrintActivity";
	/**
	 * Switches the lifecycle and result logging on.
	 */
	private static final boolean D = true;

	private LianJiAdapter ljAdapter;

	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothPrinter mPrinter;

	/**
	 * Set by mHandler from printer status messages and cleared by Clear; printData, Clear and
	 * onDestroy read them to decide whether to print or close.
	 */
	private boolean isConnecting;
	private boolean isConnected;
	private ListView listV;
	/**
	 * Loading dialog created on status 100 and closed on 101, 102 and after each activity result.
	 */
	private Dialog dialog;

	private Button mSendButton;
	private Button mPrintButton;
	private Button mClearButton;

	// Intent request codes
	public static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplicationExit.getInstance().addActivity(this);
		// Set up the window layout
		setContentView(R.layout.print_info);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "蓝牙无法使用", Toast.LENGTH_LONG).show();
			finish();
		}

// 加载数据
		coll = new ArrayList<>();
		listV = (ListView) findViewById(R.id.listView_main);

		// Bound while coll is still empty; rows appear once downHandler fills it.
		ljAdapter = new LianJiAdapter(PrintActivity.this, 0, coll);
		listV.setAdapter(ljAdapter);

		mSendButton = (Button) findViewById(R.id.button_send);
		mSendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent serverIntent = new Intent(PrintActivity.this, DeviceListActivity.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
				// Send stays disabled until the list closes without a device, a connection failure (102) or Clear re-enables it.
				mSendButton.setEnabled(false);
			}
		});

		mPrintButton = (Button) findViewById(R.id.button_print);
		mPrintButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				printData();
			}
		});

		mClearButton = (Button) findViewById(R.id.button_clear);
		mClearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clear always disables itself and re-enables Send, even when Bluetooth is off.
				mClearButton.setEnabled(false);
				mSendButton.setEnabled(true);
				if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
					Toast.makeText(getApplicationContext(), "蓝牙已断开", Toast.LENGTH_SHORT).show();
				} else {
					// Closing happens only when a connection is open or pending; either state
					// comes from mPrinter's own messages, so mPrinter exists by then.
					if (isConnected || isConnecting) {
						mPrinter.closeConnection();
					}
					isConnected = false;
					isConnecting = false;
				}
			}
		});
		// Stays disabled until status 101 reports a connection.
		mClearButton.setEnabled(false);
		// The database read runs off the main thread; its result returns through downHandler.
		Thread thread = new Thread(this);
		// 开始线程
		thread.start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 1, "打印");
		menu.add(0, 1, 2, "返回");
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 0 prints and 1 closes; 2 and 3 do nothing; any other id only refreshes the list.
		switch (item.getItemId()) {
		case 0:
			printData();
			break;
		case 1:
			finish();
			break;
		case 2:

			break;
		case 3:
			break;
		default:
			ljAdapter.notifyDataSetChanged();
		}
		return super.onOptionsItemSelected(item);
	}

	public void printData() {
		String info = "";
		String weituobianhao = "";
		// Checks run in order: a selection, then Bluetooth enabled, then a live connection; each
		// failure shows a toast and prints nothing.
		if (ljAdapter.getSelectedGoujians().size() == 0) {
			Toast.makeText(PrintActivity.this, "请选择数据！", Toast.LENGTH_LONG).show();
			return;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			Toast.makeText(getApplicationContext(), R.string.toast_connecprint, Toast.LENGTH_SHORT).show();
			return;
		}
		if (isConnected) {
			/** 蓝牙打印机打印 */

			List<GoujianObject> glist = ljAdapter.getSelectedGoujians();
			// Each report gets a leading newline; the header carries the weituobianhao of the last
			// selected record.
			for (int i = 0; i < glist.size(); i++) {
				GoujianObject goujian = glist.get(i);
				weituobianhao = goujian.getWeituobianhao();
				info = info + "\n" + printTmp(goujian);
			}
			mPrinter.init();
			mPrinter.printText("示例[ HT225C " + weituobianhao + " ]");
			// All selected reports go out as one text block, followed by three extra newlines.
			mPrinter.printText(info + "\n\n\n" );

		} else {
			Toast.makeText(getApplicationContext(), R.string.toast_connecprint, Toast.LENGTH_SHORT).show();
		}
	}

	private String printTmp(GoujianObject r) {
		String result = "********************************\n";

		result += "构件编号:" + r.getBianhao() + " ";
		result += "测区数:" + r.getCeiqushu() + "\n";
		result += "--------------------------------\n";

		// The stored angle and surface values index these resource arrays directly, so they must
		// fall within the arrays' lengths.
		String[] csjd = getResources().getStringArray(R.array.csjd);

		result += "  检测时间:" + r.getJianceishijian() + "\n";
		result += "  回弹角度:" + csjd[r.getCeishijiaodu()] + "\n";
		result += "  砼浇筑面:" + getResources().getStringArray(R.array.jcm)[r.getCeimianzhuangtai1()] + "\n";

		result += "  泵送方式:" + (r.isBensong() ? "泵送" : "非泵送") + "\n";

		QuxianObject qo = CqqxDbManager.getInstance().getEntityById(r.getCeiqiangquxianid());
		// Prints an empty curve name when no entity matches the stored id.
		result += "  测强曲线:" + (qo != null ? qo.getQuxiangmingcheng() : "") + "\n";
		result += "  碳化深度:" + r.getTanhuashengdu() + "\n";
		result += "--------------------------------\n";

		result = result + "强度综评\n" + "  强度平均值:" + r.getPingjunzhi() + "\n";
		result += "  强度标准差:" + r.getBiaozhuncha() + "\n";
		result += "  强度最小值:" + r.getZuixiaozhi() + "\n";
		result += "  强度推定值:" + r.getTuidingzhi() + "\n";

		result += "--------------------------------\n";
		result += "1-" + r.getCeiqushu() + " 测区强度值(Mpa):\n";

		// Strengths print five per row, indented two spaces. For 7 zones the rows are "a b c d e",
		// then "f g"; a zone counted by getCeiqushu but absent from the list prints "-".
		int total = r.getCeiqushu();
		List<CeiquObject> zones = r.getCeiquObjects();
		result = result + "  ";
		int fenzu = 0;
		while (fenzu < total) {
			// Each zone prints its own strength.
			result += (fenzu < zones.size() ? zones.get(fenzu).getQiangduzhi() : "-") + " ";
			fenzu++;
			if (fenzu % 5 == 0) {
				result += "\n";
				// No indent after the last full row, so a count that is a multiple of 5 ends
				// cleanly on its newline.
				if (fenzu != total) {
					result += "  ";
				}
			}
		}
		// Ends a partial last row; a count of 5 or 10 already ended on a newline.
		if (total % 5 != 0) {
			result += "\n";
		}

		result += "--------------------------------\n";

		String corrects = ("1-" + r.getCeiqushu() + " 测区平均回弹值:\n ");
		List<CeiquObject> ceis = r.getCeiquObjects();
		String data = ("1-" + r.getCeiqushu() + " 测区回弹原始数据:\n");
		int huiting = 0;
		for (int i = 0; i < ceis.size(); i++) {

			huiting++;

			CeiquObject cei = ceis.get(i);
			Number[] huis = cei.getValue();
			// Index is zero-padded to two digits ("01)" to "09)", then "10)"). Each zone's values
			// print as two rows of eight, so at least 16 readings are expected.
			data += ((huiting < 10 ? ("0" + huiting) : huiting) + ") " + huis[0] + " ");
			data += (huis[1] + " ");
			data += (huis[2] + " ");
			data += (huis[3] + " ");
			data += (huis[4] + " ");
			data += (huis[5] + " ");
			data += (huis[6] + " ");
			data += (huis[7] + "\n");
			data += "    " + huis[8] + " ";
			data += (huis[9] + " ");
			data += (huis[10] + " ");
			data += (huis[11] + " ");
			data += (huis[12] + " ");
			data += (huis[13] + " ");
			data += (huis[14] + " ");
			data += (huis[15] + "\n");
			data += ("................................\n");

			corrects += " " + cei.getPingjunzhi() + " ";
			// Zone averages wrap after every fifth zone.
			if (huiting % 5 == 0) {
				corrects += "\n";
			}
		}

		// Guarantees a line break before the separator when the zone count is not a multiple of 5.
		if (!corrects.endsWith("\n")) {
			corrects += "\n";
		}
		result += corrects;
		result += "--------------------------------\n";

		// Report order is header data, strengths, averages, then raw readings.
		result += data;

		return result;

	}

	@Override
	public void onStart() {
		super.onStart();
		if (D) {
			Log.e(TAG, "++ ON START ++");
		}
		// 如果蓝牙未打开 提示用户打开
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The answer arrives in onActivityResult as REQUEST_ENABLE_BT.
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			// 没有打开就什么都不执行
			// 等返回时验证
		} else {
			setupChat();
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		if (D) {
			Log.e(TAG, "+ ON RESUME +");
		}

	}

	private void setupChat() {
		// Only logs; enabling Bluetooth starts no further setup.
		if (D)
			Log.d(TAG, "setupChat()");
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		if (D) {
			Log.e(TAG, "- ON PAUSE -");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (D) {
			Log.e(TAG, "-- ON STOP --");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases an open or pending printer connection when the screen goes away.
		if (isConnected || isConnecting) {
			mPrinter.closeConnection();
		}
		if (D) {
			Log.e(TAG, "--- ON DESTROY ---");
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (D)
			Log.d(TAG, "onActivityResult " + resultCode);
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {				
				// Get the device MAC address
				String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// Get the BluetoothDevice object
				BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
				// Attempt to connect to the device
				this.initPrinter(device);		
				// Connection progress continues asynchronously through mHandler after
				// openConnection returns.
				DialogUtils.closeDialog(dialog);
			} else {
				// Backing out of the device list re-enables Send so another device can be picked.
				mSendButton.setEnabled(true);
			}
			break;
		case REQUEST_ENABLE_BT:

			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				setupChat();
			} else {
				// User did not enable Bluetooth or an error occurred
				Log.d(TAG, "BT not enabled");
				Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
				// Refusing to enable Bluetooth closes the screen.
				finish();
			}
		}
		// Runs for every request code, so any dialog still open is closed after each result.
		DialogUtils.closeDialog(dialog);
	}

	/***
	 * 连接打印机
	 * 
	 * @param device
	 */
	private void initPrinter(BluetoothDevice device) {
		// A new printer object is made for each connection attempt, using type TIII and reporting
		// status to mHandler.
		mPrinter = new BluetoothPrinter(device);
		mPrinter.setCurrentPrintType(PrinterType.TIII);
		mPrinter.setHandler(mHandler);
		mPrinter.openConnection();
	}

	// 打印机连接状态消息
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "msg.what is : " + msg.what);
			// Handled status codes: 100 connecting, 101 connected, 102 connection failed, 103
			// connection closed; any other code only logs.
			switch (msg.what) {
			case 101:
				isConnected = true;
				isConnecting = false;
				Toast.makeText(getApplicationContext(), R.string.toast_connectsuccess, Toast.LENGTH_SHORT).show();
				mClearButton.setEnabled(true);
				mSendButton.setEnabled(false);
				DialogUtils.closeDialog(dialog);
				break;
			case 100:
				isConnecting = true;
				Toast.makeText(getApplicationContext(), R.string.toast_connecting, Toast.LENGTH_SHORT).show();
				dialog = DialogUtils.createLoadingDialog(PrintActivity.this, "正在连接打印机", false);

				break;
			case 103:
				// A close leaves the buttons as they were, so Send stays disabled until Clear is
				// pressed.
				isConnected = false;
				isConnecting = false;
				Toast.makeText(getApplicationContext(), R.string.toast_connectclose, Toast.LENGTH_SHORT).show();
				break;
			case 102:
				isConnected = false;
				isConnecting = false;
				mSendButton.setEnabled(true);
				Toast.makeText(getApplicationContext(), R.string.toast_connectfalse, Toast.LENGTH_SHORT).show();
				DialogUtils.closeDialog(dialog);
				break;
			}
		}
	};

	/**加载数据*/
	private Handler downHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			// Relies on run() having put a List<GoujianObject> in obj.
			List<GoujianObject> glist = (List<GoujianObject>) message.obj;
			coll.clear();
			coll.addAll(glist);

			ljAdapter.notifyDataSetChanged();
			return true;
		}
	});

	/** 从数据库读取构件数据 */
	public void run() {
		// 新建消息
		List<GoujianObject> glist = GoujianDbManager.getInstance().getScrollData();
		// Posting through downHandler moves the list onto the main thread, where coll and the
		// adapter may be changed safely.
		Message msg = downHandler.obtainMessage();
		msg.what = REFRESH_SHANGCHUAN;
		msg.obj = glist;
		downHandler.sendMessage(msg);
	}
}
