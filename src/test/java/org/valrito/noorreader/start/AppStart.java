/*
 * Walks the app's real start-up screen by screen. Each step builds the activity named by the
 * previous step's started intent, lets it settle, prints its texts, and draws its decor view into
 * a PNG. The activity's own shadow is checked for the next intent first, then the application's.
 * The walk ends when no activity was started or after MAX_SCREENS screens. NATIVE graphics mode
 * lets drawing into a Bitmap produce real pixels.
 */
package org.valrito.noorreader.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.TestBooks;
import org.valrito.noorreader.Ui;

/**
 * The app's start under Robolectric as its host (not a test): it starts the launcher activity of
 * the manifest with the real application class, lets the main looper run, follows each activity
 * that the app itself starts, and for each screen prints its activity and the texts it shows and
 * saves a PNG of it under target/start/. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(StubServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Caps the walk, so screens that keep starting each other cannot loop forever; each screen
     * costs about ten seconds of looper time.
     */
    private static final int MAX_SCREENS = 5;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBooks.registerStorage(); // free space, as a device has: the first run imports the bundled books
        File dir = new File("target/start");
        dir.mkdirs();
        // Null when the manifest declares no launcher activity, in which case the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            // asSubclass throws ClassCastException if the named component is not an Activity,
            // which ends the run.
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            settle();
            View root = activity.getWindow().getDecorView();
            System.out.println("== screen " + screen + ": " + type.getName());
            for (String text : Ui.texts(root)) {
                System.out.println("   " + text);
            }
            File png = new File(dir, screen + "-" + type.getSimpleName() + ".png");
            save(root, png);
            System.out.println("   saved " + png.getPath());
            // An activity started from the application context is recorded on the application's
            // shadow, so that is checked when the activity itself started none.
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    /** Runs the main looper, delayed tasks included, while background work finishes. */
    private static void settle() throws InterruptedException {
        // Ten rounds, each advancing the looper's clock by one second and then sleeping 100 ms of
        // real time so background threads can post results. The final idle runs whatever they
        // posted during the last sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(View root, File file) throws Exception {
        // A view that was never laid out has width or height 0, which createBitmap rejects, so
        // each side is raised to at least 1.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
