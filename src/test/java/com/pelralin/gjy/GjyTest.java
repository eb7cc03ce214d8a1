/*
 * Runs the rebar detector module end to end under Robolectric against a StubServer, simulated BLE
 * peers and fresh databases. setUp signs an account in and turns on Bluetooth, BLE and location,
 * so each test can reach the module from the home screen with a RebarDetector ready to answer;
 * tearDown closes DataUploadThread, the BLE service and the server. Tests build members with
 * member(), save them straight to the database or produce them through a detector scan, and then
 * check what the screens show, what the database keeps and what the server or PC program received.
 */
package com.pelralin.gjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonor.object.GjyCeDianObject;
import com.jalvonor.object.GjyGoujianObject;
import com.jalvonor.service.BleBluetoothService;
import com.jalvonor.service.ServiceFactory;
import com.jalvonor.util.CalculateUtil;
import com.pelralin.AccountHelper;
import com.pelralin.database.GjyCeDianDbManager;
import com.pelralin.database.GjyGoujianDbManager;
import com.pelralin.model.User;
import com.pelralin.testing.AppFlow;
import com.pelralin.ui.BleDeviceList_LandscapeActivity;
import com.pelralin.ui.GjyCaiyangActivity;
import com.pelralin.ui.GjyChartView;
import com.pelralin.ui.GjyGongchengActivity;
import com.pelralin.ui.GjyMainActivity;
import com.pelralin.ui.GjyMainDetailFragment;
import com.pelralin.ui.ImagePagerActivity;
import com.pelralin.ui.NewLoginActivity;
import com.pelralin.ui.PhotoActivity_Landscape;
import com.pelralin.ui.R;
import com.pelralin.ui.StartTest;
import com.pelralin.util.UtilTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelralin.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import stubdevices.BleUartPeer;
import stubdevices.PcProgram;
import stubdevices.RebarDetector;
import stubserver.StubServer;

/** G1-G10, the rebar detector: records, projects, BLE scans, saving, upload and sending to the PC. */
@RunWith(RobolectricTestRunner.class)
public class GjyTest {

    /**
     * Name the detector advertises; registerInstrument and the refusal tests look for it.
     */
    private static final String DETECTOR = "GJY-01";
    private static final String DETECTOR_MAC = "00:11:22:33:44:01";
    private static final String PC_MAC = "00:11:22:33:44:02";

    private StubServer server;
    private RebarDetector detector;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
        AppFlow.freshDatabases();
        UtilTool.copyDataBase(AppFlow.context());
        server.addAccount("13800000007", "pw7", "示例单位");
        // Logged in through the service directly rather than through the login screen, and stored
        // with AccountHelper so the app starts signed in.
        User user = (User) ServiceFactory.getDefaultRequestService().login("13800000007", "pw7").getData();
        AccountHelper.login(user, user.getCookie());
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(AppFlow.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Gives every media source empty media info, since the shadow player needs info for each
        // source the app sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        detector = new RebarDetector(DETECTOR, DETECTOR_MAC);
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so no thread, link or port carries over into
        // the next one.
        DataUploadThread.close();
        BleBluetoothService.destroyService();
        server.stop();
    }

    // ---- helpers ----

    /** Signed in, from the start to the home's 钢筋检测 tile. */
    private GjyMainActivity openModule() {
        NewLoginActivity home = AppFlow.next(StartTest.splash(), NewLoginActivity.class);
        GridView grid = home.findViewById(R.id.gv_modules);
        // Position 2 is the rebar tile in the home grid's click handler.
        grid.performItemClick(null, 2, 2);
        return AppFlow.next(home, GjyMainActivity.class);
    }

    /**
     * Builds a beam member with fixed field values and one point per value in hd, with points
     * numbered from 1. CalculateUtil.goujian then fills in the pass marks and pass rate the
     * screens show, so a caller that changes a field afterwards runs it again, as
     * coverLimitsPassOrFailForBeamAndSlab does for the slab.
     */
    private static GjyGoujianObject member(String wtbh, String gjmc, int... hd) {
        GjyGoujianObject gj = new GjyGoujianObject();
        gj.setWtbh(wtbh);
        gj.setGcmc("Bridge");
        gj.setGjmc(gjmc);
        gj.setGjlx(GjyGoujianObject.GJLX_LIANG);
        gj.setSmlx(GjyGoujianObject.JCFS_DD);
        gj.setXsjhd(25);
        gj.setXzjzj(16);
        gj.setCjsj("2024-05-01 10:00:00");
        List<GjyCeDianObject> points = new ArrayList<GjyCeDianObject>();
        for (int h : hd) {
            GjyCeDianObject cd = new GjyCeDianObject();
            cd.setHd(h);
            cd.setZj(16);
            cd.setCdbh(String.valueOf(points.size() + 1));
            points.add(cd);
        }
        gj.setXcequs(points);
        CalculateUtil.goujian(gj);
        return gj;
    }

