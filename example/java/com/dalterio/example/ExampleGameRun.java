/*
 * Drives ExampleGameActivity under Robolectric with native graphics. The run test creates the
 * activity, screenshots what onCreate shows, finishes the lifecycle and waits for the first SDK
 * callback. It then executes each step from the example.steps property and screenshots every
 * window after each one. Real time passes through pump, which idles the main looper in 50 ms
 * slices so network replies and posted work can land; until and await poll on top of it. After
 * each step, activities the SDK asked to start are taken from the application's started-activity
 * queue, recorded in STARTED and brought up through pages, and finished pages are torn down.
 */
package com.dalterio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalterio.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.function.BooleanSupplier;

/**
 * Runs the example game under Robolectric against the stand-in server (stubs/start.sh).
 * Input: -Dexample.steps="step,step,..." where a step is
 * click:TEXT_OR_ID (a view on screen by its text or its id name), type:ID=TEXT, back, wait:MS,
 * code:PHONE_OR_EMAIL>ID, drag:ID=X,Y, js:BRIDGE.method(ARG|ARG).
 * Prints the callbacks the game gets and writes a PNG of each window to target/example-screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleGameRun {

    /** The intents of the pages the SDK started, launched by step(), oldest first. */
    public static final Queue<Intent> STARTED = new ArrayDeque<>();
    /**
     * Controllers of the activities launched for started intents. They are kept so that finished
     * pages can be paused, stopped and destroyed.
     */
    private static final List<ActivityController<? extends Activity>> pages = new ArrayList<>();

    /**
     * Clears all three static collections before building, so a second run in the same JVM does
     * not see earlier callbacks or pages. The returned controller has not yet created the
     * activity.
     */
    private static ActivityController<ExampleGameActivity> launch() {
        ExampleGameActivity.CALLBACKS.clear();
        STARTED.clear();
        pages.clear();
        return Robolectric.buildActivity(ExampleGameActivity.class);
    }

    /** Starts the game and waits (at most 20 s) for its first callback. */
    public static ActivityController<ExampleGameActivity> start() {
        // setup drives create, start, resume and visible in one call, so doInit has already been
        // called before the wait begins.
        ActivityController<ExampleGameActivity> controller = launch().setup();
        until(() -> !ExampleGameActivity.CALLBACKS.isEmpty(), 20000);
        return controller;
    }

    /** Lets the main thread and the network run for about ms of real time. */
    public static void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // idleFor advances the paused main looper's clock by 50 ms and runs the tasks that
            // fall due. The 10 ms sleep gives real time to network threads, so looper time moves
            // faster than the wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the pump early and returns normally.
                return;
            }
        }
    }

    /** Pumps until the condition holds or ms of real time have passed; returns whether it holds. */
    public static boolean until(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        // The condition is checked before each 50 ms pump, so a condition that is already true
        // returns at once. The final check also reports a condition that turned true during the
        // last pump.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            pump(50);
        }
        return condition.getAsBoolean();
    }

    /** The windows on screen (activities, dialogs, the ball), oldest first. */
    public static List<View> windows(ExampleGameActivity activity) {
        // The activity argument is not used. All root views registered with the window manager are
        // returned, copied into a new list.
        return new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
    }

    /** The view on screen with this text or id name, searched from the newest window. */
    public static View find(ExampleGameActivity activity, String key) {
        List<View> views = windows(activity);
        // Searching newest first makes a dialog's view win over a view with the same text in the
        // game window beneath it.
        for (int i = views.size() - 1; i >= 0; i--) {
            View found = find(views.get(i), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String key) {
        // Invisible or gone views are skipped together with all their children, so hidden views
        // never match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // NO_ID (-1) and other non-positive ids are skipped. An id with no resource entry name
        // makes getResourceEntryName throw; that is swallowed so the text check still runs.
        if (view.getId() > 0) {
            try {
                if (key.equals(view.getResources().getResourceEntryName(view.getId()))) {
                    return view;
                }
            } catch (RuntimeException ignored) {
            }
        }
        // The match is exact and case-sensitive, so "login" does not match "Login".
        if (view instanceof TextView && key.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first search: the first match in child order wins.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Checked exceptions from act, such as reflection or JSON errors, are rethrown wrapped in
     * IllegalStateException, so callers need no throws clause.
     */
    public static void step(ExampleGameActivity activity, String step) {
        try {
            act(activity, step);
        } catch (Exception e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
    }

    private static void act(ExampleGameActivity activity, String step) throws Exception {
        System.out.println("[step] " + step);
        // Every step except type and code ends with this 2.5 s pump. wait:MS only replaces the
        // pump length and does nothing else.
        long ms = 2500;
        // With no colon, indexOf gives -1, so arg is the whole step; for example, back gives back.
        String arg = step.substring(step.indexOf(':') + 1);
        if (step.equals("back")) {
            List<View> views = windows(activity);
            for (int i = views.size() - 1; i >= 0; i--) {
                View view = views.get(i);
                // Back goes to the newest window that lacks FLAG_NOT_FOCUSABLE, so non-focusable
                // overlays are passed over. A down event followed by an up event makes one press.
                if ((((WindowManager.LayoutParams) view.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                    view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                }
            }
        } else if (step.startsWith("wait:")) {
            ms = Long.parseLong(arg);
        } else if (step.startsWith("type:") || step.startsWith("code:")) {
            // type:ID=TEXT splits on the first =, and code:TARGET>ID splits on the first >, so the
            // typed text may itself contain = characters.
            String[] pair = step.startsWith("type:") ? arg.split("=", 2) : arg.split(">", 2);
            if (step.startsWith("code:")) {
                pair = new String[] {pair[1], code(pair[0])};
            }
            ((TextView) await(activity, pair[0])).setText(pair[1]);
            // type and code return without pumping or collecting started activities; the next
            // step's await supplies the wait.
            return;
        } else if (step.startsWith("click:")) {
            View view = await(activity, arg);
            // A text match often lands on an inner TextView. Climbing to the first clickable
            // ancestor sends the click to the view that owns the listener; if none is clickable,
            // the topmost parent is clicked.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        } else if (step.startsWith("drag:")) {
            String[] to = arg.split("=")[1].split(",");
            View view = await(activity, arg.split("=")[0]);
            View root = view.getRootView();
            WindowManager.LayoutParams window = (WindowManager.LayoutParams) root.getLayoutParams();
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // the finger goes down on the view's centre and lifts at X,Y (screen), the window moving under it
            float x = window.x + at[0] + view.getWidth() / 2f, y = window.y + at[1] + view.getHeight() / 2f;
            float dx = Float.parseFloat(to[0]) - x, dy = Float.parseFloat(to[1]) - y;
            // Eleven events are sent: down at i = 0, moves at 1 to 9 and up at 10, each a tenth
            // further along. For example, going from 370 to 470 moves in 10 px steps.
            for (int i = 0; i <= 10; i++) {
                long t = SystemClock.uptimeMillis();
                MotionEvent event = MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP
                        : MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0);
                // Each event is shifted back by the window position before it is dispatched,
                // because the root view works in window coordinates.
                event.offsetLocation(-window.x, -window.y);
                root.dispatchTouchEvent(event);
            }
        } else if (step.startsWith("js:")) {
            // Splits at the first . and the first ( into bridge name, method name and the rest.
            // For example, js:app.close(1|x) gives app, close and 1|x), and the arguments become 1
            // and x; empty parentheses give no arguments.
            String[] call = arg.split("[.(]", 3);
            String inside = call[2].substring(0, call[2].lastIndexOf(')'));
            String[] args = inside.isEmpty() ? new String[0] : inside.split("\\|");
            List<View> views = windows(activity);
            Object bridge = null;
            // The bridge comes from the newest window whose WebView has an interface registered
            // under that name.
            for (int i = views.size() - 1; i >= 0 && bridge == null; i--) {
                WebView web = webView(views.get(i));
                bridge = web == null ? null : shadowOf(web).getJavascriptInterface(call[0]);
            }
            // Every public method with that name and argument count is invoked, with the raw
            // strings as arguments.
            for (Method method : bridge.getClass().getMethods()) {
                if (method.getName().equals(call[1]) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    method.invoke(bridge, (Object[]) args);
                }
            }
        }
        pump(ms);
        // Robolectric only records startActivity, so each recorded intent is launched here in
        // order and brought to resumed by setup.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            STARTED.add(intent);
            pages.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
        }
        // Iterates over a copy because finished pages are removed from pages inside the loop.
        for (ActivityController<? extends Activity> page : new ArrayList<>(pages)) {
            if (page.get().isFinishing()) {
                page.pause().stop().destroy();
                pages.remove(page);
            }
        }
    }

    /** The last code the stand-in sent to this phone or e-mail. */
    public static String code(String target) throws Exception {
        // Reads data.code from the JSON reply to StandIn.call. A missing field throws
        // JSONException, which step rethrows wrapped.
        return new JSONObject(StandIn.call("code?target=" + target)).getJSONObject("data").getString("code");
    }

    /** Waits (at most 10 s) for the view with this text or id name. */
    private static View await(ExampleGameActivity activity, String key) {
        // Polls for up to 10 s and fails with "no view KEY" on time-out. On success the view is
        // looked up again, returning whatever is on screen at that moment.
        if (!until(() -> find(activity, key) != null, 10000)) {
            throw new IllegalStateException("no view " + key);
        }
        return find(activity, key);
    }

    /** The first WebView in this view's tree, or null. */
    public static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // Depth-first search: the first WebView in child order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Writes a PNG of each window on screen. */
    public static void screenshots(ExampleGameActivity activity, File dir, String prefix) throws Exception {
        dir.mkdirs();
        List<View> views = windows(activity);
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            // A window that has not been laid out yet is measured and laid out at full screen
            // size, so it still draws.
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                DisplayMetrics screen = view.getResources().getDisplayMetrics();
                view.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
            // Math.max keeps the bitmap at least 1 by 1, because createBitmap rejects zero sizes.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // For example, 03-window1.png is the second window after the third step.
            File file = new File(dir, prefix + "-window" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[screen] " + file);
        }
    }

    @Test
    public void run() throws Exception {
        // Only create runs at this point, so the 00-start screenshot shows what onCreate put up
        // before start and resume.
        ActivityController<ExampleGameActivity> game = launch().create();
        ExampleGameActivity activity = game.get();
        File dir = new File(System.getProperty("example.screens", "target/example-screens"));
        // the splash the SDK shows in the game's onCreate
        screenshots(activity, dir, "00-start");
        // Runs the rest of the lifecycle step by step, ending with the activity marked as the top
        // resumed activity.
        game.start().postCreate(null).resume().visible().topActivityResumed(true);
        until(() -> !ExampleGameActivity.CALLBACKS.isEmpty(), 20000);
        String steps = System.getProperty("example.steps", "");
        int n = 1;
        // Splits on commas that are not followed by a digit, so drag:ID=X,Y keeps its coordinate
        // comma. For example, click:pay,drag:ball=10,200 gives two steps; blank steps are skipped
        // and do not advance n.
        for (String step : steps.split(",(?!\\d)")) {
            if (!step.trim().isEmpty()) {
                step(activity, step.trim());
                screenshots(activity, dir, String.format("%02d", n++));
            }
        }
        System.out.println("[game] callbacks: " + ExampleGameActivity.CALLBACKS);
    }
}
