/*
 * Runs the app inside a Robolectric test. launch builds the start intent from system properties;
 * start creates each activity through its full setup; follow advances the main looper in 100 ms
 * steps while draining started-activity intents into the reached list. print and collect report
 * the visible texts of an activity and of the latest dialog it owns. The last reached activity's
 * window, with any showing dialog, is then drawn into a bitmap.
 */
package com.drabeto.cleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of a start, as Android would do it: launches one activity (-Dlaunch, default
 * the manifest's launcher, with -Dextras=key=value,...), runs the main looper for -Dseconds,
 * follows each activity that is started, prints each one reached with the texts on its screen,
 * and saves the last screen to target/launch.png. -Druns=N opens it N times in a row, as a user
 * who taps the app's icon again once it has settled (the app routes a first start to its guides).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        Intent intent;
        String name = System.getProperty("launch", "");
        if (name.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
        }
        // Each pair splits at its first '=', so a value may itself contain '='. Pieces without '='
        // are skipped, including the empty string the default gives, and every extra is put as a
        // String.
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        List<Activity> reached = new ArrayList<>();
        // Each step is 100 ms of looper time, so the default 10 seconds gives 100 steps.
        long steps = Long.parseLong(System.getProperty("seconds", "10")) * 10;
        // Each run adds the same intent's activity again and follows it, so later runs start from
        // whatever the earlier ones left stored.
        for (int run = Integer.parseInt(System.getProperty("runs", "1")); run > 0; run--) {
            reached.add(start(intent));
            follow(reached, steps);
        }
        Activity last = reached.get(reached.size() - 1);
        View root = last.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogRoot = dialog.getWindow().getDecorView();
            // The dialog is drawn centred across the width and flush with the bottom of the screen
            // image.
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, root.getHeight() - dialogRoot.getHeight());
            dialogRoot.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/launch.png");
    }

    /** Runs the main looper for the given 100 ms steps, starting each activity that is started. */
    private static void follow(List<Activity> reached, long steps) throws ClassNotFoundException {
        for (long i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            // Drains every start queued during this step. Intents with no component, such as
            // settings actions, or for another package are only printed.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() == null || !next.getComponent().getPackageName()
                        .equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    System.out.println("started outside the app: " + next);
                    continue;
                }
                // The screen being left is printed just before its successor starts, so each
                // reached screen's texts appear once it is done.
                print(reached.get(reached.size() - 1));
                reached.add(start(next));
            }
        }
        print(reached.get(reached.size() - 1));
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component, which both the launch intent and the filter in follow
        // provide.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before they are read or drawn.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("reached " + type.getSimpleName());
        return activity;
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and only when this activity owns it.
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("  " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : "")
                + " shows: " + texts);
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        // Buttons and other TextView subclasses count too. Empty texts are dropped, and hidden
        // subtrees are skipped above.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
