/*
 * Runs a thickness-measurement session with a floor-slab instrument reached over Bluetooth: the
 * user fills in the member form, picks or reconnects a device, watches live readings on the chart,
 * records measurement points and saves the result with up to three photos. Control flows through
 * the Handler built in onCreate, which is handed to BluetoothService and DataUploadThread and
 * turns their messages into chart updates and status changes. The status field (NORMAL,
 * CAIYANGING, FINISHED, BLUETOOTH_CONNECTION_ERROR) decides what the sample, save and back actions
 * do. The member object gj is filled from the form by createGoujian, gains one point per save
 * press during sampling, and is summarised by CalculateUtil before being written through the two
 * database managers and optionally uploaded. Raw readings can be corrected by up to three
 * calibration pairs from the correction screens, and the form is remembered in SharedPreferences
 * between sessions.
 */
package com.pelralin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.pelralin.lby.activity.LbyChartView;
import com.pelralin.util.DialogUtils;
import com.pelralin.util.NetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressLint("SimpleDateFormat")
public class LbyMainActivity extends BaseActivity {

    private static final String TAG = "LbyMainActivity";
    /**
     * Created lazily by startGPS and stopped in onDestroy; its listener writes coordinates into gj
     * only while a member object exists.
     */
    private LocationClient mLocationClient = null;

    @ViewInject(id=R.id.lbyChartView)
    private LbyChartView chartView = null;
    /**
     * Member being measured; null outside a session, created by createGoujian and dropped again by
     * stopCaiyang. Most handlers dereference it, so they rely on the status checks that keep them
     * from running without one.
     */
    public LbyGoujianObject gj = null;
    /**
     * Filled in step with photoList from REQUEST_PAIZHAO results, so index i of both lists
     * describes the same photo.
     */
    private List<String> remarkList = new ArrayList<String>();
    private List<String> photoList = new ArrayList<String>();
    public static final int MESSAGE_DATA = 0;// 测量数据
    public static final int MESSAGE_START_CY = 4;// 采样数据
    public static final int MESSAGE_RESET = 5;// 结束采样数据
    public static final int MESSAGE_BLUETOOTH_CONNECTION_ERROR = 6;// 蓝牙连接已经断开

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, and the
     * correction screens use the literal 1003 instead.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_PAIZHAO = 3;
    private static final int REQUEST_GET_WTBH = 100;

    // 有效厚度的上下限 (mm)
    public static final int YXHD_MAX = 950;
    /**
     * Readings outside 40..950 mm are shown as "<40mm" or ">950mm" and never become the effective
     * thickness.
     */
    public static final int YXHD_MIN = 40;

    // various state
    public static final int STATE_ = 0;
    // 照相
    public static final int STATE_PAIZHAO = 0;
    //上传
    public static final int STATE_UPLOAD = 0;
    // 当前厚度
    private int dqhd = 0;
    // 信号强度
    private int signal = 0;
    // 有效厚度
    private int yxhd = Integer.MAX_VALUE;
    // 位置描述
    private int position_x = 0;
    private int position_y = 0;
    /**
     * Number of the point being measured, starting at 1; save(View) advances it and the
     * end-of-sampling dialog sets it to Integer.MAX_VALUE.
     */
    private int cdh = 1;
    private int cds = 0;
    // 消息描述
    private String message = "";

    private Handler handler = null;

    private MediaPlayer mMediaPlayer = null;

    @ViewInject(id = R.id.edit_wtbh)
    private EditText wtbh = null;
    @ViewInject(id = R.id.edit_gjlx)
    private EditText gjlx = null;
    private int gjlxIndex = 0;
    @ViewInject(id = R.id.edit_gjmc)
    private EditText gjmc = null;
    @ViewInject(id = R.id.edit_sjhd)
    private EditText sjhd = null;
    @ViewInject(id = R.id.edit_zxbw)
    private EditText zxbw = null;
    @ViewInject(id = R.id.edit_clfs)
    private EditText clfs = null;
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

    private String csrq = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice device = null;
    private BluetoothDevice connectedDevice = null;
    private String deviceAddress = null;// 当前链接的蓝牙地址
    private Dialog waitingDialog = null;

    /**
     * Option lists for the shared picker gjlx(View), keyed by the tag of the EditText that was
     * tapped, so a view using the picker needs a tag of "gjlx" or "clfs".
     */
    private static final Map<String, String[]> dict = new HashMap<String, String[]>();
    static {
        dict.put("gjlx", new String[] { "现浇板", "现浇墙", "现浇梁", "现浇柱", "预制板", "预制墙板", "预制梁", "预制柱", "预制桁架", "其他" });
        dict.put("clfs", new String[] { "自动", "手动" });
    }

    // UUID for BT
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private SharedPreferences sp;
    private Long gcid;
    private String gcmc;

