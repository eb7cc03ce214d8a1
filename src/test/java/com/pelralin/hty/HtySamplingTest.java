/*
 * Drives the hty module of the app through Robolectric: its home grid, the project list served by
 * a StubServer, sampling from a StubHammer over the shadowed device layer, keyed-in zones,
 * carbonation depths, photos and saving, plus direct checks of the calculation helpers. Every test
 * starts with setUp, which starts the server and runs the app's start before any screen is built.
 * The static helpers chain in a fixed order: home opens the module, samplingScreen reaches the
 * sampling screen, connect links the hammer, and then strikeZone and the save button are used.
 * Results are read back from screen texts, toasts, dialogs, the local databases and what the
 * server received.
 */
package com.pelralin.hty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalvonor.object.CeiquObject;
import com.jalvonor.object.GoujianObject;
import com.jalvonor.util.CalculateUtil;
import com.jalvonor.util.DataProcess;
import com.pelralin.database.CqqxDbManager;
import com.pelralin.database.GoujianDbManager;
import com.pelralin.hty.activity.GoujianActivity;
import com.pelralin.hty.activity.HtyCaiyangActivity;
import com.pelralin.hty.activity.HtyandroidActivity;
import com.pelralin.hty.activity.NumKeyboardView;
import com.pelralin.testing.AppFlow;
import com.pelralin.ui.DeviceListActivity;
import com.pelralin.ui.GongchengActivity;
import com.pelralin.ui.NewLoginActivity;
import com.pelralin.ui.PhotoActivity_Landscape;
import com.pelralin.ui.R;
import com.pelralin.ui.SplashActivity;
import com.pelralin.util.UtilTool;
import com.pelralin.util.VoiceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stubdevices.ShadowStubDevice;
import stubdevices.StubHammer;
import stubserver.StubServer;

