package com.tencent.luggage.wxa.menudelegate;

import android.content.Context;

import com.tencent.luggage.wxa.menuinfo.MenuInfo;
import com.tencent.mm.plugin.appbrand.page.AppBrandPageView;
import com.tencent.mm.ui.base.ActionMenu;

/**
 * Stand-in for the game runtime's page menu delegate: adds its entry to the page menu and runs it when tapped.
 */
public abstract class MenuDelegate<T extends AppBrandPageView> {

    private final int menuId;

    public MenuDelegate(int menuId) {
        this.menuId = menuId;
    }

    public int getMenuId() {
        return menuId;
    }

    public abstract void attachToMenu(Context context, T pageView, ActionMenu menu, String appId);

    public abstract void performItemClick(Context context, T pageView, String appId, MenuInfo menuInfo);
}
