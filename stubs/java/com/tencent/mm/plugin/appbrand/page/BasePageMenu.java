package com.tencent.mm.plugin.appbrand.page;

import android.content.Context;
import android.view.MenuItem;

import com.tencent.luggage.wxa.menudelegate.MenuDelegate;
import com.tencent.luggage.wxa.menuinfo.MenuInfo;
import com.tencent.mm.ui.widget.dialog.MMBottomSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game runtime's page menu: a bottom sheet that each entry's delegate fills; tapping an item runs
 * the entry's delegate.
 */
public class BasePageMenu {

    private final AppBrandPageView pageView;
    private final List<MenuInfo> menuInfoList;
    private final boolean dismissOnClick;
    private MMBottomSheet sheet;

    public BasePageMenu(AppBrandPageView pageView, List<MenuInfo> menuInfoList, boolean dismissOnClick) {
        this.pageView = pageView;
        this.menuInfoList = new ArrayList<>(menuInfoList);
        this.dismissOnClick = dismissOnClick;
    }

    public MMBottomSheet getSheet() {
        return sheet;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void show() {
        Context context = pageView.getContext();
        String appId = pageView.getAppId();
        sheet = new MMBottomSheet(context, false, 0);
        sheet.setOnCreateMenuListener(menu -> {
            for (MenuInfo info : menuInfoList) {
                if (info.getDelegate() != null) {
                    ((MenuDelegate) info.getDelegate()).attachToMenu(context, pageView, menu, appId);
                }
            }
        });
        sheet.setOnMenuSelectedListener((MenuItem item, int position) -> {
            for (MenuInfo info : menuInfoList) {
                if (info.getId() == item.getItemId() && info.getDelegate() != null) {
                    ((MenuDelegate) info.getDelegate()).performItemClick(context, pageView, appId, info);
                    break;
                }
            }
            if (dismissOnClick) {
                sheet.tryHide();
            }
        });
        sheet.tryShow();
    }
}
