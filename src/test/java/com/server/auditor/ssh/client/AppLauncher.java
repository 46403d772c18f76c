/*
 * Runs the app under Robolectric from a plain Java entry point. main starts the stub server with
 * an account, runs launch through JUnitCore, prints any failures, stops the server and exits with
 * 0 or 1. launch starts the drawer activity, lets queued main-thread work finish, saves a
 * screenshot and prints the visible text.
 */
package com.server.auditor.ssh.client;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.app.ServerAddresses;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * Starts the app under Robolectric from a plain main() (README: the start command): the stub
 * server with one account, which the app's setting points at, then the launcher activity, a PNG
 * of its screen in target/screenshots/, and the text that it shows.
 * Not named *Test, so surefire leaves it to the start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // setup() drives create, start, postCreate, resume and visible, so the window is laid out
        // before anything is read from it.
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        // Runs whatever is queued on the main looper, so posted UI updates land before the
        // screenshot.
        shadowOf(Looper.getMainLooper()).idle();
        File png = screenshot(activity.getWindow().getDecorView(), "app-launch.png");
        System.out.println("started " + activity.getClass().getName() + "; screenshot: " + png.getAbsolutePath());
        System.out.println("visible text: " + visibleText(activity.getWindow().getDecorView()));
    }

    public static File screenshot(View root, String name) throws Exception {
        // The decor view must have a non-zero size, because createBitmap rejects a zero width or
        // height.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File out = new File(dir, name);
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    public static List<String> visibleText(View view) {
        List<String> out = new ArrayList<>();
        // isShown is false when the view or any of its ancestors is not visible, so a hidden
        // subtree adds no text.
        if (!view.isShown()) return out;
        // Empty texts are skipped; buttons and edit fields are TextViews too, so their text
        // counts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(visibleText(group.getChildAt(i)));
        }
        return out;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start();
        server.addAccount("user@example.com", "password1234", null);
        System.out.println("stub server: login " + ServerAddresses.getLoginTarget() + ", REST " + ServerAddresses.getRestBaseUrl()
                + "; account user@example.com / password1234");
        // JUnitCore runs launch through the RunWith runner, which gives it the Android environment
        // that main itself lacks.
        Result r = JUnitCore.runClasses(AppLauncher.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println(r.wasSuccessful() ? "app ran OK" : "app FAILED");
        server.stop();
        // System.exit ends the JVM even while threads are still running, and the status tells a
        // script whether launch passed.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
