/*
 * Gathers the semantics root of every Compose view in the activity's window and in each shown
 * dialog's window, walks each tree depth-first, and reads node properties by key name. texts,
 * shows and click rebuild the roots on every call, so they see dialogs opened since the previous
 * call. await and frames advance the main looper's clock, which is how recomposition and posted
 * work run under Robolectric.
 */
package com.tencent.wagameglobal;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsPropertyKey;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kotlin.jvm.functions.Function0;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Reads and clicks Compose screens through their merged semantics tree (the activity's window and its dialogs'). */
final class ComposeTestSupport {
    private ComposeTestSupport() {
    }

    /** Runs the main looper, frames included, until the condition holds. */
    static void await(long timeoutMs, BooleanSupplier condition) {
        // The deadline is wall time, while each round also moves the looper clock 20 ms; a 5000 ms
        // timeout bounds the real time spent, not the looper time reached.
        long end = System.nanoTime() + timeoutMs * 1_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked after idling, so work queued by the previous step runs
            // before the first check.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop stops, falling through to fail.
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("condition not met in " + timeoutMs + " ms");
    }

    /** Lets a few frames pass. */
    static void frames() {
        // Advancing the looper clock 200 ms lets recomposition and layout that were posted as
        // frame callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Every text shown (Text and text fields), one entry per merged node. */
    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        for (SemanticsNode root : roots(activity)) {
            collect(root, node -> {
                String t = textOf(node);
                // Nodes without text are skipped, so the list holds only non-empty strings, in
                // tree order.
                if (!t.isEmpty()) {
                    out.add(t);
                }
            });
        }
        return out;
    }

    static boolean shows(Activity activity, String text) {
        for (String t : texts(activity)) {
            // Substring match: shows(a, "Call") is also true for "Calls", unlike click, which
            // needs the whole text.
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the clickable node whose text is exactly the given one. */
    @SuppressWarnings("unchecked")
    static void click(Activity activity, String text) {
        List<SemanticsNode> found = new ArrayList<>();
        for (SemanticsNode root : roots(activity)) {
            collect(root, node -> {
                // Only the first match in tree order is kept, and the activity window is searched
                // before any dialog, so a same-named button on the screen wins over one in a
                // dialog.
                if (found.isEmpty() && textOf(node).equals(text) && value(node, "OnClick") != null) {
                    found.add(node);
                }
            });
        }
        if (found.isEmpty()) {
            fail("no clickable \"" + text + "\" in " + texts(activity));
        }
        // The OnClick property is an AccessibilityAction wrapping a Function0<Boolean>; invoking
        // it runs the click handler directly, without touch events.
        AccessibilityAction<Function0<Boolean>> action = (AccessibilityAction<Function0<Boolean>>) value(found.get(0), "OnClick");
        action.getAction().invoke();
        frames();
    }

    private interface Visitor {
        void visit(SemanticsNode node);
    }

    /**
     * Pre-order walk: a parent is visited before its children, which fixes the order texts and
     * click see.
     */
    private static void collect(SemanticsNode node, Visitor visitor) {
        visitor.visit(node);
        for (SemanticsNode child : node.getChildren()) {
            collect(child, visitor);
        }
    }

    /**
     * Keys are compared by name string, so the first config entry with that name is returned; null
     * means the node lacks the property.
     */
    private static Object value(SemanticsNode node, String keyName) {
        for (Map.Entry<? extends SemanticsPropertyKey<?>, ?> e : node.getConfig()) {
            if (e.getKey().getName().equals(keyName)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** The node's Text pieces joined, then its field text. */
    private static String textOf(SemanticsNode node) {
        StringBuilder sb = new StringBuilder();
        Object text = value(node, "Text");
        // Text is a list of pieces joined by single spaces, with EditableText appended after them:
        // pieces "a" and "b" plus field text "c" give "a b c".
        if (text instanceof List) {
            for (Object piece : (List<?>) text) {
                sb.append(sb.length() == 0 ? "" : " ").append(piece);
            }
        }
        Object edit = value(node, "EditableText");
        if (edit != null) {
            sb.append(sb.length() == 0 ? "" : " ").append(edit);
        }
        return sb.toString();
    }

    private static List<SemanticsNode> roots(Activity activity) {
        List<View> windows = new ArrayList<>();
        windows.add(activity.getWindow().getDecorView());
        // Only dialogs still showing and having a window are searched, so dismissed dialogs are
        // left out.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        List<SemanticsNode> roots = new ArrayList<>();
        for (View window : windows) {
            findRoots(window, roots);
        }
        return roots;
    }

    private static void findRoots(View view, List<SemanticsNode> out) {
        // A Compose host view ends the search down that branch, because its semantics tree already
        // covers everything it draws.
        if (view instanceof ViewRootForTest) {
            out.add(((ViewRootForTest) view).getSemanticsOwner().getRootSemanticsNode());
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findRoots(group.getChildAt(i), out);
            }
        }
    }
}
