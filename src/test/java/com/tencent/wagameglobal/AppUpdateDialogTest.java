/*
 * Sets the installed version code to 21 and grants install permission, so the login screen's
 * update check shows its dialog, and confirming the dialog enqueues a download. The test then
 * takes the role of the download service. It fetches the enqueued URL itself, marks the request
 * successful only if a non-empty body came back, and broadcasts download complete for that id. The
 * screen is expected to react by starting an ACTION_VIEW intent with the package archive MIME
 * type.
 */
package com.tencent.wagameglobal;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stubs.server.Backends;

import static com.tencent.wagameglobal.ScreensTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The login screen offers the stand-in server's newer build; its download ends in the installer. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateDialogTest {
    @BeforeClass
    public static void standInServer() {
        Backends.install();
    }

    @Test
    public void offeredUpdateDownloadsItsFileAndOpensTheInstaller() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // a build older than the offered one, allowed to install packages
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 21;
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        // The update check answers asynchronously, so the dialog is awaited before its positive
        // button is pressed.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // the system's download service: fetches the enqueued file, then announces the download's end
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        // The test takes the id of the latest request as the count minus one: a single enqueued
        // request gives id 0.
        long id = downloads.getRequestCount() - 1;
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        boolean fetched = false;
        if (connection.getResponseCode() == 200) {
            try (InputStream in = connection.getInputStream()) {
                fetched = in.readAllBytes().length > 0;
            }
        }
        // A failed fetch marks the request failed, so the installer assertions below fail rather
        // than pass on an empty file.
        request.setStatus(fetched ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
        // The broadcast carries the same id, so the screen's receiver can match it to its own
        // download.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();

        // The installer intent is the next activity the login screen started; if none was started
        // this is null and getAction fails the test.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