    /**
     * Writes straight to the database and returns the new row id.
     */
    private static long save(GjyGoujianObject gj) {
        return GjyGoujianDbManager.getInstance().save(gj);
    }

    /**
     * Five fixed bytes in the cache directory; the tests need only a file that exists at an
     * absolute path.
     */
    private static File photo(String name) throws Exception {
        File file = new File(AppFlow.context().getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        return file.getAbsoluteFile();
    }

    private static ExpandableListView members(Activity main) {
        return main.findViewById(R.id.gjy_goujian_detail_parent_listview);
    }

    private static ListView commissions(Activity main) {
        return main.findViewById(R.id.item_list);
    }

    /**
     * ListView rows exist as child views only after a layout, so this runs before and after any
     * change that adds or moves rows.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
    }

    /** All the texts shown under a view. */
    private static String texts(View view) {
        // Depth-first, with each text followed by |, so a point row reads like |40|16|×|.
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The row on screen for a member (group). */
    private static View groupRow(ExpandableListView list, int group) {
        // The child index is the flat position minus the first visible one, so this works only for
        // rows on screen; layout and setSelection come first.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    /**
     * Returns empty text rather than null when no alert is showing, so waitFor conditions can call
     * contains directly.
     */
    private static String alertMessage() {
        AlertDialog alert = latestAlert();
        return alert == null || !alert.isShowing() ? "" : String.valueOf(shadowOf(alert).getMessage());
    }

    /** Answers the latest dialog with its positive button. */
    private static void confirm() {
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that work the click posted has run before the next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits for the upload task the app just started (its loading dialog) to end. */
    private static void waitForUpload() {
        // Must run right after the click that starts the upload, while its loading dialog is still
        // the latest one.
        final Dialog loading = ShadowDialog.getLatestDialog();
        AppFlow.waitFor(() -> !loading.isShowing());
    }

    /** Hands the screen a child screen's result, as the platform does when the child finishes. */
    private static void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // Robolectric does not deliver results between activities on its own.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Picks a device in the BLE scan list the screen opened. */
    private static void pickDevice(Activity from, String address) {
        BleDeviceList_LandscapeActivity list = AppFlow.next(from, BleDeviceList_LandscapeActivity.class);
        ListView devices = list.findViewById(R.id.devices);
        // Clicks each row whose text contains the address.
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            if (String.valueOf(devices.getAdapter().getItem(i)).contains(address)) {
                shadowOf(devices).performItemClick(i);
            }
        }
        returnTo(from, list);
    }

    /** Commission W-1 picked in the project screen, then the detector picked and connected. */
    private GjyMainActivity connectDetector(boolean registered) {
        // Unregistered runs leave the server without the detector, for the refusal tests.
        if (registered) {
            AppFlow.registerInstrument(DETECTOR);
        }
        server.addProject("gjy", "W-1", "Bridge");
        final GjyMainActivity main = openModule();
        main.caiyang(null);
        final GjyGongchengActivity projects = AppFlow.next(main, GjyGongchengActivity.class);
        final ListView list = projects.findViewById(R.id.listViewgc);
        // The project list arrives from the server in the background.
        AppFlow.waitFor(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        returnTo(main, projects);
        pickDevice(main, DETECTOR_MAC);
        return main;
    }

    /** The sampling screen the header opened. */
    private GjyCaiyangActivity scanScreen(GjyMainActivity main) {
        AppFlow.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        GjyCaiyangActivity scan = AppFlow.next(main, GjyCaiyangActivity.class);
        AppFlow.waitFor(() -> true);
        return scan;
    }

    private static Bitmap draw(Activity scan) {
        GjyChartView chart = scan.findViewById(R.id.gjyChartView);
        // Fixed 1280×700 bounds make the chart draw at the same size in every test, so pixel
        // positions stay stable.
        chart.layout(0, 0, 1280, 700);
        Bitmap shown = Bitmap.createBitmap(1280, 700, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(shown));
        return shown;
    }

    // ---- one test a job ----

    @Test
    public void g1LocalRecordsByCommissionAndMember() {
        // KL-1's 20 passes and its 40 fails, so its pass rate is 50.0% and the row for 40 shows ×;
        // the limits are the ones coverLimitsPassOrFailForBeamAndSlab checks, where 36 already
        // fails for a beam.
        save(member("W-1", "KL-1", 20, 40));
        save(member("W-2", "KL-9", 25));
        final GjyMainActivity main = openModule();
        // Both commissions are listed, while the member list holds one group, KL-1, as the text
        // check below proves.
        AppFlow.waitFor(() -> commissions(main).getAdapter().getCount() == 2 && members(main).getExpandableListAdapter().getGroupCount() == 1);
        assertFalse(members(main).getExpandableListAdapter().isEmpty());
        layout(main);
        members(main).expandGroup(0);
        layout(main);
        String shown = texts(members(main));
        // 未上传云端 marks a member that is not yet uploaded; g2 checks 已上传云端 on the server list.
        assertTrue(shown, shown.contains("KL-1") && shown.contains("未上传云端") && shown.contains("50.0%"));
        assertTrue(shown, shown.contains("厚度(mm)|") && shown.contains("|40|16|×|"));
    }

    @Test
    public void g2ServerRecordsAndBackToLocal() {
        GjyGoujianObject up = member("W-S", "KL-S", 30);
        // Uploaded through the service directly, so only the server holds KL-S and only the
        // database holds KL-L.
        assertTrue(ServiceFactory.getDefaultRequestService().uploadGjyGoujian(up).isSuccessful());
        save(member("W-L", "KL-L", 30));
        final GjyMainActivity main = openModule();
        AppFlow.waitFor(() -> members(main).getExpandableListAdapter().getGroupCount() == 1);
        main.findViewById(R.id.viewServerGoujian).performClick();
        // All three conditions together make sure both the commission list and the member list
        // have switched to the server data, not just one of them.
        AppFlow.waitFor(() -> "W-S".equals(commissions(main).getAdapter().getItem(0))
                && members(main).getExpandableListAdapter().getGroupCount() == 1
                && "KL-S".equals(((GjyGoujianObject) members(main).getExpandableListAdapter().getGroup(0)).getGjmc()));
        layout(main);
        assertTrue(texts(members(main)).contains("已上传云端"));
        main.findViewById(R.id.viewLocalGoujian).performClick();
        // Switching back must reload the local data rather than keep showing the server list.
        AppFlow.waitFor(() -> "W-L".equals(commissions(main).getAdapter().getItem(0))
                && "KL-L".equals(((GjyGoujianObject) members(main).getExpandableListAdapter().getGroup(0)).getGjmc()));
    }

    @Test
    public void g3MemberPhotosOpenInTheViewer() throws Exception {
        // Photos go in slots 1 and 3 only, leaving slot 2 empty.
        GjyGoujianObject gj = member("W-1", "KL-1", 30);
        gj.setPhotoPath1(photo("a.jpg").getPath());
        gj.setPhotoRemark1("east");
        gj.setPhotoPath3(photo("c.jpg").getPath());
        gj.setPhotoRemark3("west");
        save(gj);
        final GjyMainActivity main = openModule();
        AppFlow.waitFor(() -> members(main).getExpandableListAdapter().getGroupCount() == 1);
        layout(main);
        members(main).expandGroup(0);
        layout(main);
        main.findViewById(R.id.gjy_detail_img1).performClick();
        Intent viewer = shadowOf(main).peekNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        // The empty slot is skipped, so the viewer gets two images, and west, from slot 3, sits at
        // index 1.
        assertEquals(2, viewer.getStringArrayExtra("image_urls").length);
        assertEquals("west", viewer.getStringArrayExtra("image_remark")[1]);
        AppFlow.next(main, ImagePagerActivity.class);
    }

    @Test
    public void g4LongPressDeletesTheMemberPressedAndItsPoints() throws Exception {
        // Saved in this order, so the ids rise from KL-0 to KL-2.
        save(member("W-1", "KL-0", 29));
        final long kept = save(member("W-1", "KL-1", 30));
        final long gone = save(member("W-1", "KL-2", 30, 31));
        final GjyMainActivity main = openModule();
        AppFlow.waitFor(() -> members(main).getExpandableListAdapter().getGroupCount() == 3);
        layout(main);
        // The box checked next is on the last group, KL-0, while no row is expanded yet.
        ExpandableListView list = members(main);
        ((CheckBox) groupRow(list, 2).findViewById(R.id.gjy_main_detail_checkbox_id)).performClick();
        list.expandGroup(0);
        layout(main);
        // KL-2 (id desc: group 0) is expanded above; KL-1, group 1, is now flat row 2; KL-0, below it, is checked
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        assertEquals(2, flat);
        // Read as a group index, flat position 2 would be KL-0; the assertions below require KL-1
        // gone and KL-0 still there.
        list.getOnItemLongClickListener().onItemLongClick(list, groupRow(list, 1), flat, 0);
        confirm();
        assertNull(GjyGoujianDbManager.getInstance().find(kept));
        assertEquals("KL-2", GjyGoujianDbManager.getInstance().find(gone).getGjmc());
        // KL-1's points go with it, while KL-2 keeps both of its points.
        assertEquals(0, GjyCeDianDbManager.getInstance().getCount((int) kept));
        assertEquals(2, GjyCeDianDbManager.getInstance().getCount((int) gone));
        // Uploading after the delete shows that the check stayed on KL-0.
        main.upload(null);
        waitForUpload();
        assertEquals("KL-0", new JSONObject(server.received("gjy").get(0)).getString("gjmc"));
    }

    @Test
    public void g5UploadsTheCheckedMemberWithItsPhoto() throws Exception {
        // Twelve members, so reaching the oldest takes scrolling.
        for (int i = 0; i < 12; i++) {
            GjyGoujianObject gj = member("W-1", "KL-" + i, 30);
            if (i == 0) {
                gj.setPhotoPath1(photo("up.jpg").getPath());
            }
            save(gj);
        }
        final GjyMainActivity main = openModule();
        AppFlow.waitFor(() -> members(main).getExpandableListAdapter().getGroupCount() == 12);
        layout(main);
        ExpandableListView list = members(main);
        // Scrolls group 11, the oldest, onto the screen so groupRow can find its row.
        list.setSelection(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(11)));
        layout(main);
        // the last row (KL-0, the oldest) shows in a recycled view
        ((CheckBox) groupRow(list, 11).findViewById(R.id.gjy_main_detail_checkbox_id)).performClick();
        // The upload button sends only the checked member, as the server's first received record
        // shows.
        main.findViewById(R.id.upload).performClick();
        waitForUpload();
        JSONObject sent = new JSONObject(server.received("gjy").get(0));
        assertEquals("KL-0", sent.getString("gjmc"));
        // The server's copy carries a server-side photo path, not the local file path.
        assertTrue(sent.getString("photoPath1").startsWith("pictures/"));
        assertEquals("KL-0", GjyGoujianDbManager.getInstance().getScrollData(1).get(0).getGjmc());
    }

    @Test
    public void g6ProjectPickedFromTheServerOrTyped() {
        // One server project, so the picker's list has exactly one row to click.
        server.addProject("gjy", "W-7", "Harbour");
        GjyMainActivity main = openModule();
        main.caiyang(null);
        final GjyGongchengActivity projects = AppFlow.next(main, GjyGongchengActivity.class);
        final ListView list = projects.findViewById(R.id.listViewgc);
        AppFlow.waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        Intent picked = shadowOf(projects).getResultIntent();
        assertEquals("W-7", picked.getStringExtra("wtbh"));
        assertEquals("Harbour", picked.getStringExtra("gcmc"));
        assertTrue(picked.getLongExtra("gcid", 0) > 0);

        // A second visit types the project in instead of picking one.
        main.caiyang(null);
        GjyGongchengActivity typed = AppFlow.next(main, GjyGongchengActivity.class);
        ((EditText) typed.findViewById(R.id.lby_select_gc_wtbh)).setText("W-8");
        ((EditText) typed.findViewById(R.id.lby_select_gc_gcmc)).setText("Tunnel");
        typed.findViewById(R.id.button1).performClick();
        assertEquals("W-8", shadowOf(typed).getResultIntent().getStringExtra("wtbh"));
        // A typed project returns RESULT_OK as well as its values.
        assertEquals(Activity.RESULT_OK, shadowOf(typed).getResultCode());
    }

    @Test
    public void g7ScanAddsAPointForEachRebarFound() {
        GjyMainActivity main = connectDetector(true);
        detector.header(1, "KL-3", 0, 25, 25, 16, 16);
        GjyCaiyangActivity scan = scanScreen(main);
        // Opening the sampling screen leaves exactly one write at the detector.
        assertEquals(1, detector.writes().size());
        // A write through the app's service reaches the detector as its second write, byte for
        // byte.
        BleBluetoothService.getService().write(0x31);
        AppFlow.waitFor(() -> detector.writes().size() == 2);
        assertEquals(0x31, detector.writes().get(1)[0]);
        // Three frames are sent, and two points are expected from them.
        detector.frame(10, 40, 100, 0, 0, 24);
        detector.frame(120, 90, 202, 118, 30, 30);
        detector.frame(300, 95, 202, 296, 40, 40);
        AppFlow.waitFor(() -> scanPoints(scan) == 2);
        draw(scan);
        GjyChartView chart = scan.findViewById(R.id.gjyChartView);
        // Offered at most 700, the chart takes all of it.
        chart.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.AT_MOST));
        assertEquals(700, chart.getMeasuredHeight());
        // The end prompt names the point count, and the drawer fields already hold the header's
        // member name and the picked commission.
        scan.stop(null);
        assertEquals("2个测点，是否要结束本次采样？", alertMessage());
        assertEquals("KL-3", ((EditText) scan.findViewById(R.id.edit_gjmc)).getText().toString());
        assertEquals("W-1", ((EditText) scan.findViewById(R.id.edit_wtbh)).getText().toString());
    }


    /** A photo with a remark comes back from the photo screen. */
    private static void takePhoto(GjyCaiyangActivity scan, String remark) throws Exception {
        // paizhao must start the landscape photo screen for a result; the intent handed back
        // supplies a remark and an image path, as that screen would.
        scan.paizhao(null);
        Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(PhotoActivity_Landscape.class.getName(), camera.getComponent().getClassName());
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("remark", remark).putExtra("imgname", photo(remark + ".jpg").getPath()));
    }

