/*
 * Gets native libraries ready and loaded. init builds an installer, a loader and a single-thread
 * priority executor, then on a background thread prepares install state and queues one SoLinkTask
 * per uninstalled library. Every submitted task and its Future stay in mFutureMap, which later
 * lookups, relink counts and result waits all scan. linkLibrary goes through doLinkLibrary to
 * linkLibraryImpl. That method returns early for an unconfigured or installed library; otherwise
 * it waits for init and then for the matching task, which it raises to a new top priority if the
 * task has not started. waitTaskResult passes results to SoLoader and the SoReporter.
 */
package com.tencent.solinker;

import android.content.Context;
import android.os.SystemClock;

import com.tencent.luggage.wxa.as.a;
import com.tencent.luggage.wxa.b.c;
import com.tencent.solinker.threadpool.Executors;
import com.tencent.solinker.threadpool.PriorityExecutorService;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载，效验，解压，加载工具
 */
public class SoLinkerManager {
    private static final String TAG = "SoLinkerManager";
    private static SoLinkerManager linkerManager = new SoLinkerManager();

    /**
     * 同一个so库最多只会链接尝试3次
     */
    private static final int MAX_LINKED_COUNT = 3;

    private PriorityExecutorService mExecutorService;
    private SoInstaller mSoInstaller;
    private SoReporter mSoReporter;
    /**
     * Filled by startLinkTask and doLinkAndLoadTask; the shown code never removes entries, so
     * shouldReLinked can count every past attempt per so name.
     */
    private Map<SoLinkTask, Future<LinkResult>> mFutureMap = new ConcurrentHashMap<>();
    /**
     * Grows by each batch size and by one per raise or relink, so incrementAndGet always returns a
     * value above every priority already assigned.
     */
    private AtomicInteger mMaxPriority = new AtomicInteger();
    private Context mContext = null;
    private SoLoader mSoLoader = null;
    /**
     * Set by the init thread once its tasks are queued; linkLibraryImpl checks it and otherwise
     * calls waitInit, timing the call.
     */
    private volatile AtomicInitializer mAtomicInitializer = new AtomicInitializer(false);
    private ThreadFactory threadFactory = null;
    /**
     * Set after the first call even when the ABI or install dir checks fail, so later calls take
     * the early branch and, with no thread factory, do nothing.
     */
    private boolean mInited = false;

    public static synchronized SoLinkerManager getLinkerManager() {
        return linkerManager;
    }

    private SoLinkerManager() {
    }

