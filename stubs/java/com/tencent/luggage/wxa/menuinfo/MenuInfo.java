package com.tencent.luggage.wxa.menuinfo;

import com.tencent.luggage.wxa.menudelegate.MenuDelegate;

/**
 * Stand-in for the game runtime's page menu entry: its id, whether it is enabled, whether it is disabled (greyed out
 * and not run), and the delegate that adds it to the menu and runs it.
 */
public class MenuInfo {

    private final int id;
    private final boolean enabled;
    private boolean disable;
    private final MenuDelegate<?> delegate;

    public MenuInfo(int id, boolean enabled, MenuDelegate<?> delegate) {
        this.id = id;
        this.enabled = enabled;
        this.delegate = delegate;
    }

    public MenuInfo(int id, MenuDelegate<?> delegate) {
        this(id, true, delegate);
    }

    public boolean isEnabled() {
        return enabled;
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