    @Test
    public void g8PhotoAndMemberNameFromTheDrawerAreSaved() throws Exception {
        GjyMainActivity main = connectDetector(true);
        // The header names the member KL-4; the drawer edit below must win over it.
        detector.header(1, "KL-4", 1, 20, 20, 12, 12);
        final GjyCaiyangActivity scan = scanScreen(main);
        detector.frame(100, 90, 202, 98, 22, 22);
        AppFlow.waitFor(() -> scanPoints(scan) == 1);
        takePhoto(scan, "north");
        scan.gjinfo(null);
        scan.findViewById(R.id.edit_wtbh).performClick(); // the drawer's commission field: no picker here, no crash
        ((EditText) scan.findViewById(R.id.edit_gjmc)).setText("KL-4B");
        // Detector event 2 is followed by the member appearing in the database, which is what the
        // wait checks.
        detector.event(2);
        AppFlow.waitFor(() -> GjyGoujianDbManager.getInstance().getWtbhList().size() == 1);
        GjyGoujianObject saved = GjyGoujianDbManager.getInstance().getScrollDataByWtbh("W-1").get(0);
        assertEquals("KL-4B", saved.getGjmc());
        assertEquals("north", saved.getPhotoRemark1());
        // Saved with the edited name, the photo's remark in slot 1 and the single point.
        assertEquals(1, saved.getXcequs().size());
    }

