package com.tencent.luggage.wxa.standalone_open_runtime;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.luggage.wxa.menuinfo.MenuInfo;
import com.tencent.mm.plugin.appbrand.AppBrandRuntime;
import com.tencent.mm.plugin.appbrand.page.GameLabelContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game runtime's game page view. The hosting game page calls {@link #onRuntimeReady} once the game
 * runs, {@link #performPageReady} once its first frame shows and {@link #onDestroy} when it closes; the capsule's
 * menu button calls {@link #openMenu}, which hands the page's menu entries to {@link #showMenu}.
 */
public class GamePageView extends WxaPageView {

    private final Class<? extends RuntimeController> controllerClass;
    private final List<MenuInfo> menuInfoList = new ArrayList<>();
    private GameLabelContainer gameLabelContainer;
    private TextView menuButton;
    private boolean pageReady;

    public GamePageView(Class<? extends RuntimeController> controllerClass) {
        this.controllerClass = controllerClass;
    }

    public Class<? extends RuntimeController> getControllerClass() {
        return controllerClass;
    }

    public void onRuntimeReady(Context context, AppBrandRuntime runtime) {
        attach(context, runtime);
        FrameLayout content = getContentView();
        gameLabelContainer = new GameLabelContainer(context);
        content.addView(gameLabelContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        menuButton = new TextView(context);
        menuButton.setText("•••");
        menuButton.setContentDescription("menu");
        menuButton.setOnClickListener(v -> openMenu());
        content.addView(menuButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public GameLabelContainer getGameLabelContainer() {
        return gameLabelContainer;
    }

    /** The capsule's menu button. */
    public TextView getMenuButton() {
        return menuButton;
    }

    public void addMenuInfo(MenuInfo info) {
        menuInfoList.add(info);
    }

    /** Opens the page menu, as the capsule's menu button does. */
    public void openMenu() {
        showMenu(new ArrayList<>(menuInfoList), null, null);
    }

    public void showMenu(List<MenuInfo> menuInfoList, Runnable onShow, Runnable onDismiss) {
    }

    public Bitmap takeScreenshot() {
        return null;
    }

    public boolean isPageReady() {
        return pageReady;
    }

    public void performPageReady() {
        pageReady = true;
    }

    public void onDestroy() {
    }
}
