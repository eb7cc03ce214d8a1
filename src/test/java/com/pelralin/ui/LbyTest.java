/*
 * Drives the floor-thickness screens end to end through AppFlow, against a StubServer, a
 * StubFloorGauge and other devices reached over Bluetooth. The helpers build on one another.
 * caiyangScreen signs in and opens the sampling screen from the home grid. sampling fills the
 * member fields and connects to the gauge. read pushes one reading and waits for the dial to show
 * it. endAndSave closes the run through two dialogs. Results are checked on screen, in the freshly
 * emptied local databases, in what the server received, in the printer's log output and in what a
 * PcProgram collects.
 */
package com.pelralin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalvonor.object.LbyCeDianObject;
import com.jalvonor.object.LbyGoujianObject;
import com.jalvonor.object.LbyScopeObject;
import com.jalvonor.service.BluetoothService;
import com.jalvonor.service.ServiceFactory;
import com.jalvonor.util.CalculateUtil;
import com.pelralin.AccountHelper;
import com.pelralin.app.LRAppApplication;
import com.pelralin.database.LbyCeDianDbManager;
import com.pelralin.database.LbyGoujianDbManager;
import com.pelralin.database.LbyScopeDbManager;
import com.pelralin.lby.DataUploadThread;
import com.pelralin.lby.activity.LbyCaiyangActivity;
import com.pelralin.lby.activity.LbyChartView;
import com.pelralin.lby.activity.LbyGoujianViewActivity;
import com.pelralin.model.User;
import com.pelralin.testing.AppFlow;
import com.sprt.bluetooth.android.BluetoothPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubdevices.PcProgram;
import stubdevices.ShadowStubDevice;
import stubdevices.StubFloorGauge;
import stubserver.StubServer;

