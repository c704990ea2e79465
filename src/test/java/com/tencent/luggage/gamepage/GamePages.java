/*
 * Holds the helpers the game page tests share: api builds an initialised api for one host, launch
 * turns the api's launch request into a running WxaGamePageActivity, and the find methods search
 * view trees depth first. launch reads the intent the api started from Robolectric's shadow
 * application. If the api starts no activity, the intent it passes on is null. waitFor steps the
 * main looper while polling, so results that other threads post back to it get delivered.
 */
package com.tencent.luggage.gamepage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.luggage.wxaapi.internal.WxaApiImpl;
import com.tencent.luggage.wxaapi.internal.WxaGamePageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Launches a game through the runtime stand-in and finds things on its page. */
final class GamePages {

    private GamePages() {
    }

    static WxaApiImpl api() {
        Application app = RuntimeEnvironment.getApplication();
        // init's callback discards both its flag and its message, so callers cannot tell whether
        // init succeeded.
        WxaApiImpl api = WxaApiImpl.create(app, "wxhost0001", 0);
        api.init((ok, msg) -> { });
        return api;
    }

    /** Launches appId with the api and opens the game page it starts. */
    static ActivityController<WxaGamePageActivity> launch(WxaApiImpl api, String appId, int versionType) {
        Application app = RuntimeEnvironment.getApplication();
        // Only appId and versionType vary; the empty string and the two nulls are fixed for every
        // launch.
        api.launchWxaApp(app, appId, versionType, "", null, null);
        // getNextStartedActivity removes and returns the oldest intent queued on the shadow app,
        // so an earlier start that was never read would be returned here instead.
        Intent page = shadowOf(app).getNextStartedActivity();
        ActivityController<WxaGamePageActivity> controller = Robolectric.buildActivity(WxaGamePageActivity.class, page).setup();
        // setup runs the activity through create, start, resume and visible; idling afterwards
        // runs work the page posted during those steps.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The latest dialog's row whose text is title. */
    static View sheetRow(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = find(dialog.getWindow().getDecorView(), title);
        if (found == null) {
            throw new AssertionError("no row " + title);
        }
        // The parent of the matching label is returned, so clicks land on the row rather than on
        // the TextView itself.
        return (View) found.getParent();
    }

    static View find(View v, String text) {
        // contentEquals compares against any CharSequence, so styled text still matches by its
        // characters; the first match in depth-first, child-order search wins.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        // null means nothing in this subtree matched; sheetRow turns that into an AssertionError,
        // and other callers treat it as the absent case.
        return null;
    }

    static <T extends View> T findByClass(View v, Class<T> cls) {
        // The root itself is tested first, so a root of the wanted class is returned unchanged.
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T f = findByClass(g.getChildAt(i), cls);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The deadline is wall-clock time and the condition is checked first, so a condition that
        // already holds returns without idling; with 5000 ms and a 20 ms sleep per pass, at most
        // about 250 passes run.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass advances the main looper by 50 ms, then sleeps in real time so background
            // threads can progress.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
