/*
 * Runs one sampling session for a single member measured over Bluetooth. onCreate builds a
 * GjyGoujianObject from the launching intent's extras, and mHandler then receives readings and
 * control messages from the Bluetooth service and DataUploadThread, adding measurement and signal
 * points and redrawing GjyChartView. cdList and xhList point at the lists being filled: first the
 * member's X lists, then the Y lists after a direction change, or fresh row lists while a row is
 * entered, which are merged into the member when the row ends. stop, showConclusion and save end
 * the session: CalculateUtil.goujian computes results, and the member is stored with photos, time,
 * user and location, and optionally uploaded.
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
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.jalvonor.object.GjyCeDianObject;
import com.jalvonor.object.GjyGoujianObject;
import com.jalvonor.service.BleBluetoothService;
import com.jalvonor.util.CalculateUtil;
import com.jalvonor.util.StringUtil;
import com.pelralin.AccountHelper;
import com.pelralin.STATUS;
import com.pelralin.database.GjyGoujianDbManager;
import com.pelralin.gjy.DataUploadThread;
import com.pelralin.lby.GjyGoujianUploadTask;
import com.pelralin.util.DialogUtils;
import com.pelralin.util.LocationUtil;
import com.pelralin.util.NetUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

public class GjyCaiyangActivity extends BaseFragmentActivity{
	private GjyGoujianObject gj;
	/**
	 * Points being filled right now; after onCreate this is the member's own X list, so readings
	 * land in the member directly until MESSAGE_DATA_CHANGE_DIRECTION or MESSAGE_DATA_TX_ENTER
	 * rebinds it.
	 */
	private List<GjyCeDianObject> cdList;
	/**
	 * Signal points paired with cdList; onCreate creates it only for the BX, TX and WG methods,
	 * and the reading path touches it only for BX and TX.
	 */
	private List<GjyCeDianObject> xhList;
	/**
	 * True from MESSAGE_DATA_TX_ENTER until that row ends in MESSAGE_DATA_TX_RETURN or stop; while
	 * true, cdList and xhList are row lists not yet added to the member.
	 */
	private boolean isTx_enter;
	
	/**
	 * 0 for X and 1 for Y, as sent with MESSAGE_DATA_TX_ENTER.
	 */
	private int tx_direction;
	/**
	 * Row within its direction, derived in MESSAGE_DATA_TX_ENTER and stored on every new point so
	 * MESSAGE_DATA_TX_DELETE can remove a row later.
	 */
	private int tx_row;
	
	private LbyCaiyangNavigationFragment mNavigationDrawerFragment;
	
	/**
	 * Filled in parallel from REQUEST_PAIZHAO results, so index i of both lists belongs to the
	 * same photo; paizhao caps them at three, matching the three photo slots save fills.
	 */
	private List<String> remarkList= new ArrayList<String>();
	private List<String> photoList = new ArrayList<String>();
	
	private DrawerLayout drawerLayout=null;
	
	private LocationClient mLocationClient=null;
	/**
	 * Longitude and latitude from the latest location callback; they stay 0.0 until the first fix
	 * and are copied into the member in save.
	 */
	private double jd;
	private double wd;
	
	/**
	 * onCreate also looks this view up directly with findViewById.
	 */
	@ViewInject(id=R.id.gjyChartView)
	private GjyChartView chartView = null;
	
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int REQUEST_PAIZHAO = 3;

	/**
	 * Values mHandler switches on; MESSAGE_START_CY and MESSAGE_RESET are accepted but do nothing.
	 */
	public static final int MESSAGE_CQ_DATA=0;
	public static final int MESSAGE_START_CY=4;
	public static final int MESSAGE_RESET=5;
	public static final int MESSAGE_DATA_SAVE=6;
	public static final int MESSAGE_DATA_CANCEL = 7;
	public static final int MESSAGE_DATA_CHANGE_DIRECTION = 8;
	public static final int MESSAGE_DATA_TX_ENTER = 9;
	public static final int MESSAGE_DATA_TX_RETURN = 10;
	public static final int MESSAGE_DATA_TX_DELETE = 11;
	private static final String TAG = "GjyCaiyangActivity";
	
	private BluetoothAdapter mBluetoothAdapter=null;
	private BluetoothDevice device=null;
	
	private MediaPlayer mMediaPlayer=null;
	
	private Button saveButton = null;
	/**
	 * Set to FINISHED by disconnect and stopCaiyang; from then on mHandler drops incoming
	 * readings.
	 */
	private STATUS status;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window. FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.gjy_caiyang_activity);
		chartView = (GjyChartView) findViewById(R.id.gjyChartView);
		saveButton = (Button) findViewById(R.id.gjy_save_button);
		// Saving stays disabled until results are computed, either after confirming stop or on
		// MESSAGE_DATA_SAVE.
		saveButton.setEnabled(false);
		mNavigationDrawerFragment = (LbyCaiyangNavigationFragment)getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);
		// the drawer's commission and member-type pickers are the floor gauge's; here both come from
		// the picked project and the instrument
		findViewById(R.id.edit_wtbh).setOnClickListener(null);
		findViewById(R.id.edit_gjlx).setOnClickListener(null);
		
		Bundle bundle = getIntent().getExtras();
		// The member stores the method extra minus one, e.g. an extra of 2 is stored as 1; every
		// later method check compares against this shifted value.
		int smlx = bundle.getInt("smlx") - 1;
		int gjlx = bundle.getInt("gjlx");
		int xsjhd = bundle.getInt("xsjhd");
		int ysjhd = bundle.getInt("ysjhd");
		int xzjzj = bundle.getInt("xzjzj");
		int yzjzj = bundle.getInt("yzjzj");
		String wtbh = bundle.getString("wtbh");
		String gcmc = bundle.getString("gcmc");
		Long gcid = bundle.getLong("gcid");
		String gjmc = bundle.getString("gjmc");
		String deviceName = bundle.getString("deviceName");
		String deviceMac = bundle.getString("deviceMac");
		gj = new GjyGoujianObject();
		gj.setGjmc(gjmc);
		gj.setSmlx(smlx);
		gj.setGjlx(gjlx);
		gj.setXsjhd(xsjhd);
		gj.setYsjhd(ysjhd);
		gj.setXzjzj(xzjzj);
		gj.setYzjzj(yzjzj);
		gj.setWtbh(wtbh);
		gj.setGcid(gcid);
		gj.setGcmc(gcmc);
		gj.setHtyBianhao(deviceName);
		gj.setHtyMac(deviceMac);
		cdList = new ArrayList<GjyCeDianObject>();
		// cdList is the member's own X list, so points added in mHandler count for the member at
		// once.
		gj.setXcequs(cdList);
		
		// Only these three methods get signal and Y lists; for other methods xhList and the Y
		// lists stay unset.
		if(gj.getSmlx() == GjyGoujianObject.JCFS_BX ||
				gj.getSmlx() == GjyGoujianObject.JCFS_TX || gj.getSmlx() == GjyGoujianObject.JCFS_WG){
			xhList = new ArrayList<GjyCeDianObject>();
			gj.setXh(xhList);
			gj.setYxh(new ArrayList<GjyCeDianObject>());
			gj.setYcequs(new ArrayList<GjyCeDianObject>());
		}
		
		chartView.setGj(gj);
		chartView.setXhList(xhList);
		mNavigationDrawerFragment.setWtbh(wtbh);
		mNavigationDrawerFragment.setGcmc(gcmc);
		mNavigationDrawerFragment.setGjmc(gjmc);
		// Routes DataUploadThread messages into mHandler.
		DataUploadThread.getThread().setHandler(mHandler);
	}
	

	
	/**
	 * Opens the photo screen for a result; onActivityResult stores the returned remark and image
	 * name.
	 */
	public void paizhao(View v){
		if(photoList.size()>=3){
			DialogUtils.showAlertDialog(this, "最多只能拍三张图片！");
			return;
		}
		Intent it = new Intent();
		it.setClass(this, PhotoActivity_Landscape.class);
		startActivityForResult(it, REQUEST_PAIZHAO);
	}
	
	public void gjinfo(View v){
		mNavigationDrawerFragment.openDrawer();
	}
	
	
	public void save(View v){
		save();
	}
	
	
	
	/**
	 * Three cases: an entered row is closed, a session with X points asks before computing
	 * results, and a session without X points just closes without saving.
	 */
	public void stop(View v){
		
		if(isTx_enter){
			BleBluetoothService.getService().write(new byte[]{});
			chartView.setXinhao(Integer.MIN_VALUE);
			
			// Flags the last point of each row list, then appends the row to the member's lists
			// for its direction, the same steps as MESSAGE_DATA_TX_RETURN.
			if(cdList.size()>0)
				cdList.get(cdList.size()-1).setHh(true);
			if(xhList.size()>0)
				xhList.get(xhList.size()-1).setHh(true);
			if(tx_direction == 0){
				gj.getXcequs().addAll(cdList);
				gj.getXh().addAll(xhList);
			}
			if(tx_direction == 1){
				gj.getYcequs().addAll(cdList);
				gj.getYxh().addAll(xhList);
			}
			chartView.invalidate();
			isTx_enter = false;
			return;
		}else if(gj.getXcds() > 0){
			String s = "" + gj.getXcds() +"个测点，是否要结束本次采样？";
			
			AlertDialog.Builder b = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
			b.setTitle("").setMessage(s);
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Results are computed before the summary so its counts and rates are current.
					CalculateUtil.goujian(gj);
					showConclusion();
					saveButton.setEnabled(true);
				}
			});
			b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				
				}
			});
			b.show();
			return;
		}else{
			stopCaiyang();
		}
	}
	
	/**
	 * Removes every point stored with the given row; the iterator's remove lets the list shrink
	 * during the walk.
	 */
	private void removeRow(List<GjyCeDianObject> l, int row){
		ListIterator<GjyCeDianObject> it = l.listIterator();
		while(it.hasNext()){
			if(it.next().getRow() == row){
				it.remove();
			}
		}
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_CQ_DATA:
				// Readings arriving after disconnect or stopCaiyang are dropped; by then gj may
				// already be null.
				if(status == STATUS.FINISHED)
					return;
				Bundle bundle = msg.getData();
				int wy = bundle.getInt("wy");
				int xinhao = bundle.getInt("xinhao");
				int zuobiao = bundle.getInt("zuobiao");
				int gjwy = bundle.getInt("gjwy");
				int gjhd = bundle.getInt("gjhd");
				int sshd = bundle.getInt("sshd");
				
				chartView.setWy(wy);
				chartView.setXinhao(xinhao);
				chartView.setZuobiao(zuobiao);
				chartView.setGjwy(gjwy);
				chartView.setGjhd(gjhd);
				chartView.setSshd(sshd);
				chartView.invalidate();
				if(zuobiao == 100)
					startMediaPlayer(R.raw.gjy);
				Log.e(TAG, ""+xinhao+""+wy);
				
				if(gj.getSmlx() == GjyGoujianObject.JCFS_BX || 
						gj.getSmlx() == GjyGoujianObject.JCFS_TX){
					// drop signal points beyond the current position (probe moved back)
					while(xhList.size()!=0 && xhList.get(xhList.size()-1).getWy()>wy){
						xhList.remove(xhList.size()-1);
					}
					
					// One signal point per reading, stored with the current row, even when no
					// thickness was measured.
					GjyCeDianObject xhobject = new GjyCeDianObject();
					xhobject.setHd(xinhao);
					xhobject.setWy(wy);
					xhobject.setRow(tx_row);
					xhList.add(xhobject);
					
				}
				
				// Also trims measurement points past the new position, so moving back from 120 to
				// 80 removes points recorded at 100 and 120 before any new point is added.
				while(cdList.size()!=0 && cdList.get(cdList.size()-1).getWy()>wy){
					cdList.remove(cdList.size()-1);
				}
				
				// A point is recorded only for a positive measured value; zero or negative
				// readings only update the chart and the signal list.
				if(gjhd>0){
					GjyCeDianObject cdObject = new GjyCeDianObject();
					cdObject.setRow(tx_row);
					// Y applies when cdList is the member's Y list after a direction change, or
					// when the row being entered is Y; the point then gets the Y diameter and Y
					// count.
					boolean y = cdList == gj.getYcequs() || tx_direction == 1;
					cdObject.setZj(y ? gj.getYzjzj() : gj.getXzjzj());
					cdObject.setHd(gjhd);
					cdObject.setWy(gjwy);
					// The index is the direction's current count from the member and the label is
					// one more, e.g. with 3 points counted the new one gets index 3 and label "4".
					int cds = y ? gj.getYcds() : gj.getXcds();
					cdObject.setIndex(cds);
					cdObject.setCdbh(String.valueOf(cds+1));
					
					if(gj.getSmlx() == GjyGoujianObject.JCFS_BX || 
							gj.getSmlx() == GjyGoujianObject.JCFS_TX){
						// Searches newest first for the signal point at the same position as this
						// measurement and copies its value; if none matches, the point gets no
						// signal.
						for(int i=xhList.size()-1; i>=0; i--){
							if(xhList.get(i).getWy() == gjwy){
								cdObject.setXh(xhList.get(i).getHd());
								break;
							}
						}
					}
					cdList.add(cdObject);
					// Results are recomputed on every recorded point.
					CalculateUtil.goujian(gj);
				}
				
				break;
			case MESSAGE_DATA_CHANGE_DIRECTION:	
				// Switches filling to the member's Y lists and resets the chart position, so later
				// readings build the Y direction.
				chartView.setDirection("Y");
				cdList = gj.getYcequs();
				xhList = gj.getYxh();
				chartView.setWy(0);
				chartView.setZuobiao(0);
				chartView.invalidate();
				break;	
			case MESSAGE_START_CY:
				break;
			case MESSAGE_RESET:
				break;
			case MESSAGE_DATA_SAVE:
				// Ends the connection first, then computes results and saves; save still stops if
				// no photo was taken.
				disconnect();
				saveButton.setEnabled(true);
				CalculateUtil.goujian(gj);
				save();			
				break;
			case MESSAGE_DATA_CANCEL:
				// Closes the session without saving.
				disconnect();
				stopCaiyang();
				break;
			case MESSAGE_DATA_TX_ENTER:
				isTx_enter = true;
				Bundle bundle_tx = msg.getData();
				tx_direction = bundle_tx.getInt("direction");
				// Each entered row collects into new lists that the chart draws; they join the
				// member only when the row ends.
				cdList = new ArrayList<GjyCeDianObject>();
				xhList = new ArrayList<GjyCeDianObject>();
				if(tx_direction == 0){
					chartView.setDirection("X");
				}
				if(tx_direction == 1){
					chartView.setDirection("Y");
				}
				tx_row = bundle_tx.getInt("row");
				// Turns the row number into a row within its direction: row 3 becomes 2, and row 8
				// becomes 7 and then 2.
				tx_row -- ;
				if(tx_row>4){
					tx_row-=5;
				}
				chartView.setWy(0);
				chartView.setCdList(cdList);
				chartView.setXhList(xhList);
				chartView.invalidate();
				break;
			case MESSAGE_DATA_TX_RETURN:
				
				isTx_enter = false;
				chartView.setXinhao(Integer.MIN_VALUE);
				
				// Flags the last point of each list, then appends the row to the member's lists
				// for its direction.
				if(cdList.size()>0)
					cdList.get(cdList.size()-1).setHh(true);
				if(xhList.size()>0)
					xhList.get(xhList.size()-1).setHh(true);
				
				if(tx_direction == 0){
					gj.getXcequs().addAll(cdList);
					gj.getXh().addAll(xhList);
				}
				if(tx_direction == 1){
					gj.getYcequs().addAll(cdList);
					gj.getYxh().addAll(xhList);
				}
				
				chartView.invalidate();
				break;
			case MESSAGE_DATA_TX_DELETE:
				Bundle bundle_del = msg.getData();
				int row_del = bundle_del.getInt("row");
				// Same numbering as MESSAGE_DATA_TX_ENTER; e.g. row 8 becomes 7, which is not
				// below 5, so row 2 is removed from the Y lists.
				row_del -- ;
				// rows 0-4 belong to the X direction, 5-9 to the Y direction
				if(row_del<5){
					removeRow(gj.getXh(), row_del);
					removeRow(gj.getXcequs(), row_del);
				}else {
					row_del -= 5;
					removeRow(gj.getYxh(), row_del);
					removeRow(gj.getYcequs(), row_del);
				}
				chartView.invalidate();
				break;
			}
						
		}
	};
	
	/**
	 * Tears down the Bluetooth service and DataUploadThread and marks the session finished, so
	 * mHandler ignores further readings.
	 */
	private void disconnect(){
		BleBluetoothService.destroyService();
		DataUploadThread.close();
		status = STATUS.FINISHED;
	}
	
	/**
	 * Creates the service with mHandler as its message target only if none exists, then connects.
	 */
	private void connect(BluetoothDevice device){
		if(BleBluetoothService.getService()==null)
			BleBluetoothService.createService(this,mHandler);
		BleBluetoothService.getService().connect(device);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// Get the BLuetoothDevice object
				device = mBluetoothAdapter.getRemoteDevice(address);
				connect(device);
			}else{
				Toast.makeText(this, "蓝牙配对未成功，请重试！", Toast.LENGTH_SHORT).show();
			}
			break;
		
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so pick a device
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			} else {
				// User did not enable Bluetooth or an error occurred
				Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
			}
			break;
		case REQUEST_PAIZHAO:  // 拍照
			if(Activity.RESULT_OK==resultCode){
				// Remark and image name are appended together, which keeps the two lists aligned
				// by index.
				remarkList.add(data.getExtras().getString("remark"));
				photoList.add(data.getExtras().getString("imgname"));
			}
			break;
		}
	}
	
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	     // With the drawer closed, the back key-down returns false without calling super, so the
	     // default key handling does not run for it; with the drawer open it falls through to
	     // super.
	     if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	 if(!mNavigationDrawerFragment.isDrawerOpen()){
	    		 return false;
	    	 }
	     }
	      return super.onKeyDown(keyCode, event);
	 }

	@Override
	public void onBackPressed() {
		if(mNavigationDrawerFragment.isDrawerOpen()){
			mNavigationDrawerFragment.closeDrawer();
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Stops, resets and releases the player, then drops the reference so the next start creates a
	 * fresh one.
	 */
	private void stopMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	private void startMediaPlayer(int resid) {
		// Only one player exists at a time; a sound still playing is cut off.
		stopMediaPlayer();
		mMediaPlayer = MediaPlayer.create(this, resid);
		mMediaPlayer.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DataUploadThread.close();
		BleBluetoothService.destroyService();
		if(mLocationClient!=null&&mLocationClient.isStarted()){
			mLocationClient.stop();
			mLocationClient=null;
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops updates while the screen is hidden but keeps the client, which onStart restarts
		// through startGPS.
		if(mLocationClient!=null&&mLocationClient.isStarted()){
			mLocationClient.stop();
		}
	}
	
	private void showConclusion(){
		// Each rate is closed by the "%" that opens the next appended part, so the Y part sits
		// between the X rate and the total.
		String s = "" + photoList.size()+"张照片，X方向检测了"+gj.getXcds()+"个测点，其中："+gj.getXhgs()+"个测点合格，合格率为："+gj.getXhgl();
		if(gj.getSmlx() == GjyGoujianObject.JCFS_BX || 
				gj.getSmlx() == GjyGoujianObject.JCFS_TX || gj.getSmlx() == GjyGoujianObject.JCFS_WG){
			s+="%，Y方向检测了"+gj.getYcds()+"个测点，其中："+gj.getYhgs()+"个测点合格，合格率为："+gj.getYhgl();
		}
		s+="%，总合格率为："+gj.getZhgl()+"%";
		AlertDialog.Builder b = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		b.setTitle("").setMessage(s);
		// Not cancelable, so the user must choose save or discard; both first send an empty write
		// and disconnect.
		b.setCancelable(false);
		b.setPositiveButton("确定", new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(BleBluetoothService.getService()!=null){
					BleBluetoothService.getService().write(new byte[]{});
				}
				disconnect();
				save();
			}
		});
		b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(BleBluetoothService.getService()!=null){
					BleBluetoothService.getService().write(new byte[]{});
				}
				disconnect();
				stopCaiyang();
			}
		});
		b.show();
	}
	
	

	
	private void save(){
		
		// At least one photo is required; the check comes before any field is set, so nothing is
		// stored without one.
		if(photoList.size()==0){
			DialogUtils.showAlertDialog(this, "您需要先拍照才可以保存！");
			return;
		}
		if(photoList.size()>0){
			gj.setPhotoRemark1(remarkList.get(0));
			gj.setPhotoPath1(photoList.get(0));
		}
		if(photoList.size()>1){
			gj.setPhotoRemark2(remarkList.get(1));
			gj.setPhotoPath2(photoList.get(1));
		}
		if(photoList.size()>2){
			gj.setPhotoRemark3(remarkList.get(2));
			gj.setPhotoPath3(photoList.get(2));
		}
		
		// Stamps the time, the account ids, the last coordinates (0.0 if no fix arrived) and the
		// name as currently shown in the drawer.
		gj.setCjsj(StringUtil.formatDate(new Date()));
		gj.setCustomId(AccountHelper.getUser().getCustomId());
		gj.setUserId(AccountHelper.getUser().getUserId());
		gj.setJd(jd);
		gj.setWd(wd);
		gj.setGjmc(mNavigationDrawerFragment.getGjmc());
		// The member is stored before the dialog appears; pressing OK in the dialog closes the
		// activity.
		GjyGoujianDbManager.getInstance().save(gj);
		DialogUtils.showAlertDialog(this, "保存成功！", new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				stopCaiyang();
			}
		});
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Auto-upload runs only when the setting_zdsc preference is on and a network is available;
		// otherwise the stored record waits for manual upload.
		if(!prefs.getBoolean("setting_zdsc", false)){
			return;
		}
		if(!NetUtil.checkNet(this)){
			Toast.makeText(this, "自动上传失败，请检查并打开无线网络，再手动上传。", Toast.LENGTH_LONG).show();
			return;
		}
		new GjyGoujianUploadTask(this).execute(new Long[]{gj.getId()});
		
	}
	
	public void stopCaiyang(){
		// Drops the session state and marks it finished before closing, so late messages are
		// ignored.
		gj = null;
		remarkList = null;
		photoList = null;
		status = STATUS.FINISHED;
		finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		startGPS();
	}
	
	private void startGPS() {
		// The client and its listener are built once; later calls only restart the client.
		if(mLocationClient==null){
			BDAbstractLocationListener mLocationListener = new BDAbstractLocationListener(){
				@Override
				public void onReceiveLocation(BDLocation location) {
					// Each fix overwrites the coordinates that save will use.
					jd=location.getLongitude();
					wd=location.getLatitude();
				}
	        };
			mLocationClient = LocationUtil.getLocationClient(getApplicationContext(),mLocationListener);
		}
		if(!mLocationClient.isStarted()){
			mLocationClient.start();
		}
	}

	@Override
	protected int getStatusBarColor() {
		return R.color.black;
	}
	
}
