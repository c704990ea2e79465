package com.bravirix.comm;

import android.content.Context;

/**
 * Where the pay log files go: &lt;baseDir&gt;/&lt;folderName&gt;/&lt;subFolder&gt;/.
 */
public final class LogInfo {
    public String baseDir;
    public String folderName = "bravirix";
    public String subFolder = "";
    public Context context;
    public boolean autoFlushEnabled = true;
}
