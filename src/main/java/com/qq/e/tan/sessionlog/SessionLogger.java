/*
 * Keeps a process-wide session log while test mode is on. log stores INFO entries, tagged with the
 * calling thread's session start and position id, in a 100-entry ring buffer. Once init has given
 * it a context, it rewrites the whole buffer as a JSON array to a file in the app's files
 * directory. init reloads that file, and listSessionDates and getLogsForDate group the buffered
 * entries by formatted session start.
 */
package com.qq.e.tan.sessionlog;

import android.content.Context;

import com.qq.e.tan.config.MediationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SessionLogger {
    /**
     * volatile, so a thread that skips the lock still sees a fully built instance.
     */
    public static volatile SessionLogger instance;
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    public Context context;

    /**
     * Per-thread, so each thread logs under its own session. log only reads and clears these
     * values.
     */
    public final ThreadLocal<Long> sessionStart = new ThreadLocal<>();
    public final ThreadLocal<String> sessionPosId = new ThreadLocal<>();
    public final LogRingBuffer buffer = new LogRingBuffer();

    public static SessionLogger getInstance() {
        if (instance == null) {
            synchronized (SessionLogger.class) {
                if (instance == null) { // double check
                    instance = new SessionLogger();
                }
            }
        }
        return instance;
    }

    public final void log(String tag, String message, String level) {
        if (!MediationManager.testModeEnabled) {
            return;
        }
        Long start = sessionStart.get();
        String posId = sessionPosId.get();
        // Only INFO entries on a thread that has a session start are kept. Any other call does
        // nothing.
        if ("INFO".equals(level) && start != null) {
            // Sessions older than one hour (3,600,000 ms) end here: both thread values are cleared
            // and this entry is dropped. Later calls on that thread record nothing until a new
            // start is set.
            if (System.currentTimeMillis() - start > 1 * 60 * 60 * 1000) {
                // auto end
                this.sessionStart.remove();
                this.sessionPosId.remove();
                return;
            }
            long currentTime = System.currentTimeMillis();
            LogEntry entry = new LogEntry(currentTime, start, tag, message, level, posId);
            buffer.add(entry);
            if (context != null) {
                try {
                    // Stops two threads writing the file at the same time. The snapshot also takes
                    // the buffer's own lock.
                    synchronized (this) {
                        ArrayList list = buffer.snapshot();
                        JSONArray arr = new JSONArray();
                        for (Iterator<LogEntry> it = list.iterator(); it.hasNext(); ) {
                            LogEntry logEntry = it.next();
                            arr.put(logEntry.toJson());
                        }
                        // The file is replaced with the whole buffer each time, so it never holds
                        // more than 100 entries.
                        File file = new File(context.getFilesDir(), "tan_session_logs.json");
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            fos.write(arr.toString().getBytes(StandardCharsets.UTF_8));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
    }

    public final ArrayList listSessionDates() {
        ArrayList list = buffer.snapshot();
        // Repeated starts are dropped, and the newest session comes first: starts 1000, 5000, 1000
        // give 5000 then 1000, each formatted.
        Set<Long> startSet = new LinkedHashSet<>();
        for (Iterator<LogEntry> it = list.iterator(); it.hasNext(); ) {
            LogEntry entry = it.next();
            startSet.add(entry.sessionStartTime);
        }
        List<Long> starts = new ArrayList<>(startSet);
        // Sort descending
        Collections.sort(starts, (a, b) -> b.compareTo(a));

        ArrayList result = new ArrayList<>();
        for (Iterator<Long> it = starts.iterator(); it.hasNext(); ) {
            Long t = it.next();
            result.add(timeFormat.format(new Date(t)));
        }
        return result;
    }

    public final ArrayList getLogsForDate(String date) {
        ArrayList list = buffer.snapshot();
        ArrayList result = new ArrayList<>();
        for (Iterator<LogEntry> it = list.iterator(); it.hasNext(); ) {
            LogEntry entry = it.next();
            // date must be non-null and must equal a string from listSessionDates, since both use
            // the same pattern. Matches come back oldest first.
            if (date.equals(LogEntry.timeFormat.format(new Date(entry.sessionStartTime)))) {
                result.add(entry);
            }
        }
        return result;
    }

    public final void init(Context context) {
        // Keeps the application context rather than the given one, so no activity is held by the
        // logger.
        this.context = context.getApplicationContext();
        if (this.context == null) return;
        File file = new File(this.context.getFilesDir(), "tan_session_logs.json");
        // With no file, the buffer keeps what it already holds.
        if (!file.exists()) return;
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            fis.read(data);
            String json = new String(data, StandardCharsets.UTF_8);
            JSONArray arr = new JSONArray(json);
            // clear buffer
            synchronized (buffer) {
                // Done under the buffer's monitor, the same one that its synchronized add and
                // snapshot use.
                for (int i = 0; i < 100; i++) {
                    buffer.entries[i] = null;
                }
                buffer.head = 0;
                buffer.tail = 0;
                buffer.size = 0;
            }
            // restore
            for (int i = 0; i < arr.length(); ++i) {
                JSONObject obj = arr.getJSONObject(i);
                // Entries are re-added in file order through add, so only the last 100 are kept,
                // and malformed ones are skipped.
                LogEntry entry = LogEntry.fromJson(obj);
                if (entry != null) {
                    buffer.add(entry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
