/*
 * Robolectric tests that drive the hty screens by their visible controls and check what reaches
 * the server, the database, SharedPreferences and the StubHammer device. The scenarios cover saved
 * records, single and batch upload, receipt printing, anvil calibration, curve settings, system
 * settings and firmware update. Each test starts from fresh databases and its own StubServer
 * rooted in a new temp directory. Helpers in HtySamplingTest and AppFlow open screens, wait on
 * background work and return the next started activity. Most tests first create components through
 * sample(), then open a tile of the home grid by position and act on the list rows and dialogs it
 * shows.
 */
package com.pelralin.hty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonor.object.GoujianObject;
import com.jalvonor.object.QuxianObject;
import com.pelralin.database.CqqxDbManager;
import com.pelralin.database.GoujianDbManager;
import com.pelralin.hty.activity.GoujianActivity;
import com.pelralin.hty.activity.HtyCaiyangActivity;
import com.pelralin.hty.activity.HtyandroidActivity;
import com.pelralin.testing.AppFlow;
import com.pelralin.ui.CequActivity;
import com.pelralin.ui.CqqxSetActivity;
import com.pelralin.ui.CqqxSetAddActivity;
import com.pelralin.ui.DefaultSetActivity;
import com.pelralin.ui.DeviceListActivity;
import com.pelralin.ui.LbyChuzhiActivity;
import com.pelralin.ui.LianJiActivity;
import com.pelralin.ui.LoginActivity;
import com.pelralin.ui.LoginPassword;
import com.pelralin.ui.LvDingActivity;
import com.pelralin.ui.MaxOrMinActivity;
import com.pelralin.ui.PrintActivity;
import com.pelralin.ui.R;
import com.pelralin.ui.SetPassword;
import com.pelralin.ui.SystemSetActivity;
import com.sprt.bluetooth.android.BluetoothPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubdevices.ShadowStubDevice;
import stubdevices.StubHammer;
import stubserver.StubServer;

