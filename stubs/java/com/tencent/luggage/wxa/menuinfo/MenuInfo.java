package com.tencent.luggage.wxa.menuinfo;

import com.tencent.luggage.wxa.menudelegate.MenuDelegate;

/**
 * Stand-in for the game runtime's page menu entry: its id, whether it is disabled, and the delegate that adds it to
 * the menu and runs it.
 */
public class MenuInfo {

    private final int id;
    private boolean disable;
    private final MenuDelegate<?> delegate;

    public MenuInfo(int id, boolean disable, MenuDelegate<?> delegate) {
        this.id = id;
        this.disable = disable;
        this.delegate = delegate;
    }

    public MenuInfo(int id, MenuDelegate<?> delegate) {
        this(id, false, delegate);
    }

    public int getId() {
        return id;
    }

    public boolean getDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public MenuDelegate<?> getDelegate() {
        return delegate;
    }
}
