package com.dalterio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the example game under Robolectric against the stand-in server (stubs/start.sh).
 * Input: -Dexample.steps="step,step,..." where a step is
 * click:TEXT_OR_ID (a view on screen by its text or its id name), type:ID=TEXT, back, wait:MS.
 * Prints the callbacks the game gets and writes a PNG of each window to target/example-screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleGameRun {

    public static ActivityController<ExampleGameActivity> start() {
        ExampleGameActivity.CALLBACKS.clear();
        ActivityController<ExampleGameActivity> controller =
                Robolectric.buildActivity(ExampleGameActivity.class).setup();
        pump(4000);
        return controller;
    }

    /** Lets the main thread and the network run for about ms of real time. */
    public static void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Pumps until the condition holds or ms of real time have passed; returns whether it holds. */
    public static boolean until(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            pump(50);
        }
        return condition.getAsBoolean();
    }

    /** The windows on screen, the activity's first and the newest dialog last. */
    public static List<View> windows(ExampleGameActivity activity) {
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                views.add(dialog.getWindow().getDecorView());
            }
        }
        return views;
    }

    /** The view on screen with this text or id name, searched from the newest window. */
    public static View find(ExampleGameActivity activity, String key) {
        List<View> views = windows(activity);
        for (int i = views.size() - 1; i >= 0; i--) {
            View found = find(views.get(i), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String key) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() > 0) {
            try {
                if (key.equals(view.getResources().getResourceEntryName(view.getId()))) {
                    return view;
                }
            } catch (RuntimeException ignored) {
            }
        }
        if (view instanceof TextView && key.contentEquals(((TextView) view).getText())) {
            return view;
        }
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

    public static void step(ExampleGameActivity activity, String step) {
        System.out.println("[step] " + step);
        if (step.equals("back")) {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                if (dialogs.get(i).isShowing()) {
                    dialogs.get(i).onBackPressed();
                    break;
                }
            }
        } else if (step.startsWith("wait:")) {
            pump(Long.parseLong(step.substring(5)));
            return;
        } else if (step.startsWith("type:")) {
            String[] pair = step.substring(5).split("=", 2);
            View view = find(activity, pair[0]);
            if (view == null) {
                throw new IllegalStateException("no view " + pair[0]);
            }
            ((TextView) view).setText(pair[1]);
        } else if (step.startsWith("click:")) {
            View view = find(activity, step.substring(6));
            if (view == null) {
                throw new IllegalStateException("no view " + step.substring(6));
            }
            view.performClick();
        }
        pump(2500);
    }

    /** Writes a PNG of each window on screen. */
    public static void screenshots(ExampleGameActivity activity, File dir, String prefix) throws Exception {
        dir.mkdirs();
        List<View> views = windows(activity);
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File file = new File(dir, prefix + "-window" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[screen] " + file);
        }
    }

    @Test
    public void run() throws Exception {
        ExampleGameActivity activity = start().get();
        File dir = new File(System.getProperty("example.screens", "target/example-screens"));
        screenshots(activity, dir, "00-start");
        String steps = System.getProperty("example.steps", "");
        int n = 1;
        for (String step : steps.split(",")) {
            if (!step.trim().isEmpty()) {
                step(activity, step.trim());
                screenshots(activity, dir, String.format("%02d", n++));
            }
        }
        System.out.println("[game] callbacks: " + ExampleGameActivity.CALLBACKS);
    }
}