/** L1-L10: the floor-thickness gauge from the home tile, on the stand-in gauge, printer and server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStubDevice.class)
public class LbyTest {

    /**
     * Used both to create the server account in setUp and to log in in caiyangScreen, so the two
     * must match.
     */
    private static final String PHONE = "13800000003";

    /**
     * Created fresh in setUp and stopped in tearDown; projects, accounts and the uploads checked
     * later all go through it.
     */
    private StubServer server;
    /**
     * Registered in setUp as LBY-01; its last two constructor values are the initial values that
     * l7 reads back as 300 and 400.
     */
    private StubFloorGauge gauge;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
        server.addAccount(PHONE, "pw1", "示例单位");
        // Gives every media source a default MediaInfo, so sounds the screens play have something
        // to prepare under the shadow media player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        gauge = new StubFloorGauge("LBY-01", "00:11:22:33:44:55", 300, 400);
        // Only this gauge is registered; anUnregisteredGaugeIsRefused builds a second gauge that
        // is left out and is refused.
        AppFlow.registerInstrument("LBY-01");
        // Each test starts from empty local databases, so getScrollData().get(0) holds the one
        // member that test saved.
        AppFlow.freshDatabases();
    }

    @After
    public void tearDown() {
        // The upload thread and Bluetooth service are shut through static calls, so no connection
        // or background upload carries over into the next test.
        DataUploadThread.close();
        BluetoothService.destroyService();
        server.stop();
    }

    /** Signed in, from the start to the home's 楼板厚度 tile. */
    private LbyCaiyangActivity caiyangScreen() {
        // Logs in through the default request service against the StubServer and hands the
        // returned user and cookie to AccountHelper, so the home screen opens already signed in.
        User user = (User) ServiceFactory.getDefaultRequestService().login(PHONE, "pw1").getData();
        AccountHelper.login(user, user.getCookie());
        // StartTest.splash() starts the app, and AppFlow.next builds whatever screen the splash
        // started next.
        NewLoginActivity home = AppFlow.next(StartTest.splash(), NewLoginActivity.class);
        GridView tiles = (GridView) home.findViewById(R.id.gv_modules);
        // Position 1 of the module grid is the tile that starts LbyCaiyangActivity.
        tiles.performItemClick(null, 1, 1);
        return AppFlow.next(home, LbyCaiyangActivity.class);
    }

    /**
     * setText runs the field's text watchers as typing would.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Works for EditText fields too, since EditText is a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The screen a child screen finished into gets its result, as the system hands it on. */
    private static void returnTo(Activity caller, Activity child) {
        // Passes the child's own launching intent as the request, so the caller's onActivityResult
        // gets the result code and data the child set before finishing.
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Picks the device with this address in the device list the screen opened. */
    private static void pickDevice(Activity from, String address) {
        // Most screens open the landscape device list; l7 uses the other overload with
        // DeviceListActivity.
        pickDevice(from, DeviceList_LandscapeActivity.class, address);
    }

    private static void pickDevice(Activity from, Class<? extends DeviceListActivity> screen, String address) {
        DeviceListActivity list = AppFlow.next(from, screen);
        ListView devices = (ListView) list.findViewById(R.id.devices);
        // Every row whose text ends with the address is clicked. If none matches, nothing is
        // clicked, but the caller still gets the list's result.
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            if (devices.getAdapter().getItem(i).toString().endsWith(address)) {
                devices.performItemClick(null, i, i);
            }
        }
        returnTo(from, list);
    }

    /** A button of the latest dialog; its listener runs on the main looper. */
    private static void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling runs the work the click posted, so the next dialog or screen exists before the
        // caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Commission filled in, connected to the gauge and sampling. */
    private LbyCaiyangActivity sampling() {
        LbyCaiyangActivity cy = caiyangScreen();
        // These values come back on the saved member in l5. edit_sjhd 120 is the base each point's
        // xdpc is measured against: 131 gives (131-120)/120*100 = 9.17.
        type(cy, R.id.edit_wtbh, "W-001");
        type(cy, R.id.edit_gjmc, "1层板");
        type(cy, R.id.edit_sjhd, "120");
        // Pressing lby_button_cy with the fields filled opens the device list, where the gauge is
        // then picked.
        cy.findViewById(R.id.lby_button_cy).performClick();
        pickDevice(cy, gauge.address());
        // lby_button_pz turns on only once the connection is up, so waiting for it keeps readings
        // from being sent before the screen listens.
        AppFlow.waitFor(() -> cy.findViewById(R.id.lby_button_pz).isEnabled());
        return cy;
    }

    /**
     * The dial; its getDqhdStr is the text shown and its getYxhdStr is the kept value.
     */
    private static LbyChartView chart(Activity cy) {
        return (LbyChartView) cy.findViewById(R.id.lby_caiyang_chart);
    }

    /** A reading from the gauge, waited for until the dial shows what. */
    private void read(Activity cy, int thickness, int direction, String shown) {
        gauge.reading(thickness, direction, 500);
        // Waiting on the dial text also makes sure the screen has handled this reading before the
        // next one is sent.
        AppFlow.waitFor(() -> shown.equals(chart(cy).getDqhdStr()));
    }

    /** Ends the run and saves the member from the conclusion dialog. */
    private static void endAndSave(Activity cy) {
        // A second press of lby_button_cy during a run ends it.
        cy.findViewById(R.id.lby_button_cy).performClick();
        // The first positive button answers the dialog the end press opens, and the second answers
        // the one that follows it.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void l1ProjectFromTheServerOrTypedIn() {
        // Gives the server one lby project, so the list below waits for exactly one row.
        server.addProject("lby", "W-777", "示例工程");
        LbyCaiyangActivity cy = caiyangScreen();
        cy.findViewById(R.id.edit_wtbh).performClick();
        LbyGongchengActivity gc = AppFlow.next(cy, LbyGongchengActivity.class);
        ListView list = (ListView) gc.findViewById(R.id.listViewgc);
        // The project list fills asynchronously from the server, hence the wait before clicking.
        AppFlow.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        returnTo(cy, gc);
        assertEquals("W-777", text(cy, R.id.edit_wtbh));
        assertEquals("示例工程", text(cy, R.id.edit_gcmc));

        cy.findViewById(R.id.edit_wtbh).performClick();
        gc = AppFlow.next(cy, LbyGongchengActivity.class);
        type(gc, R.id.lby_select_gc_wtbh, "W-888");
        // Submitting with only lby_select_gc_wtbh filled is refused with a message dialog, and the
        // screen stays open for the second field.
        gc.findViewById(R.id.button1).performClick();
        assertEquals("请输入工程名称", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(gc, R.id.lby_select_gc_gcmc, "手填工程");
        gc.findViewById(R.id.button1).performClick();
        // With both fields typed, the result carries the typed values back instead of a server
        // project.
        returnTo(cy, gc);
        assertEquals("W-888", text(cy, R.id.edit_wtbh));
        assertEquals("手填工程", text(cy, R.id.edit_gcmc));
    }

    @Test
    public void l2MemberDataAreTheNextRunsDefaults() {
        LbyCaiyangActivity cy = caiyangScreen();
        type(cy, R.id.edit_wtbh, "W-002");
        // Item 2 of the type dialog shows as 现浇梁, and its index 2 is what ends up in sysset under
        // lby_gjlx_index.
        cy.findViewById(R.id.edit_gjlx).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        type(cy, R.id.edit_gjmc, "2层梁");
        type(cy, R.id.edit_sjhd, "180");
        type(cy, R.id.edit_zxbw, "A-B/1");
        type(cy, R.id.edit_lh, "3号楼");
        type(cy, R.id.edit_dyh, "2");
        type(cy, R.id.edit_lc, "5");
        // One click switches lby_button_clfs to 自动, and the next screen shows the same.
        cy.findViewById(R.id.lby_button_clfs).performClick();
        // The start press is what keeps the fields. The device list it opens is taken off without
        // picking, so the comparison below rests on the kept values and not on a finished run.
        cy.findViewById(R.id.lby_button_cy).performClick();

        AppFlow.next(cy, DeviceList_LandscapeActivity.class);
        LbyCaiyangActivity next = caiyangScreen();
        // Each single-element array holds one field id, compared between the first screen and the
        // new one.
        for (int[] f : new int[][]{{R.id.edit_wtbh}, {R.id.edit_gjlx}, {R.id.edit_gjmc}, {R.id.edit_sjhd},
                {R.id.edit_zxbw}, {R.id.edit_lh}, {R.id.edit_dyh}, {R.id.edit_lc}}) {
            assertEquals(text(cy, f[0]), text(next, f[0]));
        }
        assertEquals("现浇梁", text(next, R.id.edit_gjlx));
        assertEquals("自动", text(next, R.id.lby_button_clfs));
        assertEquals(2, next.getSharedPreferences("sysset", Context.MODE_PRIVATE).getInt("lby_gjlx_index", 0));
    }

    @Test
    public void l3LiveThicknessDirectionSyncAndSavedPoints() {
        LbyCaiyangActivity cy = sampling();
        View save = cy.findViewById(R.id.lby_button_bc);
        // Readings outside the shown range come up as >950 and <40 and leave saving off.
        read(cy, 1000, 0, ">950");
        assertFalse(save.isEnabled());
        read(cy, 30, 0, "<40");
        assertFalse(save.isEnabled());

        // After this click, direction-9 readings move the dial (115, then 130) while getYxhdStr
        // stays at 115.
        cy.findViewById(R.id.lby_button_clfs).performClick();
        read(cy, 120, 0, "120");
        read(cy, 115, 9, "115");
        read(cy, 130, 9, "130");
        assertEquals(Integer.valueOf(115), chart(cy).getYxhdStr());
        Vibrator vibrator = (Vibrator) cy.getSystemService(Context.VIBRATOR_SERVICE);
        // ShadowVibrator reports the length of the last vibration, 100 ms here.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        // After lby_button_tb, a direction-1 reading of 140 replaces the kept 115 and turns saving
        // on.
        cy.findViewById(R.id.lby_button_tb).performClick();
        read(cy, 140, 1, "140");
        assertEquals(Integer.valueOf(140), chart(cy).getYxhdStr());
        assertTrue(save.isEnabled());
        save.performClick();
        // Saving turns the button off until another reading arrives, so each kept value is saved
        // only once.
        assertFalse(save.isEnabled());
        read(cy, 150, 1, "150");
        save.performClick();

        // cy.gj is the member being sampled. Its points are in save order, and it carries the name
        // and address of the gauge that was picked.
        List<LbyCeDianObject> points = cy.gj.getCd();
        assertEquals(Arrays.asList(140, 150), Arrays.asList(points.get(0).getHd(), points.get(1).getHd()));
        assertEquals("LBY-01", cy.gj.getHtyBianhao());
        assertEquals(gauge.address(), cy.gj.getHtyMac());
    }

    @Test
    public void l4PhotosAndTheRunsLocationGoWithTheMember() throws Exception {
        // Location permission and a last known GPS fix are set before the screen opens, so the run
        // takes its jd and wd from this fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.39);
        fix.setLatitude(39.91);
        LocationManager manager = (LocationManager) AppFlow.context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        LbyCaiyangActivity cy = sampling();
        read(cy, 120, 0, "120");
        cy.findViewById(R.id.lby_button_bc).performClick();
        cy.findViewById(R.id.lby_button_pz).performClick();
        // lby_button_pz starts PhotoActivity_Landscape. The remark and imgname extras it returns
        // fill photo slot 1 of the member.
        Intent photo = shadowOf(cy).getNextStartedActivity();
        assertEquals(PhotoActivity_Landscape.class.getName(), photo.getComponent().getClassName());
        shadowOf(cy).receiveResult(photo, Activity.RESULT_OK, new Intent().putExtra("remark", "板底").putExtra("imgname", "/sdcard/p1.jpg"));
        endAndSave(cy);

        LbyGoujianObject saved = LbyGoujianDbManager.getInstance().getScrollData().get(0);
        assertEquals("/sdcard/p1.jpg", saved.getPhotoPath1());
        assertEquals("板底", saved.getPhotoRemark1());
        assertEquals(116.39, saved.getJd(), 1e-9);
        assertEquals(39.91, saved.getWd(), 1e-9);
    }

    @Test
    public void l5EndOfRunComputesSavesAndUploads() {
        // With setting_zdsc on in the default preferences, saving a member starts an upload by
        // itself.
        PreferenceManager.getDefaultSharedPreferences(AppFlow.context()).edit().putBoolean("setting_zdsc", true).commit();
        LbyCaiyangActivity cy = sampling();
        // Three points against 120. The largest is 131 and the smallest 116. The mean is 371/3 =
        // 123.67, stored as 124. Two of the three pass, which gives 67%.
        for (int hd : new int[]{116, 124, 131}) {
            read(cy, hd, 0, String.valueOf(hd));
            cy.findViewById(R.id.lby_button_bc).performClick();
        }
        endAndSave(cy);
        // the upload runs in the background on the same database: read it once the upload is done
        AppFlow.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        LbyGoujianObject saved = LbyGoujianDbManager.getInstance().getScrollData().get(0);
        assertEquals("W-001", saved.getWtbh());
        assertEquals("1层板", saved.getGjmc());
        assertEquals(131, saved.getZdhd());
        assertEquals(116, saved.getZxhd());
        assertEquals(124, saved.getPjhd());
        assertEquals("67%", saved.getHgl());
        assertEquals("LBY-01", saved.getHtyBianhao());
        assertEquals(gauge.address(), saved.getHtyMac());
        // Csrq is the day the member was saved, formatted yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), saved.getCsrq());
        List<LbyCeDianObject> points = LbyCeDianDbManager.getInstance().getByGoujianId(saved.getId());
        assertEquals(3, points.size());
        // 131 against 120 gives (131-120)/120*100 = 9.1666, kept as 9.17. Its hg of 1 marks it as
        // the one point outside its tolerance, matching 67%.
        assertEquals(9.17, points.get(2).getXdpc(), 1e-9);
        assertEquals(1, points.get(2).getHg());
        assertEquals(1, server.received("lby").size());
        assertTrue(server.received("lby").get(0).contains("1层板"));
        // fsbz is set to 1 once the member has been sent.
        assertEquals(1, saved.getFsbz());
    }

    /** Opens the user correction from the "more" menu while sampling. */
    private static LbyUserXiuZhengActivity correction(LbyCaiyangActivity cy) {
        // more() opens a PopupMenu anchored on the given view; the item is then passed to
        // onMenuItemClick directly instead of being tapped.
        cy.more(cy.findViewById(R.id.lby_button_clfs));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        cy.onMenuItemClick(popup.getMenu().findItem(R.id.lby_user_define));
        return AppFlow.next(cy, LbyUserXiuZhengActivity.class);
    }

    @Test
    public void l6CorrectionTableAppliesBetweenAndOutsideItsRows() {
        LbyCaiyangActivity cy = sampling();
        LbyUserXiuZhengActivity xz = correction(cy);
        LbyChartView dial = (LbyChartView) xz.findViewById(R.id.lbyChartView);
        // Each lby_button_cy press on the correction screen takes the dial's current reading as
        // the next row's measured value, shown in textView7 and textView8.
        gauge.reading(100, 0, 500);
        AppFlow.waitFor(() -> "100".equals(dial.getDqhdStr()));
        xz.findViewById(R.id.lby_button_cy).performClick();
        gauge.reading(200, 0, 500);
        AppFlow.waitFor(() -> "200".equals(dial.getDqhdStr()));
        xz.findViewById(R.id.lby_button_cy).performClick();
        assertEquals("100", text(xz, R.id.textView7));
        assertEquals("200", text(xz, R.id.textView8));
        // Corrected values for the two rows: 100 becomes 105 and 200 becomes 195.
        type(xz, R.id.editText1, "105");
        type(xz, R.id.editText2, "195");
        xz.findViewById(R.id.lby_button_bc).performClick();
        returnTo(cy, xz);

        // Outside the rows, the nearest row's offset applies: 50+5 = 55 and 250-5 = 245. Between
        // the rows, values are interpolated: 150 is halfway, so 105+0.5*90 = 150, and 175 gives
        // 105+0.75*90 = 172.5, shown as 173.
        read(cy, 50, 0, "55");
        read(cy, 150, 0, "150");
        read(cy, 175, 0, "173");
        read(cy, 250, 0, "245");
    }

    @Test
    public void l7InitialValuesReadEditedAndWrittenBehindThePassword() {
        LbyCaiyangActivity cy = caiyangScreen();
        cy.more(cy.findViewById(R.id.lby_button_clfs));
        // This menu item asks for a password in a dialog before opening the initial-value screen.
        cy.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.lby_default_define));
        AlertDialog pwd = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) pwd.findViewById(R.id.editText1)).setText("123");
        // A wrong password leaves only a message dialog, and no screen starts.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("密码错误！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The popup is not reopened; the item from the last popup is passed again.
        cy.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.lby_default_define));
        pwd = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) pwd.findViewById(R.id.editText1)).setText("666666");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The accepted password opens LbyChuzhiActivity.
        LbyChuzhiActivity cz = AppFlow.next(cy, LbyChuzhiActivity.class);
        cz.findViewById(R.id.btn_start).performClick();
        pickDevice(cz, DeviceListActivity.class, gauge.address());
        // Once connected, the screen reads the gauge's 300 and 400 into et_chuzhi3 and et_chuzhi4;
        // waiting on the first proves the read happened.
        AppFlow.waitFor(() -> "300".equals(text(cz, R.id.et_chuzhi3)));
        assertEquals("400", text(cz, R.id.et_chuzhi4));
        type(cz, R.id.et_chuzhi3, "310");
        type(cz, R.id.et_chuzhi4, "420");
        // btn_xieru sends the edited values to the gauge, which shows them on its channels 3 and
        // 4.
        cz.findViewById(R.id.btn_xieru).performClick();
        AppFlow.waitFor(() -> gauge.channel3() == 310);
        assertEquals(420, gauge.channel4());
    }

    /** Three members of W-009 kept as a run keeps them, the newest listed first. */
    private static List<LbyGoujianObject> seedMembers() throws Exception {
        List<LbyGoujianObject> members = new ArrayList<>();
        // Saved in the order C, B, A, each inserted at the front, so the returned list reads A, B,
        // C.
        for (String name : new String[]{"C", "B", "A"}) {
            File photo = new File(AppFlow.context().getFilesDir(), name + ".jpg");
            // A small file gives each member a photo path that exists on disk.
            Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
            LbyGoujianObject gj = new LbyGoujianObject();
            gj.setWtbh("W-009");
            gj.setGcmc("示例工程");
            gj.setGjmc(name);
            gj.setGjlx("现浇板");
            gj.setSjhd(100);
            gj.setCjsj("2024-05-06 10:00:00");
            gj.setZxbw("A-B/1");
            gj.setPhotoPath1(photo.getPath());
            gj.setPhotoRemark1("照片" + name);
            gj.setUserId(1L);
            gj.setCustomId(1L);
            LbyCeDianObject cd = new LbyCeDianObject();
            // One point of 103 against 100; l9 prints it as a difference of 3 and 3.0%.
            cd.setHd(103);
            cd.setCdbh("M001");
            cd.setIndex(1);
            gj.setCd(new ArrayList<>(Arrays.asList(cd)));
            // CalculateUtil.goujian fills the derived fields before the member is saved, as ending
            // a run would.
            CalculateUtil.goujian(gj);
            LbyGoujianDbManager.getInstance().save(gj);
            // Points are saved under the id the member has after being saved.
            LbyCeDianDbManager.getInstance().save(gj.getId(), gj.getCd());
            members.add(0, gj);
        }
        return members;
    }

    private static LbyGoujianViewActivity records(LbyCaiyangActivity cy) {
        cy.findViewById(R.id.lby_button_ck).performClick();
        LbyGoujianViewActivity view = AppFlow.next(cy, LbyGoujianViewActivity.class);
        // The records load in the background; three rows means all seeded members are in.
        AppFlow.waitFor(() -> view.getData().size() == 3);
        return view;
    }

    private static ExpandableListView members(Activity view) {
        return (ExpandableListView) view.findViewById(R.id.gjy_goujian_detail_parent_listview);
    }

    /** Lays the member list out so that its rows exist, as drawing the screen does. */
    private static void layOut(ExpandableListView list) {
        // Without a measure and layout pass, the list creates no child views and getChildAt
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1200, 3000);
    }

    /**
     * flatPosition counts visible rows. Each member is a group row, and an expanded group shows
     * its detail row right after it.
     */
    private static void check(ExpandableListView list, int flatPosition) {
        ((CheckBox) list.getChildAt(flatPosition).findViewById(R.id.lby_goujianview_detail_checkbox_id)).setChecked(true);
    }

    @Test
    public void l8DeletingAMemberKeepsTheOthersAndTheirChecks() throws Exception {
        LbyCaiyangActivity cy = caiyangScreen();
        seedMembers();
        LbyGoujianViewActivity view = records(cy);
        ExpandableListView list = members(view);
        // With group 0 expanded, the rows are A, A's detail, B and C. So position 3 checks C, and
        // the long click on position 2 asks to delete B.
        list.expandGroup(0);
        layOut(list);
        check(list, 3);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        List<String> left = new ArrayList<>();
        for (LbyGoujianObject gj : LbyGoujianDbManager.getInstance().getScrollDataByWtbh("W-009")) {
            left.add(gj.getGjmc());
        }
        // A and C are left, and the check on C survives the delete as the only selection.
        assertEquals(Arrays.asList("A", "C"), left);
        assertEquals("C", view.getSelectedData()[0].getGjmc());
        assertEquals(1, view.getSelectedData().length);
    }

    @Test
    public void l8LeavingTheRecordsWhileTheyLoadCrashesNothing() throws Exception {
        LbyCaiyangActivity cy = caiyangScreen();
        seedMembers();
        cy.findViewById(R.id.lby_button_ck).performClick();
        ActivityController<LbyGoujianViewActivity> screen =
                Robolectric.buildActivity(LbyGoujianViewActivity.class, shadowOf(cy).getNextStartedActivity()).setup();
        LbyGoujianViewActivity view = screen.get();
        AppFlow.waitFor(() -> view.getData().size() == 3);
        // Both loaders are Runnables. Running them after destroy checks that a late list and a
        // late load end without a crash.
        Runnable wtbhs = view.getListFragment();
        Runnable detail = (Runnable) view.getSupportFragmentManager().findFragmentById(R.id.lby_goujianview__detail_fragment);
        // Starts one load while the screen is still alive.
        wtbhs.run();
        screen.pause().stop().destroy();
        // a list that arrives, and loads that start, once the screen is gone
        shadowOf(Looper.getMainLooper()).idle();
        wtbhs.run();
        detail.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void l8OldRecordsScreenUploadsTheCheckedMemberAfterADelete() throws Exception {
        caiyangScreen();
        seedMembers();
        // The full name picks the older records screen in this package, not the imported one of
        // the same simple name.
        com.pelralin.ui.LbyGoujianViewActivity view = Robolectric.buildActivity(com.pelralin.ui.LbyGoujianViewActivity.class).setup().get();
        AppFlow.waitFor(() -> view.getData().size() == 3);
        ListView list = (ListView) view.findViewById(R.id.lbyGoujianViewListView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1200, 3000);
        // The item click on position 2 marks C, and the long click on position 0 asks to delete A.
        list.performItemClick(list.getChildAt(2), 2, 2);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        view.upload(null);
        // the list is read again once the upload is done
        List<LbyGoujianObject> left = view.getData();
        // C, the marked member, is uploaded and gets fsbz 1, while B, unmarked, stays at 0.
        AppFlow.waitFor(() -> left.size() == 2 && left.get(1).getFsbz() == 1);
        assertEquals(Arrays.asList("B", "C"), Arrays.asList(left.get(0).getGjmc(), left.get(1).getGjmc()));
        assertEquals(0, left.get(0).getFsbz());
    }

    @Test
    public void l8CheckedMembersUploadAndShowOnTheServerWithTheirPhotos() throws Exception {
        LbyCaiyangActivity cy = caiyangScreen();
        seedMembers();
        LbyGoujianViewActivity view = records(cy);
        ExpandableListView list = members(view);
        // Groups are collapsed here, so position 0 is A's row.
        layOut(list);
        check(list, 0);
        view.upload(null);
        AppFlow.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.received("lby").size());

        // view_serverdata swaps the list for the server's copy, after which isLocalData is false.
        view.view_serverdata(null);
        AppFlow.waitFor(() -> view.getData().size() == 1 && !view.isLocalData());
        assertEquals("A", view.getData().get(0).getGjmc());
        list.expandGroup(0);
        layOut(list);
        // After expanding A, row 1 is its detail row, which holds the first photo view.
        View photo = list.getChildAt(1).findViewById(R.id.lby_goujianview_detail_img1);
        view.imageView(photo);
        Intent pager = shadowOf(view).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        // Photos of server data open by URL under the service URL's pictures/ path, not by local
        // file path.
        assertTrue(pager.getStringArrayExtra("image_urls")[0].startsWith(LRAppApplication.getServiceUrl() + "pictures/"));
        assertEquals("照片A", pager.getStringArrayExtra("image_remark")[0]);
    }

    @Test
    public void l9CheckedMembersPrintWithTheScreensLabels() throws Exception {
        String printer = "66:77:88:99:AA:BB";
        // The printer's address is added to the bonded devices, so the device list offers it.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<android.bluetooth.BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(adapter.getRemoteDevice(printer));
        shadowOf(adapter).setBondedDevices(bonded);
        LbyCaiyangActivity cy = caiyangScreen();
        seedMembers();
        LbyGoujianViewActivity view = records(cy);
        ExpandableListView list = members(view);
        layOut(list);
        // With the groups collapsed, position 1 is B.
        check(list, 1);
        view.print(null);
        pickDevice(view, printer);
        // Printer output is logged under BluetoothPrinter.TAG, and printed() reads it back.
        AppFlow.waitFor(() -> printed().contains("构件名称：B"));
        String out = printed();
        assertTrue(out, out.contains("委托编号：W-009"));
        assertTrue(out, out.contains("设计厚度：100mm"));
        // The point line: index 1, thickness 103, a difference of 3 from 100, 3.0%, and the pass
        // label.
        assertTrue(out, out.contains("1  103  3  3.0%  合格"));
        assertFalse(out, out.contains("构件名称：A"));
    }

    @Test
    public void l10CheckedMembersGoToThePcProgram() throws Exception {
        PcProgram pc = new PcProgram();
        // overClassic makes the PcProgram reachable under this name and address, so the device
        // list can pick it.
        pc.overClassic("PC-01", "66:77:88:99:AA:CC");
        LbyCaiyangActivity cy = caiyangScreen();
        seedMembers();
        LbyGoujianViewActivity view = records(cy);
        ExpandableListView list = members(view);
        layOut(list);
        // Positions 0 and 2 are A and C, since the groups are collapsed.
        check(list, 0);
        check(list, 2);
        view.sendPC(null);
        pickDevice(view, "66:77:88:99:AA:CC");
        // The send is done once both members have arrived and a dialog shows OK0002.
        AppFlow.waitFor(() -> pc.members().size() == 2 && ShadowAlertDialog.getLatestAlertDialog() != null
                && "OK0002".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        Set<String> names = new HashSet<>();
        for (org.pelralin.json.JSONObject m : pc.members()) {
            names.add(m.getString("gjmc"));
            assertEquals(103, m.getJSONArray("cd").getJSONObject(0).getInt("hd"));
            // Photo paths go out empty.
            assertEquals("", m.getString("photoPath1"));
        }
        assertEquals(new HashSet<>(Arrays.asList("A", "C")), names);

        // a second send to the same PC program is answered too
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        view.sendPC(null);
        pickDevice(view, "66:77:88:99:AA:CC");
        AppFlow.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first
                && "OK0002".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The second send's two members add to the first two.
        assertEquals(4, pc.members().size());
    }

    private static String printed() {
        StringBuilder b = new StringBuilder();
        // Joins every message logged under the printer's tag, one per line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BluetoothPrinter.TAG)) {
            b.append(item.msg).append('\n');
        }
        return b.toString();
    }

    @Test
    public void pointsPassWithinTheMemberTypesTolerance() {
        // Only signs in and opens the sampling screen, which gets the app and its databases ready
        // for CalculateUtil.
        caiyangScreen();
        LbyGoujianObject gj = new LbyGoujianObject();
        gj.setSjhd(100);
        gj.setGjlxIndex(0);
        List<LbyCeDianObject> cds = new ArrayList<>();
        for (int hd : new int[]{94, 95, 110, 111}) {
            LbyCeDianObject cd = new LbyCeDianObject();
            cd.setHd(hd);
            cds.add(cd);
        }
        gj.setCd(cds);
        CalculateUtil.goujian(gj);
        // Against 100, 94 (-6%) and 111 (+11%) get hg 1, while 95 (-5%) and 110 (+10%) get 0, so
        // both bounds count as passing. Two of four passing gives 50%.
        assertEquals(Arrays.asList(1, 0, 0, 1), Arrays.asList(cds.get(0).getHg(), cds.get(1).getHg(), cds.get(2).getHg(), cds.get(3).getHg()));
        assertEquals("50%", gj.getHgl());
        // xdpc is (94-100)/100*100 = -6.0.
        assertEquals(-6.0, cds.get(0).getXdpc(), 1e-9);

        // Type index 5 has a range wide enough to take all four points.
        gj.setGjlxIndex(5);
        CalculateUtil.goujian(gj);
        assertEquals(Arrays.asList(1, 1, 1, 1), Arrays.asList(cds.get(0).getHg(), cds.get(1).getHg(), cds.get(2).getHg(), cds.get(3).getHg()));
    }

    @Test
    public void changedTolerancesAreKeptAndApplied() {
        caiyangScreen();
        // A new tolerance row gets its own id and reads back as it was saved.
        LbyScopeObject added = new LbyScopeObject();
        added.setSubValue(-3);
        added.setSuperValue(8);
        long id = LbyScopeDbManager.getManager().save(added);
        assertEquals(8, LbyScopeDbManager.getManager().getEntityById((int) id).getSuperValue());
        // With row 1's upper bound raised to 20, a point at 115 (+15%) on a member with no type
        // index set gets hg 0.
        LbyScopeObject slab = LbyScopeDbManager.getManager().getEntityById(1);
        slab.setSuperValue(20);
        LbyScopeDbManager.getManager().update(slab);
        LbyGoujianObject gj = new LbyGoujianObject();
        gj.setSjhd(100);
        LbyCeDianObject cd = new LbyCeDianObject();
        cd.setHd(115);
        gj.setCd(new ArrayList<>(Arrays.asList(cd)));
        CalculateUtil.goujian(gj);
        assertEquals(0, cd.getHg());
    }

    @Test
    public void theOldMainScreenKeepsTheTypeIndexWhenTheModeIsPicked() {
        caiyangScreen();
        // Built directly rather than reached through the home tile.
        LbyMainActivity main = Robolectric.buildActivity(LbyMainActivity.class).setup().get();
        type(main, R.id.edit_wtbh, "W-003");
        type(main, R.id.edit_gjmc, "3层梁");
        type(main, R.id.edit_sjhd, "180");
        type(main, R.id.edit_zxbw, "A-B/1");
        main.findViewById(R.id.edit_gjlx).performClick();
        // Item 2 of the type dialog and item 1 of the edit_clfs dialog. caiyang then stores both
        // the type text and its index in sysset.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        main.findViewById(R.id.edit_clfs).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        main.caiyang(null);
        assertEquals("现浇梁", main.getSharedPreferences("sysset", Context.MODE_PRIVATE).getString("lby_gjlx", ""));
        assertEquals(2, main.getSharedPreferences("sysset", Context.MODE_PRIVATE).getInt("lby_gjlx_index", 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDialMadeInCodeDrawsInBlue() {
        // Built from code with no layout attributes, so the blue comes from its own defaults.
        LbyChartView dial = new LbyChartView(AppFlow.context());
        // Laid out at 600 by 600 so it has a size to draw at; NATIVE graphics make draw write real
        // pixels into the bitmap.
        dial.layout(0, 0, 600, 600);
        Bitmap shot = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        dial.draw(new Canvas(shot));
        // on the dial's horizontal diameter, between its inner and middle rings
        assertEquals(AppFlow.context().getResources().getColor(R.color.blue), shot.getPixel(430, 300));
    }

    @Test
    public void anUnregisteredGaugeIsRefused() {
        // Never registered, so connecting to it is refused with a message naming its name and
        // address.
        StubFloorGauge other = new StubFloorGauge("LBY-99", "00:11:22:33:44:99", 300, 400);
        LbyCaiyangActivity cy = caiyangScreen();
        type(cy, R.id.edit_wtbh, "W-001");
        cy.findViewById(R.id.lby_button_cy).performClick();
        pickDevice(cy, other.address());
        AppFlow.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("未注册"));
        assertEquals("楼板仪(LBY-99,00:11:22:33:44:99)未注册，请确认使用的是示例精测仪器厂出品的仪器!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the refusal, no run is going and saving stays off.
        assertFalse(cy.isCaiyanging());
        assertFalse(cy.findViewById(R.id.lby_button_bc).isEnabled());
    }
}
