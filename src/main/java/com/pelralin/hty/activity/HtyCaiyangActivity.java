/*
 * Runs one rebound-hammer sampling session for a component, from the settings form through
 * collecting values for each test zone to saving, with optional upload. Values come from one of
 * two sources. In instrument mode they come from a Bluetooth device through BluetoothService,
 * DataUploadThread and mHandler. In manual mode (SDSR "1" or "2") they come from the on-screen
 * NumKeyboardView. Both paths end in setHtz, which fills the current CeiquObject and adds each
 * finished zone to the GoujianObject held in gj. The status field goes from NORMAL to CAIYANGING
 * in startCaiyang, to FINISHED after the last zone, and back to NORMAL in stopCaiyang, and
 * changeButtonState reflects it on the buttons. save needs a FINISHED session, because it stores
 * gj and its zones on a worker thread and then shows the totals computed by CalculateUtil.
 */
package com.pelralin.hty.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.jalvonor.object.CeiquObject;
import com.jalvonor.object.GoujianObject;
import com.jalvonor.object.QuxianObject;
import com.jalvonor.service.BluetoothService;
import com.jalvonor.service.ServiceFactory;
import com.jalvonor.util.CalculateUtil;
import com.jalvonor.util.DataProcess;
import com.jalvonor.util.StringUtil;
import com.pelralin.AccountHelper;
import com.pelralin.STATUS;
import com.pelralin.app.LRAppApplication;
import com.pelralin.database.CequDbManager;
import com.pelralin.database.CqqxDbManager;
import com.pelralin.database.GoujianDbManager;
import com.pelralin.hty.DataUploadThread;
import com.pelralin.logic.MainService;
import com.pelralin.model.DialogTextWatcher;
import com.pelralin.model.EditItems;
import com.pelralin.model.ThsdEntity;
import com.pelralin.model.XlLayout;
import com.pelralin.ui.BaseActivity;
import com.pelralin.ui.DeviceListActivity;
import com.pelralin.ui.MyApplicationExit;
import com.pelralin.ui.PhotoActivity_Landscape;
import com.pelralin.ui.R;
import com.pelralin.ui.ViewInject;
import com.pelralin.util.DialogUtils;
import com.pelralin.util.DoubleUtil;
import com.pelralin.util.LocationUtil;
import com.pelralin.util.UtilTool;
import com.pelralin.util.VoiceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 回弹仪采样界面
 */
public class HtyCaiyangActivity extends BaseActivity implements NumKeyboardView.OnKeyListener {
    private static final String TAG = "HtyCaiyangActivity";
    private static final boolean D = true;
    /**
     * 采样暂停时间（毫秒）
     */
    private static final int SUSPEND_TIME = 1000;
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_PAIZHAO = 3;
    // Message types sent from the BluetoothService Handler
    public static final int MESSAGE_DATA = 0;
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_START_CY = 4;
    public static final int MESSAGE_BLUETOOTH_CONNECTION_ERROR = 6;
    public static final int MESSAGE_SEND_START_CMD = 7;

    /**
     * Session state checked by every button handler and by the handler's data case. Incoming
     * readings are only accepted while it is CAIYANGING.
     */
    private STATUS status;
    // 采样的委托编号
    private String wtbh;
    // 采样的工程名称
    private String gcmc;
    private Long gcid;
    // 构件编号
    private String gjbh;
    /**
     * Last zone count parsed by getCqgs. getCqgs returns this unchanged when the count field is
     * blank, and it is 0 until the first parse.
     */
    private int cqgs;
    /**
     * Carbonation entries from the dialog, one per table row. It is null until the dialog is first
     * confirmed, and while null setCequTanhua falls back to thmrz.
     */
    private List<ThsdEntity> thsdList = null;
    /**
     * Default carbonation depth from P_THSD. It is set only when that preference is neither empty
     * nor ".", and setCequTanhua applies it to the first zone only.
     */
    private String thmrz;
    // 拍照的名称和备注
    private List<String> remarkList = null;
    /**
     * Photo names, kept index-aligned with remarkList. Both lists are created in startCaiyang and
     * cleared in stopCaiyang, so paizhao, save and stopCaiyang need a session that has been
     * started.
     */
    private List<String> photoList = null;
    // 是否改正钳刻点
    private boolean gzqx = false;
    // 每个测区的回弹值个数
    private int htzSize;
    @ViewInject(id = R.id.hty_caiyang_chart)
    private HtyChartView chartView;
    @ViewInject(id = R.id.cj2_jingdu)
    private TextView cj2_jingdu;
    @ViewInject(id = R.id.cj2_weidu)
    private TextView cj2_weidu;
    /**
     * Component being filled. startCaiyang creates it and stopCaiyang sets it to null, and each
     * finished CeiquObject is appended to its zone list.
     */
    private GoujianObject gj = null;
    // 回弹仪返回查询回弹值次数
    private int htzNum = 0;
    /**
     * Pass counter for 8-value hitting. It is 1 during the first pass over all zones and 2 during
     * the second pass, which fills slots 8 to 15 of the same zone objects. startCaiyang and
     * stopCaiyang reset it to 1.
     */
    private int csdc_count = 1;
    private Dialog waitingDialog = null;

    @ViewInject(id = R.id.toolbar)
    private Toolbar mToolBar = null;

    @ViewInject(id = R.id.htybianhao)
    private TextView cy_htybianhao;
    @ViewInject(id = R.id.htybianhao_label)
    private TextView cy_htybianhao_label;
    // 回弹仪最小值限制
    private int htzmin;
    // 回弹仪最大值限制
    private int htzmax;
    // 当前采集的测区号
    private int cqid = 0;

    /**
     * Mode code from the SDSR extra, stored on the component by createGoujian. It stays "0" when
     * the activity is started without extras.
     */
    private String sdsr = null;

    /**
     * True for SDSR "1" or "2". In that mode the keyboard replaces Bluetooth, disconnect does
     * nothing, photos are not required and save runs automatically.
     */
    private boolean isShoudong = false;

    @ViewInject(id = R.id.hty_caiyang_mask)
    private View belowMask;

    /**
     * 手动输入时已输入的回弹值
     */
    private int sdhtz = Integer.MAX_VALUE;
    /**
     * 回弹平均值及强度换算值
     */
    @ViewInject(id = R.id.htzjunzhi)
    private TextView htzjunzhi;

    /**
     * 用于计算强度换算值的测区
     */
    private CeiquObject qdzCq = new CeiquObject();

    @ViewInject(id = R.id.goujianhao)
    private TextView goujianhao;
    @ViewInject(id = R.id.cequhao)
    private TextView cequhao;

    @ViewInject(id = R.id.jielun)
    private TextView jieLunView;
    @ViewInject(id = R.id.cy1_gjmc)
    private EditText cy1_gjmc;
    @ViewInject(id = R.id.cy1_ldjl)
    private EditText cy1_ldjl;

    @ViewInject(id = R.id.cy1_wtbh)
    private EditText cy1_wtbh;
    @ViewInject(id = R.id.cy1_gcmc)
    private EditText cy1_gcmc;
    @ViewInject(id = R.id.cy1_gjbw)
    private EditText cy1_gjbw;
    @ViewInject(id = R.id.cc_layout)
    private XlLayout ccLayout;
    @ViewInject(id = R.id.cy1_cqgs)
    private EditText cy1_cqgs;
    @ViewInject(id = R.id.jcyj_layout)
    private XlLayout jcyjLayout;
    @ViewInject(id = R.id.jcjd_layout)
    private XlLayout jcjdLayout;

    @ViewInject(id = R.id.bsfs_layout)
    private XlLayout bsfsLayout;

    @ViewInject(id = R.id.tjfs_layout)
    private XlLayout tjfsLayout;
    @ViewInject(id = R.id.cs_layout)
    private XlLayout csLayout;
    @ViewInject(id = R.id.jcm_layout)
    private XlLayout jcmLayout;
    @ViewInject(id = R.id.sjqd_layout)
    private XlLayout sjqdLayout;
    @ViewInject(id = R.id.hty_caiyang_button_thsd)
    private EditText thsdEditText;
    @ViewInject(id = R.id.hty_caiyang_keyboard_layout)
    private LinearLayout keyBoardLayout;
    @ViewInject(id = R.id.hty_caiyang_jchj_layout)
    private LinearLayout jchjLayout;
    @ViewInject(id = R.id.hty_caiyang_gcmc_layout)
    private LinearLayout gcmcLayout;
    @ViewInject(id = R.id.hty_caiyang_wtbh_layout)
    private LinearLayout wtbhLayout;

