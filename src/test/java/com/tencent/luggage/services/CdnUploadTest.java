/*
 * Uploads files with CdnUploader after a device login and checks both the result callback and what
 * the server stored. Before each test, Backends.install and TdiSessionSecurity.deviceLogin run.
 * After each test, IPC is switched off, so ProcessConfig's flag does not carry into the next test.
 * upload blocks on the result field, which starts empty in every test because JUnit builds a new
 * instance per test.
 */
package com.tencent.luggage.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.luggage.wxa.cdn.CdnUploader;
import com.tencent.luggage.wxa.ilinklogin.TdiSessionSecurity;
import com.tencent.luggage.wxa.process.ProcessConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import stubs.server.Backends;
import stubs.server.RuntimeBackend;

/** CdnUploader through the signed-in ilink session to the stand-in server's CDN. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CdnUploadTest {
    /**
     * The upload callback sets this once; upload returns as soon as it is non-null.
     */
    private final AtomicReference<CdnUploader.CdnUploadResult> result = new AtomicReference<>();

    @Before
    public void session() {
        Backends.install();
        // The login's result is discarded and not awaited.
        TdiSessionSecurity.INSTANCE.deviceLogin("ilink_app_cdn", 1, 0, ok -> Unit.INSTANCE);
    }

    @After
    public void noIpc() {
        ProcessConfig.setUseIpc(false);
    }

    private void upload(String key, String path) throws InterruptedException {
        // Only key and path vary between calls; the other request fields are fixed at 1, 2, null,
        // false and 0.
        CdnUploader.INSTANCE.upload(new CdnUploader.CdnUploadRequest(1, 2, key, path, null, false, 0), r -> {
            result.set(r);
            return Unit.INSTANCE;
        });
        Waits.until("upload result", () -> result.get() != null);
    }

    @Test
    public void uploadStoresTheFileOnTheServer() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        Files.write(file.toPath(), "picture bytes".getBytes(StandardCharsets.UTF_8));

        upload("feedback_shot_1", file.getPath());

        assertEquals(0, result.get().getErrCode());
        // The returned URL ends with the server's CDN path plus the key, so the key also names the
        // stored file.
        assertTrue(result.get().getFileUrl().endsWith("/ilink/cdn/feedback_shot_1"));
        // RuntimeBackend.uploads maps each key to the bytes the server received, so this shows the
        // content arrived unchanged.
        assertArrayEquals("picture bytes".getBytes(StandardCharsets.UTF_8), RuntimeBackend.uploads().get("feedback_shot_1"));
    }

    @Test
    public void uploadFromAnotherProcessGoesThroughIpc() throws Exception {
        // With IPC on, the upload goes the way another process would send it, yet the same stored
        // bytes are expected.
        ProcessConfig.setUseIpc(true);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log.txt");
        Files.write(file.toPath(), "log".getBytes(StandardCharsets.UTF_8));

        upload("ipc_file", file.getPath());

        assertEquals(0, result.get().getErrCode());
        assertArrayEquals("log".getBytes(StandardCharsets.UTF_8), RuntimeBackend.uploads().get("ipc_file"));
    }

    @Test
    public void missingFileFails() throws Exception {
        upload("none", "/no/such/file");

        // A missing file ends with error code -2 delivered to the callback; without a callback the
        // wait in upload would time out.
        assertEquals(-2, result.get().getErrCode());
    }
}
