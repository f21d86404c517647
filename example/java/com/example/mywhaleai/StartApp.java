/*
 * Launches this app under Robolectric the way a device would and captures what the home screen
 * shows. It starts a stub server on port 18080 and makes the shadow media player report 2 s for
 * every source. It finds the launcher activity through the package manager and drives it through
 * setup. It then advances the main looper by five simulated seconds and draws the decor view into
 * target/home.png. Finally it prints every visible text, and the finally block always stops the
 * server.
 */
package com.example.mywhaleai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Starts the app as a device would, with Robolectric as the host: the server replacement, then the
 * launcher activity of the manifest, whose first run plays the 2 s intro (res/raw/v1.mp4) before the
 * home; writes the screen to target/home.png and prints its texts.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1334dp-h750dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer();
        // The finally block below stops the server even when resolving or starting the activity
        // throws.
        server.start(18080);
        // the device's media player: the intro and the music last 2 s each
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        try {
            // Setting the package limits resolution to this app's own launcher entry, so other
            // installed packages cannot match.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // get(0) takes the first match and throws IndexOutOfBoundsException if the manifest
            // declares no launcher activity.
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(main, 0).get(0);
            // asSubclass throws ClassCastException if the manifest class is not an Activity, so
            // the test fails at this point rather than later.
            Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
            // setup() runs create, start, postCreate, resume and makes the window visible, with
            // the launcher intent as the activity's intent.
            Activity activity = Robolectric.buildActivity(cls, main).setup().get();
            // 50 rounds of 100 ms add up to 5 s of main-looper time, which covers the 2 s intro
            // plus 2 s of music. The 20 ms real sleep gives work on other threads time to post
            // back before the next idle.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; createBitmap rejects a zero width
            // or height, so this only works after layout has run.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory, and the target directory
            // must already exist for the stream to open.
            File png = new File("target/home.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + launcher.activityInfo.name + " -> " + png.getAbsolutePath());
            printTexts(root);
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth-first, printing each parent before its children. A view that is
     * invisible or gone is skipped together with its whole subtree, and TextViews with empty text
     * are skipped. Buttons and EditTexts are also TextViews, so their texts are printed too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
