/*
 * Runs as one JUnit method, so Robolectric builds the app and its activity, then steps the main
 * looper and dumps what is on screen. startIntent picks the activity, the extras string is folded
 * into the intent, and activityClass turns its component back into the class that buildActivity
 * needs. print walks the decor view depth first, and saveScreen draws the same tree into a bitmap.
 */
package com.evdanix.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.evdanix.module_library.application.RouterT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (its host here), not a test: it starts the stand-in server,
 * lets Robolectric create the Application from the manifest, starts the launcher activity, or the
 * one named by -Dlaunch.activity (a class name, or a route tag as RouterT reads it) with the
 * extras in -Dlaunch.extras (key=value,key=value), runs the main looper for -Dlaunch.seconds,
 * prints the view tree and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Both are set up before buildActivity, so they are in place when the activity's lifecycle
        // runs.
        ServerSetting.start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        HostServices.install(app);
        Intent intent = startIntent(app, System.getProperty("launch.activity", ""));
        String extras = System.getProperty("launch.extras", "");
        // Extras are split on commas and cut at the first '=': "a=1, b = x=y" gives a="1" and
        // b="x=y", all as Strings. Pairs with no key, such as "=1", and the empty default are
        // skipped; a value cannot hold a comma.
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        System.out.println("Starting " + intent);
        // setup() takes the activity through create, start, post-create, resume and becoming
        // visible.
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        long seconds = Long.parseLong(System.getProperty("launch.seconds", "3"));
        // Each step advances the looper clock by 100 ms, so the default 3 seconds gives 30 steps;
        // the short real sleep between steps lets work on other threads go on.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("View tree of " + activity.getClass().getName() + ":");
        print(root, "  ");
        saveScreen(root, new File("target/screen.png"));
    }

    private static Intent startIntent(android.app.Application app, String name) throws Exception {
        if (name.isEmpty()) {
            // With no activity named, the first launcher activity the package manager resolves for
            // this package is used.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("the manifest names no launcher activity: pass -Dlaunch.activity");
            }
            return main.setClassName(app, found.get(0).activityInfo.name);
        }
        // A name with a dot is taken as a class name, any other as a route tag; an unknown class
        // name throws ClassNotFoundException.
        Class<?> cls = name.contains(".") ? Class.forName(name) : RouterT.getClassByTag(name);
        return new Intent(app, cls);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Both intents built by startIntent name a component, so getComponent is set here.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void print(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " id=" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " id=" + view.getId();
            }
        }
        String text = view instanceof TextView ? " text=\"" + ((TextView) view).getText() + "\"" : "";
        // Any value other than VISIBLE or INVISIBLE is printed as gone.
        String visibility = view.getVisibility() == View.VISIBLE ? "visible"
                : view.getVisibility() == View.INVISIBLE ? "invisible" : "gone";
        System.out.println(indent + view.getClass().getName() + id + text + " " + visibility);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void saveScreen(View root, File file) throws Exception {
        // A view that was not laid out has size 0; the bitmap then falls back to 1280 by 720.
        int width = root.getWidth() > 0 ? root.getWidth() : 1280;
        int height = root.getHeight() > 0 ? root.getHeight() : 720;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }
}