/** H1–H7: the hty home, projects, sampling from the stand-in hammer, manual entry, depths, photos, saving. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStubDevice.class)
public class HtySamplingTest {

    /**
     * Hammer identifier; tests that expect a link pass it to AppFlow.registerInstrument before
     * connecting, and anUnregisteredHammerIsRefused leaves that step out.
     */
    private static final String HAMMER = "HT225-0001";
    private static final String ADDRESS = "00:11:22:33:44:55";
    /** One zone: trimming the 3 highest and 3 lowest leaves ten 30s, mean 30.0. */
    private static final int[] ZONE = {30, 45, 30, 20, 30, 46, 30, 21, 30, 47, 30, 22, 30, 30, 30, 30};

    /**
     * A fresh server for each test, stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started before appStart, so it is already up when the start screen and
        // later screens run.
        server = AppFlow.startServer();
        appStart();
    }

    /** The app's start: databases and default parameters (SplashActivity); Bluetooth allowed, sounds playable. */
    static void appStart() {
        // Building and setting up SplashActivity, then idling 2 s, lets its start work finish
        // before any test screen opens.
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(2000);
        shadowOf((Application) AppFlow.context()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        // Gives every media source a 100 ms duration with no preparation delay, so the players
        // behind the app's sounds can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due in that time;
     * idle(0) runs only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Clicks a list or grid entry without a view, passing position as both the position and the
     * id.
     */
    private static void tap(Activity activity, int listId, int position) {
        AdapterView<?> list = activity.findViewById(listId);
        list.performItemClick(null, position, position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Item 0 of the module grid on NewLoginActivity opens the hty home.
     */
    static HtyandroidActivity home() {
        NewLoginActivity modules = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        tap(modules, R.id.gv_modules, 0);
        return AppFlow.next(modules, HtyandroidActivity.class);
    }

    /** 采样 → the server's project list → the sampling screen for the picked project. */
    static HtyCaiyangActivity samplingScreen(StubServer server) {
        // Adds one project to the server before the list opens, so the list has a single entry to
        // wait for and pick.
        server.addProject("hty", "WT-01", "教学楼");
        HtyandroidActivity home = home();
        // Item 0 of the hty grid opens the project list.
        tap(home, R.id.gridView1, 0);
        GongchengActivity projects = AppFlow.next(home, GongchengActivity.class);
        // The list fills in asynchronously from the server, so the tap waits until it holds the
        // one project.
        AppFlow.waitFor(() -> ((AdapterView<?>) projects.findViewById(R.id.listViewgc)).getCount() == 1);
        tap(projects, R.id.listViewgc, 0);
        return AppFlow.next(projects, HtyCaiyangActivity.class);
    }

    /** 检测: picks the hammer in the device list and waits for the start command's echo. */
    static void connect(HtyCaiyangActivity screen, StubHammer hammer) {
        // Peeking leaves the request queued, so AppFlow.next can still open the device list, while
        // the intent is kept to hand its result back to the screen.
        screen.findViewById(R.id.lby_caiyang_button).performClick();
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        DeviceListActivity devices = AppFlow.next(screen, DeviceListActivity.class);
        tap(devices, R.id.devices, 0);
        // Returns the device list's result code and intent to the screen as the answer to the kept
        // request; the screen opens the link from that result.
        shadowOf(screen).receiveResult(request, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        // The toast text reports that the hammer is connected and sampling can start.
        AppFlow.waitFor(() -> "回弹仪连接成功，请开始采样".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Strikes one zone's values and waits for the zone to close (the next zone opens after 1 s). */
    static void strikeZone(HtyCaiyangActivity screen, StubHammer hammer, int[] values) {
        // The zone label is read before striking, so a change in it shows that the zone closed.
        String zone = text(screen, R.id.cequhao);
        hammer.strike(values);
        AppFlow.waitFor(() -> {
            idle(200);
            // Either the zone label has moved on, or, for the last zone, the save button has
            // become enabled; idling 200 ms on each check lets the 1 s delay before the next zone
            // pass.
            return !zone.equals(text(screen, R.id.cequhao)) || screen.findViewById(R.id.hty_caiyang_button_save).isEnabled();
        });
    }

    /** Waits for the save's result dialog. */
    static void waitSaved() {
        AppFlow.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a dialog that is showing and titled 保存成功 ("saved successfully") counts, so
            // older dialogs from earlier steps do not end the wait.
            return dialog != null && dialog.isShowing() && "保存成功".equals(String.valueOf(shadowOf(dialog).getTitle()));
        });
    }

    /** 手动输入 from the hty home: one zone keyed in, two digits a value; the screen saves itself. */
    static void keyIn(String wtbh, int[] values) {
        HtyandroidActivity home = home();
        // Grid item 3 opens the sampling screen for manual entry (homeGridOpensItsScreens checks
        // its SDSR extra of "1").
        tap(home, R.id.gridView1, 3);
        HtyCaiyangActivity screen = AppFlow.next(home, HtyCaiyangActivity.class);
        ((EditText) screen.findViewById(R.id.cy1_wtbh)).setText(wtbh);
        ((EditText) screen.findViewById(R.id.cy1_cqgs)).setText("1");
        // The input button opens the on-screen number keyboard; the 100 ms idle lets it lay out
        // before it is measured.
        screen.findViewById(R.id.hty_input_button).performClick();
        idle(100);
        NumKeyboardView keys = screen.findViewById(R.id.hty_caiyang_key_board);
        // the open keyboard is seen, and the mask covers the button row alone
        assertTrue(keys.getGlobalVisibleRect(new Rect()));
        assertEquals(screen.findViewById(R.id.hty_caiyang_buttons).getHeight(), screen.findViewById(R.id.hty_caiyang_mask).getHeight());
        // Each value is typed as its decimal digits, found on the keyboard by their tags; every
        // value in ZONE has two digits, so 16 values are 32 presses.
        for (int value : values) {
            for (char digit : String.valueOf(value).toCharArray()) {
                keys.findViewWithTag(String.valueOf(digit)).performClick();
            }
        }
        // After the last value the run is given 1 s before waiting for the save dialog.
        idle(1000);
        waitSaved();
    }

    /**
     * Opens the option dialog of a chooser layout and clicks the table child at 2 * index, so
     * index 0 is child 0 and index 1 is child 2.
     */
    private static void pick(View xlLayout, int index) {
        xlLayout.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TableLayout table = dialog.findViewById(R.id.xl_tableLayout_main);
        table.getChildAt(2 * index).performClick();
    }

    @Test
    public void homeGridOpensItsScreens() {
        HtyandroidActivity home = home();
        // The hty home grid has six items.
        assertEquals(6, ((AdapterView<?>) home.findViewById(R.id.gridView1)).getCount());
        tap(home, R.id.gridView1, 3);
        Intent manual = shadowOf(home).getNextStartedActivity();
        assertEquals(HtyCaiyangActivity.class.getName(), manual.getComponent().getClassName());
        // The manual entry screen is started with the extra SDSR set to "1".
        assertEquals("1", manual.getStringExtra("SDSR"));
        tap(home, R.id.gridView1, 1);
        AppFlow.next(home, GoujianActivity.class);
    }

    @Test
    public void projectsAreListedSearchedAndPicked() {
        server.addProject("hty", "WT-01", "教学楼");
        server.addProject("hty", "WT-02", "图书馆");
        HtyandroidActivity home = home();
        tap(home, R.id.gridView1, 0);
        GongchengActivity projects = AppFlow.next(home, GongchengActivity.class);
        AdapterView<?> list = projects.findViewById(R.id.listViewgc);
        // Both projects load before the search runs.
        AppFlow.waitFor(() -> list.getCount() == 2);
        ((EditText) projects.findViewById(R.id.lby_select_gc_gcmc)).setText("图书");
        // Searching for 图书 ("book") leaves only the project named 图书馆 ("library").
        projects.findViewById(R.id.button2).performClick();
        AppFlow.waitFor(() -> list.getCount() == 1);
        tap(projects, R.id.listViewgc, 0);
        HtyCaiyangActivity screen = AppFlow.next(projects, HtyCaiyangActivity.class);
        assertEquals("WT-02", text(screen, R.id.cy1_wtbh));
        assertEquals("图书馆", text(screen, R.id.cy1_gcmc));
        // A picked project fills in its commission number and name, and the component number
        // starts at 001.
        assertEquals("构件号:001", text(screen, R.id.goujianhao));
    }

    @Test
    public void samplingTakesOneValuePerStrikeIntoZones() {
        HtyCaiyangActivity screen = samplingScreen(server);
        ((EditText) screen.findViewById(R.id.cy1_cqgs)).setText("2");
        StubHammer hammer = new StubHammer(HAMMER, ADDRESS);
        AppFlow.registerInstrument(HAMMER);
        connect(screen, hammer);
        // Connecting has sent the hammer exactly one command.
        assertEquals(Arrays.asList("22 11 00 00"), hammer.commands());
        assertEquals(HAMMER, text(screen, R.id.htybianhao));

        strikeZone(screen, hammer, ZONE);
        // ZONE's 16 strikes close zone 1 and open zone 2.
        assertEquals("测区号:02", text(screen, R.id.cequhao));
        hammer.strike(30, 32);
        // The live mean covers the strikes taken so far in the open zone: (30 + 32) / 2 = 31.0.
        AppFlow.waitFor(() -> text(screen, R.id.htzjunzhi).startsWith("回弹平均值:31.0"));
        // the live strength: pumped (the default) curve 000 at mean 31.0, depth 0
        assertTrue(text(screen, R.id.htzjunzhi), text(screen, R.id.htzjunzhi).endsWith("强度换算值:27.0"));
        // Zone 2 already holds 2 strikes, so the first 14 values of ZONE bring it to 16 and close
        // it, which ends the two-zone run.
        strikeZone(screen, hammer, Arrays.copyOf(ZONE, 14));

        assertTrue(screen.findViewById(R.id.hty_caiyang_button_save).isEnabled());
        // At the run's end the screen sends the hammer 22 22 00 00, the same command sent when the
        // Up button closes the link.
        AppFlow.waitFor(() -> hammer.commands().contains("22 22 00 00"));
        idle(500);
        // a normal end is no dropped link
        assertNotEquals("回弹仪连接已断开！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manualEntryTakesTwoDigitsPerValueAndSavesItself() {
        // Turns on the setting_zdsc preference before keying in.
        PreferenceManager.getDefaultSharedPreferences(AppFlow.context()).edit().putBoolean("setting_zdsc", true).commit();
        keyIn("WT-09", ZONE);
        // The keyed-in component is stored once under its commission number, with SDSR "1" and a
        // zone mean of 30.0 from the trimmed ZONE.
        List<GoujianObject> saved = GoujianDbManager.getInstance().getScrollDataByWtbh("WT-09");
        assertEquals(1, saved.size());
        assertEquals("1", saved.get(0).getSdsr());
        assertEquals(30.0, saved.get(0).getCeiquObjects().get(0).getPingjunzhi(), 0);
        // manual entries are not uploaded
        assertTrue(server.received("hty").isEmpty());
    }

    @Test
    public void carbonationDepthsAndTheCalibrationValue() {
        // Stores 80.3 as P_LVDING in the sysset preferences before the screen opens.
        AppFlow.context().getSharedPreferences("sysset", 0).edit().putString("P_LVDING", "80.3").commit();
        HtyandroidActivity home = home();
        tap(home, R.id.gridView1, 3);
        HtyCaiyangActivity screen = AppFlow.next(home, HtyCaiyangActivity.class);
        // the anvil calibration's value, and its verdict for the curve
        assertEquals("80", text(screen, R.id.cy1_ldjl));
        assertEquals("合格", text(screen, R.id.jielun));
        ((EditText) screen.findViewById(R.id.cy1_ldjl)).setText("77");
        // Changing the value to 77 turns the verdict to 不合格 ("fail").
        assertEquals("不合格", text(screen, R.id.jielun));

        ((EditText) screen.findViewById(R.id.cy1_cqgs)).setText("2");
        // Opens the depth dialog; with two zones set, table rows 1 and 2 are zones 1 and 2, and
        // columns 1 and 2 in each row take its readings.
        screen.findViewById(R.id.hty_caiyang_button_thsd).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TableLayout table = dialog.findViewById(R.id.tableLayout_main);
        TableRow first = (TableRow) table.getChildAt(1);
        TableRow second = (TableRow) table.getChildAt(2);
        ((EditText) first.getChildAt(1)).setText("1.5");
        ((EditText) first.getChildAt(2)).setText("9.0"); // clamped to the curve's dm_max 6
        // The field is rewritten to 6. as soon as 9.0 is typed.
        assertEquals("6.", ((EditText) first.getChildAt(2)).getText().toString());
        ((EditText) second.getChildAt(1)).setText("1.0");
        // Confirming the dialog computes the depths, and idle(0) runs the resulting UI updates.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // zone means 4.0 ((1.5 + 6) / 2 to the half) and 1.0, their mean 2.5
        assertEquals("实测:2.5", text(screen, R.id.hty_caiyang_button_thsd));
    }

    @Test
    public void aSampledComponentWithAPhotoIsSavedWithTheCurvesStrengthAndUploaded() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(AppFlow.context()).edit().putBoolean("setting_zdsc", true).commit();
        HtyCaiyangActivity screen = samplingScreen(server);
        ((EditText) screen.findViewById(R.id.cy1_cqgs)).setText("1");
        // Chooses the first option of the pumping chooser, so the strength comes from curve 000's
        // table and not from the pumped default.
        pick(screen.findViewById(R.id.bsfs_layout), 0); // 非泵送: curve 000's table
        StubHammer hammer = new StubHammer(HAMMER, ADDRESS);
        AppFlow.registerInstrument(HAMMER);
        connect(screen, hammer);

        // The photo button starts PhotoActivity_Landscape for a result.
        screen.findViewById(R.id.button_paizhao).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PhotoActivity_Landscape.class.getName(), camera.getComponent().getClassName());
        // A minimal four-byte .jpg file is written and returned as the photo, together with a
        // remark, as the camera's result.
        File photo = File.createTempFile("member", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("remark", "东侧").putExtra("imgname", photo.getAbsolutePath()));

        strikeZone(screen, hammer, ZONE);
        screen.findViewById(R.id.hty_caiyang_button_save).performClick();
        waitSaved();

        // The component is found by the project's commission number; with one zone its lowest
        // strength is that zone's table value.
        GoujianObject saved = GoujianDbManager.getInstance().getScrollDataByWtbh("WT-01").get(0);
        // fcu table (JGJ/T 23 Appendix A) at rm 30.0, dm 0.0
        assertEquals("23.3", saved.getZuixiaozhi());
        // The stored FSBZ flag is 1 after the upload.
        assertEquals(1, saved.getFsbz());
        String sent = server.received("hty").get(0);
        // The upload carries the strength as qdzx and refers to a pictures/ path for the photo.
        assertTrue(sent, sent.contains("\"qdzx\":\"23.3\"") && sent.contains("pictures/"));
    }

    @Test
    public void zonesAreTrimmedBeforeTheStrengthIsLookedUp() {
        // A component built in code on curve 000 (id 0), not pumped, with one zone and a depth of
        // 2.0, so CalculateUtil.goujian can run without any screen.
        GoujianObject member = new GoujianObject();
        member.setCeiqiangquxianid(0L);
        member.setCeiqiangquxianbianhao("000");
        member.setCeimianzhuangtai1(1);
        member.setCeishijiaodu(4);
        member.setShifobensong(0);
        CeiquObject zone = new CeiquObject();
        for (int i = 0; i < 16; i++) {
            // Shifting ZONE by 6 keeps the same trimming: the 3 highest and 3 lowest drop, leaving
            // ten 36s.
            zone.setValue(i, ZONE[i] + 6); // trimmed mean 36.0
        }
        zone.setTanhuashendu1(2.0);
        member.setCeiquObjects(Arrays.asList(zone));
        // Computes the zone mean and strength in place, and sets the curve code from the curve
        // stored under the id.
        CalculateUtil.goujian(member);
        assertEquals(36.0, zone.getPingjunzhi(), 0);
        // At mean 36.0 and depth 2.0, curve 000 gives 28.5; the next test builds its corrected
        // case on this value.
        assertEquals(28.5, zone.getQiangduzhi(), 0);
        assertEquals(CqqxDbManager.getInstance().getEntityById(0L).getCode(), member.getCeiqiangquxianbianhao());
    }

    /**
     * Builds a one-zone component on the given curve with all 16 readings equal to value, so the
     * trimmed mean is that value.
     */
    private static GoujianObject member(long curveId, String code, int value) {
        GoujianObject member = new GoujianObject();
        member.setCeiqiangquxianid(curveId);
        member.setCeiqiangquxianbianhao(code);
        member.setCeimianzhuangtai1(1);
        member.setCeishijiaodu(4);
        CeiquObject zone = new CeiquObject();
        for (int i = 0; i < 16; i++) {
            zone.setValue(i, value);
        }
        member.setCeiquObjects(Arrays.asList(zone));
        return member;
    }

    @Test
    public void strengthsWithoutADepthAndBeforeACoefficient() {
        // curve 550,0551 may be used with no carbonation depth
        GoujianObject high = member(25L, "550,0551", 50);
        CalculateUtil.goujian(high);
        assertEquals(32.4922 * Math.pow(2.71828, 0.0210 * 50), high.getCeiquObjects().get(0).getQiangduzhi(), 0.05);

        // a coefficient applied while an offset is kept: the estimate before it undoes the coefficient
        GoujianObject corrected = member(0L, "000", 36);
        corrected.getCeiquObjects().get(0).setTanhuashendu1(2.0);
        corrected.setXiuzheng(true);
        corrected.setXizhengByxiuzhengxishu(true);
        corrected.setXiuzhengxishu(1.1);
        corrected.setXiuzhengliang(1.2);
        CalculateUtil.goujian(corrected);
        // 28.5 × 1.1 = 31.35, shown as 31.4; the value before the coefficient is 28.5 again, and
        // the 1.2 offset appears in neither result.
        assertEquals("31.4", corrected.getTuidingzhi());
        assertEquals("28.5", corrected.getTuidingzhiBDXZQ());
    }

    @Test
    public void aZonesExtremesFollowItsReplacedReadings() {
        CeiquObject zone = new CeiquObject();
        Integer[] first = new Integer[16];
        Integer[] second = new Integer[16];
        for (int i = 0; i < 16; i++) {
            first[i] = 30 + i;
            second[i] = 50 + i;
        }
        // Readings 30 to 45 give a maximum of 45; replacing them with 50 to 65 must move both
        // extremes, to 65 and 50.
        zone.setValue(first);
        assertEquals(45, zone.getMaxValue().intValue());
        zone.setValue(second);
        assertEquals(65, zone.getMaxValue().intValue());
        assertEquals(50, zone.getMinValue().intValue());
    }

    @Test
    public void depthsRoundToTheNearestQuarter() {
        // Each depth rounds to the nearest quarter and is shown with two decimals: 2.3 → 2.25,
        // 2.55 → 2.50, 2.8 → 2.75, 2.9 → 3.00.
        assertEquals("2.25", UtilTool.htzGzFormat(2.3));
        assertEquals("2.50", UtilTool.htzGzFormat(2.55));
        assertEquals("2.75", UtilTool.htzGzFormat(2.8));
        assertEquals("3.00", UtilTool.htzGzFormat(2.9));
    }

    @Test
    public void theVoiceSkipsCharactersWithoutAClip() {
        VoiceUtils voice = new VoiceUtils(AppFlow.context());
        // Playing "30.5" and idling 2 s must not fail, while createSounds returns null for the
        // same text with 2.
        voice.playSound("30.5");
        idle(2000);
        assertNull(voice.createSounds("30.5", 2));
    }

    @Test
    public void thePumpCorrectionNeverZeroesAStrength() {
        // The pump correction leaves 40.0 at 1.5 and 36.0 at 2.5, and turns 30.0 at 2.0 into 33.0;
        // none of the results is zero.
        assertEquals(40.0, DataProcess.pumpEquation(40.0, 1.5), 0);
        assertEquals(33.0, DataProcess.pumpEquation(30.0, 2.0), 0);
        assertEquals(36.0, DataProcess.pumpEquation(36.0, 2.5), 0);
    }

    @Test
    public void strikesOutsideTheLimitsAreDropped() {
        HtyCaiyangActivity screen = samplingScreen(server);
        StubHammer hammer = new StubHammer(HAMMER, ADDRESS);
        AppFlow.registerInstrument(HAMMER);
        connect(screen, hammer);
        // Of 9, 93 and 40 only 40 is kept, so the live mean is 40.0 from one strike.
        hammer.strike(9, 93, 40);
        AppFlow.waitFor(() -> text(screen, R.id.htzjunzhi).startsWith("回弹平均值:40.0"));
        hammer.strike(93);
        // The toast text reports that the reading 93 is above the maximum of 92 and was discarded.
        AppFlow.waitFor(() -> "回弹值：93，大于回弹最大值：92，舍弃".equals(ShadowToast.getTextOfLatestToast()));
        // The discarded strike leaves the live mean unchanged.
        assertTrue(text(screen, R.id.htzjunzhi).startsWith("回弹平均值:40.0"));
    }

    @Test
    public void anUnregisteredHammerIsRefused() {
        // The instrument is not registered here, so the server's check_device answer refuses it.
        HtyCaiyangActivity screen = samplingScreen(server);
        StubHammer hammer = new StubHammer(HAMMER, ADDRESS);
        screen.findViewById(R.id.lby_caiyang_button).performClick();
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        DeviceListActivity devices = AppFlow.next(screen, DeviceListActivity.class);
        tap(devices, R.id.devices, 0);
        shadowOf(screen).receiveResult(request, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        // The device check reaches the server before the refusal dialog is awaited.
        AppFlow.waitFor(() -> server.log().stream().anyMatch(l -> l.startsWith("check_device " + HAMMER)));
        AppFlow.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("未注册"));
        // A refused hammer receives no command, and its identifier is not added to the
        // HTY_BIAN_HAO preference.
        assertTrue(hammer.commands().isEmpty());
        assertFalse(AppFlow.context().getSharedPreferences("sysset", 0).getString("HTY_BIAN_HAO", "").contains(HAMMER));
    }

    @Test
    public void theUpButtonClosesTheHammersLink() {
        HtyCaiyangActivity screen = samplingScreen(server);
        StubHammer hammer = new StubHammer(HAMMER, ADDRESS);
        AppFlow.registerInstrument(HAMMER);
        connect(screen, hammer);
        // The Up item finishes the screen, after which the hammer's link closes and the hammer
        // records 22 22 00 00.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
        AppFlow.waitFor(() -> !hammer.connected());
        assertTrue(hammer.commands().contains("22 22 00 00"));
    }

    @Test
    public void deletingAtAZonesStartInEightValueModeTakesBackItsEighthValue() {
        // P_TJFS set to 1 makes a zone close after eight values.
        AppFlow.context().getSharedPreferences("sysset", 0).edit().putInt("P_TJFS", 1).commit();
        HtyandroidActivity home = home();
        tap(home, R.id.gridView1, 3);
        HtyCaiyangActivity screen = AppFlow.next(home, HtyCaiyangActivity.class);
        ((EditText) screen.findViewById(R.id.cy1_wtbh)).setText("WT-08");
        ((EditText) screen.findViewById(R.id.cy1_cqgs)).setText("2");
        screen.findViewById(R.id.hty_input_button).performClick();
        NumKeyboardView keys = screen.findViewById(R.id.hty_caiyang_key_board);
        // Types eight two-digit values, seven 30s and one 40, which closes zone 1.
        for (char digit : "3030303030303040".toCharArray()) {
            keys.findViewWithTag(String.valueOf(digit)).performClick();
        }
        idle(1000);
        assertEquals("测区号:02", text(screen, R.id.cequhao));
        // 删除 ("delete") at the start of zone 2 takes back zone 1's eighth value, 40, and reopens
        // zone 1, whose remaining seven 30s give a mean of 30.0.
        keys.findViewWithTag("删除").performClick();
        assertEquals("测区号:01", text(screen, R.id.cequhao));
        assertTrue(text(screen, R.id.htzjunzhi), text(screen, R.id.htzjunzhi).startsWith("回弹平均值:30.0"));
    }

    @Test
    public void aDroppedLinkIsReconnectedAndTheRunGoesOn() {
        HtyCaiyangActivity screen = samplingScreen(server);
        ((EditText) screen.findViewById(R.id.cy1_cqgs)).setText("2");
        StubHammer hammer = new StubHammer(HAMMER, ADDRESS);
        AppFlow.registerInstrument(HAMMER);
        connect(screen, hammer);
        // Zone 1 of two is complete before the link drops.
        strikeZone(screen, hammer, ZONE);

        // After the hammer drops the link, the connect button reads 重连 ("reconnect") and a toast
        // reports that the hammer's link was broken.
        hammer.drop();
        AppFlow.waitFor(() -> "重连".equals(text(screen, R.id.lby_caiyang_button)));
        assertEquals("回弹仪连接已断开！", ShadowToast.getTextOfLatestToast());
        // Reconnecting from the same button waits both for the success toast and for the hammer to
        // be sampling again.
        screen.findViewById(R.id.lby_caiyang_button).performClick();
        AppFlow.waitFor(() -> "回弹仪连接成功，请开始采样".equals(ShadowToast.getTextOfLatestToast()) && hammer.sampling());
        // The run continues at zone 2, so ZONE closes the last zone and enables save.
        assertEquals("测区号:02", text(screen, R.id.cequhao));
        strikeZone(screen, hammer, ZONE);
        assertTrue(screen.findViewById(R.id.hty_caiyang_button_save).isEnabled());
    }
}