    @ViewInject(id = R.id.hty_caiyang_key_board)
    private NumKeyboardView keyboardView;

    @ViewInject(id = R.id.button_paizhao)
    private Button button_paizhao;
    @ViewInject(id = R.id.lby_caiyang_button)
    private Button button_caiyang;
    @ViewInject(id = R.id.hty_input_button)
    private Button button_input;

    @ViewInject(id = R.id.hty_caiyang_button_save)
    private Button button_save;

    @ViewInject(id = R.id.cy1_jzrq)
    private TextView jzrqEditText;

    /**
     * Voice readout flag from setting_yybb. When it is true, onCreate initialises VoiceUtils and
     * every accepted key press or instrument reading is spoken.
     */
    private boolean yybb = false;
    /**
     * While this is true, setHtz, onInput and onDelete ignore input. setHtz sets it for
     * SUSPEND_TIME between zones and after the last zone of a pass.
     */
    private boolean caiyangSuspended = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局文件
        this.setContentView(R.layout.hty_caiyang);

        // 添加 ToolBar
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(false);
            }
        }

        // 加入列表中管理
        MyApplicationExit.getInstance().addActivity(this);
        // Digit and delete keys from the on-screen keyboard arrive in onInput and onDelete.
        keyboardView.setOnKeyListener(this);

        // 播放语音报警
        yybb = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("setting_yybb", false);
        if (yybb) {
            VoiceUtils.with(this);
        }

        setup();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start. startGPS creates the location client only once and starts it only
        // if it is stopped.
        startGPS();
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
    }

    /**
     * 页面初始化逻辑<br>
     */
    private void setup() {
        status = STATUS.NORMAL;
        Bundle bundle = this.getIntent().getExtras();
        // Defaults to "0" so a launch without extras runs in instrument mode. When extras are
        // present, getString replaces this value, and can replace it with null.
        sdsr = "0";
        if (bundle != null) {
            sdsr = bundle.getString("SDSR");
            isShoudong = "1".equals(sdsr) || "2".equals(sdsr);

            if (isShoudong) {
                button_input.setVisibility(View.VISIBLE);
                button_caiyang.setVisibility(View.GONE);
                button_paizhao.setVisibility(View.GONE);

                button_save.setVisibility(View.GONE);

                // Manual mode restores the order number and project name last written by
                // saveParams. The instrument number comes from MainService.device instead of from
                // a Bluetooth handshake.
                wtbh = LRAppApplication.get("hty_cy_wtbh", "");
                gcmc = LRAppApplication.get("hty_cy_gcmc", "");

                // 委托编号和工程名称
                cy1_wtbh.setText(wtbh);
                cy1_gcmc.setText(gcmc);

                cy_htybianhao_label.setVisibility(View.VISIBLE);
                cy_htybianhao.setVisibility(View.VISIBLE);
                cy_htybianhao.setText(MainService.device.getYqbh());

                // The component number is computed here only when a saved order number exists.
                // Otherwise input computes it once the user has typed one.
                if (StringUtil.isNotBlank(wtbh)) {
                    gjbh = createGJBH(wtbh);
                    goujianhao.setText("构件号:" + gjbh);
                }
            } else {
                // 获取传递过来的属性
                wtbh = (String) bundle.get("wtbh");
                gcmc = (String) bundle.get("gcmc");
                gjbh = createGJBH(wtbh);
                goujianhao.setText("构件号:" + gjbh);
                gcid = (Long) bundle.get("gcid");

                cy1_wtbh.setText(wtbh);
                cy1_gcmc.setText(gcmc);

                button_input.setVisibility(View.GONE);
                button_caiyang.setVisibility(View.VISIBLE);
                button_paizhao.setVisibility(View.VISIBLE);
            }
        }

        if (isShoudong) {
            cy1_wtbh.setCursorVisible(true);
            cy1_wtbh.setFocusable(true);
            cy1_wtbh.setFocusableInTouchMode(true);

            cy1_gcmc.setCursorVisible(true);
            cy1_gcmc.setFocusable(true);
            cy1_gcmc.setFocusableInTouchMode(true);
        } else {
            // 设置输入框Disable
            cy1_wtbh.setCursorVisible(false);
            cy1_wtbh.setFocusable(false);
            cy1_wtbh.setFocusableInTouchMode(false);

            cy1_gcmc.setCursorVisible(false);
            cy1_gcmc.setFocusable(false);
            cy1_gcmc.setFocusableInTouchMode(false);
        }


        try {
            // Accepted reading range. A missing or non-numeric preference makes parseInt throw,
            // and the range then falls back to 10 and 92.
            htzmin = Integer.parseInt(LRAppApplication.get("P_MIN_VALUE", ""));
        } catch (Exception e) {
            htzmin = 10;
        }
        try {
            htzmax = Integer.parseInt(LRAppApplication.get("P_MAX_VALUE", ""));
        } catch (Exception e) {
            htzmax = 92;
        }


        int csdIndex = LRAppApplication.get("P_CSD", 0);
        csLayout.init(getResources().getStringArray(R.array.csd), csdIndex, "检测环境");

        int ccdIndex = LRAppApplication.get("P_CCD", 0);
        ccLayout.init(getResources().getStringArray(R.array.ccd), ccdIndex, "检测环境");

        cy1_gjmc.setText(LRAppApplication.get("hty_cy_gjmc", ""));

        // 设置测区个数
        cy1_cqgs.setText(LRAppApplication.get("P_TEST_NUM", "1"));
        // When focus leaves the zone-count field, a blank entry is restored from cqgs. Values
        // above 20 become 20, and values below the current zone number cqid + 1 are raised to it.
        // Both checks compare against the typed number, so typing 25 with cqid 0 gives "20". The
        // carbonation summary is then recalculated for the new count.
        this.cy1_cqgs.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String str = cy1_cqgs.getText().toString();
                    if (StringUtil.isBlank(str)) {
                        cy1_cqgs.setText(String.valueOf(cqgs));
                    } else {
                        int cqgs_tmp = Integer.parseInt(str);
                        if (cqgs_tmp > 20) {
                            cy1_cqgs.setText("20");
                        }
                        if (cqgs_tmp < (cqid + 1)) {
                            cy1_cqgs.setText(String.valueOf(cqid + 1));
                        }
                        //测区个数编辑完调用查看碳化深度
                        calcTanhua(thsdList);
                    }

                }
            }
        });
        int jcmIndex = LRAppApplication.get("P_JCM", 0);
        jcmLayout.init(getResources().getStringArray(R.array.jcm), jcmIndex, "检测面");

        int jcjdIndex = LRAppApplication.get("P_JCJD", 0);
        jcjdLayout.init(getResources().getStringArray(R.array.csjd), jcjdIndex, "检测角度");

        int bsfsIndex = LRAppApplication.get("P_BSFS", 0);
        bsfsLayout.init(getResources().getStringArray(R.array.bsfs), bsfsIndex, "泵送方式");

        int tjfsIndex = LRAppApplication.get("P_TJFS", 0);
        tjfsLayout.init(getResources().getStringArray(R.array.tjfs), tjfsIndex, "弹击方式");

        //默认碳化深度
        String thsd = LRAppApplication.get("P_THSD", "");
        // The "默认:" prefix written here is what showThsdDialog looks for before it prefills the
        // first row with the default depth.
        if (!"".equals(thsd) && !".".equals(thsd)) {
            thsdEditText.setText("默认:" + thsd);
            thmrz = thsd;
        }

        cy1_gjbw.setText("/");

        int sjqdIndex = LRAppApplication.get("P_SJQD", 0);
        sjqdLayout.init(getResources().getStringArray(R.array.sjqd), sjqdIndex, "设计强度");

        QuxianObject defQx;
        // The saved curve id is -1 when no curve has been chosen. If the instrument model is
        // known, the model's default curve is used unless the saved curve has the same type code,
        // and the list is narrowed to that type. If the model is unknown, all curves are listed
        // and a missing choice becomes id 0.
        long jcyjChoiceId = LRAppApplication.get("P_JCYJ", -1L);
        long defQxId = -1;

        if (StringUtil.isNotBlank(MainService.device.getYqxh())) {
            defQxId = CqqxDbManager.getInstance().getDefaultIdByXh(MainService.device.getYqxh());
            defQx = CqqxDbManager.getInstance().getEntityById(defQxId);
            String shortCode = defQx.getCode();

            if (jcyjChoiceId == -1) {
                jcyjChoiceId = defQxId;
                selectedCqqx = defQx;
            } else {
                QuxianObject qx = CqqxDbManager.getInstance().getEntityById(jcyjChoiceId);
                String choiceShortCode = qx.getCode();
                if (DataProcess.isSameTypeQuxian(choiceShortCode, shortCode)) {
                    selectedCqqx = qx;
                } else {
                    jcyjChoiceId = defQxId;
                    selectedCqqx = defQx;
                }
            }
            cqqxList = CqqxDbManager.getInstance().findSameType(selectedCqqx.getCode());
        } else {
            if (jcyjChoiceId == -1) {
                jcyjChoiceId = 0;
            }
            cqqxList = CqqxDbManager.getInstance().findAll();
        }

        // Builds the picker names and finds the position of the chosen id. If no id matches, index
        // 0 is used, so selectedCqqx is always reset from the list here.
        int count = cqqxList.size();

        qxmc = new String[count];
        int defQxIndex = 0;

        for (int i = 0; i < cqqxList.size(); i++) {
            QuxianObject quxian = cqqxList.get(i);
            qxmc[i] = quxian.getQuxiangmingcheng();
            if (quxian.getId() == jcyjChoiceId) {
                defQxIndex = i;
            }
        }
        selectedCqqx = cqqxList.get(defQxIndex);
        jcyjLayout.init(qxmc, defQxIndex, "检测依据");

        // Picking a curve replaces selectedCqqx. A pumped curve forces the pumping selector to
        // index 1 and locks it; any other curve resets it to 0 and unlocks it.
        jcyjLayout.setOnTextChange(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectedCqqx = cqqxList.get(jcyjLayout.getXLValue());
                if (selectedCqqx.isBensong()) {
                    bsfsLayout.setXLValue(1);
                    bsfsLayout.setClickable(false);
                } else {
                    bsfsLayout.setXLValue(0);
                    bsfsLayout.setClickable(true);
                }
            }
        });

        // Recomputes the calibration conclusion with DataProcess.lvding on every edit, and
        // clearing the field clears the conclusion. A value above 99 is replaced by "99", which
        // triggers this watcher again, so the number is re-read from the field after clamping.
        cy1_ldjl.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String str = cy1_ldjl.getText().toString();
                if ("".equals(str)) {
                    jieLunView.setText("");
                    return;
                }
                int num = Integer.parseInt(str);
                if (num > 99) {
                    cy1_ldjl.setText("99");
                }
                num = Integer.parseInt(cy1_ldjl.getText().toString());
                String ldz = DataProcess.lvding(selectedCqqx.getCode(), num);
                jieLunView.setText(ldz);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Restores the calibration value that createGoujian writes to P_LVDING. Setting the
        // rounded text fires the watcher above, so the conclusion is filled in too.
        String ldz = LRAppApplication.get("P_LVDING", "");
        if (!"".equals(ldz)) {
            cy1_ldjl.setText(String.valueOf(Math.round(Double.parseDouble(ldz)))); // 率定值如 "80.3"
        }

        // The photo and save buttons stay disabled until changeButtonState enables them for a
        // running or finished session. The save button is disabled here whatever the auto-upload
        // check returns.
        button_paizhao.setEnabled(false);

        if (LRAppApplication.isZdsc()) {
            button_save.setEnabled(false);
        }

        button_save.setEnabled(false);
    }

    /**
     * Longitude and latitude from the latest location callback. They are 0 until a fix arrives,
     * and createGoujian copies them onto the component.
     */
    private double jd = 0;
    private double wd = 0;
    private String addr;
    private LocationClient mLocationClient = null;

    private void startGPS() {

        if (mLocationClient == null) {
            // Each fix overwrites the position, the labels and the address. The component
            // therefore gets whichever fix was current when createGoujian last ran.
            BDAbstractLocationListener myListener = new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {

                    jd = location.getLongitude();
                    wd = location.getLatitude();

                    cj2_jingdu.setText("经度:" + String.valueOf(jd));
                    cj2_weidu.setText("  纬度:" + String.valueOf(wd));
                    addr = location.getAddrStr();
                }
            };
            mLocationClient = LocationUtil.getLocationClient(getApplicationContext(),
                    myListener);
        }

        if (!mLocationClient.isStarted())
            mLocationClient.start();
    }

    /**********************************************************************/
    // 回弹仪编号
    private String htyBianhao = null;
    // 回弹仪蓝牙MAC地址
    private String htyMac = null;
    // 回弹仪型号
    private String htyXinghao = null;

    // 蓝牙适配器对象
    private BluetoothAdapter mBluetoothAdapter = null;
    // 回弹仪对应的蓝牙对象
    private BluetoothDevice device;
    // 当前选择的检测依据
    private QuxianObject selectedCqqx = null;
    private List<QuxianObject> cqqxList = null;
    private String[] qxmc = null;
    // 蓝牙服务（用于与回弹仪进行数据交换）
    private BluetoothService bluetoothService;
    private DataUploadThread dataUploadThread;

    /**
     * 选择对应的蓝牙回弹仪
     */
    private void selectDevice() {
        // 取得蓝牙设备的适配器
        if (mBluetoothAdapter == null) {
            // Without a Bluetooth adapter the activity finishes. If Bluetooth is off, the device
            // list opens later from onActivityResult, once the enable request succeeds.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, "蓝牙不可用", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }

        if (!mBluetoothAdapter.isEnabled()) {
            // If BT is not on, request that it be enabled.
            // The device list is then opened in onActivityResult
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            // Launch the DeviceListActivity to see devices and do scan
            Intent serverIntent = new Intent(this, DeviceListActivity.class);
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
        }
    }

    /**
     * One BluetoothService is reused and pointed back at mHandler, so a reconnect after a dropped
     * link goes through the same path. Connection progress then arrives in the handler as
     * state-change messages.
     */
    private void connect(BluetoothDevice d) {
        if (bluetoothService == null) {
            // Initialize the BluetoothService to perform bluetooth connections
            bluetoothService = BluetoothService.createService(this, mHandler);
        } else {
            bluetoothService.setmHandler(mHandler);
        }
        bluetoothService.connect(d);
    }

    /**
     * 开始测区采样
     */
    private void startCaiyang() {
        // Resets the zone counters and builds a fresh component whose number follows those already
        // stored for wtbh. createGoujian takes a snapshot of the form here; save calls it again,
        // so form edits made during sampling still reach the saved record.
        cqid = 0;
        csdc_count = 1;
        cequhao.setText("测区号:01");
        // 创建新的structure构件于测区实体，用于集入本次构件的收集数据
        gjbh = createGJBH(wtbh);
        goujianhao.setText("构件号:" + gjbh);
        gj = new GoujianObject();
        createGoujian(gj);
        cequ = new CeiquObject();
        gj.setBianhao(gjbh);
        gj.setCeiquObjects(new ArrayList<CeiquObject>(16));
        htzNum = 0;
        remarkList = new ArrayList<String>();
        photoList = new ArrayList<String>();
        // Hitting-mode index 0 means 16 values per zone. Any other index means 8 values per zone,
        // collected in two passes as setHtz shows.
        htzSize = tjfsLayout.getXLValue() == 0 ? 16 : 8;
        status = STATUS.CAIYANGING;
        chartView.reset();

        changeButtonState();
        caiyangSuspended = false;
    }

    /**
     * 断开与回弹仪的连接
     */
    private void disconnect() {
        // Manual mode has no link to close. Otherwise the reader thread is closed before the
        // service, the service is sent a fixed four-byte command and then stopped, and both
        // references are cleared so the next connect builds a new service.
        if (isShoudong) {
            return;
        }
        if (dataUploadThread != null) {
            dataUploadThread.close();
            dataUploadThread = null;
        }
        if (bluetoothService != null) {
            bluetoothService.write(new byte[]{34, 34, 0, 0});
            bluetoothService.stop();
            bluetoothService = null;
        }
    }

    /**
     * 结束测区采样，重置界面
     */
    public void stopCaiyang() {
        // Clears the display and returns to NORMAL. remarkList and photoList must already exist,
        // so this depends on startCaiyang having run at least once.
        htzjunzhi.setText("回弹平均值:0.0    强度换算值:0.0");
        goujianhao.setText("构件号:000");
        cequhao.setText("测区号:01");
        chartView.reset();
        chartView.invalidate();
        gj = null;
        remarkList.clear();
        photoList.clear();
        csdc_count = 1;
        status = STATUS.NORMAL;
        changeButtonState();
        keyboard_exit(null);
    }

    /**
     * Button states are derived only from status, so every status change must be followed by this
     * call to keep the screen consistent.
     */
    private void changeButtonState() {
        //在采样中时，禁止点击弹击方式
        boolean iscy = status == STATUS.CAIYANGING;
        tjfsLayout.setClickable(!iscy);
        // 判断采样按钮的状态
        button_caiyang.setEnabled(!iscy);
        // 判断保存按钮的状态
        button_save.setEnabled(status == STATUS.FINISHED);
        // 判断拍照按钮的状态
        button_paizhao.setEnabled(status == STATUS.CAIYANGING || status == STATUS.FINISHED);
    }

    /**
     * 手动输入完成后点击隐藏数字键盘
     *
     * @param v
     */
    public void keyboard_exit(View v) {
        // Reverses the layout changes made by input: the form sections come back, and the keyboard
        // and mask are hidden.
        wtbhLayout.setVisibility(View.VISIBLE);
        gcmcLayout.setVisibility(View.VISIBLE);
        jchjLayout.setVisibility(View.VISIBLE);
        keyBoardLayout.setVisibility(View.GONE);
        // 遮罩关闭
        belowMask.setVisibility(View.GONE);
    }

    /**
     * 手动输入进入
     *
     * @param v
     */
    public void input(View v) {
        // Manual entry. The instrument identity comes from MainService.device and the order number
        // is required. The component number is recomputed from that order number before the
        // settings are saved.
        if (!isShoudong) {
            return;
        }
        htyBianhao = MainService.device.getYqbh();
        htyMac = MainService.device.getMac();
        htyXinghao = MainService.device.getYqxh();

        wtbh = cy1_wtbh.getText().toString();
        if (StringUtil.isBlank(wtbh)) {
            DialogUtils.showAlertDialog(this, "请输入委托编号");
            return;
        }
        gcmc = cy1_gcmc.getText().toString();

        // 构件编号
        gjbh = createGJBH(wtbh);
        goujianhao.setText("构件号:" + gjbh);

        // 保存采样名称
        saveParams();

        // Hides the form sections and shows the keyboard with a mask over the rest. The soft
        // keyboard is then dismissed so digits reach only NumKeyboardView.
        wtbhLayout.setVisibility(View.GONE);
        gcmcLayout.setVisibility(View.GONE);
        jchjLayout.setVisibility(View.GONE);
        keyBoardLayout.setVisibility(View.VISIBLE);
        // 遮罩打开
        belowMask.setVisibility(View.VISIBLE);

        View view = getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        // A new session is started only from NORMAL. Reopening the keyboard in the middle of a
        // session continues the current zone.
        if (status == STATUS.NORMAL) {
            startCaiyang();
        }
    }

    /**
     * 拍一张照片。
     *
     * @param v
     */
    public void paizhao(View v) {
        // At most three photos per component, because save maps list indices 0 to 2 onto three
        // fixed photo fields. The photo screen gets wtbh and gjbh joined together as its name key.
        if (photoList.size() >= 3) {
            DialogUtils.showAlertDialog(this, "最多只能拍三张图片！");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("gjh", wtbh + gjbh);
        intent.setClass(this, PhotoActivity_Landscape.class);
        this.startActivityForResult(intent, REQUEST_PAIZHAO);
    }

    /**
     * 回到主页面或其他较低层的页面。
     *
     * @param v
     */
    public void quit(View v) {
        // Exiting while sampling asks first and closes the link. Exiting with unsaved results asks
        // but has no link to close. In NORMAL the activity simply finishes.
        if (status == STATUS.CAIYANGING) {
            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("确定退出？")
                    .setMessage("检测未结束，现在退出，本次检测的数据会丢失，是否要退出？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            disconnect();
                            finish();
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).show();
        } else if (status == STATUS.FINISHED) {
            // 采样结束但没有保存
            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("确定退出？")
                    .setMessage("当前检测的数据还未保存，如果退出，数据会全部丢失，是否要退出？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).show();
        } else {
            finish();
        }

    }

    // 存储本次采样的匹配参数
    private void saveParams() {
        // Stores the form values that setup reads back next time: order number, project and
        // component names, zone count and selected curve id. selectedCqqx must be non-null here.
        LRAppApplication.set("hty_cy_wtbh", wtbh);
        LRAppApplication.set("hty_cy_gcmc", gcmc);
        LRAppApplication.set("hty_cy_gjmc", cy1_gjmc.getText().toString());
        LRAppApplication.set("P_TEST_NUM", cy1_cqgs.getText().toString().trim());
        LRAppApplication.set("P_JCYJ", selectedCqqx.getId().longValue());
    }

    /**
     * 采样按钮的点击事件。
     *
     * @param v
     */
    public void caiyang(View v) {
        // Checks that the zone count is filled in (values above 20 are capped) and that the order
        // number is set, before the settings are saved.
        if ("".equals(cy1_cqgs.getText().toString())) {
            DialogUtils.showAlertDialog(this, "请先填写测区个数！");
            return;
        }
        if (Integer.parseInt(cy1_cqgs.getText().toString()) > 20) {
            cy1_cqgs.setText("20");
        }
        wtbh = cy1_wtbh.getText().toString();
        if ("".equals(wtbh)) {
            DialogUtils.showAlertDialog(this, "委托编号必须输入！");
            return;
        }
        // 保存采样名称
        saveParams();

        // CAIYANGING here means the link dropped during a session, since the handler relabels this
        // button, so the same device is reconnected and the collected zones are kept. FINISHED
        // asks before discarding unsaved data. NORMAL connects to the remembered device or opens
        // the picker, and startCaiyang runs later when the start message arrives.
        if (status == STATUS.CAIYANGING) {
            connect(device);
        } else if (status == STATUS.FINISHED) {
            // 采样结束但没有保存
            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("确定重新开始检测？")
                    .setMessage("当前检测的数据还未保存，如果重新开始检测，数据会全部丢失，是否要开始检测？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            stopCaiyang();
                            connect(device);
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).show();
        } else {
            if (device != null) {
                connect(device);
            } else {
                selectDevice();
            }
        }
    }


    // 当前采样的测区
    private CeiquObject cequ = null;

    private void setCqbh() {
        // Shows cqid + 1 padded to two digits: cqid 0 shows "01" and cqid 11 shows "12".
        String cbs = String.valueOf(cqid + 1);
        if (cbs.length() < 2) {
            cbs = "0" + cbs;
        }
        cequhao.setText("测区号:" + cbs);
    }

    /**
     * 设置回弹值
     */
    private void setHtz(int htz) {
        // Readings are dropped while input is paused between zones, and when they fall outside
        // htzmin..htzmax, with a toast naming the limit. A dropped reading does not advance
        // htzNum.
        if (caiyangSuspended) {
            return;
        }
        if (htz < htzmin) {
            String s = "回弹值：" + htz + "，小于回弹最小值：" + htzmin + "，舍弃";
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            return;
        }
        if (htz > htzmax) {
            String s = "回弹值：" + htz + "，大于回弹最大值：" + htzmax + "，舍弃";
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            return;
        }
        // htzNum is the slot within the current zone. In the second 8-value pass it starts at 8,
        // so slots 8 to 15 of the stored zone are filled.
        cequ.setValue(htzNum, htz);
        //设置回弹值曲线图
        chartView.setHtz(htz);
        //设置回弹值折线图
        chartView.invalidate();
        // 更新面板平均数
        setHtzJiZhiAndJunZhi(cequ);
        setCqbh();
        htzNum++;

        // 读取完一个测区的回弹值
        if (htzNum % htzSize != 0) {
            return;
        }
        // 设置碳化深度
        setCequTanhua(cequ);
        // 把测区实例加入构件列表中
        if (csdc_count != 2) {
            gj.getCeiquObjects().add(cequ);
        }

        // 判断是否已经采样完
        if (getCqgs() != (cqid + 1)) {
            caiyangSuspended = true;
            startMediaPlayer(R.raw.finish);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cqid++;
                    setCqbh();
                    // In the second pass, the next stored zone is reopened with its first eight
                    // values redrawn and htzNum set to 8. Otherwise a new, empty zone starts at
                    // slot 0.
                    if (htzSize == 8 && csdc_count == 2) {
                        cequ = gj.getCeiquObjects().get(cqid);
                        htzNum = 8;
                        int[] values = new int[8];
                        for (int i = 0; i < 8; i++) {
                            values[i] = cequ.getValue()[i].intValue();
                        }
                        chartView.reset(values);
                    } else {
                        htzNum = 0;
                        cequ = new CeiquObject();
                        chartView.reset();
                    }
                    caiyangSuspended = false;
                }
            }, SUSPEND_TIME);
            return;
        }
        // Last zone reached. In 8-value mode at the end of the first pass, sampling restarts at
        // zone 0 for the second pass instead of finishing. The final pass ends in FINISHED with
        // the link closed.
        startMediaPlayer(R.raw.allfinish);

        caiyangSuspended = true;

        if (htzSize == 8 && csdc_count == 1) {
            csdc_count = 2;
            cqid = 0;
            htzNum = 8;
            cequ = gj.getCeiquObjects().get(cqid);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] values = new int[8];
                    for (int i = 0; i < 8; i++) {
                        values[i] = cequ.getValue()[i].intValue();
                    }
                    chartView.reset(values);
                    caiyangSuspended = false;
                }
            }, SUSPEND_TIME);
            return;
        }

        LRAppApplication.showToast("检测完成，请保存");
        status = STATUS.FINISHED;
        changeButtonState();
        disconnect();

        // Manual mode saves automatically after SUSPEND_TIME instead of waiting for the save
        // button.
        if (isShoudong) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    save(null);
                }
            }, SUSPEND_TIME);
        }
    }

    /**
     * 根据委托编号设置构件编号
     *
     * @return
     */
    private String createGJBH(String wtbh) {
        // 构件编号
        int bianhao = 0;
        // Returns the highest stored component number for the order plus one, as three digits.
        // Stored "001" and "004" give "005", and no stored components give "001". Numbers above
        // 999 print with more digits, and a non-numeric stored number makes parseInt throw.
        List<GoujianObject> list = GoujianDbManager.getInstance().getScrollDataByWtbh(wtbh);
        for (GoujianObject object : list) {
            int tmp = Integer.parseInt(object.getBianhao());
            if (tmp > bianhao) {
                bianhao = tmp;
            }
        }
        return String.format("%03d", bianhao + 1);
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

        // Stop the location services
        if (mLocationClient != null && mLocationClient.isStarted()) {
            // Location updates stop here. The prompt player and the voice helper are released
            // after this.
            mLocationClient.stop();
            mLocationClient = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }

        if (VoiceUtils.getSingleton() != null) {
            VoiceUtils.getSingleton().release();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results come back for three requests: device selection, the Bluetooth enable prompt and
        // the photo screen.
        Log.d(TAG, "onActivityResult " + resultCode);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Get the BluetoothDevice object
                    device = mBluetoothAdapter.getRemoteDevice(address);
                    // The chosen device is kept in device, so later reconnects and restarts reuse
                    // it without opening the picker.
                    connect(device);
                } else {
                    Toast.makeText(this, "蓝牙配对未成功，请重试！", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so choose a device
                    startActivityForResult(new Intent(this, DeviceListActivity.class), REQUEST_CONNECT_DEVICE);
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Log.d(TAG, "BT not enabled");
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_PAIZHAO:
                Log.i("resultInfo", resultCode + "resultCode");
                if (Activity.RESULT_OK == resultCode) {
                    // Remark and image name are added as a pair to keep the two lists aligned.
                    remarkList.add(data.getExtras().getString("remark"));
                    photoList.add(data.getExtras().getString("imgname"));
                }
                break;
        }

    }

    /**
     * 将采样结果数据封装到构件实体
     */
    private void createGoujian(GoujianObject gj) {
        // Copies the current form, instrument identity, curve, location, mode and user onto the
        // component. Selector fields store their index, except design strength, which stores the
        // selected name. It is called from startCaiyang and again from save on the worker thread.
        gj.setBianhao(gjbh);
        gj.setWeituobianhao(wtbh);
        gj.setGcid(gcid);
        gj.setGongchengmingcheng(cy1_gcmc.getText().toString());
        gj.setCeimianzhuangtai2(csLayout.getXLValue());
        gj.setCeimianzhuangtai3(ccLayout.getXLValue());
        gj.setHtyBianhao(htyBianhao);
        gj.setHtyMac(htyMac);
        gj.setHtyXinghao(htyXinghao);
        gj.setMingcheng(cy1_gjmc.getText().toString());
        gj.setCeimianzhuangtai1(jcmLayout.getXLValue());
        gj.setCeishijiaodu(jcjdLayout.getXLValue());
        gj.setShifobensong(bsfsLayout.getXLValue());

        // 弹击方式
        gj.setTjfs(tjfsLayout.getXLValue());
        gj.setJianceibuwei(cy1_gjbw.getText().toString());
        // 设计等级
        gj.setTongshejidengji(sjqdLayout.getXLName());
        gj.setLdjl(jieLunView.getText().toString());
        String ldz = cy1_ldjl.getText().toString();
        // 率定值
        if (!TextUtils.isEmpty(ldz)) {
            // Integer.valueOf throws on non-numeric text. The calibration text is written to
            // P_LVDING even when it is empty.
            gj.setLdz(Integer.valueOf(ldz));
        }
        LRAppApplication.set("P_LVDING", ldz);
        // 浇筑日期
        gj.setJiaozhuriqi(jzrqEditText.getText().toString());
        gj.setJianceishijian(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        if (selectedCqqx != null) {
            gj.setCeiqiangquxianbianhao(selectedCqqx.getCode());
            gj.setCeiqiangquxianid(selectedCqqx.getId());
            gj.setQuxianmc(selectedCqqx.getQuxiangmingcheng());
        }

        gj.setJd(jd);
        gj.setWd(wd);
        gj.setAddr(addr);

        gj.setSdsr(sdsr);

        // User ids come from the logged-in account when there is one. Otherwise they come from the
        // PM_CUSTOMID and PM_USERID preferences, defaulting to 0.
        if (AccountHelper.getUser() != null) {
            gj.setCustomId((int) AccountHelper.getUser().getCustomId());
            gj.setUserId((int) AccountHelper.getUser().getUserId());
        } else {
            gj.setCustomId(LRAppApplication.get("PM_CUSTOMID", 0));
            gj.setUserId(LRAppApplication.get("PM_USERID", 0));
        }
        // Upload flag starts at 0; save sets it to 1 after a successful upload.
        gj.setFsbz(0);
    }

    /**
     * The handler is created on the main thread, so Bluetooth and reader-thread events update the
     * views here. The Runnables posted from setHtz run on this same queue.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MESSAGE_DATA:
                    // Readings that arrive outside an active session are ignored. When voice
                    // readout is on, each reading is spoken before it is stored.
                    if (status == STATUS.CAIYANGING) {
                        int htz = msg.getData().getInt("htz", 0);
                        // 回弹仪采样时，播放语音模式
                        if (yybb) {
                            VoiceUtils.getSingleton().playSound(String.valueOf(htz));
                        }
                        setHtz(htz);
                    }
                    break;
                case MESSAGE_START_CY:
                    // 回弹仪连接成功
                    DialogUtils.closeDialog(waitingDialog);
                    Toast.makeText(HtyCaiyangActivity.this, "回弹仪连接成功，请开始采样", Toast.LENGTH_LONG).show();

                    // A connection during CAIYANGING is a reconnect, so only the button is
                    // restored. In NORMAL a new session starts.
                    if (status == STATUS.CAIYANGING) {
                        button_caiyang.setEnabled(false);
                        button_caiyang.setText("检测");
                    }
                    if (status == STATUS.NORMAL) {
                        startCaiyang();
                    }
                    break;
                case BluetoothService.MESSAGE_STATE_CHANGE:
                    // 蓝牙连接状态变化
                    if (msg.arg1 == BluetoothService.STATE_CONNECTING) {
                        // 开始连接回弹仪
                        waitingDialog = DialogUtils.createLoadingDialog(HtyCaiyangActivity.this,
                                "正在连接回弹仪...", false);
                    } else if (msg.arg1 == BluetoothService.STATE_CONNECT_FAILED) {
                        // 回弹仪连接失败
                        DialogUtils.closeDialog(waitingDialog);
                        DialogUtils.showAlertDialog(HtyCaiyangActivity.this, "回弹仪连接失败！");
                        // A failed first connection forgets the device, so the next tap on the
                        // sample button opens the picker. During a session the device is kept so
                        // it can be retried.
                        if (status != STATUS.CAIYANGING) {
                            device = null;
                        }
                    } else if (msg.arg1 == BluetoothService.STATE_CONNECTED) {
                        // 连接建立后启动数据读取线程
                        DialogUtils.closeDialog(waitingDialog);
                        // A new reader thread is created for each connection, from the current
                        // service and this handler.
                        dataUploadThread = new DataUploadThread(bluetoothService, mHandler);
                        dataUploadThread.start();
                    }
                    break;
                case BluetoothService.MESSAGE_DEVICE_NAME:
                    // 读取到回弹仪编号和地址
                    htyBianhao = msg.getData().getString(BluetoothService.DEVICE_NAME);
                    htyMac = msg.getData().getString(BluetoothService.DEVICE_ADDRESS);
                    cy_htybianhao_label.setVisibility(View.VISIBLE);
                    cy_htybianhao.setVisibility(View.VISIBLE);
                    cy_htybianhao.setText(htyBianhao);
                    break;
                // On a dropped link both the reader and the service are torn down. An active
                // session keeps its data, and the sample button becomes a reconnect button.
                case MESSAGE_BLUETOOTH_CONNECTION_ERROR:
                    Toast.makeText(HtyCaiyangActivity.this, "回弹仪连接已断开！", Toast.LENGTH_LONG).show();
                    if (dataUploadThread != null) {
                        dataUploadThread.close();
                        dataUploadThread = null;
                    }
                    if (bluetoothService != null) {
                        bluetoothService.stop();
                        bluetoothService = null;
                    }
                    if (status == STATUS.CAIYANGING) {
                        button_caiyang.setText("重连");
                        button_caiyang.setEnabled(true);
                    }
                    break;
                case MESSAGE_SEND_START_CMD://发送开始指令
                    DialogUtils.closeDialog(waitingDialog);
                    // Cancelling this wait sends an error log through the request service and
                    // closes the reader and the service.
                    waitingDialog = DialogUtils.createLoadingDialog(HtyCaiyangActivity.this,
                            "正在发送开始指令...", new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    ServiceFactory.getDefaultRequestService().sendErrorLog("用户取消了回弹仪回复等待");
                                    if (dataUploadThread != null) {
                                        dataUploadThread.close();
                                        dataUploadThread = null;
                                    }
                                    if (bluetoothService != null) {
                                        bluetoothService.stop();
                                        bluetoothService = null;
                                    }
                                }
                            });
                    break;
                // Both numeric codes close the wait dialog and show an alert. The first one
                // includes the device name and address carried in the message.
                case 10009:
                    // 回弹仪未注册
                    DialogUtils.closeDialog(waitingDialog);
                    String device_name = msg.getData().getString("device_name");
                    String address = msg.getData().getString("device_address");
                    DialogUtils.showAlertDialog(HtyCaiyangActivity.this, "回弹仪(" + device_name + "," + address + ")未注册，请确认使用的是示例厂商出品的仪器!");
                    break;
                case 10010:
                    // 网络不可用
                    DialogUtils.closeDialog(waitingDialog);
                    DialogUtils.showAlertDialog(HtyCaiyangActivity.this, "请检查并打开无线网络，请确认使用的为示例厂商出品的回弹仪。");
                    break;
            }
        }
    };

    private MediaPlayer mMediaPlayer = null;

    // 播放提示音
    private void startMediaPlayer(int id) {
        // The previous player is released before the next one is created, so one prompt player is
        // held at a time. onDestroy releases the last one.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = MediaPlayer.create(this, id);
        mMediaPlayer.start();
    }

    // 设置测区的碳化深度
    private void setCequTanhua(CeiquObject cequObject) {
        // Fills carbonation readings from the dialog entry at index gj.getCeiqushu(). Without
        // dialog data, the default depth goes into the first reading only when that call returns
        // 0. If there is no matching entry, the zone is left unchanged.
        if (thsdList == null) {
            if (gj.getCeiqushu() == 0 && thmrz != null && !"".equals(thmrz.trim())) {
                cequObject.setTanhuashendu1(Double.parseDouble(thmrz));
            }
        } else {
            if (thsdList.size() >= (gj.getCeiqushu() + 1)) {
                cequObject.setTanhuashendu1(thsdList.get(gj.getCeiqushu()).getThs1());
                cequObject.setTanhuashendu2(thsdList.get(gj.getCeiqushu()).getThs2());
                cequObject.setTanhuashendu3(thsdList.get(gj.getCeiqushu()).getThs3());
            }
        }
    }

    // 新回弹值传过来后，此method会被调用，来调整平均数到面板显示。
    private void setHtzJiZhiAndJunZhi(CeiquObject cq) {
        // Scans all 16 slots whatever htzSize is, and averages the filled ones. For example 30, 32
        // and 34 give 96 / 3 = 32.0 before DataCarry rounds to one decimal. A zone with no values
        // shows 0.0.
        Integer[] vals = (Integer[]) cq.getValue();
        int htzSize = 16;
        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;
        double junzhi = 0;
        double sum = 0;
        int sumNum = 0;

        for (int i = 0; i < htzSize; i++) {
            if (vals[i] != null) {
                if (max < vals[i]) {
                    max = vals[i];
                }
                if (min > vals[i]) {
                    min = vals[i];
                }
                sum += vals[i];
                sumNum++;
            }
        }

        if (sumNum > 0) {
            junzhi = sum / sumNum;
            junzhi = DataProcess.DataCarry(junzhi, 1);
        }

        StringBuffer sb = new StringBuffer();
        sb.append("回弹平均值:").append(junzhi);
        sb.append("    ").append("强度换算值:");
        // The average goes into the shared qdzCq together with carbonation data, and
        // DataProcess.getCequQdz turns it into a strength value. A null result is shown as "--".
        qdzCq.setPingjunzhi(junzhi);
        setCequTanhua(qdzCq);
        CalculateUtil.caclPingjuntanhuashendu1(qdzCq, selectedCqqx);
        qdzCq.setPingjuntanhuashendu2(qdzCq.getPingjuntanhuashendu1());

        Object val = DataProcess.getCequQdz(gj, qdzCq, selectedCqqx);
        sb.append(val == null ? "--" : val);

        htzjunzhi.setText(sb.toString());
    }

    /**
     * 获取用的测区数
     *
     * @return
     */
    private int getCqgs() {
        // A blank field returns the last parsed count instead of parsing. Any other text is parsed
        // and remembered in cqgs.
        String cqgsStr = cy1_cqgs.getText().toString().trim();

        if ("".equals(cqgsStr)) {
            return cqgs;
        }
        cqgs = Integer.parseInt(cqgsStr);
        return cqgs;
    }

    /**
     * 点击弹出碳化深度的录入对话框
     *
     * @param v
     */
    public void showThsdDialog(View v) {
        // 如果没有输入测区个数则不允许录入
        if ("".equals(cy1_cqgs.getText().toString())) {
            // Rows are built from the zone count, so the dialog cannot open without one.
            DialogUtils.showAlertDialog(this, "请先填写测区个数！");
            return;
        }

        int cqgs = getCqgs();
        // 带入页面构造dialog
        LayoutInflater factory = this.getLayoutInflater();
        final View dialog_layout = factory.inflate(R.layout.thsd_dialog, (ViewGroup) findViewById(R.id.dialog_Layout));
        mTable = (TableLayout) dialog_layout.findViewById(R.id.tableLayout_main);
        TextView textJz = (TextView) dialog_layout.findViewById(R.id.text_jz);
        TextView textMax = (TextView) dialog_layout.findViewById(R.id.text_max);
        TextView textJc = (TextView) dialog_layout.findViewById(R.id.text_jc);

        this.getSharedPreferences("sysset", MODE_PRIVATE);
        /** 获取碳化深度默认值 **/
        String thsd_mr = LRAppApplication.get("P_THSD", "");
        String thsd = thsdEditText.getText().toString();

        // Each zone gets one row: the zone number, three reading fields and a disabled average
        // field. All fields in a row share one EditItems tag holding the summary views, the table
        // and the curve, which DialogTextWatcher works with.
        for (int i = 0; i < cqgs; i++) {
            EditItems ei = new EditItems();
            TableRow row = new TableRow(this);
            // 设置测区号
            TextView cqh = new TextView(this);
            cqh.setTextAppearance(this, R.style.dialog_list_text);
            cqh.setText(i + 1 + "");
            cqh.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            row.addView(cqh);

            EditText ed01 = new EditText(this);
            EditText ed02 = new EditText(this);
            EditText ed03 = new EditText(this);
            EditText ed04 = new EditText(this);

            ei.edit1 = ed01;
            ei.edit2 = ed02;
            ei.edit3 = ed03;
            ei.edit4 = ed04;

            ei.textJz = textJz;
            ei.textMax = textMax;
            ei.textJc = textJc;
            ei.layoutTable = mTable;

            ei.cqqx = selectedCqqx;
            // 第一个编辑框
            ed01.setBackgroundResource(0);
            ed01.setHint("-.--");
            ed01.setMinimumWidth(90);
            ed01.setMaxHeight(200);
            ed01.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            ed01.setTag(ei);
            ed01.addTextChangedListener(new DialogTextWatcher(ed01));
            //首先弹出界面，直接显示默认值，不用手动点击设置默认
            if (i == 0 && thsd.contains("默认")) {
                ed01.setText(thsd_mr);
            }
            // 第二个编辑框
            ed02.setBackgroundResource(0);
            ed02.setHint("-.--");
            ed02.setMinimumWidth(90);
            ed02.setMaxHeight(200);
            ed02.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            ed02.setTag(ei);
            ed02.addTextChangedListener(new DialogTextWatcher(ed02));
            // 第三个编辑框
            ed03.setBackgroundResource(0);
            ed03.setHint("-.--");
            ed03.setMinimumWidth(90);
            ed03.setMaxHeight(200);
            ed03.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            ed03.setTag(ei);
            ed03.addTextChangedListener(new DialogTextWatcher(ed03));
            // 平均编辑框
            ed04.setBackgroundResource(0);
            ed04.setHint("-.--");
            ed04.setMinimumWidth(90);
            ed04.setMaxHeight(200);
            ed04.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            ed04.setEnabled(false);
            // Previously confirmed entries refill their rows, which replaces the default value
            // prefilled in row 0.
            if (thsdList != null && thsdList.size() > i) {
                Double ths1 = thsdList.get(i).getThs1();
                Double ths2 = thsdList.get(i).getThs2();
                Double ths3 = thsdList.get(i).getThs3();
                ed01.setText(ths1 == null ? "" : ths1.toString());
                ed02.setText(ths2 == null ? "" : ths2.toString());
                ed03.setText(ths3 == null ? "" : ths3.toString());
                ed04.setText(thsdList.get(i).getPj());
            }

            row.addView(ed01);
            row.addView(ed02);
            row.addView(ed03);
            row.addView(ed04);
            mTable.addView(row);
        }

        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("碳化深度").setView(dialog_layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming rebuilds thsdList from the table, reading child rows from
                        // index 1. Blank fields become null, and only the first field is trimmed
                        // before parsing.
                        thsdList = new ArrayList<ThsdEntity>();

                        for (int i = 1; i < mTable.getChildCount(); i++) {
                            ThsdEntity thsd = new ThsdEntity();
                            TableRow row = (TableRow) mTable.getChildAt(i);
                            EditText e1 = (EditText) row.getChildAt(1);
                            EditText e2 = (EditText) row.getChildAt(2);
                            EditText e3 = (EditText) row.getChildAt(3);

                            String s = e1.getText().toString().trim();
                            thsd.setThs1("".equals(s) ? null : Double.parseDouble(s));
                            s = e2.getText().toString();
                            thsd.setThs2("".equals(s) ? null : Double.parseDouble(s));
                            s = e3.getText().toString();
                            thsd.setThs3("".equals(s) ? null : Double.parseDouble(s));

                            thsdList.add(thsd);
                        }

                        // Recomputes the averages and the summary, then copies the readings onto
                        // the zones already collected. thsdList.get(i) needs at least as many
                        // entries as there are collected zones.
                        calcTanhua(thsdList);

                        if (gj != null && gj.getCeiquObjects() != null) {
                            List<CeiquObject> comList = gj.getCeiquObjects();
                            for (int i = 0; i < comList.size(); i++) {
                                CeiquObject ceiObj = comList.get(i);
                                ceiObj.setTanhuashendu1(thsdList.get(i).getThs1());
                                ceiObj.setTanhuashendu2(thsdList.get(i).getThs2());
                                ceiObj.setTanhuashendu3(thsdList.get(i).getThs3());
                            }
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }

    private TableLayout mTable;

    /**
     * Averages each zone's non-null readings, then averages those results over all zones that have
     * readings. For example, a zone with 1.0, 1.5 and 2.0 averages 1.5, a zone with only 2.0
     * averages 2.0, and the overall value is 1.75 before formatting. Formatting goes through
     * UtilTool.htzFormat with gzqx.
     */
    private void calcTanhua(List<ThsdEntity> thsdList) {

        // 如果传递进的集合为空则舍弃计算
        if (thsdList == null || thsdList.size() == 0) {
            return;
        }
        int cqgs = getCqgs();
        boolean isReal = true;
        // 如果标示碳化深度的子类个数小于测区个数，则认为测区个数为标示碳化深度的子类个数
        if (thsdList.size() < cqgs) {
            isReal = false;
            cqgs = thsdList.size();
        }
        double tanhuasum = 0;
        double tanhuaCount = 0;
        for (int i = 0; i < cqgs; i++) {

            ThsdEntity thsd = thsdList.get(i);
            double sum = 0;
            double j = 0;

            if (thsd.getThs1() != null) {
                sum += thsd.getThs1();
                j++;
            }
            if (thsd.getThs2() != null) {
                sum += thsd.getThs2();
                j++;
            }
            if (thsd.getThs3() != null) {
                sum += thsd.getThs3();
                j++;
            }

            // A zone with no readings gets no average and marks the overall result as an estimate.
            if (j == 0) {
                thsd.setPj(null);
                isReal = false;
            } else {
                thsd.setPj(UtilTool.htzFormat(DoubleUtil.div(sum, j), gzqx));
                thsd.setThz(thsd.getPj());
                tanhuasum += Double.parseDouble(thsd.getPj());
                tanhuaCount++;
            }
        }
        // The result counts as measured only when every zone up to the count has at least one
        // reading. Otherwise every entry's value is set to the overall average and the label
        // starts with "平均:".
        String ths = UtilTool.htzFormat(DoubleUtil.div(tanhuasum, tanhuaCount), gzqx);
        if (isReal) {
            thsdEditText.setText("实测:" + ths);
        } else {
            for (ThsdEntity item : thsdList) {
                item.setThz(ths);
            }
            thsdEditText.setText("平均:" + ths);
        }
    }

    /**
     * 点击保存事件
     *
     * @param view
     */
    public void save(View view) {
        // Instrument mode can require at least one photo before saving. Manual mode skips that
        // check because it has no photo button.
        if (!isShoudong && LRAppApplication.isMustPaizhao() && photoList.size() == 0) {
            Toast.makeText(this, "请拍照再保存！", Toast.LENGTH_LONG).show();
            return;
        }

        waitingDialog = DialogUtils.createLoadingDialog(HtyCaiyangActivity.this, "正在保存");
        // 在新线程中保存构件信息，完成后显示结果
        new Thread(new Runnable() {
            @Override
            public void run() {
                createGoujian(gj);
                CalculateUtil.goujian(gj);

                // Photos fill the three fixed slots in order, each paired with the remark at the
                // same index.
                for (int i = 0; i < photoList.size(); i++) {
                    switch (i) {
                        case 0:
                            gj.setPhotoRemark1(remarkList.get(0));
                            gj.setPhotoPath1(photoList.get(0));
                            break;
                        case 1:
                            gj.setPhotoRemark2(remarkList.get(1));
                            gj.setPhotoPath2(photoList.get(1));
                            break;
                        case 2:
                            gj.setPhotoRemark3(remarkList.get(2));
                            gj.setPhotoPath3(photoList.get(2));
                            break;
                    }
                }

                // 保存构件信息
                long gjid = GoujianDbManager.getInstance().save(gj);
                // Zones are stored after the component because each one needs the component's
                // generated id.
                gj.setId(gjid);
                // 保存相应的测区信息
                List<CeiquObject> cequs = gj.getCeiquObjects();
                CeiquObject item = null;
                for (int i = 0; i < cequs.size(); i++) {
                    item = cequs.get(i);
                    item.setGoujianId((int) gjid);
                    CequDbManager.getInstance().save(item);
                }

                // 如果设置自动上传，开始上传
                if (!isShoudong && LRAppApplication.isZdsc()
                        && ServiceFactory.getDefaultRequestService().uploadGoujian(gj).isSuccessful()) {
                    // 更新本地数据
                    gj.setFsbz(1);
                    // Upload is tried only in instrument mode with auto-upload on. A successful
                    // upload sets the flag both in memory and in the database.
                    GoujianDbManager.getInstance().updateFlag(gj.getId().toString(), 1);
                }

                // 保存本次设置的参数
                saveParams();

                // Closing the dialog and showConclusion touch views, so they are posted back to
                // the main thread.
                HtyCaiyangActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.closeDialog(waitingDialog);
                        waitingDialog = null;
                        showConclusion();
                    }
                });
            }
        }).start();

    }

    /**
     * 浇筑日期选择事件
     *
     * @param v
     */
    public void zjrqClick(View v) {
        // The date is shown as year-month-day without zero padding, and createGoujian reads it
        // back as plain text.
        Calendar calendar = Calendar.getInstance();
        // 系统的DatePickerDialog控件
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // 将选择的日期显示到TextView中.因为之前获取month直接显示，所以如果是1月份，则显示0三月份显示2，所以这里month要+1
                jzrqEditText.setText(year + "-" + (month + 1) + "-" + day);
            }
            // 设置初始日期
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * 物理返回按钮操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back during a running or unsaved session asks for confirmation first, and the link is
        // closed only while sampling. For a first press in that state super is not called.
        // Repeated presses and the NORMAL state go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && status != STATUS.NORMAL) {

            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("系统退出").setMessage("当前检测的数据还未保存，如果退出，数据会全部丢失，是否要退出？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (status == STATUS.CAIYANGING) {
                                disconnect();
                            }
                            finish();
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).show();

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onInput(String value) {
        // Input is ignored while paused between zones, and when voice readout is on each digit is
        // spoken.
        if (caiyangSuspended) {
            return;
        }
        if (yybb) {
            VoiceUtils.getSingleton().playSound(value);
        }
        int htz = Integer.parseInt(value);
        // 如果是第一次点击，是做的进位计算，所以这里先把第一位数字进位到十位
        if (sdhtz < 10) {
            // Second digit: 3 then 5 gives 35, which is checked against the range. If it is
            // refused, sdhtz keeps the 3, so the next digit pairs with it again. An accepted value
            // goes to setHtz and leaves sdhtz at 10 or more, so the next key starts a new value.
            htz = sdhtz * 10 + htz;
            if (htz < htzmin) {
                String s = "回弹值：" + htz + "，小于回弹最小值：" + htzmin + "，舍弃";
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                return;
            }
            if (htz > htzmax) {
                String s = "回弹值：" + htz + "，大于回弹最大值：" + htzmax + "，舍弃";
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                return;
            }
            sdhtz = htz;
            setHtz(sdhtz);
        } else {
            // First digit: 0 is refused because no two-digit value starts with it. Any other digit
            // is held in sdhtz and drawn on the chart, but not stored in the zone.
            if (htz == 0) {
                String s = "回弹值：" + htz + "，小于回弹最小值：" + htzmin + "，舍弃";
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                return;
            }
            sdhtz = htz;
            chartView.setHtz(sdhtz);
            chartView.invalidate();
        }

    }

    @Override
    public void onDelete() {
        if (caiyangSuspended) {
            return;
        }
        // A pending single digit is removed from the chart only, and sdhtz goes back to MAX_VALUE
        // so the next digit starts a new value.
        if (sdhtz < 10) {
            chartView.deleteHtz();
            chartView.invalidate();
            sdhtz = Integer.MAX_VALUE;
            return;
        }
        // 当手动回弹值都删除完毕，开始删除上一个测区存的回弹值
        if (htzNum == 0) {
            // Nothing has been stored yet, so there is nothing to delete.
            if (gj.getCeiquObjects().size() == 0) {

                Toast.makeText(getApplicationContext(), "回弹值全部删除完毕", Toast.LENGTH_SHORT).show();
                return;
            }

            // 删除测区集合实体
            if (gj.getCeiquObjects().size() > 0) {
                // At the start of a zone, deleting reopens the previous completed zone. Its htzSize
                // values (16, or 8 in the first 8-value pass) are redrawn and htzNum is set to the
                // last of them, so the clear below removes its last value.
                cequ = gj.getCeiquObjects().get(gj.getCeiquObjects().size() - 1);
                gj.getCeiquObjects().remove(cequ);
                cqid--;
                setCqbh();
                int[] values = new int[htzSize];
                for (int i = 0; i < htzSize; i++) {
                    values[i] = cequ.getValue()[i] == null ? 0 : cequ.getValue()[i].intValue();
                }

                chartView.reset(values);
                htzNum = htzSize - 1;
            }
        } else {
            // Inside a zone, the last filled slot is htzNum - 1: htzNum 5 becomes 4 and slot 4 is
            // cleared.
            htzNum--;
        }
        cequ.setValue(htzNum, null);
        // 更新面板平均数
        setHtzJiZhiAndJunZhi(cequ);
        chartView.deleteHtz();
        chartView.invalidate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow closes the link and finishes without the confirmation that quit
        // and the back key show.
        if (item.getItemId() == android.R.id.home) {
            disconnect();
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 保存完成后提示
     */
    private void showConclusion() {
        // Reports the saved zone count, photo count and the results CalculateUtil.goujian filled
        // in. The dialog cannot be cancelled, and its button calls stopCaiyang to prepare for the
        // next component.
        int cqgs = gj.getCeiquObjects().size();
        int zpgs = photoList.size();
        String min = gj.getZuixiaozhi();

        String avg = "  平均值：" + gj.getPingjunzhi();
        String bzc = gj.getBiaozhuncha();
        String tuid = gj.getTuidingzhi();
        String qiangdu = gj.getQiangdujielun();

        AlertDialog.Builder teamDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        teamDialog.setTitle("保存成功")
                .setMessage("本次共检测了" + cqgs + "个测区，拍摄了" + zpgs + "张照片\n最小值：" + min + avg + "\n标准差：" + bzc + "  推定值：" + tuid + "\n强度结论：" + qiangdu);
        teamDialog.setCancelable(false);

        teamDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                stopCaiyang();
            }
        });
        teamDialog.show();

    }
}
