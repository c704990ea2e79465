/*
 * Turns link results into library loads and listener callbacks. A sync result with code 100 starts
 * a load and any other sync result a failure. If a load fails with an UnsatisfiedLinkError naming
 * another library, dependencies are read from the installed file and the load is retried, with one
 * further pass that also loads unconfigured dependencies directly. Each outcome goes to the
 * SoReporter and then to the library's registered LoadListener, if any.
 */
package com.tencent.solinker;

import android.content.Context;

import com.tencent.luggage.wxa.as.a;
import com.tencent.luggage.wxa.b.c;
import com.tencent.luggage.wxa.c.f;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加载已链接的so库，必要时先加载其依赖的库
 */
class SoLoader {
    private static final String TAG = "SoLoader";
    /**
     * One listener per library name; onLoadFinished removes it under this object's lock, so a
     * registered listener is called at most once.
     */
    private Map<String, LoadListener> mWatchCallback = new HashMap<>();
    private SoReporter mSoReporter;
    private Context mContext;
    private SoInstaller mSoInstaller;

    SoLoader(Context context, SoInstaller installer, SoReporter reporter) {
        mContext = context;
        mSoReporter = reporter;
        mSoInstaller = installer;
    }

    synchronized void addWatch(String libName, LoadListener listener) {
        mWatchCallback.put(libName, listener);
    }

    // this method can call from other thread. please careful
    void onLoadLibrary(LinkResult linkResult) {
        // only need handle sync link
        if (linkResult.isSyncLink()) {
            // Non-sync results are dropped, so no load runs and no listener is notified for them.
            if (linkResult.getResultCode() == 100) {
                //直接加载尝试
                onLoadLibraryImpl(linkResult);
            } else {
                onLoadLibraryFail(linkResult, null);
            }
        }
    }

    private void onLoadLibraryFail(LinkResult result, Throwable throwable) {
        // The final message is ABI detail, then file state, then the original text, e.g. the file
        // path followed by "is not exist " and the base message.
        String baseMsg = result.getMessage();
        String statusInfo = "";
        SoInfo info = mSoInstaller.getSoInfo(result.getLibName());
        if (info != null) {
            statusInfo = info.soFile.getAbsolutePath() + " is " + (info.soFile.exists() ? "exist " : "not exist ");
        }
        String detailMsg = "";
        if (throwable != null) {
            String tMsg = throwable.getMessage();
            if (tMsg != null && isInvalidAbi(tMsg)) {
                detailMsg = "cpu.abi:" + Util.getAbiList() + "solinker.abi:" + mSoInstaller.getAbi();
            }
        }
        String msg = detailMsg + statusInfo + baseMsg;
        result.withMsg(msg);
        mSoReporter.onLoadFail(result, throwable);
        onLoadFinished(result, false);
    }

    private void onLoadLibrarySuccess(LinkResult result) {
        mSoReporter.onLoadSuccess(result);
        onLoadFinished(result, true);
    }

    private boolean isInvalidAbi(String message) {
        if (message.contains("unexpected e_machine") || message.contains("has bad ELF magic")) {
            return true;
        } else {
            return false;
        }
    }

    private void onLoadLibraryImpl(LinkResult result) {
        String libName = result.getLibName();
        try {
            a.a(TAG, "loadLibrary " + libName);
            // loadLibrary catches System.loadLibrary failures itself, so a throwable caught here
            // comes from the c.a call inside it or from the success callbacks.
            loadLibrary(libName);
            onLoadLibrarySuccess(result);
        } catch (Throwable t) {
            //库未发现需要加载其依赖的库
            if (needLoadDepends(t, result)) {
                onLoadWithDepends(result, false);
            } else {
                onLoadLibraryFail(result, t);
            }
        }
    }

