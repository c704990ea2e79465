package com.tencent.mm.plugin.appbrand;

import com.tencent.mm.plugin.appbrand.widget.dialog.PageStack;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game runtime's running mini-game instance: its app id, version and debug type, the launch
 * config (session id, brand name, icon), the base library version, the page's dialog stack, and restart, which the
 * hosting game page answers by reloading.
 */
public class AppBrandRuntime {

    /** The launch config the runtime was started with. */
    public static class InitConfig {
        public String appId = "";
        public String visitingSessionId = "";
        public String brandName = "";
        public String iconUrl = "";
    }

    /** The base library version the runtime runs. */
    public static class LibVersionInfo {
        public String version = "";
        public String brand = "";
    }

    /** Told when the runtime is restarted. */
    public interface RestartListener {
        void onRestart(Object newConfig, String reason);
    }

    public String appId;
    public int appVersion;
    public int debugType;
    public InitConfig initConfig = new InitConfig();
    public LibVersionInfo libVersionInfo = new LibVersionInfo();

    private final PageStack dialogContainer = new PageStack();
    private final List<RestartListener> restartListeners = new ArrayList<>();
    private int restartCount;

    public AppBrandRuntime(String appId) {
        this.appId = appId;
        this.initConfig.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    /** The game pages of this runtime: the stand-in's game has one. */
    public int getPageCount() {
        return 1;
    }

    public PageStack getDialogContainer() {
        return dialogContainer;
    }

    /** The stand-in's JS side is ready at once. */
    public void doOnJSReady(Runnable r) {
        r.run();
    }

    public void addRestartListener(RestartListener l) {
        restartListeners.add(l);
    }

    public void removeRestartListener(RestartListener l) {
        restartListeners.remove(l);
    }

    public int getRestartCount() {
        return restartCount;
    }

    /** Restarts the game: a new config (or null for the same one) and the reason; the hosting page reloads. */
    public void restart(Object newConfig, String reason) {
        restartCount++;
        for (RestartListener l : new ArrayList<>(restartListeners)) {
            l.onRestart(newConfig, reason);
        }
    }
}
