/*
 * Public replacements for System.loadLibrary: a name for which Util.hasLibConfig is true is handed
 * to SoLinkerManager.linkLibrary, and any other name goes to System.loadLibrary or c.a. When that
 * load throws, needLinkLib checks for an UnsatisfiedLinkError naming a configured dependency. If
 * one is found, that dependency is linked first and the load is retried once; otherwise the error
 * is rethrown. For a configured name with a listener, a LoadListener applies the same retry and
 * reports to the caller's listener instead of throwing.
 */
package com.tencent.solinker;

import android.content.Context;

import com.tencent.luggage.wxa.as.a;
import com.tencent.luggage.wxa.b.c;

/**
 * so库链接器，用来替代系统的System.loadLibrary(lib)，链接或加载库
 */
public class SoLinker {
    /**
     * LOG TAG
     */
    private static final String TAG = "SoLinker";

    /**
     * 加载指定so库，该方法用来替代系统的System.loadLibrary(lib)
     *
     * @param libName 传入的是System.loadLibrary原始lib参数，不带lib前缀或.so后缀
     */
    public static void loadLibrary(String libName) {
        a.a(TAG, "loadLibrary libName:" + libName);
        if (Util.hasLibConfig(libName)) {
            SoLinkerManager.getLinkerManager().linkLibrary(libName);
        } else {
            try {
                System.loadLibrary(libName);
            } catch (Throwable t) {
                String dependLib = needLinkLib(t);
                if (dependLib != null) {
                    SoLinkerManager.getLinkerManager().linkLibrary(dependLib);
                    // The retry uses systemLoadLibrary, which calls c.a with the manager's context
                    // if System.loadLibrary throws again.
                    systemLoadLibrary(libName);
                } else {
                    throw t;
                }
            }
        }
    }

    public static void loadLibrary(Context context, String libName) {
        a.a(TAG, "loadLibrary context " + context + " libName:" + libName);
        if (Util.hasLibConfig(libName)) {
            SoLinkerManager.getLinkerManager().linkLibrary(libName);
        } else {
            try {
                c.a(context, libName);
            } catch (Throwable t) {
                String dependLib = needLinkLib(t);
                if (dependLib != null) {
                    SoLinkerManager.getLinkerManager().linkLibrary(dependLib);
                    // One retry after the dependency is linked; a second failure propagates.
                    c.a(context, libName);
                } else {
                    throw t;
                }
            }
        }
    }

    /**
     * The version argument is not used.
     */
    public static void loadLibrary(Context context, String libName, String version) {
        loadLibrary(context, libName);
    }

    public static void loadLibrary(Context context, String libName, c.c_2 listener) {
        loadLibrary(context, libName, null, listener);
    }

    public static void loadLibrary(final Context context, final String libName, String version, final c.c_2 listener) {
        a.a(TAG, "loadLibrary context " + context + " libName:" + libName + " version:" + version + " listener" + listener);
        if (Util.hasLibConfig(libName)) {
            if (listener == null) {
                SoLinkerManager.getLinkerManager().linkLibrary(libName);
            } else {
                SoLinkerManager.getLinkerManager().linkLibrary(libName, new LoadListener() {
                    @Override
                    public void success() {
                        listener.a();
                    }

                    @Override
                    public void failure(Throwable e) {
                        // A failure naming a configured dependency links it and retries through
                        // c.a with the same listener, so the listener receives the retry's
                        // outcome; any other failure goes to listener.a(e).
                        String dependLib = needLinkLib(e);
                        if (dependLib != null) {
                            SoLinkerManager.getLinkerManager().linkLibrary(dependLib);
                            c.a(context, libName, listener);
                        } else {
                            listener.a(e);
                        }
                    }
                });
            }
        } else {
            // Unconfigured names go to c.a with no dependency retry in this overload.
            c.a(context, libName, listener);
        }
    }

    /**
     * 从加载异常中解析出需要链接的已配置依赖库
     *
     * @param t 异常
     * @return 需要链接的库名称，无需链接时返回null
     */
    private static String needLinkLib(Throwable t) {
        // Returns a name only for an UnsatisfiedLinkError whose message names a dependency that
        // has a config entry for the process ABI. The name is mapped into the same form that
        // linkLibrary takes.
        if (t instanceof UnsatisfiedLinkError) {
            String msg = t.getMessage();
            String soName = Util.getDependSoName(msg);
            if (soName != null && Util.hasLibConfig(Util.mapLibName(soName))) {
                return Util.mapLibName(soName);
            }
        }
        return null;
    }

    /**
     * Any throw from c.a in the fallback propagates to loadLibrary's caller.
     */
    private static void systemLoadLibrary(String libName) {
        try {
            System.loadLibrary(libName);
        } catch (Throwable t) {
            c.a(SoLinkerManager.getLinkerManager().getContext(), libName);
        }
    }
}
