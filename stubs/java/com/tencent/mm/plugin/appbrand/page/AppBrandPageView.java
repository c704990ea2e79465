package com.tencent.mm.plugin.appbrand.page;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.luggage.wxa.page.PageComponent;
import com.tencent.mm.plugin.appbrand.AppBrandPage;
import com.tencent.mm.plugin.appbrand.AppBrandRuntime;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game runtime's page view: a page with a content view, and the components added to it (looked up
 * by class).
 */
public class AppBrandPageView extends AppBrandPage implements PageComponent {

    private final List<Object> components = new ArrayList<>();
    private FrameLayout contentView;

    @Override
    public void attach(Context context, AppBrandRuntime runtime) {
        super.attach(context, runtime);
        if (contentView == null && context != null) {
            contentView = new FrameLayout(context);
        }
    }

    /** The page's root view, which the hosting Activity shows. */
    public FrameLayout getContentView() {
        return contentView;
    }

    public void addComponent(Object component) {
        components.add(component);
    }

    @Override
    public <T> T getComponent(Class<T> clazz) {
        for (Object c : components) {
            if (clazz.isInstance(c)) {
                return clazz.cast(c);
            }
        }
        return null;
    }
}