    @Test
    public void g9EndAndSaveThroughTheDialogsThenAutoUpload() throws Exception {
        // Turns on the setting_zdsc preference, under which saving is followed by an upload, as
        // the assertions below show; commit writes it before the screens read it.
        android.preference.PreferenceManager.getDefaultSharedPreferences(AppFlow.context()).edit()
                .putBoolean("setting_zdsc", true).commit();
        GjyMainActivity main = connectDetector(true);
        detector.header(1, "KL-5", 0, 25, 25, 16, 16);
        final GjyCaiyangActivity scan = scanScreen(main);
        detector.frame(100, 90, 202, 98, 30, 30);
        detector.frame(200, 90, 202, 198, 10, 10);
        AppFlow.waitFor(() -> scanPoints(scan) == 2);
        takePhoto(scan, "south");
        scan.stop(null);
        // The first confirm ends sampling, and the next alert sums up the X points.
        confirm();
        // The summary reads: 2 points checked in the X direction, of which 1 passed.
        assertTrue(alertMessage(), alertMessage().contains("X方向检测了2个测点，其中：1个测点合格"));
        confirm();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The save result dialog is second to last; the last one is the upload's loading dialog,
        // which waitForUpload takes as the latest.
        Dialog saved = shown.get(shown.size() - 2);
        waitForUpload();
        assertEquals(1, server.received("gjy").size());
        GjyGoujianObject member = GjyGoujianDbManager.getInstance().getScrollDataByWtbh("W-1").get(0);
        // fsbz is 1 once the upload has gone through.
        assertEquals(1, member.getFsbz());
        assertEquals("KL-5", member.getGjmc());
        assertEquals("Bridge", member.getGcmc());
        // The second point, from the second frame, failed.
        assertFalse(member.getXcequs().get(1).isHg());
        ((AlertDialog) saved).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Confirming the save result dialog closes the sampling screen.
        assertTrue(scan.isFinishing());
    }

