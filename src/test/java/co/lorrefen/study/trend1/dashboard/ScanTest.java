/*
 * Tests the dashboard's scan button through the camera permission request, the scanner activity
 * and the handling of its result. Robolectric shadows grant the permission and report a camera
 * feature. Scan results are fed back with receiveResult and judged by the latest toast and the
 * next started activity.
 */
package co.lorrefen.study.trend1.dashboard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ScanTest {

    @Before
    public void freshProcess() {
        Screens.setUp();
    }

    @Test
    public void scanAsksForTheCameraThenOpensTheScannedLink() {
        Activity home = Screens.dashboard();
        Home.loaded(home);
        // Without the camera permission, the click requests it under DashboardActivity's request
        // code, and the only activity started is the system permission request.
        home.findViewById(R.id.scanQReButton).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertEquals(DashboardActivity.CAMERA_ACCESS_REQUEST_CODE, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivityForResult().intent.getAction());

        // Once the permission is granted and the device reports a camera, the same button starts
        // the barcode library's CaptureActivity for a result.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        home.findViewById(R.id.scanQReButton).performClick();
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // A successful result carries the scanned text in SCAN_RESULT; the dashboard toasts that
        // text and opens it with ACTION_VIEW.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://offers.example/qr")
                .putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertEquals("Scanned: https://offers.example/qr", ShadowToast.getTextOfLatestToast());
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://offers.example/qr", link.getDataString());

        // A cancelled scan shows the Cancelled toast, and the last plain started activity is still
        // CaptureActivity, so no link is opened.
        home.findViewById(R.id.scanQReButton).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(CaptureActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Plain text, which no app opens, is only shown.
        shadowOf(home.getApplication()).checkActivities(true);
        // checkActivities(true) makes starting an intent that no activity resolves fail, as on a
        // device. Reaching the toast assertion shows the dashboard handles that failure for plain
        // text.
        home.findViewById(R.id.scanQReButton).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "Batch 7 notes").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertEquals("Scanned: Batch 7 notes", ShadowToast.getTextOfLatestToast());
    }
}
