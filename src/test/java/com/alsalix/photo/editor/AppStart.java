/*
 * Runs the app once under Robolectric and saves a picture of what the launcher activity shows. It
 * finds the launcher activity through the package manager, builds it with its intent, pumps the
 * main looper for five seconds of real time so posted work can complete, draws the window's decor
 * view into a bitmap and writes it to target/start-screen.png. The helper server is started first
 * and is stopped, with cleanup, in the finally block even if a step throws.
 */
package com.alsalix.photo.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start command (README): Robolectric is the device. It has created the Application named in
 * the manifest; this starts the manifest's launcher activity with storage permission granted, lets
 * its startup work finish and writes a PNG of the screen. Not a test: surefire runs it only when
 * asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ScanShadow.class, qualifiers = "w360dp-h760dp-port-xhdpi") // a phone's screen
public class AppStart {
    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        try {
            TestSupport.grantStorage();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launcher, 0);
            // Only the first match is used; if the manifest declares no launcher activity, get(0)
            // throws IndexOutOfBoundsException.
            Intent intent = new Intent(launcher).setClassName(found.get(0).activityInfo.packageName,
                    found.get(0).activityInfo.name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // A wall-clock loop rather than a single idle, so work finishing on other threads can
            // post back to the main looper and be run on a later pass, every 20 ms for 5 s.
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            View root = activity.getWindow().getDecorView();
            // Math.max(1, …) because createBitmap throws for a zero width or height, as when the
            // view was never laid out.
            Bitmap screen = Bitmap.createBitmap(Math.max(1, root.getWidth()),
                    Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            File png = new File("target/start-screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + type.getName() + "; screen: " + png);
        } finally {
            TestSupport.stopServer();
            TestSupport.cleanUp();
        }
    }
}
