/*
 * Checks the photo screen, the location helper and the image viewer under Robolectric.
 * openPhotoScreen starts PhotoActivity_Landscape for a result from a plain Activity. The tests
 * then play the camera app through takePicture and receiveResult, or answer the screen's
 * permission request directly. Every test starts with storage mounted, the image folder set and
 * the permissions granted; the permission tests take back the camera before opening the screen.
 */
package com.pelralin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.pelralin.testing.AppFlow;
import com.pelralin.util.LocationUtil;
import com.pelralin.util.UtilTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** P1 photo with a remark, P2 location of a sample, P3 the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Before
    public void setUp() {
        // The photo folder is fixed when UtilTool loads (maybe in an earlier test, before storage
        // was mounted): put it where a device with mounted storage has it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UtilTool.GOUJIAN_IMGS_PATH = Environment.getExternalStorageDirectory() + "/hty/data/imgs";
        // Granted for every test; the permission tests deny the camera afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** A sampling screen asks for a photo: the photo screen starts the camera app on a file it names. */
    private PhotoActivity_Landscape openPhotoScreen() {
        // A plain caller starts the photo screen for a result with request code 3. The recorded
        // intent then builds the screen, so the screen has a caller to return its result to.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        caller.startActivityForResult(new Intent(caller, PhotoActivity_Landscape.class), 3);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PhotoActivity_Landscape.class, intent).setup().get();
    }

    /** Plays the camera app: writes a JPEG where the intent asks for it. */
    private static void takePicture(Intent camera, int width, int height) throws Exception {
        // The photo screen names its target file through EXTRA_OUTPUT; writing there through the
        // content resolver is what a camera app would do.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = AppFlow.context().getContentResolver().openOutputStream(output)) {
            // A blank RGB image of the asked size, encoded as JPEG by ImageIO.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
    }

    private static void writeJpeg(File file, int width, int height) throws Exception {
        // Parent folders are made first, so the write has a folder to go into.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    @Test
    public void photoTakenWithRemarkIsReturnedScaledDown() throws Exception {
        PhotoActivity_Landscape photo = openPhotoScreen();
        // The camera starts as soon as the screen opens, and the remark area stays hidden until a
        // picture comes back.
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        View info = photo.findViewById(R.id.layout_imginfo);
        assertEquals(View.GONE, info.getVisibility());

        // 2000 by 1500 is large enough that the scaling below can be checked.
        takePicture(camera, 2000, 1500);
        // No data intent: the picture is taken from the file named in EXTRA_OUTPUT.
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, info.getVisibility());

        ((EditText) photo.findViewById(R.id.edit_remark)).setText("north face");
        photo.findViewById(R.id.btn_save).performClick();

        assertTrue(photo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        Intent result = shadowOf(photo).getResultIntent();
        assertEquals("north face", result.getStringExtra("remark"));
        File file = new File(result.getStringExtra("imgname"));
        // The saved copy lands in the GOUJIAN_IMGS_PATH folder set in setUp.
        assertEquals(new File(UtilTool.GOUJIAN_IMGS_PATH).getAbsolutePath(), file.getParent());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        // inJustDecodeBounds reads only the size. Both sides must end up within 500.
        assertTrue(bounds.outWidth > 0 && bounds.outWidth <= 500 && bounds.outHeight <= 500);
    }

    @Test
    public void cancelledCaptureReturnsNothing() {
        PhotoActivity_Landscape photo = openPhotoScreen();
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        // A cancelled capture finishes the screen with RESULT_CANCELED and no data.
        shadowOf(photo).receiveResult(camera, Activity.RESULT_CANCELED, null);

        assertTrue(photo.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(photo).getResultCode());
        assertNull(shadowOf(photo).getResultIntent());
    }

    @Test
    public void refusedCameraPermissionClosesTheScreen() {
        // Denied before opening, so the screen asks for permissions instead of starting the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        PhotoActivity_Landscape photo = openPhotoScreen();
        ShadowActivity.PermissionsRequest asked = shadowOf(photo).getLastRequestedPermission();
        // The camera is the second entry of the request.
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[1]);

        photo.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("没有权限!", ShadowToast.getTextOfLatestToast());
        assertTrue(photo.isFinishing());
    }

    @Test
    public void grantedPermissionsStartTheCameraOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        PhotoActivity_Landscape photo = openPhotoScreen();
        ShadowActivity.PermissionsRequest asked = shadowOf(photo).getLastRequestedPermission();
        // Clears any starts made while opening, so only starts caused by the permission answer are
        // counted.
        shadowOf(photo).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        photo.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Exactly one capture start follows the answer; a second poll finds none.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(photo).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(photo).getNextStartedActivityForResult());
    }

    @Test
    public void listenerReceivesThePlatformsLocation() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.4);
        fix.setLatitude(39.9);
        LocationManager manager = (LocationManager) AppFlow.context().getSystemService(android.content.Context.LOCATION_SERVICE);
        // The last known GPS fix is what the client is expected to report.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // A one-element array lets the anonymous listener hand its location back to the test.
        final BDLocation[] got = new BDLocation[1];
        LocationClient client = LocationUtil.getLocationClient(AppFlow.context(), new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                got[0] = location;
            }
        });
        client.start();
        // Location delivery is posted to the main looper, so idling runs it before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(116.4, got[0].getLongitude(), 1e-9);
        assertEquals(39.9, got[0].getLatitude(), 1e-9);
        client.stop();
    }

    @Test
    public void viewerPagesTwoPhotosWithTheirRemarks() throws Exception {
        File dir = new File(AppFlow.context().getCacheDir(), "pager");
        File first = new File(dir, "1.jpg");
        File second = new File(dir, "2.jpg");
        writeJpeg(first, 64, 48);
        writeJpeg(second, 64, 48);
        Intent intent = new Intent(AppFlow.context(), ImagePagerActivity.class)
                .putExtra("image_urls", new String[] {first.getAbsolutePath(), second.getAbsolutePath()})
                .putExtra("image_remark", new String[] {"east beam", ""})
                .putExtra("image_index", 0);
        final ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        TextView indicator = pager.findViewById(R.id.indicator);
        // The indicator joins the remark and the position, as in east beam 1/2 for page 1.
        assertEquals("east beam 1/2", indicator.getText().toString());
        // The first page's image is set after the page exists, so the test waits for a drawable.
        AppFlow.waitFor(() -> {
            ImageView shown = (ImageView) pager.getSupportFragmentManager().getFragments().get(0).getView();
            return shown.getDrawable() != null;
        });

        ((HackyViewPager) pager.findViewById(R.id.pager)).setCurrentItem(1);
        // An empty remark leaves only the position, 2/2.
        assertEquals("2/2", indicator.getText().toString());
    }
}
