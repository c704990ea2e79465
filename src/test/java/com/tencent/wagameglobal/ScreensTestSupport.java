package com.tencent.wagameglobal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;

import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: waiting for the stand-in server's answers, reading the screen, local-only icons. */
final class ScreensTestSupport {
    private ScreensTestSupport() {
    }

    /** Runs the main looper until the condition holds; answers from the stand-in server arrive on OkHttp's threads. */
    static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("condition not met in 10 s");
    }

    /** Whether a visible text on the activity's window (a Snackbar's too) contains the text. */
    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The next Activity the app started, of the given class, skipping others started before it. */
    static Intent nextStarted(Context context, String className) {
        Intent intent;
        while ((intent = shadowOf((android.app.Application) context.getApplicationContext()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Waits for the app to start an Activity of the given class. */
    static Intent awaitStarted(Context context, String className) {
        Intent[] found = new Intent[1];
        await(() -> (found[0] = nextStarted(context, className)) != null);
        return found[0];
    }

    /** MiniGameApi refuses a launch within 500 ms of the one before, which an earlier test in this JVM may have made. */
    static void clearLaunchThrottle() {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Launches a game the way MiniGameApi does: its loading page starts first and, once resumed, hands on to the
     * runtime stand-in, whose game page is returned.
     */
    static Intent awaitGamePage(Context context) {
        Intent[] game = new Intent[1];
        await(() -> {
            Intent intent;
            while ((intent = shadowOf((android.app.Application) context.getApplicationContext()).getNextStartedActivity()) != null) {
                String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
                if (name.equals(LaunchLoadingActivity.class.getName())) {
                    // a game launched recently in this process skips the loading page
                    org.robolectric.Robolectric.buildActivity(LaunchLoadingActivity.class, intent).setup();
                } else if (name.equals("com.tencent.luggage.wxaapi.internal.WxaGamePageActivity")) {
                    game[0] = intent;
                }
            }
            return game[0] != null;
        });
        return game[0];
    }

    /** Icons load from the stand-in server only: a URL of any other host fails to the placeholder. */
    static void localIconsOnly(Context context) {
        Glide.get(context).getRegistry().replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
                HttpGlideUrlLoader http = new HttpGlideUrlLoader();
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
                        return http.buildLoadData(model, width, height, options);
                    }

                    @Override
                    public boolean handles(GlideUrl model) {
                        return model.toStringUrl().startsWith("http://127.0.0.1:");
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }
}
