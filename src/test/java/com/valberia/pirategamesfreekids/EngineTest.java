/*
 * Checks the engine rules the game relies on, using a real MainGame as the Screen: scale
 * animations and their listener, ObjectManager's spawn timing, tag choice and start place, and
 * Rate's every-fifth-call dialog. Each test builds its own MainGame and a 40 by 20 sprite from a
 * 20 by 10 bitmap.
 */
package com.valberia.pirategamesfreekids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;

import com.neurondigital.nudge.Instance;
import com.neurondigital.nudge.ObjectManager;
import com.neurondigital.nudge.Rate;
import com.neurondigital.nudge.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The engine's rules that the game's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    MainGame game = Robolectric.buildActivity(MainGame.class).setup().get();
    /**
     * Width 40 from a 2:1 bitmap gives height 20.
     */
    Sprite sprite = new Sprite(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), 40);

    @Test
    public void animateScaleIgnoresAnInstanceAtRestAtThatPercent() {
        Instance button = new Instance(sprite, 0, 0, game, false);
        List<Integer> ready = new ArrayList<>();
        button.setAnimationReadyListener(ready::add);
        // The first 100 finds the button at rest at scale 1 and is ignored; 120 with type 1
        // finishes after two Updates and reports 1; back to 100 with type 2 reports 2, so only 1
        // and 2 arrive.
        for (int percent : new int[]{100, 120, 100}) {
            button.animateScale(percent, 2, percent == 100 ? 2 : 1);
            button.Update();
            button.Update();
        }
        assertEquals(List.of(1, 2), ready);
    }

    @Test
    public void aPeriodSpawnsOnlyItsOwnTagsAtItsOwnPaceAboveTheScreen() {
        Instance[] templates = {new Instance(sprite, 0, 0, game, true, 0), new Instance(sprite, 0, 0, game, true, 1), new Instance(sprite, 0, 0, game, true, 2)};
        ObjectManager manager = new ObjectManager(templates, game, true, 0);
        manager.add_timeperiod(0, 10, new Integer[]{0}, 5);
        manager.add_timeperiod(10, 30, new Integer[]{1, 2}, 10);
        List<Integer> spawned = new ArrayList<>();
        for (int step = 1; step <= 40; step++) {
            manager.update();
            // A grown list means a spawn on this step; the periods never spawn on the same step,
            // so one new object at most.
            if (manager.Objects_live.size() > spawned.size()) {
                Instance object = manager.Objects_live.get(spawned.size());
                // Packs step and tag into one number: step 5 with tag 0 gives 50, step 10 with tag
                // 2 gives 102.
                spawned.add(step * 10 + object.tag);
                // With distance 0 an origin 1 world object starts at y = ScreenHeight + cameraY,
                // so this expects that origin and a camera at 0.
                assertEquals(game.ScreenHeight(), object.y, 0);
                assertTrue(object.x >= 0 && object.x <= game.ScreenWidth() - object.getWidth());
            }
        }
        assertEquals(3, spawned.size());
        assertEquals(50, (int) spawned.get(0));
        // The second period spawns at steps 10 and 20 with tag 1 or 2; the first spawns only at
        // step 5, as its step 10 is excluded.
        assertTrue(spawned.get(1) == 101 || spawned.get(1) == 102);
        assertTrue(spawned.get(2) == 201 || spawned.get(2) == 202);
        manager.restart();
        for (int step = 1; step <= 5; step++) {
            manager.update();
        }
        // restart resets the clock but keeps the three live objects, and the first period spawns
        // once more at step 5, making four.
        assertEquals(4, manager.Objects_live.size());
    }

    @Test
    public void rateAsksOnEveryFifthCallUntilThePlayerSaysNever() {
        for (int call = 1; call <= 15; call++) {
            boolean asked = Rate.rateWithCounter(game);
            // Calls 5 and 10 show the dialog; Later at 5 allows the one at 10, and Never there
            // stops the one at 15.
            assertEquals(call == 5 || call == 10, asked);
            if (asked) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(call == 5 ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_NEGATIVE).performClick();
                // Runs the click handlers and the queued work on the main looper before the next
                // call.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
