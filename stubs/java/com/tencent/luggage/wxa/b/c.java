package com.tencent.luggage.wxa.b;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the game runtime SDK's fallback native loader used by com.tencent.solinker: loads
 * lib&lt;name&gt;.so from the app's private "lib" dir (app_lib) or its native library dir, else through
 * System.loadLibrary. A failure is an UnsatisfiedLinkError (thrown, or handed to the listener).
 */
public final class c {

    public interface c_2 {
        void a();

        void a(Throwable t);
    }

    public static void a(Context context, String libName) {
        String soName = "lib" + libName + ".so";
        File[] dirs = {
                context.getDir("lib", Context.MODE_PRIVATE),
                context.getApplicationInfo().nativeLibraryDir == null ? null : new File(context.getApplicationInfo().nativeLibraryDir)
        };
        for (File dir : dirs) {
            File file = dir == null ? null : new File(dir, soName);
            if (file != null && file.isFile()) {
                System.load(file.getAbsolutePath());
                return;
            }
        }
        System.loadLibrary(libName);
    }

    public static void a(Context context, String libName, c_2 listener) {
        try {
            a(context, libName);
        } catch (Throwable t) {
            if (listener != null) {
                listener.a(t);
            }
            return;
        }
        if (listener != null) {
            listener.a();
        }
    }
}
