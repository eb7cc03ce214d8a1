/*
 * Runs a full-screen landscape screen that takes thickness readings from a Bluetooth instrument,
 * one component at a time. The drawer fields describe the component, and the sample button checks
 * them, builds `gj`, and picks and connects a device. Once `BluetoothService` reports the
 * connection, the upload thread sends readings to `handler`, which corrects each reading with
 * `xzxs`, tracks the effective thickness `yxhd` and redraws the chart. Each save adds a measuring
 * point to `gj`. Ending a run computes the results, shows a conclusion dialog, and then writes to
 * the database, with an optional upload. The `status` field decides what the sample button does
 * and whether the handler uses incoming readings.
 */
package com.pelralin.lby.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.jalvonor.object.LbyCeDianObject;
import com.jalvonor.object.LbyGoujianObject;
import com.jalvonor.service.BluetoothService;
import com.jalvonor.util.CalculateUtil;
import com.jalvonor.util.StringUtil;
import com.pelralin.AccountHelper;
import com.pelralin.STATUS;
import com.pelralin.database.LbyCeDianDbManager;
import com.pelralin.database.LbyGoujianDbManager;
import com.pelralin.lby.DataUploadThread;
import com.pelralin.lby.LbyGoujianUploadTask;
import com.pelralin.ui.BaseFragmentActivity;
import com.pelralin.ui.DeviceList_LandscapeActivity;
import com.pelralin.ui.LbyCaiyangNavigationFragment;
import com.pelralin.ui.LbyChuzhiActivity;
import com.pelralin.ui.LbyGongchengActivity;
import com.pelralin.ui.LbyUserXiuZhengActivity;
import com.pelralin.ui.PhotoActivity_Landscape;
import com.pelralin.ui.R;
import com.pelralin.ui.ViewInject;
import com.pelralin.util.DialogUtils;
import com.pelralin.util.LocationUtil;
import com.pelralin.util.NetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the listener for the popup opened by more(), so onMenuItemClick at the bottom handles
 * both that popup and any options-menu clicks routed to it.
 */
public class LbyCaiyangActivity extends BaseFragmentActivity implements PopupMenu.OnMenuItemClickListener {
	private  static final String TAG = "LbyCaiyangActivity";
	/**
	 * In manual mode `yxhd` just follows each corrected reading. In automatic mode it keeps the
	 * smallest in-range reading, and only then is the value drawn on the chart and the sync button
	 * enabled.
	 */
	private static final String CLFS_SD = "手动";
	private static final String CLFS_ZD = "自动";
	private LbyCaiyangNavigationFragment mNavigationDrawerFragment = null;
	private LocationClient mLocationClient = null;
	
    /**
     * Request codes passed to startActivityForResult. Each is matched by a case in
     * onActivityResult; the two correction screens share REQUEST_USER_ADJUST_COMMAND_CODE.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_PAIZHAO = 3;
    private static final int REQUEST_GET_WTBH = 100;
    private static final int REQUEST_USER_ADJUST_COMMAND_CODE = 1003;
    // 最大有效厚度
    public static final int YXHD_MAX = 950;
    // 最小有效厚度
    public static final int YXHD_MIN = 40;
    @ViewInject(id = R.id.lby_caiyang_chart)
    private LbyChartView chartView = null;
    /**
     * Maps a view tag to the choices offered by gjlx(). The position picked is stored in
     * gjlxIndex, so the index and the text must stay in the same order.
     */
    private static final Map<String, String[]> dict = new HashMap<String, String[]>();
    static {
    	dict.put("gjlx", new String[] {"现浇板","现浇墙","现浇梁","现浇柱","预制板","预制墙板","预制梁","预制柱","预制桁架","其他"});
    }
    /**
     * The component for the current run. It stays null between runs, is created or refreshed by
     * createGoujian and is dropped by stopCaiyang.
     */
    public LbyGoujianObject gj = null;
    private int gjlxIndex;
    private Long gcid;
    /**
     * Filled in pairs by the photo result in onActivityResult, so a remark and its photo share an
     * index. photo() caps the list at three entries.
     */
    private List<String> remarkList = new ArrayList<String>();
    private List<String> photoList = new ArrayList<String>();
    private int dqhd = 0;
    private int signal = 0;
    /**
     * Integer.MAX_VALUE means no valid reading yet. Any value outside YXHD_MIN..YXHD_MAX (40..950)
     * keeps the save button disabled in the handler.
     */
    private int yxhd = Integer.MAX_VALUE, position_x = 0, position_y = 0; 
    /**
     * cdh is the 1-based number of the point being measured. save(View) raises it after a point is
     * stored, and ending a run sets it to Integer.MAX_VALUE.
     */
    private int cdh=1, cds = 0;
    /**
     * Longitude and latitude written by the location listener in startGPS and copied into gj by
     * createGoujian; both are 0 until a fix arrives.
     */
    private double jd, wd;
    /**
     * Message codes this activity's handler reacts to, next to the BluetoothService codes in the
     * same switch.
     */
    public static final int MESSAGE_DATA = 0;
    public static final int MESSAGE_START_CY = 4;
    public static final int MESSAGE_RESET = 5;
    public static final int MESSAGE_BLUETOOTH_CONNECTION_ERROR = 6;
    /**
     * Status text drawn on the chart with each reading; startCaiyang sets it when sampling begins.
     */
    private String message = "";
    private SharedPreferences sp;
    /**
     * Selects the branch taken by caiyang() and save(View), and the handler ignores data and
     * disconnect messages unless it is CAIYANGING.
     */
    private STATUS status;
    private Handler handler = null;
    private MediaPlayer mMediaPlayer = null;
    @ViewInject(id = R.id.lby_button_cy)
    private Button cyButton = null;
    @ViewInject(id = R.id.lby_button_bc)
    private Button bcButton = null;
    @ViewInject(id = R.id.lby_button_tb)
    private Button tbButton = null;
    @ViewInject(id = R.id.lby_button_pz)
    private Button pzButton = null;
    @ViewInject(id = R.id.lby_button_ck)
    private Button ckButton = null;
    @ViewInject(id = R.id.lby_button_tc)
    private Button tcButton = null;
    @ViewInject(id = R.id.lby_button_clfs)
    private Button clfsButton = null;
    private String csrq = null;//测试日期

