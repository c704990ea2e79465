/*
 * Builds a 7z archive holding one host shared object, puts it in a zip under lib/arm64-v8a as
 * libdemozx.so, makes that zip the application's sourceDir, and registers two library names with
 * the object's md5. After the linker manager is initialised, three loadLibrary calls record their
 * outcomes through listener. The assertion expects all three callbacks to have run, in call order,
 * by the time the calls return. The installed copy's md5 is then compared, and unzipReport polls
 * the stub server's recorded requests for the runtime's report row.
 */
package com.tencent.solinker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.luggage.wxa.b.c;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.server.Backends;
import stubs.server.RuntimeBackend;
import stubs.server.StubServer;

/**
 * A configured library is copied from an APK-like zip (lib/arm64-v8a/lib&lt;name&gt;zx.so, a 7z
 * archive), extracted into app_lib (the runtime reports the unzip), checked against its md5 and loaded; a missing one
 * fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SoLinkerTest {
    /**
     * TemporaryFolder gives each test fresh files and deletes them afterwards, so the archives
     * never outlive the run.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void linksConfiguredLibraryAndReportsMissingOnes() throws Exception {
        // Installed before the linker starts, so the report requests that unzipReport later reads
        // from StubServer are captured there.
        Backends.install();
        Context context = RuntimeEnvironment.getApplication();
        // Any shared object of the host stands in for the packed library, so the load really runs.
        File hostSo = new File(System.getProperty("java.home"), "lib/libprefs.so");
        // The outer name is lib + name + zx.so for the name demo, while the entry inside is
        // libdemo.so, the name the config row and the installed file use.
        File sevenZ = tmp.newFile("libdemozx.so");
        try (SevenZOutputFile out = new SevenZOutputFile(sevenZ)) {
            SevenZArchiveEntry entry = out.createArchiveEntry(hostSo, "libdemo.so");
            out.putArchiveEntry(entry);
            out.write(Files.readAllBytes(hostSo.toPath()));
            out.closeArchiveEntry();
        }
        File apk = tmp.newFile("base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Only demo is packed under this ABI path, so libmissing.so has a config row but no
            // file to extract.
            zip.putNextEntry(new ZipEntry("lib/arm64-v8a/libdemozx.so"));
            zip.write(Files.readAllBytes(sevenZ.toPath()));
            zip.closeEntry();
        }
        // With sourceDir pointing at the zip, the linker opens that zip as the app's APK.
        context.getApplicationInfo().sourceDir = apk.getPath();
        String md5 = Util.getMd5ByFile(hostSo);
        // One md5 fills both hash fields of each row; notconfigured gets no row at all, which is
        // the third failing case.
        SoConfig.getConfigList().add(new SoConfig.SoDetail("libdemo.so", md5, md5));
        SoConfig.getConfigList().add(new SoConfig.SoDetail("libmissing.so", md5, md5));

        SoLinkerManager.getLinkerManager().init(context, true);
        List<String> events = new ArrayList<>();
        SoLinker.loadLibrary(context, "demo", listener("demo", events));
        SoLinker.loadLibrary(context, "missing", listener("missing", events));
        SoLinker.loadLibrary(context, "notconfigured", listener("notconfigured", events));

        // The packed and configured library loads; a configured name with no packed file fails; a
        // name with no config row fails too.
        assertEquals("[demo ok, missing failed, notconfigured failed]", events.toString());
        // getDir("lib") is the app_lib folder the library is extracted into; an equal md5 shows
        // the 7z payload came out byte for byte.
        File installed = new File(context.getDir("lib", Context.MODE_PRIVATE), "libdemo.so");
        assertTrue(installed.isFile());
        assertEquals(md5, Util.getMd5ByFile(installed));
        // the runtime reports the unzip (OfflineUnzipReport) to its offline report path
        String[] unzip = unzipReport();
        assertEquals("1", unzip[8]);
        assertEquals("libdemo.so", unzip[13]);
    }

    /**
     * Polls for up to 10 seconds of wall time, idling the main looper each round so queued report
     * work can run, and scans every recorded request for one to the report path whose body
     * contains that number.
     */
    private static String[] unzipReport() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            for (StubServer.Request r : StubServer.requests()) {
                if (r.path.equals(RuntimeBackend.REPORT_PATH) && r.bodyText().contains("37678")) {
                    JSONObject row = new JSONObject(r.bodyText()).getJSONArray("report_list").getJSONObject(0);
                    byte[] custom = Base64.getDecoder().decode(row.getString("custom_data"));
                    // The first report_list row's Base64 custom_data is decoded as UTF-8; a limit
                    // of -1 keeps trailing empty fields, so "a,,b," gives four entries and fixed
                    // positions such as 8 and 13 stay valid.
                    return new String(custom, StandardCharsets.UTF_8).split(",", -1);
                }
            }
            Thread.sleep(20);
        }
        // Reached only when the deadline passes without a matching request.
        throw new AssertionError("no unzip report");
    }

    /**
     * Adapts the runtime's two callback overloads: a() counts as success and a(Throwable) as
     * failure, each appending the name and its outcome to the shared list.
     */
    private static c.c_2 listener(String name, List<String> events) {
        return new c.c_2() {
            @Override
            public void a() {
                events.add(name + " ok");
            }

            @Override
            public void a(Throwable t) {
                events.add(name + " failed");
            }
        };
    }
}
