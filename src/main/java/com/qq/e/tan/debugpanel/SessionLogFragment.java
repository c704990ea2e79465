/*
 * Lets a user browse recorded SDK log sessions, pick one, and either print it to logcat or export
 * it to a text file. loadSessions fills the list from the SessionLogger singleton and keeps both
 * action buttons disabled until onSessionSelected records selectedSession, which every later
 * action reads. Export writes the session text built by buildLogText into the app cache. It then
 * offers a dialog to open the file, cancel, or either share it (only when storage permission is
 * already granted) or copy the text. Opening and sharing pass the file as a FileProvider content
 * URI with a read grant.
 */
package com.qq.e.tan.debugpanel;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.qq.e.tan.R;
import com.qq.e.tan.adapter.SessionLogAdapter;
import com.qq.e.tan.adapter.SessionLogItem;
import com.qq.e.tan.sessionlog.LogEntry;
import com.qq.e.tan.sessionlog.SessionLogger;
import com.qq.e.tan.util.PermissionHelper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class SessionLogFragment extends Fragment {

    public TextView logSummaryView;
    public ListView sessionListView;
    public Button printLogcatButton;
    public Button exportFileButton;

    /**
     * Holds the rows shown in sessionListView; its items list is indexed by the same positions the
     * click listener receives.
     */
    public SessionLogAdapter sessionAdapter;
    /**
     * Session id of the selected row, or null before any selection; print and export refuse to run
     * while it is null.
     */
    public String selectedSession;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session_logs, container, false);

        bindViews(view);
        loadSessions();

        return view;
    }

    public final void bindViews(View view) {
        logSummaryView = view.findViewById(R.id.log_summary);
        sessionListView = view.findViewById(R.id.session_list);
        printLogcatButton = view.findViewById(R.id.btn_print_logcat);
        exportFileButton = view.findViewById(R.id.btn_export_file);

        printLogcatButton.setOnClickListener(this::onPrintLogcatClick);
        exportFileButton.setOnClickListener(this::onExportClick);
    }

    public final void loadSessions() {
        // Without an attached activity nothing is loaded and the list keeps whatever adapter it
        // had.
        if (getActivity() == null) return;

        SessionLogger logger = SessionLogger.getInstance();
        List<String> sessionDates = logger.listSessionDates();

        // 使用字符串资源构建摘要
        String summary = String.format(getString(R.string.session_log_total_count),
                sessionDates.size());
        // The count covers every session date, including those skipped below for having no
        // entries, so it can exceed the number of rows.
        logSummaryView.setText(summary);

        // 从sessionDates构建SessionLogItem列表
        List<SessionLogItem> sessions = new ArrayList<>();
        for (String sessionId : sessionDates) {
            List<LogEntry> allLogs = logger.getLogsForDate(sessionId);
            // Sessions with no entries get no row; each row's mediation id is the posId of the
            // first entry in that session.
            if (!allLogs.isEmpty()) {
                String mediationId = allLogs.get(0).posId;
                sessions.add(new SessionLogItem(sessionId, mediationId));
            }
        }

        sessionAdapter = new SessionLogAdapter(getActivity(), sessions);
        sessionListView.setAdapter(sessionAdapter);
        sessionListView.setOnItemClickListener(this::onSessionSelected);

        // 初始化时禁用按钮
        selectedSession = null;
        // Reloading also clears any earlier selection, so the buttons stay off until a row is
        // tapped again.
        printLogcatButton.setEnabled(false);
        exportFileButton.setEnabled(false);
    }

    public final void onSessionSelected(AdapterView<?> parent, View view, int position, long id) {
        // Storing selectedIndex and notifying lets the adapter redraw the chosen row; nothing here
        // disables the buttons again except a new loadSessions.
        SessionLogItem item = (SessionLogItem) sessionAdapter.items.get(position);
        if (item != null) {
            selectedSession = item.sessionId;
            sessionAdapter.selectedIndex = position;
            sessionAdapter.notifyDataSetChanged();

            // 启用按钮
            printLogcatButton.setEnabled(true);
            exportFileButton.setEnabled(true);
        }
    }

    public final void onPrintLogcatClick(View view) {
        if (selectedSession == null) {
            Toast.makeText(getActivity(), R.string.toast_select_session, Toast.LENGTH_SHORT).show();
            return;
        }

        // Each line goes to logcat separately under the "SessionLog" tag, with the same banner
        // that buildLogText writes at the top of an export.
        Log.d("SessionLog", "=== TAN SDK Session Log ===");
        Log.d("SessionLog", "Session: " + selectedSession);
        Log.d("SessionLog", "===========================");
        SessionLogger logger = SessionLogger.getInstance();
        List<LogEntry> logs = logger.getLogsForDate(selectedSession);
        for (LogEntry entry : logs) {
            Log.d("SessionLog", entry.toLogLine());
        }

        Toast.makeText(getActivity(), R.string.toast_printed_to_logcat, Toast.LENGTH_SHORT).show();
    }

    public final void onExportClick(View view) {
        // A missing activity and a missing selection both end here with the same prompt.
        if (getActivity() == null || selectedSession == null) {
            Toast.makeText(getActivity(), R.string.toast_select_session, Toast.LENGTH_SHORT).show();
            return;
        }
        File cacheDir = new File(getActivity().getCacheDir(), "session_logs");
        if (!cacheDir.exists()) {
            // The result of mkdirs is not checked; if the folder is absent, the FileWriter below
            // throws and the export-failed toast is shown.
            cacheDir.mkdirs();
        }
        // Spaces become underscores and colons become hyphens, so a session id "a b:c" is written
        // as tan_log_a_b-c.txt; exporting the same session again overwrites that file.
        String fileName = "tan_log_" + selectedSession.replace(" ", "_").replace(":", "-") + ".txt";
        File file = new File(cacheDir, fileName);

        String logContent = buildLogText(selectedSession);

        // Any write failure stops here with a toast, so the dialog only appears after the file has
        // been written and closed.
        try {
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(logContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.toast_export_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        // 显示对话框
        showExportDialog(file);
    }

    /**
     * Reads the entries afresh from SessionLogger on each call, so the text reflects the log at
     * that moment rather than the exported file; a session with no entries yields only the banner
     * lines.
     */
    public static String buildLogText(String selectedSession) {
        StringBuilder logText = new StringBuilder();
        logText.append("=== TAN SDK Session Log ===\n");
        logText.append("Session: ").append(selectedSession).append("\n");
        logText.append("===========================\n\n");
        SessionLogger logger = SessionLogger.getInstance();
        List<LogEntry> logs = logger.getLogsForDate(selectedSession);
        for (LogEntry entry : logs) {
            logText.append(entry.toLogLine()).append("\n");
        }
        return logText.toString();
    }

    public final void showExportDialog(File file) {
        if (getActivity() == null) return;

        //检查存储权限
        final boolean hasPermission = PermissionHelper.hasStoragePermission(getActivity());

        //创建对话框
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_export_success_title)
                .setMessage(getString(R.string.dialog_export_success_message, file.getAbsolutePath()))
                .setPositiveButton(R.string.dialog_btn_open, (dialog, which) -> openFile(file, dialog, which))
                .setNeutralButton(R.string.dialog_btn_cancel, null);

        //根据权限显示不同的按钮
        if (hasPermission) {
            // With permission, the negative button shares the exported file; without it, the same
            // slot copies the log text to the clipboard instead.
            builder.setNegativeButton(R.string.dialog_btn_share, (dialog, which) -> shareFile(file));
        } else {
            builder.setNegativeButton(R.string.dialog_btn_copy, (dialog, which) -> copyToClipboard());
        }

        //显示弹窗
        builder.show();
    }

    /**
     * Hands the file to an external viewer through a chooser; any exception on the way falls back
     * to an in-app dialog.
     */
    public final void openFile(File file, DialogInterface dialog, int which) {
        //尝试打开文件
        try {
            Uri fileUri;
            if (getActivity() == null) {
                fileUri = null;
            } else {
                Context context = getActivity();
                if (context == null || file == null) {
                    throw new IllegalArgumentException("Context and file must not be null");
                }
                // The authority is the package name plus ".tan.fileprovider"; getUriForFile throws
                // if no such FileProvider is declared or its paths do not cover the session_logs
                // cache folder, which sends control to the fallback.
                fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".tan.fileprovider", file);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, "text/plain");
            // The read grant lets the chosen app open the content URI without storage permission
            // of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.chooser_open_with)));
        } catch (Exception e) {
            if (getActivity() != null)  {
                //如果无法打开，显示文件内容
                String logContent = buildLogText(selectedSession);
                TextView textView = new TextView(getActivity());
                textView.setText(logContent);
                textView.setPadding(40, 40, 40, 40);
                textView.setTextIsSelectable(true);

                new android.app.AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dialog_log_content_title)
                        .setMessage(R.string.dialog_log_content_message)
                        .setView(textView)
                        .setPositiveButton(R.string.dialog_btn_ok, null)
                        .show();
            }
        }
    }

    public final void shareFile(File file) {
        if (getActivity() == null) return;

        // Without permission it asks PermissionHelper, passing this method as the callback, and
        // returns; the share only goes ahead on a call made while permission is granted.
        if (!PermissionHelper.hasStoragePermission(getActivity())) {
            //尝试请求权限
            PermissionHelper.requestStoragePermission(getActivity(), this::shareFile);
            return;
        }
        try {
            Uri fileUri;
            if (getActivity() == null) {
                fileUri = null;
            } else {
                Context context = getActivity();
                if (context == null || file == null) {
                    throw new IllegalArgumentException("Context and file must not be null");
                }
                fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".tan.fileprovider", file);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The file travels as a content URI in EXTRA_STREAM, with the session id in the
            // subject line.
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "TAN SDK Log - " + selectedSession);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.chooser_share_log)));
        } catch (Exception e) {
            // Failures show the exception message in a long toast; unlike openFile there is no
            // fallback dialog.
            Toast.makeText(getActivity(),
                    getString(R.string.toast_share_failed, e.getMessage()),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Puts the same text buildLogText produces onto the primary clip, labelled "TAN SDK Logs"; the
     * confirmation toast shows whenever an activity is attached.
     */
    public final void copyToClipboard() {
        if (getActivity() == null) return;

        //复制日志内容到剪贴板
        String logContent = SessionLogFragment.buildLogText(selectedSession);
        Context context = getActivity();
        if (context != null && logContent != null) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("TAN SDK Logs", logContent);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(getActivity(), R.string.toast_logs_copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }
}
