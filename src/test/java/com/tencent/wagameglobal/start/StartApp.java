/*
 * A start command rather than a check. Class setup installs the local backends and warns if the
 * manifest's Application class is missing from the build. The test then builds the launcher
 * Activity, prints the visible texts and buttons, and saves a PNG screenshot. Last, it invokes any
 * JS API calls given in system properties, printing each answer and the events sent after it. The
 * manifest is read as plain text with regular expressions.
 */
package com.tencent.wagameglobal.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.tencent.luggage.wxaapi.WxaExtendApiJSBridge;

import stubs.server.Backends;

/**
 * The start command (README): boots the manifest's Application and launcher Activity under Robolectric with the
 * stand-in server up, prints the texts and buttons on the screen and writes target/start-screen.png.
 * Run alone: mvn -q -B test -Dtest=StartApp
 * With -Dstart.js='api {json};api2 {json}' it then invokes those JS APIs through the runtime stand-in's bridge
 * (for the game -Dstart.appId) and prints each answer and the events sent back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * A relative path, so the command must be run from the module's root directory.
     */
    private static final String MANIFEST = "src/main/AndroidManifest.xml";

    @BeforeClass
    public static void startServer() {
        String app = manifestName("application");
        // A manifest without an application name gives null, and no note is printed.
        if (app != null && !inBuild(app)) {
            System.out.println("START: the Application " + app + " is not in the build yet (pom.xml exclude list)");
        }
        System.out.println("START: stand-in server at " + Backends.install());
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("START: Application " + context.getClass().getName() + " created");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Robolectric's package manager may offer no launch intent; the manifest text is then
        // searched for the activity holding the LAUNCHER category.
        String launcher = launch == null ? manifestLauncher() : launch.getComponent().getClassName();
        // Checking with inBuild first means an Activity left out of the build prints a note
        // instead of failing in Class.forName.
        if (!inBuild(launcher)) {
            System.out.println("START: the launcher Activity " + launcher + " is not in the build yet (pom.xml exclude list)");
        } else {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher);
            Activity activity = Robolectric.buildActivity(cls).setup().get();
            // Idling the main looper runs the work posted during setup, so the printed screen and
            // the screenshot show its result.
            ShadowLooper.idleMainLooper();
            show(activity);
        }
        // Runs even when the launcher was not built; with no start.js property, the call list is
        // empty and nothing is invoked.
        invokeJs(System.getProperty("start.js", ""), System.getProperty("start.appId", "wxstartdemo0001"));
    }

    /**
     * Calls are separated by ';', and each is an API name optionally followed by a space and JSON;
     * for example, "getInfo {\"a\":1};ping" invokes getInfo with {"a":1}, then ping with {}.
     */
    private static void invokeJs(String calls, String appId) {
        for (String call : calls.split(";")) {
            call = call.trim();
            if (call.isEmpty()) {
                continue;
            }
            int space = call.indexOf(' ');
            String api = space < 0 ? call : call.substring(0, space);
            String json = space < 0 ? "{}" : call.substring(space + 1).trim();
            // The event count before the call marks where this call's events begin in the bridge's
            // shared list.
            int before = WxaExtendApiJSBridge.current().getSentEvents().size();
            System.out.println("JS: " + api + " " + json + " -> " + WxaExtendApiJSBridge.current().invoke(appId, api, json));
            // Lets answers posted to the main looper arrive before the new events are read.
            ShadowLooper.idleMainLooper();
            java.util.List<WxaExtendApiJSBridge.Event> events = WxaExtendApiJSBridge.current().getSentEvents();
            for (WxaExtendApiJSBridge.Event event : events.subList(before, events.size())) {
                System.out.println("JS EVENT: " + event);
            }
        }
    }

    /** Prints what the activity's screen shows and writes its screenshot. */
    static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("SCREEN: " + activity.getClass().getName());
        print(root, "  ");
        // A window that was never laid out has zero size; a 1080 by 1920 bitmap is then used so
        // there is still something to draw into.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start-screen.png");
        // Creates target/ when no build output exists yet, so the stream can be opened.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("SCREENSHOT: " + out.getPath());
    }

    /**
     * Walks the tree depth first, skipping any view that is not VISIBLE along with its whole
     * subtree; the indent is passed on unchanged, so the output stays flat.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Button and EditText both extend TextView, so they are told apart here and labelled
            // button or field, with any other text view labelled text.
            String kind = view instanceof Button ? "button" : view instanceof android.widget.EditText ? "field" : "text";
            if (text != null && text.length() > 0) {
                System.out.println(indent + "[" + kind + "] " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println(indent + "[" + kind + "] (" + hint + ")");
            }
        } else if (view.isClickable() && view.getContentDescription() != null) {
            // A non-text view is listed as a button only when it is clickable and has a content
            // description.
            System.out.println(indent + "[button] " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static boolean inBuild(String className) {
        try {
            // Passing false for initialize checks that the class is present without running its
            // static initialisers.
            Class.forName(className, false, StartApp.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static String manifest() {
        try {
            return new String(Files.readAllBytes(Paths.get(MANIFEST)), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String manifestName(String tag) {
        // Takes the android:name of the first element with this tag, and DOTALL lets the
        // attributes span lines; for <application android:name="x.App"> it yields x.App.
        Matcher m = Pattern.compile("<" + tag + "\\s[^>]*android:name=\"([^\"]+)\"", Pattern.DOTALL).matcher(manifest());
        return m.find() ? m.group(1) : null;
    }

    private static String manifestLauncher() {
        // Matches an activity start tag, then any text not crossing a closing </activity>, up to a
        // LAUNCHER category, so the name comes from the activity that holds it; the first such
        // match wins.
        Matcher m = Pattern.compile("<activity\\s[^>]*android:name=\"([^\"]+)\"[^>]*>(?:(?!</activity>).)*android.intent.category.LAUNCHER",
                Pattern.DOTALL).matcher(manifest());
        return m.find() ? m.group(1) : null;
    }
}