    private boolean needLoadDepends(Throwable t, LinkResult result) {
        // Only an error naming a dependency other than this library leads to a retry, so a library
        // reported missing by its own name fails at once.
        if (t instanceof UnsatisfiedLinkError) {
            String dSoName = Util.getDependSoName(t.getMessage());
            if (dSoName != null && !result.getLibName().equals(dSoName)) {
                return true;
            }
        }
        return false;
    }

    private void onLoadWithDepends(LinkResult result, boolean tryMore) {
        a.a(TAG, "onLoadWithDepends " + result.getLibName());
        try {
            loadDependence(result, tryMore);
            loadLibrary(result.getLibName());
            onLoadLibrarySuccess(result);
        } catch (Throwable t) {
            // A first-pass failure caused by another missing dependency gets exactly one more pass
            // with tryMore true; any other failure, or one on that pass, is final.
            if (tryMore || !isNotFoundLib(result, t)) {
                onLoadLibraryFail(result, t);
            } else {
                onLoadWithDepends(result, true);
            }
        }
    }

    private boolean isNotFoundLib(LinkResult result, Throwable t) {
        return t.getMessage() != null && t.getMessage().contains("not found") && needLoadDepends(t, result);
    }

    private List<String> readDependencies(File file) {
        f exreader = null;
        List<String> result = null;
        try {
            // Returns null if opening or reading throws; close errors are swallowed so they cannot
            // replace the result.
            exreader = new f(file);
            result = exreader.b();
        } catch (Exception e) {
            a.b(TAG, "readDependencies error for " + file.getName(), e);
        } finally {
            try {
                if (exreader != null) {
                    exreader.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    private void loadDependence(LinkResult result, boolean tryMore) {
        String libName = result.getLibName();
        SoInfo info = mSoInstaller.getSoInfo(result.getLibName());
        // With no installed file there is nothing to read, and the caller still goes on to load
        // the library.
        if (info == null || !info.soFile.exists()) {
            a.d(TAG, "loadDependence so file is not exist");
            return;
        }
        List<String> dependencies = readDependencies(info.soFile);
        if (dependencies != null) {
            int size = dependencies.size();
            int i = 0;
            while (i < size) {
                String tempName = dependencies.get(i);
                String realLibName = Util.mapLibName(tempName);
                //依赖的库在config里面时交给linker处理，否则只在重试时直接加载
                if (Util.hasLibConfig(realLibName)) {
                    a.a(TAG, "dependencies " + tempName + " for load " + libName);
                    // Runs on this thread through the manager's full link path, which may block on
                    // the dependency's task before this load continues.
                    SoLinkerManager.getLinkerManager().linkLibraryImpl(realLibName);
                } else {
                    // isJB2 returns false, so unconfigured dependencies load directly only on the
                    // tryMore pass, and their errors are ignored.
                    if (tryMore || isJB2()) {
                        try {
                            loadLibrary(realLibName);
                        } catch (Throwable t) {
                            a.d(TAG, "low device loadDependence " + realLibName + " for load " + libName);
                        }
                    }
                }
                i++;
            }
        }
    }

    private void onLoadFinished(LinkResult result, boolean success) {
        LoadListener listener;
        synchronized (this) {
            // Removed under the lock but invoked outside it, so the lock is not held while
            // listener code runs.
            listener = mWatchCallback.remove(result.getLibName());
        }
        if (listener != null) {
            if (success) {
                listener.success();
            } else {
                String msg = result.getMessage();
                if (msg == null) {
                    msg = "no info";
                }
                listener.failure(new RuntimeException(msg));
            }
        }
    }

    private void loadLibrary(String libName) {
        try {
            // If this throws, the name goes to c.a, and only an error from that call reaches the
            // caller.
            System.loadLibrary(libName);
        } catch (Throwable t) {
            a.a(TAG, "System.loadLibrary " + libName + "fail " + t.getMessage() + " use relinker");
            c.a(mContext, libName);
        }
    }


    private boolean isJB2() {
        return false;
    }

}
