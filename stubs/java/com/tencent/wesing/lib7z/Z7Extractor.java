package com.tencent.wesing.lib7z;

import com.tencent.luggage.wxaapi.internal.RuntimeReports;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Stand-in for the 7z extractor library (a JNI library) used by com.tencent.solinker.SoInstaller:
 * extracts a 7z archive synchronously with commons-compress, reporting through the callback; as part of the runtime's
 * stand-in, each unzip is also sent as the runtime's unzip report (OfflineUnzipReport).
 */
public class Z7Extractor {
    private static final Z7Extractor INSTANCE = new Z7Extractor();

    public static Z7Extractor getInStance() {
        return INSTANCE;
    }

    public void extractFile(String src, String destDir, IExtractCallback callback) {
        long start = System.currentTimeMillis();
        long soCost = 0;
        callback.onStart();
        try (SevenZFile archive = SevenZFile.builder().setFile(new File(src)).get()) {
            int count = 0;
            for (SevenZArchiveEntry ignored : archive.getEntries()) {
                count++;
            }
            callback.onGetFileNum(count);
            File root = new File(destDir);
            byte[] buffer = new byte[8192];
            SevenZArchiveEntry entry;
            while ((entry = archive.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                long entryStart = System.currentTimeMillis();
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = archive.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
                soCost += System.currentTimeMillis() - entryStart;
                callback.onProgress(entry.getName(), entry.getSize());
            }
            RuntimeReports.onSoUnzipped(new File(src).getName(), true, 0, null, System.currentTimeMillis() - start, soCost);
            callback.onSucceed();
        } catch (Exception e) {
            RuntimeReports.onSoUnzipped(new File(src).getName(), false, 1, String.valueOf(e),
                    System.currentTimeMillis() - start, soCost);
            callback.onError(1, String.valueOf(e));
        }
    }
}