    @Test
    public void g10CheckedMemberSentToThePcProgram() {
        // KL-Q is newer, so it is group 0, and KL-P, group 1, is the one checked.
        save(member("W-1", "KL-P", 30));
        save(member("W-1", "KL-Q", 31));
        PcProgram pc = new PcProgram();
        BleUartPeer module = pc.overBle("PC-LINK", PC_MAC);
        final GjyMainActivity main = openModule();
        AppFlow.waitFor(() -> members(main).getExpandableListAdapter().getGroupCount() == 2);
        layout(main);
        ((CheckBox) groupRow(members(main), 1).findViewById(R.id.gjy_main_detail_checkbox_id)).performClick();
        module.accepting(false); // the PC program's import is not open
        main.sendPC(null);
        pickDevice(main, PC_MAC);
        // The failure alert appears, and the dialog shown before it has been closed.
        AppFlow.waitFor(() -> alertMessage().contains("连接失败，请在电脑"));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertFalse(shown.get(shown.size() - 2).isShowing());
        confirm();
        module.accepting(true);
        // Sending again once the PC accepts delivers the checked member, answered with OK0001.
        main.sendPC(null);
        pickDevice(main, PC_MAC);
        AppFlow.waitFor(() -> alertMessage().contains("OK0001"));
        assertEquals(1, pc.members().size());
        assertEquals("KL-P", pc.members().get(0).getString("gjmc"));
        confirm();
        main.sendPC(null); // the same PC program again
        pickDevice(main, PC_MAC);
        AppFlow.waitFor(() -> alertMessage().contains("OK0001"));
        // A second send to the same PC program adds a second member there.
        assertEquals(2, pc.members().size());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void coverLimitsPassOrFailForBeamAndSlab() {
        // Values sit in pairs one apart: for the beam 18 and 35 pass while 17 and 36 fail, and for
        // the slab 20 and 33 pass while 19 and 34 fail. Two of four pass in each, hence a rate of
        // 50.0.
        GjyGoujianObject beam = member("W", "L", 18, 17, 35, 36);
        GjyGoujianObject slab = member("W", "B", 20, 19, 33, 34);
        slab.setGjlx(GjyGoujianObject.GJLX_BAN);
        // Recalculated because the type changed after member() had computed the results.
        CalculateUtil.goujian(slab);
        for (GjyGoujianObject gj : new GjyGoujianObject[]{beam, slab}) {
            List<GjyCeDianObject> p = gj.getXcequs();
            assertTrue(p.get(0).isHg() && !p.get(1).isHg() && p.get(2).isHg() && !p.get(3).isHg());
            assertEquals(50.0, gj.getZhgl(), 1e-9);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLiveSignalRisesFromTheBottomOfItsBox() {
        GjyMainActivity main = connectDetector(true);
        detector.header(1, "KL-6", 0, 25, 25, 16, 16);
        final GjyCaiyangActivity scan = scanScreen(main);
        detector.frame(120, 95, 202, 118, 30, 30);
        AppFlow.waitFor(() -> scanPoints(scan) == 1);
        // Drawn with native graphics so pixel colours can be read back.
        Bitmap shown = draw(scan);
        int blue = AppFlow.context().getResources().getColor(R.color.blue);
        List<int[]> runs = new ArrayList<int[]>(); // the blue runs down the middle of the signal box
        for (int y = 0; y < shown.getHeight(); y++) {
            if (shown.getPixel(1245, y) != blue) {
                continue;
            }
            if (runs.isEmpty() || runs.get(runs.size() - 1)[1] != y - 1) {
                runs.add(new int[]{y, y});
            }
            runs.get(runs.size() - 1)[1] = y;
        }
        int bar = 0; // the longest: the bar with the box's bottom edge; the run before it is the box's top edge
        for (int i = 1; i < runs.size(); i++) {
            if (runs.get(i)[1] - runs.get(i)[0] > runs.get(bar)[1] - runs.get(bar)[0]) {
                bar = i;
            }
        }
        // The inner box edges sit one pixel below the top edge's first pixel and one above the
        // bar's last.
        int top = runs.get(bar - 1)[0] + 1;
        int bottom = runs.get(bar)[1] - 1;
        // The bar's height must be the inner height scaled by 95/120, within 2 pixels; an inner
        // height of 240 expects 190.
        assertEquals(95 * (bottom - top) / 120, bottom - runs.get(bar)[0], 2);
    }

    @Test
    public void pointsTravelWithTheirMemberAndMatchByTheirId() throws Exception {
        // Writing a member with points must not throw, so the member and its points have to be
        // serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(member("W", "L", 30, 31));
        GjyCeDianObject a = new GjyCeDianObject();
        a.setId(7);
        GjyCeDianObject b = new GjyCeDianObject();
        b.setId(7);
        Set<GjyCeDianObject> seen = new HashSet<GjyCeDianObject>();
        seen.add(a);
        // Points with the same id are equal, with equal hash codes, whatever else they hold.
        assertTrue(seen.contains(b));
    }

    @Test
    public void gcPointsWithReadingsNotYetEntered() {
        GjyGoujianObject gc2 = member("W", "GC", 0);
        gc2.setSmlx(GjyGoujianObject.JCFS_GC2);
        // With every GC2 reading at zero, the point's hd stays 0.
        gc2.getXcequs().get(0).setValue(0, 0);
        CalculateUtil.goujian(gc2);
        assertEquals(0, gc2.getXcequs().get(0).getHd());
        GjyGoujianObject gc6 = member("W", "GC", 0);
        gc6.setSmlx(GjyGoujianObject.JCFS_GC6);
        // Two of the six readings are zero, and the expected hd is 24.
        int[] read = {20, 22, 0, 0, 26, 26};
        for (int i = 0; i < read.length; i++) {
            gc6.getXcequs().get(0).setValue(i, read[i]);
        }
        CalculateUtil.goujian(gc6);
        assertEquals(24, gc6.getXcequs().get(0).getHd());
    }

    @Test
    public void aProfileScanTurnedToYKeepsItsXSignals() {
        GjyMainActivity main = connectDetector(true);
        detector.header(3, "L-9", 0, 25, 25, 16, 12);
        final GjyCaiyangActivity scan = scanScreen(main);
        // Two X frames, from which one X point is expected.
        detector.frame(100, 60, 202, 0, 0, 0);
        detector.frame(200, 90, 202, 198, 24, 24);
        AppFlow.waitFor(() -> scanPoints(scan) == 1);
        // Event 3 switches to Y; one Y frame then gives a Y point, while the X signal list keeps
        // its two entries and the Y list gets one.
        detector.event(3);
        detector.frame(10, 50, 202, 10, 20, 20);
        AppFlow.waitFor(() -> scanned(scan).getYcds() == 1);
        assertEquals(2, scanned(scan).getXh().size());
        assertEquals(1, scanned(scan).getYxh().size());
    }

    @Test
    public void aDeviceWithoutTheDetectorServiceIsAFailedLink() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:09");
        final List<BluetoothGatt> gatts = new ArrayList<BluetoothGatt>();
        // Captures each BluetoothGatt the connect opens instead of connecting for real.
        shadowOf(device).setGattConnectionInterceptor(gatts::add);
        final List<Integer> states = new ArrayList<Integer>();
        BleBluetoothService.createService(AppFlow.context(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                states.add(msg.arg1);
            }
        }, false);
        BleBluetoothService.getService().connect(device);
        // The only service on offer is one other than the detector's.
        shadowOf(gatts.get(0)).addDiscoverableService(new BluetoothGattService(
                UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        // Reports the link as connected, then idles so discovery and the handler's messages run.
        shadowOf(gatts.get(0)).notifyConnection(device.getAddress());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BleBluetoothService.STATE_CONNECT_FAILED, (int) states.get(states.size() - 1));
    }

    @Test
    public void commissionsReadWhileTheScreenIsAwayArriveSafely() {
        save(member("W-1", "KL-1", 30));
        ActivityController<GjyMainActivity> screen = Robolectric.buildActivity(GjyMainActivity.class).setup();
        final GjyMainActivity main = screen.get();
        AppFlow.waitFor(() -> members(main).getExpandableListAdapter().getGroupCount() == 1);
        save(member("W-2", "KL-2", 30));
        // The screen is paused, saves its state and stops while this block still holds
        // GjyMainDetailFragment's class monitor, with query already started.
        synchronized (GjyMainDetailFragment.class) { // the list is still being read as the screen goes to the background
            main.getListFragment().query();
            screen.pause().saveInstanceState(new Bundle()).stop();
        }
        // The read still arrives and fills in both commissions after the screen went to the
        // background.
        AppFlow.waitFor(() -> commissions(main).getAdapter().getCount() == 2);
        final Dialog loading = ShadowDialog.getLatestDialog();
        AppFlow.waitFor(() -> !loading.isShowing());
        main.getListFragment().query(); // read, then the screen closes before the list is shown
        long end = System.currentTimeMillis() + 10000;
        // Spins until the main looper has pending work, for at most 10 seconds, so destroy comes
        // after the read's result is posted and before it runs.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        screen.destroy();
        // Running the posted result after destroy must not throw.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void imageScanDrawsBeforeAndAfterItsFirstRow() {
        GjyMainActivity main = connectDetector(true);
        detector.header(5, "BAN-1", 1, 20, 20, 12, 10);
        final GjyCaiyangActivity scan = scanScreen(main);
        // A signal and a draw before the first row is done, then the same again after it.
        detector.frame(50, 60, 202, 0, 0, 0);
        AppFlow.waitFor(() -> scanned(scan).getXh().size() == 1);
        draw(scan);
        detector.rowDone(0, 1);
        detector.frame(80, 90, 202, 78, 21, 21);
        detector.event(5);
        AppFlow.waitFor(() -> scanPoints(scan) == 1);
        draw(scan);
        // a Y row: its point takes the Y diameter, the Y numbering and the signal where it lies
        detector.rowDone(1, 6);
        detector.frame(40, 70, 202, 40, 18, 18);
        detector.event(5);
        AppFlow.waitFor(() -> scanned(scan).getYcds() == 1);
        GjyCeDianObject y = scanned(scan).getYcequs().get(0);
        // 10 is the header's last value and 70 the Y frame's second one.
        assertEquals(10, y.getZj());
        assertEquals("1", y.getCdbh());
        assertEquals(70, y.getXh());
    }

    @Test
    public void aScanTypeTheAppRejectsEndsTheLink() {
        GjyMainActivity main = connectDetector(true);
        detector.header(7, "GC-2", 0, 25, 25, 16, 16);
        // 该扫描类型不支持 says that the scan type is not supported.
        AppFlow.waitFor(() -> alertMessage().contains("该扫描类型不支持"));
        assertNull(shadowOf(main).peekNextStartedActivity());
        // No sampling screen was started, and the BLE service is gone.
        assertNull(BleBluetoothService.getService());
    }

    @Test
    public void anUnregisteredDetectorIsRefused() {
        GjyMainActivity main = connectDetector(false);
        // The refusal alert says 未注册, that the detector is not registered.
        AppFlow.waitFor(() -> alertMessage().contains("未注册"));
        // The default | never contains the name, so a key that is absent counts as not stored.
        assertFalse(AppFlow.context().getSharedPreferences("sysset", 0).getString("HTY_BIAN_HAO", "|").contains(DETECTOR));
        // The detector never had notifications turned on.
        assertFalse(detector.notifying());
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void withoutANetworkAnUnregisteredDetectorAsksForIt() {
        // Removes the active network, so connectivity checks report none.
        shadowOf((ConnectivityManager) AppFlow.context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        connectDetector(false);
        AppFlow.waitFor(() -> alertMessage().contains("请检查并打开无线网络"));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The dialog shown before the request alert has been closed.
        assertFalse(shown.get(shown.size() - 2).isShowing());
        assertFalse(detector.notifying());
    }

    /** The member being scanned (the screen shows it only as a chart). */
    private static GjyGoujianObject scanned(GjyCaiyangActivity scan) {
        try {
            // Read by reflection; a missing or inaccessible field fails the test with an
            // AssertionError.
            Field f = GjyCaiyangActivity.class.getDeclaredField("gj");
            f.setAccessible(true);
            return (GjyGoujianObject) f.get(scan);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int scanPoints(GjyCaiyangActivity scan) {
        return scanned(scan).getXcds();
    }
}
