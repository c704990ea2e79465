/*
 * Supplies the fixed log file prefix and finds a directory's log files, ordered by the number
 * between prefix_ and .txt. number parses that part and falls back to 0 when it is not an integer,
 * so such files sort together with file 0.
 */
package com.bravirix.comm.log.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Log file naming (&lt;prefix&gt;_&lt;n&gt;.txt) and size limit.
 */
public abstract class LogConfig {
    public static long maxFileSizeMb = 5;

    public static String getFilePrefix() {
        return "BravirixLog";
    }

    /** The log files of dir with this prefix, in ascending file number. */
    public static ArrayList<File> listFiles(String dir, String prefix) {
        ArrayList<File> files = new ArrayList<>();
        File[] all = new File(dir).listFiles();
        if (all != null) {
            for (File f : all) {
                if (f.isFile() && f.getName().startsWith(prefix + "_") && f.getName().endsWith(".txt")) {
                    files.add(f);
                }
            }
        }
        File[] sorted = files.toArray(new File[0]);
        Arrays.sort(sorted, (a, b) -> Integer.compare(number(a, prefix), number(b, prefix)));
        return new ArrayList<>(Arrays.asList(sorted));
    }

    private static int number(File f, String prefix) {
        // For BravirixLog_12.txt, prefix length plus one skips "BravirixLog_" and length minus
        // four drops ".txt", leaving "12".
        String n = f.getName().substring(prefix.length() + 1, f.getName().length() - 4);
        try {
            return Integer.parseInt(n);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