    /**
     * 多进程情况下初始化，或者重新初始化 init函数确保调用一次即可
     */
    public void init(Context context, boolean linkImmediately) {
        a.a(TAG, "init mInited:" + mInited);
        Util.setContext(context);
        if (mInited) {
            // A repeat call only queues still-uninstalled libraries when asked to link now and the
            // first call built the executor; it then waits on every task in the map, earlier ones
            // included.
            if (linkImmediately && threadFactory != null && mExecutorService != null) {
                threadFactory.newThread(() -> {
                    if (linkImmediately) {
                        startLinkTask();
                    }

                    if (mFutureMap.size() > 0) {
                        for (Map.Entry<SoLinkTask, Future<LinkResult>> entry : mFutureMap.entrySet()) {
                            waitTaskResult(entry.getKey(), entry.getValue(), false, 0);
                        }
                    }
                }).start();
            }
            return;
        }
        mContext = context.getApplicationContext();
        mSoReporter = new DefaultSoReporter();
        boolean isSupportCurrentAbi = Util.isSupportCurrentAbi();
        mSoInstaller = new SoInstaller(context, mSoReporter, isSupportCurrentAbi);
        a.b(TAG, "init supportCurrentAbi " + isSupportCurrentAbi);
        // Loader, executor and init thread exist only with a supported ABI and a ready install
        // directory; otherwise mSoLoader stays null and doLinkLibrary takes its bypass path.
        if (isSupportCurrentAbi && mSoInstaller.getDirManager().isReady()) {
            mSoLoader = new SoLoader(context, mSoInstaller, mSoReporter);
            threadFactory = new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread result = new Thread(r, "linker");
                    result.setPriority(Thread.MAX_PRIORITY);
                    result.setDaemon(false);
                    return result;
                }
            };
            //最好单线程，防止系统被疯狂调度,使用带有优先级和优先级变换能力的单线程
            mExecutorService = Executors.newPrioritySingleThreadPool(threadFactory);
            //在线程中初始化
            threadFactory.newThread(new Runnable() {
                @Override
                public void run() {
                    mSoInstaller.initLibs();
                    if (linkImmediately) {
                        startLinkTask();
                    }
                    // Flagged only after startLinkTask has filled mFutureMap, so a caller that
                    // sees the flag finds its task in linkLibrarySync instead of falling through
                    // to checkSoFile.
                    mAtomicInitializer.setInited();
                    // These waits use sync false, and SoLoader ignores non-sync results, so the
                    // outcomes reach only the reporter through onLinked.
                    if (mFutureMap.size() > 0) {
                        for (Map.Entry<SoLinkTask, Future<LinkResult>> entry : mFutureMap.entrySet()) {
                            waitTaskResult(entry.getKey(), entry.getValue(), false, 0);
                        }
                    }
                }
            }).start();
        }
        mInited = true;
    }

    private void startLinkTask() {
        if (mSoInstaller != null && mExecutorService != null) {
            List<SoConfig.SoDetail> details = mSoInstaller.getUnInstalledSoDetail();

            a.a(TAG, "initTaskManager getUnInstalledSoDetail size" + details.size());

            // Priorities count down from the list size: for three details the tasks get 3, 2 and
            // 1, and mMaxPriority grows by 3.
            int priority = details.size();
            mMaxPriority.addAndGet(priority);
            for (SoConfig.SoDetail detail : details) {
                a.a(TAG, "initTaskManager add new detail " + detail.mName);
                SoLinkTask task = new SoLinkTask(detail, mSoInstaller, priority, mSoInstaller.getFileAdapter());
                Future<LinkResult> future = mExecutorService.submit(task, priority);
                mFutureMap.put(task, future);
                priority = priority - 1;
            }
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Blocks on the Future while holding the manager's lock, so the init thread's waits and
     * callers' synchronous waits run one at a time; the lock is reentrant for nested waits on the
     * same thread.
     */
    private synchronized void waitTaskResult(SoLinkTask task, Future<LinkResult> future, boolean sync, long cantime) {
        a.a(TAG, "waitTaskResult before : " + task.getSoName() + " sync :" + sync);
        long start = 0;
        if (sync) {
            start = SystemClock.elapsedRealtime();
        }
        LinkResult result = getResult(task, future);
        result.withSyncLink(sync);
        if (sync) {
            // The reported cost adds cantime, the time already spent waiting for init: 40 ms of
            // init wait plus 60 ms here gives 100.
            result.costTime(SystemClock.elapsedRealtime() - start + cantime);
        }
        a.a(TAG, "waitTaskResult after : " + result + " sync :" + sync);
        mSoLoader.onLoadLibrary(result);
        mSoReporter.onLinked(result);
    }

    void assertLinker() {
        // Throws only when init never built an installer in this process and the config requires
        // all processes to use the linker; otherwise the caller falls back to System.loadLibrary.
        if (mSoInstaller == null && SoConfig.getConfig().mAllProcess) {
            throw new IllegalArgumentException("multiProcess should initalize self");
        }
    }

    final void linkLibrary(String libName) {
        assertLinker();
        if (mSoInstaller == null) {
            System.loadLibrary(libName);
            return;
        }
        doLinkLibrary(libName);
    }

    void doLinkLibrary(String libName) {
        // Without a ready install dir or a loader the linker is bypassed and the name goes to c.a.
        if (mSoLoader == null || !mSoInstaller.getDirManager().isReady()) {
            a.d(TAG, "relinkLibrary " + libName + " because install dir is null");
            c.a(mContext, libName);
            return;
        }
        linkLibraryImpl(libName);
    }

    /**
     * On the direct path success is called once System.loadLibrary returns; an error from that
     * call propagates without failure being called.
     */
    final void linkLibrary(String libName, LoadListener listener) {
        assertLinker();
        if (mSoInstaller == null) {
            System.loadLibrary(libName);
            if (listener != null) {
                listener.success();
            }
            return;
        }
        doLinkLibrary(libName, listener);
    }

    void doLinkLibrary(String libName, LoadListener listener) {
        // On this bypass path the listener is never registered, so it gets neither success nor
        // failure.
        if (mSoLoader == null || !mSoInstaller.getDirManager().isReady()) {
            a.d(TAG, "relinkLibrary " + libName + " because install dir is null");
            c.a(mContext, libName);
            return;
        }
        if (listener != null) {
            // Registered before linking so onLoadFinished can find it by library name; a second
            // watch for the same name replaces the first.
            mSoLoader.addWatch(libName, listener);
        }
        linkLibraryImpl(libName);
    }

    void linkLibraryImpl(String libName) {
        a.a(TAG, "linkLibrary " + libName);
        // No config detail yields status 3 and an installed library status 2, both with code 100.
        SoConfig.SoDetail detail = Util.getSoDetail(Util.mapSoName(libName));
        if (detail == null) {
            mSoLoader.onLoadLibrary(new LinkResult(libName).withCode(100).withStatus(3).withMsg("no config " + libName));
            return;
        }
        //可加载直接就返回
        if (mSoInstaller.hasInstalled(libName)) {
            mSoLoader.onLoadLibrary(new LinkResult(libName).withCode(100).withStatus(2).withMsg("has installed " + libName));
            return;
        }
        if (mAtomicInitializer.get()) {
            linkLibrarySync(libName, 0);
        } else {
            // The measured init wait is passed on as cantime so the reported cost includes it.
            long waitTimeStart = SystemClock.elapsedRealtime();
            mAtomicInitializer.waitInit();
            long waitTime = SystemClock.elapsedRealtime() - waitTimeStart;
            a.a(TAG, "wait time " + waitTime);
            linkLibrarySync(libName, waitTime);
        }
    }

    private void linkLibrarySync(String libName, long cantime) {

        a.a(TAG, "linkLibrarySync " + libName + " waitTime " + cantime);
        String soName = Util.mapSoName(libName);
        Future<LinkResult> future = null;
        SoLinkTask task = null;
        // If several tasks match, as after relinks, the entry the iteration visits last is used.
        for (Map.Entry<SoLinkTask, Future<LinkResult>> entry : mFutureMap.entrySet()) {
            if (entry.getKey().getSoName().equals(soName)) {
                future = entry.getValue();
                task = entry.getKey();
            }
        }
        if (future != null && task != null) {
            // A finished task whose library is still not installed gets a file check and possible
            // relink; an unstarted task is raised before waiting; a running task is waited on;
            // otherwise the library is installed.
            if (future.isDone() && !mSoInstaller.hasInstalled(libName)) {
                checkSoFile(libName);
                return;
            }
            if (!task.hasStarted()) {
                //任务未开始，提升优先级后同步等待
                adjustTaskPriority(task);
                waitTaskResult(task, future, true, cantime);
                return;
            }
            if (!mSoInstaller.hasInstalled(libName)) {
                //任务已开始但尚未安装完成，同步等待结果
                waitTaskResult(task, future, true, cantime);
                return;
            }
            //任务已经完成安装
            a.a(TAG, "linkLibrary future task has done " + libName);
            mSoLoader.onLoadLibrary(new LinkResult(libName).withCode(100).costTime(cantime).withMsg("future task has installed " + libName));
        } else {
            if (!mSoInstaller.hasInstalled(libName)) {
                //没有对应任务，检查本地so文件
                checkSoFile(libName);
            } else {
                //已经安装
                a.a(TAG, "linkLibrary future task has done " + libName);
                mSoLoader.onLoadLibrary(new LinkResult(libName).withCode(100).costTime(cantime).withMsg("future task has installed " + libName));
            }
        }
    }

    private void checkSoFile(String libName) {
        a.a(TAG, "checkSoFile libName is " + libName);
        String soName = Util.mapSoName(libName);
        File installDir = mSoInstaller.getDirManager().getInstallDir();
        File soFile = new File(installDir, soName);
        // code starts at 120 and keeps it when the file is absent; an existing file goes to
        // installLib, and only a return of 100 counts as success.
        int code = 120;
        if (soFile.exists()) {
            code = mSoInstaller.installLib(soFile);
        }
        if (code == 100) {
            mSoLoader.onLoadLibrary(new LinkResult(libName).withCode(code).withStatus(2).withMsg("lib file check and install " + libName + " with code " + code));
        } else {
            //尝试重新链接并且加载
            if (shouldReLinked(soName)) {
                // Relinks stop once three tasks for this name are recorded, for example the init
                // task plus two relinks.
                doLinkAndLoadTask(soName);
            } else {
                mSoLoader.onLoadLibrary(new LinkResult(libName).withCode(code).withStatus(2).withMsg(libName + " is not exist"));
            }
        }
    }

    /**
     * rebuild the linkerTask
     */
    private void doLinkAndLoadTask(String soName) {
        a.a(TAG, "doLinkAndLoadTask " + soName);
        SoConfig.SoDetail detail = Util.getSoDetail(soName);
        // The new task gets a priority above all earlier ones, and the sync wait with cantime 0
        // makes the loader act on its result.
        int priority = mMaxPriority.incrementAndGet();
        SoLinkTask task = new SoLinkTask(detail, mSoInstaller, priority, mSoInstaller.getFileAdapter());
        Future<LinkResult> future = mExecutorService.submit(task, priority);
        mFutureMap.put(task, future);
        waitTaskResult(task, future, true, 0);
    }

    private boolean shouldReLinked(String soName) {
        int count = 0;
        for (Map.Entry<SoLinkTask, Future<LinkResult>> entry : mFutureMap.entrySet()) {
            if (soName.equals(entry.getKey().getSoName())) {
                count++;
            }
        }
        if (count >= MAX_LINKED_COUNT) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 把任务提升到当前最高优先级
     */
    private void adjustTaskPriority(SoLinkTask task) {
        //提升最大优先级
        int maxPriority = mMaxPriority.incrementAndGet();
        // The old priority is read before updatePriority overwrites it, because changePriorities
        // takes both the old and the new value; a task at 2 with counter 3 moves to 4.
        int priority = task.getPriority();
        a.a(TAG, "adjustTask " + task.getSoName() + " priority to " + maxPriority);
        task.updatePriority(maxPriority);
        mExecutorService.changePriorities(priority, maxPriority);
    }

    private LinkResult getResult(SoLinkTask task, Future<LinkResult> result) {
        LinkResult linkResult = null;
        // A null result keeps 120, interruption gives 104 and an execution failure 103; every
        // result then gets status 1.
        int code = 120;
        try {
            linkResult = result.get();
        } catch (InterruptedException e) {
            a.a(TAG, "solinker task interrupted" + task.getSoName(), e);
            code = 104;
        } catch (ExecutionException e) {
            a.b(TAG, "solinker task execution exception " + task.getSoName(), e);
            code = 103;
        }
        //任务没有返回结果时
        if (linkResult == null) {
            // The library name is rebuilt from the task's so name because there is no result to
            // take it from.
            linkResult = new LinkResult(Util.mapLibName(task.getSoName())).withCode(code);
        }
        linkResult.withStatus(1);
        return linkResult;
    }
}
