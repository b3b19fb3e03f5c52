/*
 * Drives the whole app the way a device would, screen by screen, and records what each screen
 * shows. launch() starts the backend and can store a seeded user's session first. It then builds
 * the first activity from an explicit launcher intent. Each later activity comes from the intent
 * the previous screen started, and the loop ends when no intent is left. For every screen,
 * screenshot() lays out and draws the decor view into a PNG, and collectText() walks the same view
 * tree to print its visible text.
 */
package com.miridex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miridex.app.account.AccountManager;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the host's part of running the app. Starts the backend's stand-in, launches the
 * manifest's launcher activity and follows each activity that it starts, printing each screen's
 * name and visible text and saving its screenshot to target/screens/.
 * Run with: mvn -q test -Dtest=Launcher
 * With -Dlaunch.uid=1001 (a seeded user) the app starts with that user's session stored, as after
 * an earlier sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The screen of the screenshots, 720 x 1280 pixels, so that the app lays itself out at that size.
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void launch() throws Exception {
        // The backend starts before any activity is built, so requests sent while the first screen
        // is set up have something to answer them.
        Backend backend = Backend.start();
        String uid = System.getProperty("launch.uid");
        // With no launch.uid, or an empty one, nothing is stored and the app starts signed out.
        if (uid != null && !uid.isEmpty()) {
            com.alibaba.fastjson.JSONObject user = backend.find("users", "uid", uid);
            AccountManager.getInstance().saveSession(RuntimeEnvironment.getApplication(), user.getString("token"), uid);
            // fastjson maps the user record's fields onto a UserInfoContent by name, the same
            // object the app holds after a sign-in.
            AccountManager.getInstance().setUserData(com.alibaba.fastjson.JSON.toJavaObject(user,
                    com.miridex.app.bean.UserInfoObject.UserInfoContent.class));
        }
        File screens = new File("target/screens");
        // The mkdirs() result is ignored, so a second run writes into the existing folder and
        // overwrites files that have the same step and name.
        screens.mkdirs();
        // setClass makes the intent explicit, so getComponent() is non-null for the first step.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // The walk ends at the first step that started nothing, or after ten screens at most. This
        // keeps two screens that restart each other from looping forever.
        for (int step = 1; intent != null && step <= 10; step++) {
            // The class named by the intent's component is loaded and must extend Activity, or
            // asSubclass throws.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible, so its views
            // exist before the looper is drained.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // About one second in all: each 20 ms pause lets background work post its results, and
            // idle() then runs them on the main looper.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View root = activity.getWindow().getDecorView();
            // Files are numbered by step, for example 1-SplashActivity.png, so they sort in the
            // order the screens appeared.
            File file = new File(screens, step + "-" + type.getSimpleName() + ".png");
            screenshot(root, file);
            StringBuilder text = new StringBuilder();
            collectText(root, text);
            System.out.println("== " + type.getName() + "\n" + text);
            System.out.println("   screenshot: " + file);
            // This takes the oldest intent started since the last call, and null ends the loop.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    /**
     * Appends one indented line per shown TextView in depth-first order. Buttons and edit fields
     * count, since they are TextViews. An empty field shows its hint in brackets, for example an
     * empty field with hint "Phone" gives "   [Phone]".
     */
    private static void collectText(View view, StringBuilder out) {
        // isShown() is false when the view or any ancestor is not visible, so a whole hidden
        // subtree is skipped at its root.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                out.append("   ").append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append("   [").append(hint).append("]\n");
            }
        }
        // Children are visited in index order, so text prints in the order the layout declares it.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Measures and lays out the root at exactly 720 x 1280 before drawing. That matches the
     * configured 360dp x 640dp at xhdpi's density of 2, so the picture has the same layout the app
     * computed.
     */
    private static void screenshot(View root, File file) throws Exception {
        int width = 720;
        int height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill sits under anything the views leave transparent, so the PNG doesn't come
        // out with see-through areas.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