    /**
     * Makes the chime at position_x 9 play once; it is re-armed as soon as a reading reports
     * another position.
     */
    private boolean needNotification = true;

    private STATUS status;

    int sbclz1 = 0;// 设备测量值1
    int sbclz2 = 0;// 设备测量值2
    int sbclz3 = 0;// 设备测量值3
    int sgclz1 = 0;// 钢钎实测值1
    int sgclz2 = 0;// 钢钎实测值2
    int sgclz3 = 0;// 钢钎实测值3
    /**
     * Calibration rows {device reading, offset}, sorted ascending by reading; null means readings
     * pass through unchanged.
     */
    int[][] xzxs = null;// 修正系数

    private String htyBianhao="";//设备编号
    private String htyMac="";//设备MAC

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the activity is visible, so streaming readings and prompts
        // stay on screen during a long measurement.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.lby_main_activity);
        sjhd.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Built on the main thread, so every message from the Bluetooth and upload threads is
        // handled here and may touch views directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Stays null unless automatic mode has a valid minimum, in which case the chart
                // shows no effective thickness.
                Integer yxhd_=null;
                String dqhdStr = "--mm";// 当前厚度
                switch (msg.what) {
                case MESSAGE_DATA:
                    // Readings arriving outside a sampling session are ignored.
                    if (status == STATUS.CAIYANGING) {
                        dqhd = msg.getData().getInt("dqhd", dqhd);
                        signal = msg.getData().getInt("signal", 0);
                        // Applies the calibration to the raw value; xiuzheng sees the raw reading
                        // both as its argument and in the field, because the field is only
                        // overwritten once it returns.
                        dqhd = xiuzheng(dqhd);
                        position_x = msg.getData().getInt("position_x", position_x);
                        position_y = msg.getData().getInt("position_y", position_y);
                        // An out-of-range reading clears the minimum, so it cannot carry over a
                        // value from before the probe left the valid range.
                        if (dqhd > YXHD_MAX) {
                            dqhdStr = ">950mm";
                            // 判断手动测量没有最有有效厚度
                            yxhd = Integer.MAX_VALUE;
                        } else if (dqhd < YXHD_MIN) {
                            dqhdStr = "<40mm";
                            // 判断手动测量没有最有有效厚度
                            yxhd = Integer.MAX_VALUE;
                        } else {
                            dqhdStr = dqhd + "mm";
                            if (yxhd > dqhd)
                                yxhd = dqhd;
                        }

                        // 只有在手动测量模式下，不直接显示有效厚度
                        if (!("手动".equals(clfs.getText().toString())) && yxhd >= YXHD_MIN && yxhd <= YXHD_MAX) {

                            if (yxhd > dqhd)
                                yxhd = dqhd;

                            yxhd_=yxhd;
                        } else {
                            yxhd = dqhd;
                        }

                        // The save button follows whether yxhd ends up in range, so an
                        // out-of-range reading cannot be recorded as a point.
                        if (yxhd >= YXHD_MIN && yxhd <= YXHD_MAX) {
                            bcButton.setEnabled(true);
                        } else {
                            bcButton.setEnabled(false);
                        }
                        chartView.setDqhdStr(dqhdStr);
                        chartView.setSignal(signal);
                        //设置当前厚度
                        chartView.setDqhd(dqhd);
                        //设置有效厚度
                        chartView.setYxhdStr(yxhd_);
                        //设置X坐标
                        chartView.setPosition_x(position_x);
                        //设置Y坐标
                        chartView.setPosition_y(position_y);
                        //设置测点号
                        chartView.setCdh(cdh);
                        //设置状态消息
                        chartView.setMessage(message);
                        //重绘
                        chartView.invalidate();

                        // Position 9 triggers one chime and vibration; needNotification stops it
                        // repeating while readings stay at that position.
                        if (position_x == 9) {
                            if (needNotification) {
                                startMediaPlayer();
                                needNotification = false;
                            }
                        } else {
                            needNotification = true;
                        }
                    }
                    break;
                case MESSAGE_START_CY:
                    changeButtonState();
                    break;
                // Sent by disconnect(); dqhdStr still holds its "--mm" default here, so the chart
                // shows a blank thickness.
                case MESSAGE_RESET:
                    // 数据都归零
                    //当前厚度为零
                    chartView.setDqhdStr(dqhdStr);
                    //有效厚度为null
                    chartView.setYxhdStr(null);
                    //x坐标设置为零
                    chartView.setPosition_x(0);
                    //y坐标设置为零
                    chartView.setPosition_y(0);
                    //测点号设置为1
                    chartView.setCdh(1);
                    //消息设置为空
                    chartView.setMessage("");
                    //重画做标注
                    chartView.invalidate();
                    break;
                // Only reacts during sampling; connectedDevice is kept, so the sample button (now
                // labelled "重连" by setStatus) can reconnect to the same instrument.
                case MESSAGE_BLUETOOTH_CONNECTION_ERROR:
                    // 屏幕上的数据都归零
                    if (status == STATUS.CAIYANGING) {
                        chartView.setDqhdStr(dqhdStr);
                        //有效厚度为null
                        chartView.setYxhdStr(null);
                        //x坐标设置为零
                        chartView.setPosition_x(0);
                        //y坐标设置为零
                        chartView.setPosition_y(0);
                        chartView.setSignal(0);
                        chartView.invalidate();
                        DialogUtils.showAlertDialog(LbyMainActivity.this, "蓝牙连接已经断开！");
                        setStatus(STATUS.BLUETOOTH_CONNECTION_ERROR);
                        DataUploadThread.close();
                        BluetoothService.destroyService();
                    }
                    break;
                case BluetoothService.MESSAGE_STATE_CHANGE:// 连接状态变化
                    // arg1 carries the BluetoothService connection state; the loading dialog
                    // opened here is closed by the failure, success and not-registered branches.
                    if (msg.arg1 == BluetoothService.STATE_CONNECTING) {
                        waitingDialog = DialogUtils.createLoadingDialog(LbyMainActivity.this, "正在连接...", false);
                    } else if (msg.arg1 == BluetoothService.STATE_CONNECT_FAILED) {
                        DialogUtils.closeDialog(waitingDialog);
                        DialogUtils.showAlertDialog(LbyMainActivity.this, "连接失败!");
                        // Clearing device makes the next selectDevice open the device list again
                        // instead of retrying this one.
                        device = null;
                    } else if (msg.arg1 == BluetoothService.STATE_CONNECTED) {
                        DialogUtils.closeDialog(waitingDialog);
                        Toast.makeText(LbyMainActivity.this, "连接成功，开始采样！", Toast.LENGTH_LONG).show();
                        // Remembered for reconnection after a dropped link, because device itself
                        // may be cleared by a later failure.
                        connectedDevice = device;
                        startCaiyang();
                    }
                    break;
                case BluetoothService.MESSAGE_DEVICE_NAME: // 仪器编号和地址
                    setHtyBianhao(msg.getData().getString("device_name"));
                    setHtyMac(msg.getData().getString("device_address"));
                    break;
                case BluetoothService.MESSAGE_DEVICE_NOT_REGESTERD:
                    String device_name=msg.getData().getString("device_name");
                    String device_address=msg.getData().getString("device_address");
                    DialogUtils.closeDialog(waitingDialog);
                    DialogUtils.showAlertDialog(LbyMainActivity.this, "楼板仪(" + device_name + ","+ device_address + ")未注册，请确认使用的是示例仪器厂出品的仪器!");
                    device = null;
                    break;
                case BluetoothService.MESSAGE_NEED_OPEN_NETWORK:
                    DialogUtils.closeDialog(waitingDialog);
                    DialogUtils.showAlertDialog(LbyMainActivity.this, "请检查并打开无线网络，请确认使用的为示例仪器厂出品的楼板仪。");
                    break;
                default:
                    break;
                }
            }
        };

        // Save, sync and photo stay disabled until changeButtonState enables them for a sampling
        // session.
        bcButton.setEnabled(false);
        tbButton.setEnabled(false);
        pzButton.setEnabled(false);
        getDefaultData();// 获取上次保存的默认数据
        setStatus(STATUS.NORMAL);
    }

    /**
     * 获取上次保存的默认数据
     */
    private void getDefaultData() {
        // Preference file "sysset" is shared by this load and saveDefaultData.
        if (null == sp) {
            sp = getSharedPreferences("sysset", Activity.MODE_PRIVATE);
        }
        gjmc.setText(sp.getString("lby_gjmc", ""));
        wtbh.setText(sp.getString("lby_wtbh", ""));
        // Design thickness is stored as an int and defaults to 100 mm.
        sjhd.setText(sp.getInt("lby_sjhd", 100) + "");
        zxbw.setText(sp.getString("lby_zxbw", ""));
        gjlxIndex = sp.getInt("lby_gjlx_index", 0);
        gjlx.setText(sp.getString("lby_gjlx", "现浇板"));
        clfs.setText(sp.getString("lby_clfs", "自动"));

    }

    /**
     * 保存默认数据
     */
    private void saveDefaultData() {
        if (null == sp) {
            sp = getSharedPreferences("sysset", Activity.MODE_PRIVATE);
        }
        // Reads everything from gj, so it must only run after createGoujian has produced a member
        // object.
        Editor editor = sp.edit();
        editor.putString("lby_gjmc", gj.getGjmc());
        editor.putString("lby_wtbh", gj.getWtbh());
        editor.putInt("lby_sjhd", gj.getSjhd());
        editor.putString("lby_zxbw", gj.getZxbw());
        editor.putString("lby_gjlx", gj.getGjlx());
        editor.putInt("lby_gjlx_index", gjlxIndex);
        editor.putString("lby_clfs", gj.getClfs());
        editor.putString("lby_scrq", gj.getScrq());

        // commit() writes synchronously, so the defaults are on disk before measurement starts.
        editor.commit();
    }

    /**
     * Click handler for both the member-type and measuring-mode fields; the view's tag selects the
     * option list from dict and the chosen text is written back into the same field.
     */
    public void gjlx(final View view) {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                EditText edit = (EditText) view;
                // the measuring mode shares this picker: only the member type sets the index
                if ("gjlx".equals(view.getTag())) {
                    gjlxIndex = which;
                }
                edit.setText(dict.get(view.getTag())[which]);
            }
        };
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK).setTitle("请选择").setItems(dict.get(view.getTag()), listener).create()
            .show();
    }

    /**
     * Opens the project list; the chosen number, project name and id come back through
     * REQUEST_GET_WTBH.
     */
    public void wtbh(View v) {
        Intent serverListIntent = new Intent();
        serverListIntent.setClass(this, LbyGongchengActivity.class);
        startActivityForResult(serverListIntent, REQUEST_GET_WTBH);
    }

    /**
     * Checks the required fields in form order and stops at the first empty one, showing its
     * message and moving focus there; returns true only when all five have text.
     */
    private boolean checkEditView() {
        View focusView = null;
        boolean cancel = false;
        if (TextUtils.isEmpty(gjlx.getText().toString())) {
            DialogUtils.showAlertDialog(this, "请先填写构件类型！");
            focusView = gjlx;
            cancel = true;
        } else if (TextUtils.isEmpty(gjmc.getText().toString())) {
            DialogUtils.showAlertDialog(this, "请先填写构件名称！");
            focusView = gjmc;
            cancel = true;
        } else if (TextUtils.isEmpty(sjhd.getText().toString())) {
            DialogUtils.showAlertDialog(this, "请先填写设计厚度！");
            focusView = sjhd;
            cancel = true;
        } else if (TextUtils.isEmpty(zxbw.getText().toString())) {
            DialogUtils.showAlertDialog(this, "请先填写轴线部位！");
            focusView = zxbw;
            cancel = true;
        } else if (TextUtils.isEmpty(clfs.getText().toString())) {
            DialogUtils.showAlertDialog(this, "请先填写测量方式！");
            focusView = clfs;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * 同步
     */
    public void sync(View v) {
        // Clears the effective thickness so the next valid reading starts a new minimum.
        yxhd = Integer.MAX_VALUE;
    }

    /**
     * Reached only from the STATE_CONNECTED message, so sampling starts once the link is up; the
     * handler is attached to the upload thread before it is started.
     */
    private void startCaiyang() {
        message = "正在采样";
        setStatus(STATUS.CAIYANGING);
        DataUploadThread.getThread().setHandler(handler);
        DataUploadThread.getThread().start();
    }

    /**
     * 变换button的状态
     */
    private void changeButtonState() {
        // Button states mirror the status: during sampling save, sync and photo are enabled and
        // view, quit and mode are locked; otherwise the reverse.
        boolean flag = STATUS.CAIYANGING == status;

        cyButton.setEnabled(true);
        cyButton.setText(flag ? "结束" : "采样");
        bcButton.setEnabled(flag);
        ckButton.setEnabled(!flag);
        tcButton.setEnabled(!flag);
        tbButton.setEnabled(flag);
        pzButton.setEnabled(flag);
        clfs.setEnabled(!flag);

    }

    /**
     * 断开链接
     */
    public void disconnect() {
        DataUploadThread.close();
        BluetoothService.destroyService();
        handler.obtainMessage(MESSAGE_RESET).sendToTarget();
    }

    /**
     * 停止采样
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
        setStatus(STATUS.NORMAL);
        changeButtonState();
    }

    /**
     * 保存数据
     */
    private void save() {
        // Refreshes gj from the form before the photos are attached.
        createGoujian();
        // There are at most three photos, matching the limit in photo(View). remarkList and
        // photoList are appended together, so the same index pairs a remark with its photo.
        if (photoList.size() > 0) {
            gj.setPhotoRemark1(remarkList.get(0));
            gj.setPhotoPath1(photoList.get(0));
        }
        if (photoList.size() > 1) {
            gj.setPhotoRemark2(remarkList.get(1));
            gj.setPhotoPath2(photoList.get(1));
        }
        if (photoList.size() > 2) {
            gj.setPhotoRemark3(remarkList.get(2));
            gj.setPhotoPath3(photoList.get(2));
        }

        // The member row is saved first so gj.getId() can be used as the key for its points.
        LbyGoujianDbManager.getInstance().save(gj);
        LbyCeDianDbManager.getInstance().save(gj.getId(), gj.getCd());
        DialogUtils.showAlertDialog(this, "保存成功！");

        saveDefaultData();// 保存默认数据

        // Auto-upload is opt-in through the default preference "setting_zdsc"; without it the data
        // stays local.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("setting_zdsc", false)) {
            return;
        }

        // 自动上传数据
        if (!NetUtil.checkNet(this)) {
            Toast.makeText(this, "自动上传失败，请检查并打开无线网络，请确认使用的为示例仪器厂出品的楼板仪。", Toast.LENGTH_LONG).show();
            return;
        }
        // Uploads the saved member by id in the background through LbyGoujianUploadTask.
        LbyGoujianUploadTask task = new LbyGoujianUploadTask(this);
        task.execute(gj.getId());

    }

    /**
     * The sample button acts on status: NORMAL validates and connects, BLUETOOTH_CONNECTION_ERROR
     * reconnects, and CAIYANGING ends the session.
     */
    public void caiyang(View v) {
        // 输入框是否获取到焦点需要校验
        if (status == STATUS.NORMAL) {
           // A missing number opens the project picker first; the user presses the button again
           // after choosing.
           if ("".equals(wtbh.getText().toString().trim())) {
                wtbh(wtbh);
                return;
            }
            if (!checkEditView())
                return;
            // 测量初始化
            gj = null;
            dqhd = 0;
            cdh = 1;
            yxhd = Integer.MAX_VALUE;
            // 设置测点方法
            chartView.setClfs(clfs.getText().toString());
            createGoujian();// 生成构建数据
            saveDefaultData();// 保存默认数据
            // The session continues asynchronously: selectDevice leads to connect, and the
            // STATE_CONNECTED message calls startCaiyang.
            selectDevice();
        } else if (status == STATUS.BLUETOOTH_CONNECTION_ERROR) {
            connect(connectedDevice);
        } else if (status == STATUS.CAIYANGING) {
            // cdh above 1 means at least one point was recorded, so ending asks for confirmation
            // and produces a conclusion; otherwise the session is dropped without a prompt.
            if (cdh > 1) {
                String confirmText = "已采样" + gj.getCds() + "个测点，是否要结束本次采样？";
                AlertDialog.Builder builder = new AlertDialog.Builder(LbyMainActivity.this, AlertDialog.THEME_HOLO_DARK);
                builder.setTitle("确定结束？").setMessage(confirmText);
                builder.setPositiveButton("是", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 构件数据数据
                        CalculateUtil.goujian(gj);
                        startMediaPlayer();
                        setStatus(STATUS.FINISHED);
                        disconnect();
                        showConclusion();
                        cdh = Integer.MAX_VALUE;
                    }
                });
                builder.setNegativeButton("否", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                builder.show();
            } else {
                // Nothing recorded yet, so the link is closed and the form reset straight away.
                disconnect();
                stopCaiyang();
            }
        }
    }

    /**
     * Uses the default adapter and finishes the activity if the phone has none. If Bluetooth is
     * off it asks to enable it, which leads to the device list; with a remembered device it
     * connects directly.
     */
    private void selectDevice() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                Toast.makeText(LbyMainActivity.this, "蓝牙不可用", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }

        if (!mBluetoothAdapter.isEnabled()) {
            // 如果没有启动蓝牙适配器，发送一个意图去启动它
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            if (device == null) {
                Intent serverListIntent = new Intent(this, DeviceListActivity.class);
                startActivityForResult(serverListIntent, REQUEST_CONNECT_DEVICE);
            } else {
                connect(device);
            }
        }
    }

    public void view(View v) {
        Intent intent = new Intent();
        intent.setClass(this, LbyGoujianViewActivity.class);
        startActivity(intent);
    }

    /**
     * Copies the form into gj, creating it with an empty point list when needed, and returns null
     * without changes if validation fails. sjhd only accepts digits, so parseInt receives a
     * numeric string that is not empty once checkEditView has passed.
     */
    private LbyGoujianObject createGoujian() {
        if (!checkEditView())
            return null;
        if (null == gj) {
            gj = new LbyGoujianObject();
            if (gj.getCd() == null) {
                gj.setCd(new ArrayList<LbyCeDianObject>());
            }
        }
        gj.setWtbh(wtbh.getText().toString());
        gj.setGcmc(gcmc);
        gj.setGcid(gcid);
        gj.setGjlx(gjlx.getText().toString());
        gj.setGjlxIndex(gjlxIndex);
        gj.setGjmc(gjmc.getText().toString());
        gj.setSjhd(Integer.parseInt(sjhd.getText().toString()));
        gj.setZxbw(zxbw.getText().toString());
        gj.setClfs(clfs.getText().toString());

        gj.setUserId(AccountHelper.getUser().getUserId());
        gj.setCustomId(AccountHelper.getUser().getCustomId());
        gj.setGcmc(gcmc);
        // The creation time is refreshed on every call, while the test date from getCsrq stays
        // fixed for the activity's lifetime.
        gj.setCjsj(StringUtil.formatDate(new Date()));
        gj.setCsrq(getCsrq());
        // Instrument number and MAC are those reported by the last MESSAGE_DEVICE_NAME, or empty
        // before any connection.
        gj.setHtyBianhao(htyBianhao);
        gj.setHtyMac(htyMac);
        return gj;
    }

    public void photo(View v) {
        // Limited to three photos because save() copies only three photo and remark slots.
        if (photoList.size() >= 3) {
            DialogUtils.showAlertDialog(this, "最多只能拍三张图片！");
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, PhotoActivity_Landscape.class);
        startActivityForResult(intent, REQUEST_PAIZHAO);
    }

    /**
     * During sampling, records yxhd as a new point of gj; once FINISHED it stores the session,
     * which needs at least one photo, and then resets the activity.
     */
    public void save(View v) {
        if (status == STATUS.BLUETOOTH_CONNECTION_ERROR) {
            DialogUtils.showAlertDialog(this, "手机与楼板仪已断开，不能保存，请重新连接");
            return;
        }

        if (status == STATUS.FINISHED) {
            if (photoList.size() == 0) {
                Toast.makeText(this, "您需要先拍照才可以保存！", Toast.LENGTH_LONG).show();
            } else {
                save();
                stopCaiyang();
            }
        } else {
            createGoujian();
            LbyCeDianObject ceDian = new LbyCeDianObject();
            ceDian.setHd(yxhd);
            // Setting 0 makes the next in-range reading start a new minimum, through the else
            // branch of the mode check in the handler.
            yxhd = 0;
            ceDian.setIndex(cdh);
            ceDian.setCdbh(StringUtil.formatBianhao(cdh));
            ceDian.setIndex(gj.getCds()+1);
            gj.getCd().add(ceDian);
            // Reapplies the current status, which only changes buttons in the FINISHED and
            // connection-error states.
            setStatus(status);
            if (cdh != cds) {
                startMediaPlayer();// 播放说有行走的提示
                cdh = cdh + 1;
                // The save button stays disabled until a new in-range reading arrives for the next
                // point.
                bcButton.setEnabled(false);
            }
        }
    }

    /**
     * Shows the summary computed by CalculateUtil.goujian; Save stores it only when a photo
     * exists, and Cancel discards the session.
     */
    private void showConclusion() {

        String confirmText = "本次拍摄了" + photoList.size() + "张照片，检测了" + gj.getCds() + "个测点，其中最小厚度：" + gj.getZxhd() + "(mm)，最大厚度："
                + gj.getZdhd() + "(mm)，  平均厚度：" + gj.getPjhd() + "(mm)，设计厚度：" + gj.getSjhd() + "(mm)，合格率：" + gj.getHgl();

        AlertDialog.Builder builder = new AlertDialog.Builder(LbyMainActivity.this, AlertDialog.THEME_HOLO_DARK);

        builder.setTitle("检测结论").setMessage(confirmText);
        builder.setPositiveButton("保存", new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (photoList.size() == 0) {
                        Toast.makeText(LbyMainActivity.this, "您需要先拍照才可以保存！", Toast.LENGTH_LONG).show();
                    } else {
                        save();
                        stopCaiyang();
                    }
                }
            });

        builder.setNegativeButton("取消", new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    stopCaiyang();
                }
            });
        builder.show();
    }

    /**
     * Stores the status and adjusts only the buttons for the end and error states;
     * changeButtonState handles the normal and sampling layouts.
     */
    public void setStatus(STATUS newStatus) {
        this.status = newStatus;
        switch (status) {
        case NORMAL:// 正常状态
            break;
        case CAIYANGING:// 采样状态
            break;
        case FINISHED:
            cyButton.setEnabled(false);
            tbButton.setEnabled(false);
            break;
        case BLUETOOTH_CONNECTION_ERROR:
            cyButton.setText("重连");
            tcButton.setEnabled(true);
            break;
        default:
            break;
        }
    }

    /**
     * Stops and releases the player so a new chime does not overlap the old one and the player is
     * not leaked.
     */
    private void stopMediaPlayer() {
        if (null != mMediaPlayer) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Vibrates for 100 ms and plays R.raw.gjy on a fresh player; any exception is swallowed, so a
     * failing vibrator or audio never interrupts measurement.
     */
    private void startMediaPlayer() {
        try {
            stopMediaPlayer();
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
            if (null == mMediaPlayer)
                mMediaPlayer = MediaPlayer.create(this, R.raw.gjy);
            mMediaPlayer.start();
        } catch (Exception e) {}
    }



    /**
     * Cached on first use, so every member created by this activity instance gets the same
     * yyyy-MM-dd test date.
     */
    public String getCsrq() {
        if (null == csrq) {
            csrq = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        }
        return csrq;
    }

    /**
     * Creates the shared service with this handler on first use, so its state and device messages
     * come back to handleMessage.
     */
    private void connect(BluetoothDevice device) {
        if (BluetoothService.getService() == null) {
            // 创建蓝牙连接线程
            BluetoothService.createService(this, handler);
        }
        BluetoothService.getService().connect(device);
    }

    /**
     * 按修正系数修正当前厚度
     */
    private int xiuzheng(int dqhd) {
        if (xzxs == null || xzxs.length == 0)
            return dqhd;
        if (xzxs.length == 1) {
            return dqhd + xzxs[0][1];
        } else if (xzxs.length == 2) {
            if (dqhd <= xzxs[0][0])
                return dqhd + xzxs[0][1];
            else if (dqhd >= xzxs[1][0])
                return dqhd + xzxs[1][1];
            else
                return dqhd + calcxzxs(xzxs[0], xzxs[1]);
        } else if (xzxs.length == 3) {
            if (dqhd <= xzxs[0][0])
                return dqhd + xzxs[0][1];
            else if (dqhd <= xzxs[1][0])
                return dqhd + calcxzxs(xzxs[0], xzxs[1]);
            else if (dqhd <= xzxs[2][0])
                return dqhd + calcxzxs(xzxs[1], xzxs[2]);
            else
                return dqhd + xzxs[2][1];
        }
        return dqhd;
    }

    // 两点间线性插值修正量
    private int calcxzxs(int[] xy1, int[] xy2) {
        double k = (Double.valueOf((xy1[1] - xy2[1])) / Double.valueOf((xy1[0] - xy2[0])));
        double b = Double.valueOf(xy2[1]) - Double.valueOf(xy2[0]) * k;
        return (int) (k * dqhd + b);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 对修正数组排序
     */
    private int[][] sort(int[][] xzxs) {

        int temp[];
        for (int i = 0; i < xzxs.length; i++) {
            for (int j = 0; j < xzxs.length - i - 1; j++) {
                if (xzxs[j] != null && xzxs[j][0] > xzxs[j + 1][0]) // 升序排列
                {
                    temp = xzxs[j];
                    xzxs[j] = xzxs[j + 1];
                    xzxs[j + 1] = temp;
                }
            }
        }
        return xzxs;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches results from the device list, Bluetooth enable prompt, camera, project picker
        // and correction screens.
        switch (requestCode) {
        case REQUEST_CONNECT_DEVICE:
            // 当DeviceListActivity返回与设备连接的信息
            if (resultCode == Activity.RESULT_OK) {
                // 得到需要链接的设备地址
                deviceAddress = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                // 从对应的地址中得到设备对象
                device = mBluetoothAdapter.getRemoteDevice(deviceAddress);
                // 尝试连接到设备
                connect(device);
            } else {
                Toast.makeText(LbyMainActivity.this, "蓝牙配对未成功，请重试！", Toast.LENGTH_SHORT).show();
            }
            break;
        case REQUEST_ENABLE_BT:
            // 当请求启动蓝牙的请求返回的意图
            if (resultCode == Activity.RESULT_OK) {
                // 蓝牙已启动 , 开始进行设备查询
                Intent i = new Intent(this, DeviceListActivity.class);
                startActivityForResult(i, REQUEST_CONNECT_DEVICE);
            } else {
                // 用户不允许启动蓝牙或者蓝牙启动失败
                Log.d(TAG, "BT not enabled");
                Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
            }
            break;
        case REQUEST_PAIZHAO:
            Log.i("resultInfo", resultCode + "resultCode");
            if (Activity.RESULT_OK == resultCode) {
                remarkList.add(data.getExtras().getString("remark"));
                photoList.add(data.getExtras().getString("imgname"));
                Log.i("resultInfo", data.getExtras().getString("remark"));
                Log.i("resultInfo", data.getExtras().getString("imgname"));
            }
            break;
        case REQUEST_GET_WTBH:
            // A chosen project locks the number field so it can only be changed through the
            // picker; gcid keeps its previous value when the result id is 0.
            if (resultCode == Activity.RESULT_OK) {
                wtbh.setCursorVisible(false);
                wtbh.setFocusable(false);
                wtbh.setFocusableInTouchMode(false);
                String bh = data.getExtras().getString("wtbh");
                gcmc = data.getExtras().getString("gcmc");
                long id = data.getExtras().getLong("gcid");
                if (id != 0)
                    gcid = id;
                wtbh.setText(bh);
                wtbh.setError(null);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling unlocks the field and clears it, so caiyang opens the picker again.
                wtbh.setFocusable(true);
                wtbh.setCursorVisible(true);
                wtbh.setFocusableInTouchMode(true);
                wtbh.requestFocus();
                wtbh.setText("");
                wtbh.setError(null);
            }
            break;
        // Result of the correction screens opened from the options menu, both with request code
        // 1003.
        case 1003:
            // 手动测量设置修正消息

            DataUploadThread.getThread().setHandler(handler);
            if (null != data) {
                int sbclz1 = data.getExtras().getInt("sbclz1", 0);
                int sbclz2 = data.getExtras().getInt("sbclz2", 0);
                int sbclz3 = data.getExtras().getInt("sbclz3", 0);
                int sgclz1 = data.getExtras().getInt("sgclz1", 0);
                int sgclz2 = data.getExtras().getInt("sgclz2", 0);
                int sgclz3 = data.getExtras().getInt("sgclz3", 0);
                // Builds one row per filled pair, stopping at the first device value that is 0;
                // each offset is probe value minus device value, e.g. device 100 and probe 105
                // give {100, 5}.
                if (sbclz2 == 0) {
                    xzxs = new int[1][2];
                    xzxs[0] = new int[] { sbclz1, sgclz1 - sbclz1 };
                } else if (sbclz3 == 0) {
                    xzxs = new int[2][2];
                    xzxs[0] = new int[] { sbclz1, sgclz1 - sbclz1 };
                    xzxs[1] = new int[] { sbclz2, sgclz2 - sbclz2 };
                } else {
                    xzxs = new int[3][2];
                    xzxs[0] = new int[] { sbclz1, sgclz1 - sbclz1 };
                    xzxs[1] = new int[] { sbclz2, sgclz2 - sbclz2 };
                    xzxs[2] = new int[] { sbclz3, sgclz3 - sbclz3 };
                }
                // The user may enter the pairs in any order; sorting gives xiuzheng the ascending
                // order it relies on.
                xzxs = sort(xzxs);
            }
            break;
        default:
            break;
        }
    }

    // 退出
    public void quit(View v) {
        finish();
    }

    /**
     * 启动GPS
     */
    private void startGPS() {
        // A client that already exists is only started again if it is stopped.
        if (null != mLocationClient) {
            if (!mLocationClient.isStarted())
                mLocationClient.start();
            return;
        }
        mLocationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开GPS
        option.setCoorType("bd09ll");// 返回百度经纬度
        option.setPriority(2);
        option.setScanSpan(500000000);

        mLocationClient.setLocOption(option);

        // The listener only stores coordinates while a member object exists; readings before a
        // session starts are dropped.
        mLocationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    if (null == location || null == gj)
                        return;
                    gj.setJd(location.getLongitude());
                    gj.setWd(location.getLatitude());
                }

                public void onReceivePoi(BDLocation poiLocation) {}
            });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so startGPS is written to be called
        // repeatedly.
        startGPS();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location client is dropped so startGPS builds a new one if the activity is created
        // again.
        if (null != mLocationClient && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Outside NORMAL a first back press only shows the exit confirmation and does not call
        // super, so the session's data is not discarded without asking.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && status != STATUS.NORMAL) {
            DialogUtils.showExitDialog(this, "确定要退出系统吗？本次测试的数据还未保存，如果退出，数据会全部丢弃!");
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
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

    /**
     * @return 测量方式
     */
    public String getClfs() {
        return clfs.getText().toString();
    }

    public void setHtyBianhao(String htyBianhao) {
        this.htyBianhao = htyBianhao;
    }

    public void setHtyMac(String htyMac) {
        this.htyMac = htyMac;
    }

    public boolean isCaiyanging() {
        return status == STATUS.CAIYANGING;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.lby_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The user correction screen gets the connected address and returns its calibration
        // through request code 1003.
        if (item.getItemId() == R.id.lby_user_define) {
            Intent intent = new Intent();
            intent.putExtra("deviceAddress", getDeviceAddress());
            intent.setClass(this, LbyUserXiuZhengActivity.class);
            startActivityForResult(intent, 1003);
        } else if (item.getItemId() == R.id.lby_default_define) {

            final View view = LayoutInflater.from(this).inflate(R.layout.passwd_dlg, null);
            final EditText pwd = (EditText) view.findViewById(R.id.editText1);

            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK).setTitle("请输入密码").setView(view).setPositiveButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When the entered text matches the fixed string, the session is closed
                        // and reset before the default correction screen opens, and its result
                        // also comes back through request 1003.
                        if ("666666".equals(pwd.getText().toString())) {
                            Intent intent = new Intent();
                            disconnect();
                            stopCaiyang();
                            intent.putExtra("deviceAddress", getDeviceAddress());
                            intent.setClass(LbyMainActivity.this, LbyChuzhiActivity.class);
                            startActivityForResult(intent, 1003);

                        } else {
                            DialogUtils.showAlertDialog(LbyMainActivity.this, "密码错误！");
                        }
                    }
                }).setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
        }

        return true;
    }
}