    // 蓝牙相关的变量
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice device = null;
    private BluetoothDevice connectedDevice = null;
    private String deviceAddress = null;
    private Dialog waitingDialog = null;
    
    /**
     * Makes the alert fire once each time position_x reaches 9; the handler re-arms it as soon as
     * position_x has another value.
     */
    private boolean needNotification = true; 
    
    /**
     * Correction table of rows {instrument reading, offset}, sorted ascending by reading. It is
     * built from the correction screens' result, and null means readings are used as received.
     */
    int[][] xzxs = null;
    
    /**
     * Only a starting value; getDefaultData replaces it with the stored mode, or manual when none
     * is stored.
     */
    private String clfs=CLFS_ZD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full screen and keep-screen-on are set before setContentView. requestWindowFeature must
		// also come before it, or Android throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.lby_caiyang_horizontal);
    	
        // The fragment can only be found after setContentView has inflated the layout that holds
        // it.
        mNavigationDrawerFragment = (LbyCaiyangNavigationFragment)
                getSupportFragmentManager().findFragmentById(R.id.lby_caiyang_navigation_drawer);
        
        DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.lby_caiyang_drawer_layout);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {}
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {}
			@Override
			public void onDrawerOpened(View drawerView) {}
			// When the drawer closes, the chart header is refreshed from the drawer fields and the
			// keyboard is hidden.
			@Override
			public void onDrawerClosed(View drawerView) {
				chartView.setGcmc(mNavigationDrawerFragment.getGcmc());
				chartView.setWtbh(mNavigationDrawerFragment.getWtbh());
				chartView.invalidate();
				
				View view = getCurrentFocus();
				if (view != null) {
					view.clearFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					if (imm != null) {
				        imm.hideSoftInputFromWindow(drawerView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				    }
				}
			}
		}); 
        mNavigationDrawerFragment.setUp(R.id.lby_caiyang_navigation_drawer,drawerLayout);
        
        // Created on the main thread, so it runs there. The same instance is given to
        // DataUploadThread and BluetoothService, which lets their messages update views directly.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Stays null unless the automatic-mode branch below assigns it, so the chart shows
                // no effective thickness in manual mode or while `yxhd` is out of range.
                Integer _yxhd= null;
                
                switch (msg.what) {
                case MESSAGE_START_CY: //开启采样
                    changeButtonState();
                    break;
                    
                case MESSAGE_RESET: //重置显示
                    chartView.setDqhdStr("");
                    chartView.setYxhdStr(null);
                    chartView.setPosition_x(0);
                    chartView.setPosition_y(0);
                    chartView.setCdh(1);
                    chartView.setMessage("");
                    chartView.invalidate();
                    break;
                    
                case MESSAGE_BLUETOOTH_CONNECTION_ERROR: //蓝牙连接中断等
                    // Acts only during sampling. After the status changes to
                    // BLUETOOTH_CONNECTION_ERROR, later error messages are ignored.
                    if (status == STATUS.CAIYANGING) {
                        chartView.setDqhdStr("");
                        chartView.setYxhdStr(null);
                        chartView.setPosition_x(0);
                        chartView.setPosition_y(0);
                        chartView.setSignal(0);
                        chartView.invalidate();
                        DialogUtils.showAlertDialog(LbyCaiyangActivity.this, "蓝牙连接已经断开！");
                        // With this status the sample button reads "重连", and caiyang() reconnects
                        // to connectedDevice instead of starting a new run.
                        setStatus(STATUS.BLUETOOTH_CONNECTION_ERROR);
                        DataUploadThread.close();
                        BluetoothService.destroyService();
                    }
                    break;
                    
                case MESSAGE_DATA:
                    if (status == STATUS.CAIYANGING) {
                        // A missing key keeps the previous reading; a missing signal shows as 0.
                        dqhd =  msg.getData().getInt("dqhd", dqhd);
                        signal = msg.getData().getInt("signal", 0);
                        // The correction is applied before the range checks, so the 40..950 limits
                        // apply to the corrected value.
                        dqhd = xiuzheng(dqhd);
                        position_x = msg.getData().getInt("position_x", position_x);
                        position_y = msg.getData().getInt("position_y", position_y);
                        String dqhdStr;
                        // Example: a corrected 980 shows ">950" and leaves yxhd alone. A 30 shows
                        // "<40" and resets yxhd to MAX_VALUE. A 120 with yxhd at 150 shows "120"
                        // and lowers yxhd to 120.
                        if(dqhd > YXHD_MAX) {
                            dqhdStr = ">" + YXHD_MAX;
                        }
                        else if (dqhd < YXHD_MIN) {
                            dqhdStr = "<" + YXHD_MIN;
                            yxhd = Integer.MAX_VALUE;
                        }
                        else {
                            dqhdStr = "" + dqhd;
                            if(yxhd > dqhd) {
                                yxhd = dqhd;
                            }
                        }
                        // Example: in automatic mode with yxhd at MAX_VALUE, a reading of 980
                        // makes yxhd 980, which disables save. A reading of 130 had already set
                        // yxhd to 130 above, so this branch passes it to the chart.
                        if(CLFS_SD.equals(clfs) || yxhd < YXHD_MIN || yxhd > YXHD_MAX) {
                            yxhd = dqhd;
                        }
                        else {
                            if(yxhd > dqhd) {
                                yxhd = dqhd;
                            }
                            _yxhd = yxhd;
                        }
                        if(yxhd < YXHD_MIN || yxhd > YXHD_MAX) {
                            bcButton.setEnabled(false);
                        }
                        else {
                            bcButton.setEnabled(true);
                        }
                        chartView.setDqhdStr(dqhdStr);
                        chartView.setSignal(signal);
                        chartView.setDqhd(dqhd);
                        chartView.setYxhdStr(_yxhd);
                        chartView.setPosition_x(position_x);
                        chartView.setPosition_y(position_y);
                        chartView.setCdh(cdh);
                        chartView.setMessage(message);
                        chartView.invalidate();
                        // The value 9 for position_x triggers the sound and vibration once per
                        // arrival.
                        if(position_x == 9) {
                            if (needNotification) {
                                startMediaPlayer();
                                needNotification = false;
                            }
                        }
                        else {
                            needNotification = true;
                        }
                    }
                    break;
                // Clears the chosen device so the next start opens the device list instead of
                // retrying it.
                case BluetoothService.MESSAGE_DEVICE_NOT_REGESTERD: {
                    String deviceName = msg.getData().getString("device_name");
                    String deviceAddr = msg.getData().getString("device_address");
                    DialogUtils.closeDialog(waitingDialog);
                    DialogUtils.showAlertDialog(LbyCaiyangActivity.this, "楼板仪("+deviceName+","+deviceAddr+")未注册，请确认使用的是示例精测仪器厂出品的仪器!");
                    device = null;
                    break;
                }
                case BluetoothService.MESSAGE_NEED_OPEN_NETWORK:
                    DialogUtils.closeDialog(waitingDialog);
                    DialogUtils.showAlertDialog(LbyCaiyangActivity.this, "请检查并打开无线网络，请确认使用的为示例精测仪器厂出品的楼板仪。");
                    break;
                case BluetoothService.MESSAGE_DEVICE_NAME: // 仪器编号和地址
                    setHtyBianhao(msg.getData().getString("device_name"));
                    setHtyMac(msg.getData().getString("device_address"));
                    break;
                case BluetoothService.MESSAGE_STATE_CHANGE: // 连接状态通知
                    // arg1 carries the connection state. CONNECTED remembers the device for
                    // reconnects and then starts sampling.
                    if (msg.arg1 == BluetoothService.STATE_CONNECTING) {
                        waitingDialog = DialogUtils.createLoadingDialog(LbyCaiyangActivity.this, "正在连接...", false);
                    } else if (msg.arg1 == BluetoothService.STATE_CONNECT_FAILED) {
                        DialogUtils.closeDialog(waitingDialog);
                        DialogUtils.showAlertDialog(LbyCaiyangActivity.this, "连接失败!");
                        device = null;
                    } else if (msg.arg1 == BluetoothService.STATE_CONNECTED) {
                        DialogUtils.closeDialog(waitingDialog);
                        Toast.makeText(LbyCaiyangActivity.this, "连接成功，开始采样！", Toast.LENGTH_LONG).show();
                        connectedDevice = device;
                        startCaiyang();
                    }
                    break;
                }
            }
        };
        
        // These stay disabled until changeButtonState runs for a MESSAGE_START_CY with status
        // CAIYANGING.
        bcButton.setEnabled(false);//初始化时保存按钮不可用
        tbButton.setEnabled(false);
        pzButton.setEnabled(false);
        
        // Must run before the two lines below, because it replaces clfs with the stored mode.
        getDefaultData();
        clfsButton.setText(clfs);
        chartView.setClfs(clfs);
        
        chartView.setWtbh(mNavigationDrawerFragment.getWtbh());
        chartView.setGcmc(mNavigationDrawerFragment.getGcmc());
        chartView.invalidate();
        
        // Makes the first press of the sample button start a new run; setStatus changes no buttons
        // for NORMAL.
        this.setStatus(STATUS.NORMAL);
        
	}
	
    /**
     * Fills the drawer from the "sysset" preferences, creating `sp` on first use. Missing keys
     * give empty text, a design thickness of 100 and the first component type with index 0, which
     * match dict's order.
     */
    private void getDefaultData() {
        if(sp == null) {
        	sp = getSharedPreferences("sysset", MODE_PRIVATE);
        }
        mNavigationDrawerFragment.setGjmc(sp.getString("lby_gjmc", ""));
        mNavigationDrawerFragment.setWtbh(sp.getString("lby_wtbh", ""));
        mNavigationDrawerFragment.setGcmc(sp.getString("lby_gcmc", ""));
        mNavigationDrawerFragment.setLh(sp.getString("lby_lh", ""));
        mNavigationDrawerFragment.setDyh(sp.getString("lby_dyh", ""));
        mNavigationDrawerFragment.setLc(sp.getString("lby_lc", ""));
        int sjhd = sp.getInt("lby_sjhd", 100);
        mNavigationDrawerFragment.setSjhd(String.valueOf(sjhd));
        mNavigationDrawerFragment.setZxbw(sp.getString("lby_zxbw", ""));
        this.gjlxIndex = sp.getInt("lby_gjlx_index", 0);
        mNavigationDrawerFragment.setGjlx(sp.getString("lby_gjlx", "现浇板"));
        
        clfs = sp.getString("lby_clfs", CLFS_SD);
    }

    /**
     * Writes back values read from gj, so gj must be non-null; callers run it after createGoujian.
     * apply() stores the values without waiting for the write to finish.
     */
    private void saveDefaultData() {
        if(sp == null) {
        	sp = getSharedPreferences("sysset", MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lby_gjmc", gj.getGjmc());
        editor.putString("lby_wtbh", gj.getWtbh());
        editor.putString("lby_gcmc", gj.getGcmc());
        editor.putInt("lby_sjhd", gj.getSjhd());
        editor.putString("lby_zxbw", gj.getZxbw());
        editor.putString("lby_gjlx", gj.getGjlx());
        editor.putInt("lby_gjlx_index", gjlxIndex);
        editor.putString("lby_clfs", gj.getClfs());
        editor.putString("lby_scrq", gj.getScrq());
        editor.putString("lby_lh", gj.getLh());
        editor.putString("lby_lc", gj.getLc());
        editor.putString("lby_dyh", gj.getDyh());
        editor.apply();
        
    }

	
    /**
     * Called with the clicked view, which must be an EditText whose tag is a key of dict. The
     * chosen text goes into that field and its position into gjlxIndex.
     */
    public void gjlx(final View view) {
        OnClickListener listener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                EditText editText = (EditText) view;
                gjlxIndex = which;
                editText.setText(dict.get(view.getTag())[which]);
            }
        };
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("请选择").setItems(dict.get(view.getTag()), listener).create()
                .show();
    }
    
    /**
     * Opens the project list; the REQUEST_GET_WTBH case in onActivityResult copies the returned
     * wtbh, gcmc and gcid.
     */
    public void wtbh(View view) {
        Intent intent = new Intent();
        intent.setClass(LbyCaiyangActivity.this, LbyGongchengActivity.class);
        startActivityForResult(intent, REQUEST_GET_WTBH);
    }

    public void gjinfo(View view) {
        mNavigationDrawerFragment.openDrawer();        
    }
	
	/**
	 * Checks the three required fields in order and reports only the first empty one, then opens
	 * the drawer. It returns true only when all three have text. The design thickness is checked
	 * for emptiness only, and createGoujian later parses it with Integer.parseInt.
	 */
	private boolean checkEditView() {
        boolean needDialog = false;
        if (TextUtils.isEmpty(mNavigationDrawerFragment.getWtbh())) {
            DialogUtils.showAlertDialog(this, "请先填写委托编号！");
            needDialog = true;
        } else if (TextUtils.isEmpty(mNavigationDrawerFragment.getGjlx())) {
            DialogUtils.showAlertDialog(this, "请先填写构件类型！");
            needDialog = true;
        } else if (TextUtils.isEmpty(mNavigationDrawerFragment.getSjhd())) {
            DialogUtils.showAlertDialog(this, "请先填写设计厚度！");
            needDialog = true;
        }
        if(needDialog) {
            mNavigationDrawerFragment.openDrawer();
        }
        return !needDialog;
    }

	/**
	 * Toggles between the two modes. The sync button is usable only while sampling in automatic
	 * mode, so it is re-evaluated here.
	 */
	public void clfs(View view) {
		if(CLFS_SD.equals(clfs)) {
			clfs = CLFS_ZD;
		}
		else {
			clfs = CLFS_SD;
		}
		tbButton.setEnabled(isCaiyanging() && CLFS_ZD.equals(clfs));
		clfsButton.setText(clfs);
		chartView.setClfs(clfs);
        chartView.invalidate();
	}

    public void more(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.lby_main_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    /**
     * Drops the tracked minimum, so the next in-range reading starts a new one in automatic mode.
     */
    public void sync(View view) {
        yxhd = Integer.MAX_VALUE;
    }

	/**
	 * status must be CAIYANGING before readings arrive, or the handler discards them. The handler
	 * is attached before start() so the first messages reach this screen.
	 */
	private void startCaiyang() {
        message = "正在采样";
        setStatus(STATUS.CAIYANGING);

        // 启动数据解析线程
        DataUploadThread.getThread().setHandler(handler);
        DataUploadThread.getThread().start();
    }

    /**
     * Derives every button from status. During sampling the sample button reads "结束", and view and
     * quit are disabled.
     */
    private void changeButtonState() {
        boolean isCy = (status == STATUS.CAIYANGING);
        cyButton.setEnabled(true);
        cyButton.setText(isCy ? "结束" : "采样");
        bcButton.setEnabled(isCy);
        ckButton.setEnabled(!isCy);
        tcButton.setEnabled(!isCy);
        tbButton.setEnabled(isCy && CLFS_ZD.equals(clfs));
        pzButton.setEnabled(isCy);
    }
    
    /**
     * The reset is posted through the handler, so the chart is cleared on the main thread after
     * the thread and service are closed.
     */
    public void disconnect() {
    	DataUploadThread.close();
        BluetoothService.destroyService();
        // 通知界面重置显示
        handler.obtainMessage(MESSAGE_RESET).sendToTarget();
    }
    
    /**
     * Clears all per-run state. status is set directly and changeButtonState then re-enables the
     * sample button that setStatus(FINISHED) had disabled.
     */
    public void stopCaiyang() {
        gj = null;
        remarkList.clear();
        photoList.clear();
        yxhd = Integer.MAX_VALUE;
        dqhd = 0;
        cdh = 1;
        position_x = 0;
        position_y = 0;
        status = STATUS.NORMAL;
        changeButtonState();
    }
    
    /**
     * This builds the component from the drawer fields and copies up to three photos into the
     * three fixed slots. remarkList and photoList are filled together, so the same index is used
     * for both.
     */
    private void save() {
        // Refreshes gj from the drawer fields before the photos are attached, so edits made during
        // the run are saved too.
        createGoujian();
    	int i = 0;
    	while(photoList.size() > i) {
    		if(i == 0) {
                gj.setPhotoRemark1(remarkList.get(0));
                gj.setPhotoPath1(photoList.get(0));
    		}
    		else if(i == 1) {
                gj.setPhotoRemark2(remarkList.get(1));
                gj.setPhotoPath2(photoList.get(1));
    		}
    		else if(i == 2) {
                gj.setPhotoRemark3(remarkList.get(2));
                gj.setPhotoPath3(photoList.get(2));
    		}
    		i++;
    	}

        // The component is written first, and its getId() is then passed with the point list to
        // the point table.
        LbyGoujianDbManager.getInstance().save(gj);
        LbyCeDianDbManager.getInstance().save(gj.getId(), gj.getCd());

        DialogUtils.showAlertDialog(this, "保存成功！");
        saveDefaultData();//保存为下次默认数据
        // 判断当前是否设置了自动上传
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean setting_zdsc = prefs.getBoolean("setting_zdsc", false);
        if(!setting_zdsc) {
            return;
        }
        if(!NetUtil.checkNet(this)) {
            Toast.makeText(this, "自动上传失败，请检查并打开无线网络，请确认使用的为示例精测仪器厂出品的楼板仪。",
                    Toast.LENGTH_LONG).show();
            return;
        }
        new LbyGoujianUploadTask(this).execute(gj.getId());
    
    }

	/**
	 * Behaves by status. NORMAL validates the fields and starts a new run;
	 * BLUETOOTH_CONNECTION_ERROR reconnects to the last connected device; CAIYANGING asks whether
	 * to end the run.
	 */
	public void caiyang(final View view) {
        if (status == STATUS.NORMAL) {//采样前先检查输入并选择设备
            if (!checkEditView()) {
                return;
            }
            // Per-run values are reset before gj is rebuilt, so nothing carries over from an
            // earlier run.
            gj = null;
            dqhd = 0;
            cdh = 1;
            yxhd = Integer.MAX_VALUE;
            chartView.setClfs(clfs);
            createGoujian();
            saveDefaultData();//记录默认值
            // Sampling does not start here; startCaiyang runs only when the handler receives
            // STATE_CONNECTED.
            selectDevice();
        } else if (status == STATUS.BLUETOOTH_CONNECTION_ERROR) {
            connect(connectedDevice);
        } else if (status == STATUS.CAIYANGING) {
            // cdh above 1 means at least one point was saved. With none saved, the run is dropped
            // without asking.
            if (cdh > 1) {
                String mess = "已采样" + gj.getCds() + "个测点，拍摄了" + photoList.size()
                        + "张照片，是否要结束本次采样？";
                Builder builder = new AlertDialog.Builder(LbyCaiyangActivity.this,
                        AlertDialog.THEME_HOLO_LIGHT);
                builder.setCancelable(false);
                builder.setTitle("确定结束？").setMessage(mess);
                builder.setPositiveButton("结束", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // CalculateUtil.goujian runs before showConclusion, which reads gj's
                        // summary getters for the dialog text.
                        CalculateUtil.goujian(gj);
                        startMediaPlayer();
                        setStatus(STATUS.FINISHED);
                        disconnect();//结束本次采样
                        showConclusion();
                        cdh = Integer.MAX_VALUE;
                    }
                });
                // The photo choice is offered only while fewer than three photos are held; photo()
                // enforces the same limit.
                if(photoList.size() != 3) {//如果本次已采集三张照片，则不允许再拍照
                    builder.setNeutralButton("拍照", new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            photo(null);
                        }
                    });
                }
                builder.setNegativeButton("取消", new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.show();
            } else {
                disconnect();
                stopCaiyang();
            }
        }
	}
	
    /**
     * Gets the adapter once and closes the screen when there is none. If Bluetooth is off it asks
     * to enable it, and REQUEST_ENABLE_BT then opens the device list. A device remembered from
     * earlier is connected directly.
     */
    private void selectDevice() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // If the adapter is null, then Bluetooth is not supported
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, "蓝牙不可用", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            if (device == null) {
                Intent serverIntent = new Intent(LbyCaiyangActivity.this,
                        DeviceList_LandscapeActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
            } else {
                connect(device);
            }
        }
    }

	public void view(View view) {
        Intent intent = new Intent();
        intent.setClass(LbyCaiyangActivity.this, LbyGoujianViewActivity.class);
        startActivity(intent);
	}
	
    /**
     * Does nothing when the required fields are missing. An existing gj is reused so its points
     * are kept, and only a new object gets an empty point list. The creation time is reset on
     * every call, while the test date comes from getCsrq.
     */
    private void createGoujian() {
        if (!checkEditView()) {
            return;
        }
        if (gj == null) {
            gj = new LbyGoujianObject();
            if(gj.getCd() == null) {
                gj.setCd(new ArrayList<LbyCeDianObject>());
            }
        }
        gj.setWtbh(mNavigationDrawerFragment.getWtbh());
        gj.setGcmc(mNavigationDrawerFragment.getGcmc());
        gj.setGcid(gcid);
        gj.setLh(mNavigationDrawerFragment.getLh());
        gj.setLc(mNavigationDrawerFragment.getLc());
        gj.setDyh(mNavigationDrawerFragment.getDyh());
        gj.setGjlx(mNavigationDrawerFragment.getGjlx());
        gj.setGjlxIndex(gjlxIndex);
        gj.setGjmc(mNavigationDrawerFragment.getGjmc());
        // Throws NumberFormatException if the design thickness field holds text that is not an
        // integer.
        gj.setSjhd(Integer.parseInt(mNavigationDrawerFragment.getSjhd()));
        gj.setZxbw(mNavigationDrawerFragment.getZxbw());
        gj.setClfs(clfs);
        gj.setUserId(AccountHelper.getUser().getUserId());
        gj.setCustomId(AccountHelper.getUser().getCustomId());
        gj.setCjsj(StringUtil.formatDate(new Date()));
        gj.setCsrq(getCsrq());
        gj.setHtyBianhao(this.htyBianhao);
        gj.setHtyMac(this.htyMac);
        gj.setJd(this.jd);
        gj.setWd(this.wd);
    }
	
    /**
     * At most three photos per run; the result is added to the lists under REQUEST_PAIZHAO.
     */
    public void photo(View view) {
        if(photoList.size() >= 3) {
            DialogUtils.showAlertDialog(this, "最多只能拍三张图片！");
            return;
        }
        Intent intent = new Intent();
        intent.setClass(LbyCaiyangActivity.this, PhotoActivity_Landscape.class);
        startActivityForResult(intent, REQUEST_PAIZHAO);
    }

    /**
     * After a finished run this persists and clears it. Otherwise it appends one point holding the
     * current yxhd.
     */
    public void save(View view) {
        if(status == STATUS.BLUETOOTH_CONNECTION_ERROR) {
            DialogUtils.showAlertDialog(this, "手机与楼板仪已断开，不能保存，请重新连接");
            return;
        }
        if(status == STATUS.FINISHED) {//采样完成
            save();
            stopCaiyang();
            return;
        }
        createGoujian();
        
        LbyCeDianObject ceDian = new LbyCeDianObject();
        ceDian.setHd(yxhd);
        // Setting 0 puts yxhd below YXHD_MIN, so the handler's next reading replaces it outright.
        // Example: the next corrected reading 120 makes yxhd 120.
        yxhd = 0;
        ceDian.setIndex(cdh);
        ceDian.setCdbh(StringUtil.formatBianhao(cdh));
        ceDian.setIndex(gj.getCds() + 1);
        gj.getCd().add(ceDian);
        // Re-applies the button state for the current status.
        setStatus(status);
        
        // After a point is stored the alert sounds and cdh moves on. Save stays disabled until the
        // handler sees an in-range yxhd again.
        if(cdh != cds) {
            startMediaPlayer();
            cdh++;
            bcButton.setEnabled(false);
        }
    
    }

	/**
	 * Both choices end the run with stopCaiyang; only "保存" first persists gj, its photos and the
	 * defaults.
	 */
	private void showConclusion() {
	    
	    String mess = "本次拍摄了"+ photoList.size() +"张照片，检测了"+ gj.getCds() +"个测点，" +
	            "其中最小厚度："+ gj.getZxhd() +"(mm)，最大厚度："+ gj.getZdhd() +"(mm)，  平均厚度："+ gj.getPjhd() +"(mm)，设计厚度："+ gj.getSjhd() +"(mm)，合格率："+ gj.getHgl();
	    Builder builder = new AlertDialog.Builder(LbyCaiyangActivity.this,
                AlertDialog.THEME_HOLO_LIGHT);
	    builder.setCancelable(false);
        builder.setTitle("检测结论").setMessage(mess);
        builder.setPositiveButton("保存", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                save();
                stopCaiyang();
            }
        });
        builder.setNegativeButton("不保存", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopCaiyang();
            }
        });
        builder.show();
	}
	
    /**
     * Only the error and finished states change buttons here; other states leave them as they are,
     * and changeButtonState sets them in full.
     */
    public void setStatus(STATUS status) {
        this.status = status;
        switch (status) {
        case BLUETOOTH_CONNECTION_ERROR:
            cyButton.setText("重连");
            tcButton.setEnabled(true);
            break;
        case FINISHED:
            cyButton.setEnabled(false);
            tbButton.setEnabled(false);
            break;
        default:
            break;
        }
    }
    
    /**
     * Stops and releases the player and nulls the field, so startMediaPlayer always creates a
     * fresh one.
     */
    private void stopMediaPlayer() {
        if(mMediaPlayer != null) {
            mMediaPlayer.stop(); 
            mMediaPlayer.release();
            mMediaPlayer = null;
         }
    }
    
    /**
     * Vibrates 100 ms and replays the sound from the start, even if the previous sound is still
     * playing.
     */
    private void startMediaPlayer() {
        stopMediaPlayer();
        // 震动提醒
        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        if (null != vibrator) {
            vibrator.vibrate(100);
        }

        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(LbyCaiyangActivity.this, R.raw.gjy);
        }
        mMediaPlayer.start();
    }

    /**
     * Formats today's date as yyyy-MM-dd on the first call and reuses it, so every component built
     * by this screen instance keeps that date.
     */
    public String getCsrq() {
        if(csrq == null) {
            SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
            csrq=sdf1.format(new Date());
        }
        return csrq;
    }
    
    // 连接指定的蓝牙设备
    private void connect(BluetoothDevice device) {
        // The service is created once with this handler, so connection state messages come back to
        // this screen; later calls reuse it.
        if (BluetoothService.getService() == null) {
            // Initialize the BluetoothService to perform bluetooth
            // connections
            BluetoothService.createService(this, handler);
        }
        BluetoothService.getService().connect(device);
    }

    /**
     * Adds an offset taken from xzxs, which is sorted ascending. Below the first row or above the
     * last the edge offset is used, and between rows it is interpolated linearly. Example with
     * {100,5},{200,15}: 80 gives 85, 250 gives 265, and 150 gives 150 + 10 = 160. Tables with more
     * than three rows leave the reading unchanged.
     */
    private int xiuzheng(int dqhd) {
        if(xzxs == null || xzxs.length == 0 ) {
            return dqhd;
        }    
        if(xzxs.length == 1) {
            return dqhd + xzxs[0][1];
        }
        if(xzxs.length == 2) {
            if(dqhd <= xzxs[0][0]) {
                return dqhd + xzxs[0][1];
            }
            else if(dqhd >= xzxs[1][0]) {
                return dqhd + xzxs[1][1];
            }
            else {
                return dqhd + calcxzxs(xzxs[0], xzxs[1]);
            }
        }
        if(xzxs.length == 3) {
            if(dqhd <= xzxs[0][0]) {
                return dqhd + xzxs[0][1];
            }
            else if(dqhd <= xzxs[1][0]) {
                return dqhd + calcxzxs(xzxs[0], xzxs[1]);
            }
            if(dqhd <= xzxs[2][0]) {
                return dqhd + calcxzxs(xzxs[1], xzxs[2]);
            }
            else {
                return dqhd + xzxs[2][1];
            }
        }
        return dqhd;
    }
    
    /**
     * Fits the line through (r1[0], r1[1]) and (r2[0], r2[1]) and evaluates it at the field dqhd,
     * which the handler sets to the value being corrected. The int cast truncates toward zero.
     * Example: (100,5),(200,15) gives k = 0.1 and b = -5, so 150 gives 10.
     */
    private int calcxzxs(int[] r1, int[] r2) {
        double k = (double)(r1[1]-r2[1])/(r1[0]-r2[0]);
        double b = r2[1] - k * r2[0];
        return (int) (k * dqhd + b);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Bubble sort of the rows by their first value, ascending, done in place; the same array is
     * returned.
     */
    private int[][] sort(int[][] ss) {
        for (int j = 0; j < ss.length; j++) {
            for (int i = 0; i < ss.length - j - 1; i++) {
                if (ss[i] != null && ss[i][0] > ss[i + 1][0]) {
                    int[] temp = ss[i];
                    ss[i] = ss[i + 1];
                    ss[i + 1] = temp;
                }
            }
        }
        return ss;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
        case REQUEST_CONNECT_DEVICE:
            if(resultCode == RESULT_OK) {
                // The address is kept for the correction screens opened from the menu, which
                // receive it as "deviceAddress".
                String address = data.getExtras().getString(DeviceList_LandscapeActivity.EXTRA_DEVICE_ADDRESS);
                this.deviceAddress = address;
                device = mBluetoothAdapter.getRemoteDevice(address);
                connect(device);
            }
            else {
                Toast.makeText(this, "蓝牙配对未成功，请重试！", Toast.LENGTH_SHORT).show();
            }
            break;
        case REQUEST_ENABLE_BT:
            if (resultCode == Activity.RESULT_OK) {
                Intent serverIntent = new Intent(LbyCaiyangActivity.this,
                        DeviceList_LandscapeActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
            }
            else {
                // User did not enable Bluetooth or an error occurred
                Log.d(TAG, "BT not enabled");
                Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
            }
            break;
        case REQUEST_PAIZHAO:
            Log.i("resultInfo", resultCode+"resultCode");
            if (RESULT_OK == resultCode) {
                // Remark and photo name are added together, keeping the two lists index-aligned
                // for save().
                remarkList.add(data.getExtras().getString("remark"));
                photoList.add(data.getExtras().getString("imgname"));
                Log.i("resultInfo", data.getExtras().getString("remark"));
                Log.i("resultInfo", data.getExtras().getString("imgname"));
            }
            break;
        case REQUEST_GET_WTBH:
            if (RESULT_OK == resultCode) {
                String wtbh = data.getExtras().getString("wtbh");
                String gcmc = data.getExtras().getString("gcmc");
                // getLong returns 0 when the extra is absent, so 0 keeps the gcid already held.
                Long gcid = data.getExtras().getLong("gcid");
                if (gcid != 0L) {
                    this.gcid = gcid;
                }
                mNavigationDrawerFragment.setWtbh(wtbh);
                mNavigationDrawerFragment.setGcmc(gcmc);
                mNavigationDrawerFragment.getWtbhEditText().setError(null);// 清空错误校验提示
            }
            break;
        case REQUEST_USER_ADJUST_COMMAND_CODE:
            // Re-attaches this handler to the upload thread whether or not data came back.
            DataUploadThread.getThread().setHandler(handler);
            if(data != null) {
                int sbclz1 = data.getExtras().getInt("sbclz1", 0);
                int sbclz2 = data.getExtras().getInt("sbclz2", 0);
                int sbclz3 = data.getExtras().getInt("sbclz3", 0);
                int sgclz1 = data.getExtras().getInt("sgclz1", 0);
                int sgclz2 = data.getExtras().getInt("sgclz2", 0);
                int sgclz3 = data.getExtras().getInt("sgclz3", 0);
                // Each row is {instrument value, reference value minus instrument value}; a 0 in
                // the second or third instrument value ends the table. Example: sbclz1 = 100 and
                // sgclz1 = 105 give the row {100, 5}.
                if(sbclz2 == 0) {
                    xzxs = new int[1][2];
                    xzxs[0] = new int[]{sbclz1, sgclz1 - sbclz1};
                }
                else if(sbclz3 == 0) {
                    xzxs = new int[2][2];
                    xzxs[0] = new int[]{sbclz1, sgclz1 - sbclz1};
                    xzxs[1] = new int[]{sbclz2, sgclz2 - sbclz2};
                }
                else {
                    xzxs = new int[3][2];
                    xzxs[0] = new int[]{sbclz1, sgclz1 - sbclz1};
                    xzxs[1] = new int[]{sbclz2, sgclz2 - sbclz2};
                    xzxs[2] = new int[]{sbclz3, sgclz3 - sbclz3};
                }
                // Sorting keeps the ascending comparisons in xiuzheng valid whatever order the
                // values were entered in.
                xzxs = sort(xzxs);
            }
            break;
        }
    }
	
    public void quit(final View view) {
        finish();
    }

    /**
     * Called from onStart. The client and listener are created once, and start() is called only
     * when the client is not running.
     */
    private void startGPS() {
        if (mLocationClient == null) {
            BDAbstractLocationListener listener = new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    jd = location.getLongitude();
                    wd = location.getLatitude();
                }
            };
            mLocationClient = LocationUtil.getLocationClient(getApplicationContext(), listener);
        }
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        startGPS();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates so the listener no longer writes jd and wd after the screen is
        // gone.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        if(mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a run is active, the back key shows an exit confirmation and skips the default
        // handling by not calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && status != STATUS.NORMAL) {
            DialogUtils.showExitDialog(this, "确定要退出系统吗？本次测试的数据还未保存，如果退出，数据会全部丢弃!");
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }
    public BluetoothDevice getDevice() {
        return device;
    }

   public Handler getHandler() {
        return handler;
    }

    public String getClfs() {
        return clfs;
    }
    
    /**
     * Set from MESSAGE_DEVICE_NAME and copied into gj on every createGoujian call.
     */
    private String htyBianhao = "";
    private String htyMac = "";
    
    public void setHtyBianhao(String htyBianhao) {
        this.htyBianhao = htyBianhao;
    }

    public void setHtyMac(String htyMac) {
        this.htyMac = htyMac;
    }
    public boolean isCaiyanging() {
        return status == STATUS.CAIYANGING;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.black;
    }
    
    public String getDeviceAddress() {
        return deviceAddress;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lby_main_menu, menu);
        return true;
    }

    /**
     * The user correction screen opens only during sampling. The other item asks for a password;
     * on a match it ends the current run before opening the reset screen. Both return under
     * REQUEST_USER_ADJUST_COMMAND_CODE, which rebuilds xzxs.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId() == R.id.lby_user_define) {
            if(!isCaiyanging()) {
                DialogUtils.showAlertDialog(this, "在采样过程中，才能使用此功能，请先开始采样。");
            }
            else {
                Intent intent = new Intent();
                intent.putExtra("deviceAddress", getDeviceAddress());
                intent.setClass(LbyCaiyangActivity.this,LbyUserXiuZhengActivity.class);
                startActivityForResult(intent, REQUEST_USER_ADJUST_COMMAND_CODE);
            }
        }
        else if(item.getItemId() == R.id.lby_default_define) {
            
            LayoutInflater layoutInflater = LayoutInflater.from (this);
            View textEntryView =  layoutInflater.inflate(R.layout.passwd_dlg, null);
            final EditText pwd = (EditText) textEntryView.findViewById(R.id.editText1);
            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("请输入密码").setView(textEntryView)
                .setPositiveButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pd = pwd.getText().toString();
                        // Compares the entered text with a fixed password; no other check is made.
                        if ("666666".equals(pd)) {
                            Intent intent = new Intent();
                            disconnect();
                            stopCaiyang();
                            intent.putExtra("deviceAddress", getDeviceAddress());
                            intent.setClass(LbyCaiyangActivity.this, LbyChuzhiActivity.class);
                            startActivityForResult(intent, REQUEST_USER_ADJUST_COMMAND_CODE);
                        }
                        else {
                            DialogUtils.showAlertDialog(LbyCaiyangActivity.this, "密码错误！");
                        }
                    }
                    }).setNegativeButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
        // Returns true for every item, including ones not matched above.
        return true ;
    }
}
