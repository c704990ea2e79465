package com.qq.e.tan.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.function.Consumer;

/**
 * Storage permission for sharing exported logs. From Android 10 on no permission is needed.
 */
public final class PermissionHelper {
    public static final int REQUEST_CODE = 0x7a11;
    /**
     * Waits for the permission result; the host hands it the file once the permission is granted.
     */
    public static Consumer<File> pendingCallback;

    private PermissionHelper() {
    }

    public static boolean hasStoragePermission(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermission(Activity activity, Consumer<File> onGranted) {
        pendingCallback = onGranted;
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
    }
}