/** H8-H13 and S12: records, batch upload, print, calibration, curves, settings, firmware. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStubDevice.class)
public class HtyToolsTest {

    /**
     * Bluetooth address that every device pick returns, for the hammer and for the printer in the
     * print test.
     */
    private static final String HAMMER = "00:11:22:33:44:55";
    /**
     * Temp directory the StubServer serves from; the firmware tests write update files into it
     * before the update starts.
     */
    private File serverData;
    private StubServer server;
    private HtyandroidActivity home;
    /**
     * Created by the first sample() call in a test and reused by later calls, together with hammer
     * below.
     */
    private HtyCaiyangActivity sampling;
    private StubHammer hammer;

    @Before
    public void setUp() throws Exception {
        // Databases are reset before the server and the app start so each test sees only the
        // records it creates.
        AppFlow.freshDatabases();
        serverData = Files.createTempDirectory("hty-tools").toFile();
        server = AppFlow.startServer(serverData);
        HtySamplingTest.appStart();
        home = HtySamplingTest.home();
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp so the next test can start its own.
        server.stop();
    }

    /**
     * A component sampled as the app samples it: 采样 from the hty home, the server's project, the
     * stand-in hammer, one zone of strikes per base, 保存.
     */
    private GoujianObject sample(int... zoneBases) {
        // First call builds the sampling screen, registers the instrument name and connects the
        // hammer; later calls restart sampling on the same screen with its caiyang button instead
        // of reconnecting.
        if (sampling == null) {
            sampling = HtySamplingTest.samplingScreen(server);
            hammer = new StubHammer("HT225-0001", HAMMER);
            AppFlow.registerInstrument("HT225-0001");
            HtySamplingTest.connect(sampling, hammer);
        } else {
            AppFlow.waitFor(() -> !hammer.connected()); // the last run closed its link
            sampling.findViewById(R.id.lby_caiyang_button).performClick(); // the same hammer again
        }
        ((EditText) sampling.findViewById(R.id.cy1_cqgs)).setText(String.valueOf(zoneBases.length));
        for (int base : zoneBases) {
            HtySamplingTest.strikeZone(sampling, hammer, zone(base));
        }
        sampling.findViewById(R.id.hty_caiyang_button_save).performClick();
        HtySamplingTest.waitSaved();
        // Accepts the dialog shown after saving; the return value then reads back the first record
        // of the scroll data, which the records test shows to be the newest.
        confirm();
        return GoujianDbManager.getInstance().getScrollData().get(0);
    }

    /** A zone's 16 values: base, base+1, base+2, base, ... */
    private static int[] zone(int base) {
        int[] values = new int[16];
        for (int i = 0; i < 16; i++) {
            // i % 3 cycles 0, 1, 2, so zone(35) gives 35 36 37 35 36 37 ... and ends on 35 at i =
            // 15.
            values[i] = base + i % 3;
        }
        return values;
    }

    private <T extends Activity> T tile(Activity from, int position, Class<T> expected) {
        GridView grid = (GridView) from.findViewById(R.id.gridView1);
        // The tile's own view is built from the adapter and clicked with its position used as both
        // position and id, then AppFlow.next hands back the screen that click started.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return AppFlow.next(from, expected);
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, so each call reflects the
        // current data; the records test passes a used row instead to check recycling.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static AlertDialog confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Presses the positive button of the newest dialog; the main looper is then idled so work
        // posted by the click runs before the caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        // Reads the dialog's message text through its shadow, which works for dialogs that were
        // never confirmed as well.
        return shadowOf(dialog).getMessage().toString();
    }

    /** Picks the device in the device list the screen opened. */
    private static void pickDevice(Activity from, String address) {
        // getNextStartedActivity consumes the intent, so each pick must follow exactly one screen
        // opening the device list.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        // Answers the device list as if the user chose the given address, with RESULT_OK and the
        // address under EXTRA_DEVICE_ADDRESS.
        shadowOf(from).receiveResult(next, Activity.RESULT_OK,
                new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, address));
    }

    // ---- H8 records ----

    @Test
    public void recordsShowZonesAndUploadOne() {
        // Two zones with bases 35 and 38, then a manual component WT-02 keyed in, give two records
        // in the list.
        GoujianObject sampled = sample(35, 38);
        HtySamplingTest.keyIn("WT-02", zone(40));
        GoujianActivity records = tile(home, 1, GoujianActivity.class);
        ListView list = (ListView) records.findViewById(R.id.listView_main);
        assertEquals(2, list.getAdapter().getCount());

        // newest first: the manual row hides the instrument line and the upload button; a row
        // recycled from it for the sampled component shows them again
        View manual = row(list, 0);
        assertEquals(View.GONE, manual.findViewById(R.id.chgj_device).getVisibility());
        assertEquals(View.GONE, manual.findViewById(R.id.Content_shangchuan).getVisibility());
        // Passing the manual row as convertView checks that the adapter turns the device line and
        // upload button back on instead of keeping the GONE state of the reused view.
        View recycled = list.getAdapter().getView(1, manual, list);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.chgj_device).getVisibility());
        assertEquals("回弹仪： HT225-0001", text(recycled, R.id.chgj_device));
        assertEquals("(未上传)", text(recycled, R.id.ckgj_up));

        recycled.findViewById(R.id.Content_chakan).performClick();
        CequActivity zones = AppFlow.next(records, CequActivity.class);
        ListView zoneList = (ListView) zones.findViewById(R.id.listView_main);
        assertEquals(2, zoneList.getAdapter().getCount());
        String first = (String) zoneList.getAdapter().getItem(0);
        // The first zone was struck from base 35, so its list text begins with the four values 35
        // 36 37 35 that zone(35) starts with.
        assertTrue(first, first.startsWith("测区1：35 36 37 35"));
        assertTrue(first, first.contains("强度换算值：" + sampled.getCeiquObjects().get(0).getQiangduzhi()));

        recycled.findViewById(R.id.Content_shangchuan).performClick();
        AppFlow.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.received("hty").size());
        assertTrue(server.received("hty").get(0).contains("\"gjh\":\"001\""));
        // A fsbz of 1 in the database and the (已上传) label on a freshly built row both show the
        // upload was recorded, not only toasted.
        assertEquals(1, GoujianDbManager.getInstance().getGoujianById(sampled.getId()).getFsbz());
        assertEquals("(已上传)", text(list.getAdapter().getView(1, null, list), R.id.ckgj_up));
    }

    @Test
    public void anUploadTheServerRefusesLeavesTheComponentToSend() throws Exception {
        GoujianObject gj = sample(35);
        // a photo file the camera left empty: the server refuses the picture, so the component is
        // not sent and stays to be uploaded
        File empty = File.createTempFile("photo", ".jpg");
        // The record is saved back with the empty file as its first photo before the records
        // screen loads it.
        GoujianDbManager.getInstance().update(withPhoto(gj, empty.getAbsolutePath()));
        GoujianActivity records = tile(home, 1, GoujianActivity.class);
        ListView list = (ListView) records.findViewById(R.id.listView_main);
        row(list, 0).findViewById(R.id.Content_shangchuan).performClick();
        AppFlow.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传失败"));
        // The failure toast carries the server's reason, and no hty record reaches the server
        // while fsbz stays 0.
        assertEquals("上传失败：没有收到文件", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.received("hty").size());
        assertEquals(0, GoujianDbManager.getInstance().getGoujianById(gj.getId()).getFsbz());
    }

    private static GoujianObject withPhoto(GoujianObject gj, String path) {
        // Mutates and returns the same object so it can be passed straight to update.
        gj.setPhotoPath1(path);
        gj.setPhotoRemark1("侧面");
        return gj;
    }

    // ---- H9 batch upload ----

    @Test
    public void batchUploadSendsTheCheckedOnesAndRefreshes() {
        // Two components from separate sample() runs, numbered 001 and 002 by the app.
        sample(35);
        sample(40);
        GoujianActivity records = tile(home, 1, GoujianActivity.class);
        // The records screen's first menu item opens the batch upload list.
        shadowOf(records).clickMenuItem(0);
        LianJiActivity lianji = AppFlow.next(records, LianJiActivity.class);
        ListView list = (ListView) lianji.findViewById(R.id.listView_main);
        // The list fills in the background, so the test waits for both rows before checking one.
        AppFlow.waitFor(() -> list.getAdapter().getCount() == 2);
        ((CheckBox) row(list, 1).findViewById(R.id.checkBox_1)).setChecked(true);
        shadowOf(lianji).clickMenuItem(0);
        // After a successful send the list reloads, so only the unchecked record remains and the
        // count falls from 2 to 1.
        AppFlow.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.received("hty").size());
        // The row checked at position 1 is the component numbered 002.
        assertTrue(server.received("hty").get(0).contains("\"gjh\":\"002\""));

        // the next upload sends only what is checked after the reload
        shadowOf(lianji).clickMenuItem(0);
        // The reloaded rows come back unchecked, so a send with nothing ticked only shows the
        // prompt.
        assertEquals("请选择数据！", ShadowToast.getTextOfLatestToast());
        ((CheckBox) row(list, 0).findViewById(R.id.checkBox_1)).setChecked(true);
        shadowOf(lianji).clickMenuItem(0);
        AppFlow.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The server now holds two hty uploads, one from each send.
        assertEquals(2, server.received("hty").size());
    }

    // ---- H10 print ----

    @Test
    public void printsAReceiptWithEachZonesStrength() {
        // Zones from bases 35 and 45 give two strength values for the receipt line.
        GoujianObject gj = sample(35, 45); // the printer stand-in drives no device
        PrintActivity print = tile(home, 5, PrintActivity.class);
        ListView list = (ListView) print.findViewById(R.id.listView_main);
        AppFlow.waitFor(() -> list.getAdapter().getCount() == 1);
        ((CheckBox) row(list, 0).findViewById(R.id.checkBox_1)).setChecked(true);
        print.findViewById(R.id.button_send).performClick();
        // Leaving the device list without a device gives Send back.
        shadowOf(print).receiveResult(shadowOf(print).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(print.findViewById(R.id.button_send).isEnabled());
        print.findViewById(R.id.button_send).performClick();
        pickDevice(print, HAMMER);
        shadowOf(Looper.getMainLooper()).idle();
        // After the device is picked and the looper idles, the clear button is enabled.
        assertTrue(print.findViewById(R.id.button_clear).isEnabled());

        // The log is cleared so the receipt is built only from what this print writes under the
        // printer tag.
        ShadowLog.clear();
        print.findViewById(R.id.button_print).performClick();
        StringBuilder paper = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BluetoothPrinter.TAG)) {
            paper.append(item.msg);
        }
        String receipt = paper.toString();
        assertTrue(receipt, receipt.contains("示例[ HT225C WT-01 ]"));
        assertTrue(receipt, receipt.contains("构件编号:001 测区数:2"));
        // Expected receipt line: two spaces, each zone's strength followed by a space, then a
        // newline.
        String strengths = "  " + gj.getCeiquObjects().get(0).getQiangduzhi() + " "
                + gj.getCeiquObjects().get(1).getQiangduzhi() + " \n";
        assertTrue(receipt, receipt.contains(strengths));
        // Neither strength is printed with the >60 form.
        assertFalse(receipt.contains(">60"));

        print.findViewById(R.id.button_clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(print.getString(R.string.toast_connectclose), ShadowToast.getTextOfLatestToast());
    }

    // ---- H11 anvil calibration ----

    /** Start, pick the hammer, and wait for the verdict of twelve anvil readings. */
    private static String calibrate(LvDingActivity lvding, StubHammer hammer, int... readings) {
        AppFlow.waitFor(() -> !hammer.connected()); // a stopped link is gone before the next strikes
        // The readings are queued on the hammer before Start, so they arrive as soon as the device
        // is picked.
        hammer.strike(readings);
        lvding.findViewById(R.id.btn_start).performClick();
        pickDevice(lvding, HAMMER);
        TextView verdict = (TextView) lvding.findViewById(R.id.ld_jielun);
        // The verdict text stays empty until the calibration ends, so its first non-empty value is
        // the result.
        AppFlow.waitFor(() -> verdict.getText().length() > 0);
        return verdict.getText().toString();
    }

    @Test
    public void calibrationAveragesTwelveReadingsAndBackEndsIt() {
        StubHammer hammer = new StubHammer("HT225-0001", HAMMER);
        LvDingActivity lvding = tile(home, 4, LvDingActivity.class);
        // The twelve readings sum to 964, and 964 / 12 = 80.33, shown as 80.3.
        assertEquals("率定合格:80.3", calibrate(lvding, hammer, 80, 81, 79, 80, 80, 80, 81, 81, 81, 80, 80, 81));
        assertEquals("HT225-0001", text(lvding.getWindow().getDecorView(), R.id.ld_sbmc));
        assertEquals("81.0", text(lvding.getWindow().getDecorView(), R.id.ldpj3));
        // Both the mean and the verdict are stored in the sysset preferences under P_LVDING and
        // P_LVDING_JL.
        assertEquals("80.3", lvding.getSharedPreferences("sysset", Context.MODE_PRIVATE).getString("P_LVDING", ""));
        assertEquals("率定合格", lvding.getSharedPreferences("sysset", Context.MODE_PRIVATE).getString("P_LVDING_JL", ""));

        // Back asks first; only "是" sends the end command and closes the screen
        lvding.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lvding.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back alone only opens the question dialog; the screen is still running until it is
        // confirmed.
        assertFalse(lvding.isFinishing());
        confirm();
        // Confirming sends 22 22 00 00 to the hammer before the screen finishes; the first command
        // it received was 22 11 00 00.
        AppFlow.waitFor(() -> hammer.commands().contains("22 22 00 00"));
        assertTrue(lvding.isFinishing());
        assertEquals("22 11 00 00", hammer.commands().get(0));
    }

    @Test
    public void calibrationVerdictAtItsBounds() {
        StubHammer hammer = new StubHammer("HT225-0001", HAMMER);
        LvDingActivity lvding = tile(home, 4, LvDingActivity.class);
        // Each run is stopped with btn_stop before the next calibrate call, which waits for the
        // link to close.
        assertEquals("率定合格:78.0", calibrate(lvding, hammer, 78, 78, 78, 78, 78, 78, 78, 78, 78, 78, 78, 78));
        lvding.findViewById(R.id.btn_stop).performClick();
        // Eleven 78s and one 77 sum to 935, and 935 / 12 = 77.92, shown as 77.9 and failing, while
        // exactly 78.0 passes.
        assertEquals("率定不合格:77.9", calibrate(lvding, hammer, 78, 78, 78, 78, 78, 78, 78, 78, 78, 78, 78, 77));
        lvding.findViewById(R.id.btn_stop).performClick();
        assertEquals("率定合格:82.0", calibrate(lvding, hammer, 82, 82, 82, 82, 82, 82, 82, 82, 82, 82, 82, 82));
        lvding.findViewById(R.id.btn_stop).performClick();
        // Eleven 82s and one 83 sum to 985, and 985 / 12 = 82.08, shown as 82.1 and failing, while
        // exactly 82.0 passes.
        assertEquals("率定不合格:82.1", calibrate(lvding, hammer, 82, 82, 82, 82, 82, 82, 82, 82, 82, 82, 82, 83));
        // The stored verdict follows the latest run, here the failing one.
        assertEquals("率定不合格", lvding.getSharedPreferences("sysset", Context.MODE_PRIVATE).getString("P_LVDING_JL", ""));
    }

    // ---- H12 curves ----

    private static void fillCurve(CqqxSetAddActivity add, String name) {
        ((EditText) add.findViewById(R.id.editText_name)).setText(name);
        ((EditText) add.findViewById(R.id.editText_scdm)).setText("9901");
        // ids and values are paired by index, so both arrays must keep the same order and length.
        int[] ids = {R.id.editTextA, R.id.editTextB, R.id.editTextC, R.id.editTextK, R.id.editTextFcuMin,
                R.id.editTextFcuMax, R.id.editTextDmMin, R.id.editTextDmMax};
        String[] values = {"0.025", "2.0", "0", "-0.035", "10", "60", "0", "6"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) add.findViewById(ids[i])).setText(values[i]);
        }
        ((android.widget.RadioGroup) add.findViewById(R.id.radioGroup)).check(R.id.radioButton_h2);
    }

    /** Saves the add/edit form and hands its result back to the curve list. */
    private static void saveCurve(CqqxSetActivity curves, CqqxSetAddActivity add, Intent started) {
        // Saving shows a dialog that is confirmed, and the form finishes itself.
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("保存成功！", message(confirm()));
        assertTrue(add.isFinishing());
        // The form's result code is delivered to the curve list against the intent that opened the
        // form, which is how the list learns to refresh.
        shadowOf(curves).receiveResult(started, shadowOf(add).getResultCode(), null);
    }

    @Test
    public void curvesAreAddedAndDeletedFromTheSettings() {
        SystemSetActivity settings = tile(home, 2, SystemSetActivity.class);
        CqqxSetActivity curves = tile(settings, 5, CqqxSetActivity.class);
        ListView list = (ListView) curves.findViewById(R.id.listView_main);
        int before = list.getAdapter().getCount();
        curves.findViewById(R.id.btn_add).performClick();
        // peek leaves the intent in place for AppFlow.next and keeps a copy for receiveResult
        // later.
        Intent started = shadowOf(curves).peekNextStartedActivity();
        CqqxSetAddActivity add = AppFlow.next(curves, CqqxSetAddActivity.class);
        fillCurve(add, "自建曲线");
        saveCurve(curves, add, started);

        assertEquals(before + 1, list.getAdapter().getCount());
        QuxianObject saved = null;
        for (QuxianObject q : CqqxDbManager.getInstance().findAll()) {
            if ("自建曲线".equals(q.getQuxiangmingcheng())) saved = q;
        }
        // The h2 radio button set in fillCurve is saved as huiguifangcheng 2, and the K field as
        // -0.035.
        assertEquals(2, saved.getHuiguifangcheng());
        assertEquals(-0.035, saved.getK(), 1e-9);

        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched on the id text rather than on position, since the new curve's place
            // in the list is not fixed.
            if (String.valueOf(saved.getId()).equals(text(row(list, i), R.id.text_id))) position = i;
        }
        // Preferences are set as if sampling last used the curve about to be deleted.
        home.getSharedPreferences("sysset", Context.MODE_PRIVATE).edit().putLong("P_JCYJ", saved.getId())
                .putString("P_LVDING", "80").commit(); // sampling last used it
        row(list, position).findViewById(R.id.del_btn).performClick();
        confirm();
        assertEquals(before, list.getAdapter().getCount());
        assertEquals(before, CqqxDbManager.getInstance().findAll().size());

        // sampling then opens on the picker's first curve
        HtyCaiyangActivity manual = tile(home, 3, HtyCaiyangActivity.class);
        // The second child of the jcyj layout is the text that shows the selected curve's name.
        TextView jcyj = (TextView) ((android.view.ViewGroup) manual.findViewById(R.id.jcyj_layout)).getChildAt(1);
        // With the saved curve gone, sampling shows the name of the first curve in findAll.
        assertEquals(CqqxDbManager.getInstance().findAll().get(0).getQuxiangmingcheng(), jcyj.getText().toString());
    }

    @Test
    public void aCurveEditShowsAtOnceOnTheRecords() {
        sample(35);
        GoujianActivity records = tile(home, 1, GoujianActivity.class);
        ListView records_ = (ListView) records.findViewById(R.id.listView_main);
        // The curve name shown on the sampled record, read before the edit.
        String name = text(row(records_, 0), R.id.chgj_jsyj);

        CqqxSetActivity curves = tile(tile(home, 2, SystemSetActivity.class), 5, CqqxSetActivity.class);
        ListView list = (ListView) curves.findViewById(R.id.listView_main);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Selects the row of the curve with id 0; the check below that the edit form shows the
            // same name as the record relies on this being the record's curve.
            if ("0".equals(text(row(list, i), R.id.text_id))) position = i;
        }
        row(list, position).findViewById(R.id.edit_btn).performClick();
        Intent started = shadowOf(curves).peekNextStartedActivity();
        CqqxSetAddActivity edit = AppFlow.next(curves, CqqxSetAddActivity.class);
        assertEquals(name, ((EditText) edit.findViewById(R.id.editText_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.editText_name)).setText(name + "(修订)");
        saveCurve(curves, edit, started);

        // Both the curve row and a newly built record row show the new name without reopening
        // either screen.
        assertEquals(name + "(修订)", text(row(list, position), R.id.title));
        assertEquals(name + "(修订)", text(row(records_, 0), R.id.chgj_jsyj));
    }

    @Test
    public void curvesWithTheSameIdAreOneKey() {
        QuxianObject byId = CqqxDbManager.getInstance().getEntityById(0L);
        QuxianObject listed = CqqxDbManager.getInstance().findAll().get(0);
        assertEquals(byId.getId(), listed.getId());
        // Two objects for the same curve, one from getEntityById and one from findAll, collapse
        // into one HashSet entry, so equality and hashing follow the id.
        assertEquals(1, new java.util.HashSet<QuxianObject>(java.util.Arrays.asList(byId, listed)).size());
        QuxianObject unsaved = new QuxianObject();
        // A new curve without a saved id must still be found in a set by the same object.
        assertTrue(new java.util.HashSet<QuxianObject>(java.util.Arrays.asList(unsaved)).contains(unsaved));
    }

    // ---- H13 system settings ----

    @Test
    public void settingsGridTogglesStrengthAndReachesEveryItem() {
        sample(35);
        SystemSetActivity settings = tile(home, 2, SystemSetActivity.class);
        GridView grid = (GridView) settings.findViewById(R.id.gridView1);
        // The settings grid has nine tiles, with 登陆密码 at position 8.
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals("登陆密码", text(grid.getAdapter().getView(8, null, grid), R.id.text));

        // 查看强度值 off: the records hide the strength figures, the conclusion stays
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Tapping tile 0 writes 1 under ckqdz in the sysset preferences.
        assertEquals(1, settings.getSharedPreferences("sysset", Context.MODE_PRIVATE).getInt("ckqdz", 0));
        GoujianActivity records = tile(home, 1, GoujianActivity.class);
        View row = row((ListView) records.findViewById(R.id.listView_main), 0);
        assertEquals(View.GONE, row.findViewById(R.id.chgj_qdtdz).getVisibility());
        // With ckqdz set, the record row hides the strength figure and keeps the conclusion line.
        assertEquals(View.VISIBLE, row.findViewById(R.id.chgj_qdjl).getVisibility());

        Class<?>[] opened = {DefaultSetActivity.class, MaxOrMinActivity.class, CqqxSetActivity.class,
                LbyChuzhiActivity.class, SetPassword.class, LoginPassword.class};
        // Tiles 3 to 8 map to opened[position - 3]; each getNextStartedActivity consumes one
        // intent, so each click is checked against its own screen.
        for (int position = 3; position <= 8; position++) {
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
            Intent intent = shadowOf(settings).getNextStartedActivity();
            assertEquals(opened[position - 3].getName(), intent.getComponent().getClassName());
        }

        // 清空数据 replaces the records database with a fresh one
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        confirm();
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
        // Clearing with tile 1 and confirming leaves no records in the scroll data.
        assertEquals(0, GoujianDbManager.getInstance().getScrollData().size());
    }

    @Test
    public void defaultsWithAnUnknownSavedCurveUseTheShownCurvesRules() {
        // 424242 is written as the saved curve id before the defaults screen opens.
        home.getSharedPreferences("sysset", Context.MODE_PRIVATE).edit().putLong("P_JCYJ", 424242L).commit();
        SystemSetActivity settings = tile(home, 2, SystemSetActivity.class);
        DefaultSetActivity defaults = tile(settings, 3, DefaultSetActivity.class);
        List<QuxianObject> all = CqqxDbManager.getInstance().findAll();
        // The screen keeps the curve it shows as the tag of the thsd field, which here is the
        // first curve in findAll.
        QuxianObject shown = (QuxianObject) defaults.findViewById(R.id.editText_thsd).getTag();
        assertEquals(all.get(0).getId(), shown.getId());
        TextView jcyj = (TextView) ((android.view.ViewGroup) defaults.findViewById(R.id.jcyj_layout)).getChildAt(1);
        assertEquals(all.get(0).getQuxiangmingcheng(), jcyj.getText().toString());
    }

    @Test
    public void defaultsTakeALonePointAndSaveWithNoCurves() {
        SystemSetActivity settings = tile(home, 2, SystemSetActivity.class);
        DefaultSetActivity defaults = tile(settings, 3, DefaultSetActivity.class);
        EditText thsd = (EditText) defaults.findViewById(R.id.editText_thsd);
        thsd.requestFocus();
        // A lone decimal point is typed, then focus moves to another field.
        thsd.setText(".");
        defaults.findViewById(R.id.editText_gjbw).requestFocus();
        // Losing focus leaves the lone point in the field.
        assertEquals(".", thsd.getText().toString());
        defaults.findViewById(R.id.button_save).performClick();
        confirm();
        // keyIn then enters a manual component with a zone from base 30 after these defaults were
        // saved.
        HtySamplingTest.keyIn("WT-03", zone(30)); // the lone point is no default depth

        // every curve deleted in the curve settings: the defaults still save
        CqqxDbManager.getInstance().deleteInfo(null, null);
        // A new defaults screen is opened from the same settings screen after the curves are gone.
        DefaultSetActivity empty = tile(settings, 3, DefaultSetActivity.class);
        empty.findViewById(R.id.button_save).performClick();
        assertEquals("保存成功！", message(confirm()));
        assertTrue(empty.isFinishing());
    }

    @Test
    public void aLimitThatIsNoNumberIsRefused() {
        SystemSetActivity settings = tile(home, 2, SystemSetActivity.class);
        MaxOrMinActivity limits = tile(settings, 4, MaxOrMinActivity.class);
        ((EditText) limits.findViewById(R.id.editText1)).setText(".");
        ((EditText) limits.findViewById(R.id.editText2)).setText("10");
        limits.findViewById(R.id.button_save).performClick();
        // The refusal dialog is only read, not confirmed, and the screen stays open.
        assertEquals("请输入数字！", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(limits.isFinishing());
    }

    @Test
    public void limitsAreCheckedAgainst10And92() {
        SystemSetActivity settings = tile(home, 2, SystemSetActivity.class);
        MaxOrMinActivity limits = tile(settings, 4, MaxOrMinActivity.class);
        EditText max = (EditText) limits.findViewById(R.id.editText1);
        EditText min = (EditText) limits.findViewById(R.id.editText2);
        max.setText("93");
        limits.findViewById(R.id.button_save).performClick();
        // 93 is refused as an upper limit above 92.
        assertEquals("上限不能大于92！", message(ShadowAlertDialog.getLatestAlertDialog()));
        max.setText("92");
        min.setText("9");
        limits.findViewById(R.id.button_save).performClick();
        // With the upper limit at 92, 9 is refused as a lower limit under 10.
        assertEquals("下限不能小于10！", message(ShadowAlertDialog.getLatestAlertDialog()));
        min.setText("10");
        limits.findViewById(R.id.button_save).performClick();
        assertEquals("保存成功！", message(confirm()));
        // Once both limits are accepted, the upper limit is stored as text under P_MAX_VALUE.
        assertEquals("92", limits.getSharedPreferences("sysset", Context.MODE_PRIVATE).getString("P_MAX_VALUE", ""));
        assertTrue(limits.isFinishing());
    }

    // ---- S12 firmware ----

    private StubHammer firmwareOnServer(int instrumentVersion) throws Exception {
        // The server directory offers version 131 through version.txt and the matching patch_131
        // file.
        File dir = new File(serverData, "update/hty/HT225-C-LR");
        dir.mkdirs();
        Files.write(new File(dir, "version.txt").toPath(), "131\n".getBytes(StandardCharsets.US_ASCII));
        byte[] patch = new byte[2500];
        // The (byte) cast keeps the low eight bits of i * 7, giving a fixed 2500-byte pattern
        // whose full length the success test checks on the hammer.
        for (int i = 0; i < patch.length; i++) patch[i] = (byte) (i * 7);
        Files.write(new File(dir, "patch_131").toPath(), patch);
        StubHammer hammer = new StubHammer("HT225-0001", HAMMER);
        // The instrument reports the version passed in; both tests pass 130, one below the 131 on
        // the server.
        hammer.setFirmwareVersion(instrumentVersion);
        return hammer;
    }

    /** The login menu's firmware update, through the device list, to its final message. */
    private static String updateFirmware(StubHammer hammer) {
        // setup() runs the activity through create, start and resume before its menu action is
        // called directly.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.updateHtyFirmware(new RoboMenuItem(0));
        pickDevice(login, HAMMER);
        // the instrument is given 5 s to get ready for the patch
        AppFlow.waitFor(() -> hammer.commands().contains("40 13"));
        // Other dialogs can appear during the update, so the wait holds out for a showing dialog
        // whose message starts with 固件更新, which is the final result.
        AppFlow.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message(d).startsWith("固件更新");
        });
        return message(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void firmwareUpdateSendsThePatchInFrames() throws Exception {
        StubHammer hammer = firmwareOnServer(130);
        assertEquals("固件更新成功！", updateFirmware(hammer));
        // All 2500 bytes of patch_131 reached the hammer, and its command log holds the start, 40
        // 15 entries #1 and #3, and the closing 40 17.
        assertEquals(2500, hammer.firmware().length);
        assertTrue(hammer.commands().containsAll(java.util.Arrays.asList("40 11", "40 13", "40 15 #1", "40 15 #3", "40 17")));
    }

    @Test
    public void firmwarePatchTheInstrumentRejectsFails() throws Exception {
        StubHammer hammer = firmwareOnServer(130);
        // The hammer refuses the patch, and the final dialog reports failure.
        hammer.rejectFirmware(true);
        assertEquals("固件更新失败！", updateFirmware(hammer));
    }
}
