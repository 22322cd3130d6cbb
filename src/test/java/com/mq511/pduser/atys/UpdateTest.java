/*
 * Exercises the app update path. With the backend's version id raised to 2, logging in makes
 * ActivityMain show an update dialog, and its positive button starts UpdateApkService. The test
 * runs that service by hand and expects it to download a 4096-byte APK to
 * DownloadFile.APK_SAVE_PATH, open the installer with the package-archive MIME type, stop itself
 * and leave no notification. The second test checks that a failed download opens nothing and does
 * not block a later download. apk(), download() and installer() build the start intent, run the
 * service and wait for the installer intent.
 */
package com.mq511.pduser.atys;

import static com.mq511.pduser.TestSupport.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.mq511.pduser.AppTestRunner;
import com.mq511.pduser.Screens;
import com.mq511.pduser.TestSupport;
import com.mq511.pduser.model.ApkInfo;
import com.mq511.pduser.service.UpdateApkService;
import com.mq511.pduser.tools.DownloadFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** ActivityMain's version check, the update dialog and UpdateApkService's download. */
@RunWith(AppTestRunner.class)
public class UpdateTest {

    @Test
    public void newerVersionUpdateNowDownloadsTheApkAndOpensTheInstaller() {
        // versionId returns the previous value, which finally restores so that other tests do not
        // see a newer version.
        int before = backend().versionId(2);
        try {
            Screens.startLoggedIn("13900001321");
            TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("版本更新信息:", shadowOf(dialog).getTitle().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Advancing the clock runs the dialog's click handling and any work posted to the main
            // looper.
            Screens.advance(10);

            Intent start;
            // Other services, such as the one ActivityMain starts, can be queued first, so
            // recorded starts are taken until the UpdateApkService one.
            do {
                start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            } while (!start.getComponent().getClassName().equals(UpdateApkService.class.getName()));
            UpdateApkService service = download(start);
            Intent installer = installer();
            assertEquals("application/vnd.android.package-archive", installer.getType());
            File apk = new File(installer.getData().getPath());
            assertEquals(new File(DownloadFile.APK_SAVE_PATH), apk);
            assertTrue(apk.getParent().endsWith("/pduser/temp"));
            assertEquals(4096, apk.length());
            assertTrue(shadowOf(service).isStoppedBySelf());
            // After 6000 ms of scheduler time the download notification must be gone, not just out
            // of date.
            Screens.advance(6000);
            assertTrue(notifications().getAllNotifications().isEmpty());
        } finally {
            backend().versionId(before);
        }
    }

    @Test
    public void afterAFailedDownloadTheNextUpdateStillOpensTheInstaller() {
        String base = "http://127.0.0.1:" + backend().httpPort();
        // The asserts that follow show the download from this link fails: the service stops
        // itself, no installer opens and no notification is left.
        UpdateApkService failed = download(apk(base + "/none/pduser.apk"));
        TestSupport.waitFor(() -> shadowOf(failed).isStoppedBySelf());
        assertNull(Screens.nextStarted());
        assertTrue(notifications().getAllNotifications().isEmpty());

        // The second download uses the served path and must open the installer even though the
        // previous run failed.
        UpdateApkService second = download(apk(base + "/apk/pduser.apk"));
        installer();
        assertTrue(shadowOf(second).isStoppedBySelf());
    }

    /**
     * Builds the start intent the service reads its ApkInfo from, under the extra apkInfo, with
     * the given link as its last argument.
     */
    private static Intent apk(String link) {
        return new Intent(RuntimeEnvironment.getApplication(), UpdateApkService.class)
                .putExtra("apkInfo", new ApkInfo(2, "2.0", "", link));
    }

    /** Starts the service as the host does; the temp folder is made again, as the storage of this test is new. */
    private static UpdateApkService download(Intent start) {
        new File(DownloadFile.APK_SAVE_PATH).getParentFile().mkdirs();
        // create and startCommand run the lifecycle at once, but the download can finish later,
        // which is why callers wait for the installer or for the service to stop itself.
        return Robolectric.buildService(UpdateApkService.class, start).create().startCommand(0, 1).get();
    }

    private static Intent installer() {
        // The one-element array lets the lambda keep the intent it found. nextStarted takes the
        // intent off the queue, so the first non-null one has to be stored.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = Screens.nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, next[0].getAction());
        return next[0];
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
