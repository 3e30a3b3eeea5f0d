/*
 * Builds and starts MainGame under Robolectric with native graphics, then runs the main looper. It
 * draws the window's decor view into a bitmap, saves that as a PNG and prints the file's path.
 */
package com.valberia.pirategamesfreekids;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The start, not a test: launches the game on its Android host and saves what the screen shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    @Test
    public void play() throws Exception {
        MainGame game = Robolectric.buildActivity(MainGame.class).setup().get();
        // Runs the main-looper tasks due within one simulated second, so work posted with a delay
        // up to then happens before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = game.getWindow().getDecorView();
        // createBitmap throws if the view has not been laid out to a nonzero size.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is resolved against the working directory, and the stream fails if the target
        // folder does not exist.
        File file = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The game's screen: " + file);
    }
}
