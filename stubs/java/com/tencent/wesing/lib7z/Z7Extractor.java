package com.tencent.wesing.lib7z;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Stand-in for the 7z extractor library (a JNI library) used by com.tencent.solinker.SoInstaller:
 * extracts a 7z archive synchronously with commons-compress, reporting through the callback.
 */
public class Z7Extractor {
    private static final Z7Extractor INSTANCE = new Z7Extractor();

    public static Z7Extractor getInStance() {
        return INSTANCE;
    }

    public void extractFile(String src, String destDir, IExtractCallback callback) {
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
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = archive.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
                callback.onProgress(entry.getName(), entry.getSize());
            }
            callback.onSucceed();
        } catch (Exception e) {
            callback.onError(1, String.valueOf(e));
        }
    }
}
