package com.tencent.mm.ui.base;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game runtime UI's action menu: the items a bottom sheet shows, in the order they were added.
 */
public class ActionMenu {

    private final List<MMMenuItem> items = new ArrayList<>();

    public List<MMMenuItem> getItems() {
        return items;
    }

    /** An item with a drawable icon. */
    public MMMenuItem add(int itemId, CharSequence title, Drawable icon, boolean disabled) {
        return put(new MMMenuItem(itemId, title).icon(0, 0, icon, null, disabled));
    }

    /** An item with a resource icon tinted with a colour. */
    public MMMenuItem add(int itemId, CharSequence title, int iconRes, int iconColor) {
        return put(new MMMenuItem(itemId, title).icon(iconRes, iconColor, null, null, false));
    }

    /** An item with a resource icon tinted with a colour. */
    public MMMenuItem add(int itemId, CharSequence title, int iconRes, int iconColor, boolean disabled) {
        return put(new MMMenuItem(itemId, title).icon(iconRes, iconColor, null, null, disabled));
    }

    /** An item with a remote icon url and a drawable already at hand for it. */
    public MMMenuItem add(int itemId, CharSequence title, String iconUrl, Drawable icon, int iconColor, boolean disabled) {
        return put(new MMMenuItem(itemId, title).icon(0, iconColor, icon, iconUrl == null || iconUrl.isEmpty() ? null : iconUrl, disabled));
    }

    private MMMenuItem put(MMMenuItem item) {
        items.add(item);
        return item;
    }
}
