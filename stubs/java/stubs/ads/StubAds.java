package stubs.ads;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Shared by the ad SDK stand-ins under stubs/java (admob, applovin/max, bigo, inmobi, meta,
 * mintegral, pangle, adsurge, tradplus, vungle): the placeholder ad (a solid coloured view with the
 * word "Ad" and the unit id), the "nofill" rule, main-thread callbacks, the full-screen show and the
 * bidder token.
 */
public final class StubAds {

    /** A unit id that starts with this fails to load. */
    public static final String NO_FILL_PREFIX = "nofill";
    public static final int NO_FILL_CODE = 3;
    public static final String NO_FILL_MESSAGE = "No fill";

    public static final int BANNER_COLOR = Color.rgb(0x1e, 0x88, 0xe5);
    public static final int INTERSTITIAL_COLOR = Color.rgb(0x43, 0xa0, 0x47);
    public static final int REWARDED_COLOR = Color.rgb(0xfb, 0x8c, 0x00);

    /** The standard banner in dp, for the SDKs whose banner size the app does not choose. */
    public static final int BANNER_WIDTH = 320;
    public static final int BANNER_HEIGHT = 50;

    private static Handler sMain;
    private static Context sAppContext;
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);

    private StubAds() {
    }

    public static boolean noFill(String unitId) {
        return unitId != null && unitId.startsWith(NO_FILL_PREFIX);
    }

    /** Callbacks arrive later on the main thread, as from a real SDK. */
    public static void post(Runnable r) {
        synchronized (StubAds.class) {
            if (sMain == null) {
                sMain = new Handler(Looper.getMainLooper());
            }
        }
        sMain.post(r);
    }

    /**
     * Remembers the app (and the activity, if it is one) for the SDK classes that get no context of
     * their own, and follows the app's resumed activity from then on.
     */
    public static synchronized void rememberContext(Context context) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            sActivity = new WeakReference<>((Activity) context);
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sAppContext != app) {
            sAppContext = app;
            if (app instanceof Application) {
                ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        sActivity = new WeakReference<>(activity);
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        if (sActivity.get() == activity) {
                            sActivity = new WeakReference<>(null);
                        }
                    }
                });
            }
        }
    }

    /** The running Application (else the app context last remembered). */
    public static synchronized Context appContext() {
        try {
            rememberContext((Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null));
        } catch (ReflectiveOperationException e) {
            // keep the app context last remembered
        }
        if (sAppContext == null) {
            throw new IllegalStateException("no context for the ad stand-in");
        }
        return sAppContext;
    }

    public static synchronized Activity currentActivity() {
        return sActivity.get();
    }

    public static String bidderToken(String unitOrNetwork) {
        return "stub-token-" + unitOrNetwork + "-" + System.currentTimeMillis();
    }

    /** The placeholder ad: a solid coloured view with the word "Ad" and the unit id. */
    public static View placeholder(Context context, String unitId, int color) {
        TextView view = new TextView(context);
        view.setBackgroundColor(color);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText("Ad\n" + unitId);
        view.setTag("stub-ad:" + unitId);
        return view;
    }

    /**
     * Fills a banner stand-in with the placeholder of the ad size in dp (0 or less: the banner's full
     * width or height); a banner not yet given layout params of its own takes that size.
     * onImpression runs once the banner is on screen (at once if it already is).
     */
    public static void fillBanner(ViewGroup banner, String unitId, int widthDp, int heightDp, final Runnable onImpression) {
        banner.removeAllViews();
        float density = banner.getResources().getDisplayMetrics().density;
        int width = widthDp > 0 ? Math.round(widthDp * density) : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = heightDp > 0 ? Math.round(heightDp * density) : ViewGroup.LayoutParams.MATCH_PARENT;
        if (banner.getLayoutParams() == null) {
            banner.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }
        banner.addView(placeholder(banner.getContext(), unitId, BANNER_COLOR),
                new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        if (onImpression == null) {
            return;
        }
        if (banner.isAttachedToWindow()) {
            post(onImpression);
        } else {
            banner.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    post(onImpression);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    /**
     * Shows the placeholder full screen over the activity; onShown runs once it is on screen,
     * onDismissed when it is dismissed (back or a tap).
     */
    public static Dialog showFullScreen(Activity activity, String unitId, int color,
                                        final Runnable onShown, final Runnable onDismissed) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View content = placeholder(activity, unitId, color);
        content.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(content);
        dialog.setOnDismissListener(d -> {
            if (onDismissed != null) {
                onDismissed.run();
            }
        });
        dialog.show();
        if (onShown != null) {
            post(onShown);
        }
        return dialog;
    }
}
