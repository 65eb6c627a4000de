/*
 * Fills a card directory and starts a CameraStandIn on it, then opens the package's launch
 * activity. It follows each page's next started activity, for at most five pages. For each page it
 * prints the visible texts of its view tree and draws the decor view into a PNG named by step
 * number and class. The camera is stopped in finally even when a page fails.
 */
package com.garvevel.dvr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import camera.CameraStandIn;

/**
 * The start command (README, "Start"): {@code mvn -B test -Dtest=StartApp}; its name keeps it out of
 * the normal test run. It starts the camera stand-in, launches the app's launcher activity with the
 * real application class, follows the pages that open by themselves, and for each one prints its
 * class and the texts that show and writes a PNG of it to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        File card = new File("target/camera-card");
        // The card is seeded only when it has no VIDEO folder, so later runs reuse the files left
        // from earlier ones.
        if (!new File(card, "VIDEO").exists()) {
            CameraStandIn.seed(card);
        }
        CameraStandIn camera = new CameraStandIn(card).start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            File out = new File("target/start");
            out.mkdirs();
            // Stops after five pages, or sooner when a page starts no other activity and the next
            // intent is null.
            for (int n = 1; intent != null && n <= 5; n++) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity page = Robolectric.buildActivity(type, intent).setup().get();
                // Runs posted work so the page has filled its views before it is printed and
                // drawn.
                shadowOf(Looper.getMainLooper()).idle();
                View root = page.getWindow().getDecorView();
                System.out.println("screen " + n + ": " + type.getName());
                print(root);
                // Uses the decor view's laid-out size. Real pixels come from the NATIVE graphics
                // mode set on the class.
                Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(shot));
                File png = new File(out, n + "-" + type.getSimpleName() + ".png");
                try (OutputStream o = new FileOutputStream(png)) {
                    shot.compress(Bitmap.CompressFormat.PNG, 100, o);
                }
                System.out.println("  picture: " + png.getPath());
                // The activity this page started becomes the next page to open.
                intent = shadowOf(page).getNextStartedActivity();
            }
        } finally {
            camera.stop();
        }
    }

    /**
     * Walks the view tree depth first and skips views that are not shown, along with everything
     * under them. Each non-empty text is printed on one line, with newlines replaced by spaces.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (text != null && text.length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + text.toString().replace("\n", " "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
