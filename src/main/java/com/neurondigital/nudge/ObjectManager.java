/*
 * Spawns copies of template instances on a clock that counts update() calls, following time
 * periods added beforehand. Each update advances the clock, spawns for every period due on that
 * step, then updates every live object, new ones included. Spawned copies start just above the
 * View's top edge, at a random or the template's own x. restart() only resets the clock; live
 * objects stay.
 */
package com.neurondigital.nudge;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * Spawns copies of template instances by time periods of its own clock, which counts update() calls
 * since restart(), and keeps the live ones.
 */
public class ObjectManager {
    public ArrayList<Instance> Objects_live = new ArrayList<>();
    Instance[] objects;
    Screen screen;
    boolean randomX;
    float distance;
    ArrayList<Period> periods = new ArrayList<>();
    int time = 0;

    static class Period {
        int from, to, every;
        Integer[] tags;
    }

    /**
     * @param objects  one template per tag, indexed by tag
     * @param randomX  new objects start at a random x across the screen's width
     * @param distance how far above the top edge new objects start
     */
    public ObjectManager(Instance[] objects, Screen screen, boolean randomX, int distance) {
        this.objects = objects;
        this.screen = screen;
        this.randomX = randomX;
        this.distance = distance;
    }

    /** From step from up to step to of the clock, one new object every every steps, of a random one of tags. */
    public void add_timeperiod(int from, int to, Integer[] tags, int every) {
        Period period = new Period();
        period.from = from;
        period.to = to;
        period.tags = tags;
        period.every = every;
        periods.add(period);
    }

    public void restart() {
        time = 0;
    }

    public void update() {
        time++;
        for (Period period : periods) {
            // The clock is already 1 on the first update, so a period from 0 every 5 first spawns
            // at step 5; steps to and beyond get none, so 0 to 10 every 5 spawns only at 5, and 10
            // to 30 every 10 at 10 and 20; every must be positive as it is a modulus.
            if (time >= period.from && time < period.to && (time - period.from) % period.every == 0) {
                // Each tag is used as an index into objects, so it must be below its length.
                spawn(objects[period.tags[(int) (Math.random() * period.tags.length)]]);
            }
        }
        for (Instance object : Objects_live) {
            object.Update();
        }
    }

    void spawn(Instance template) {
        Instance object = template.copy();
        // Random left edges run from 0 up to the width less the object's, keeping it fully across
        // the screen.
        float left = randomX ? (float) Math.random() * (screen.ScreenWidth() - object.getWidth()) : object.screenX();
        // A top of minus height minus distance puts the bottom edge distance pixels above the top;
        // for an origin 1 world object this gives y = ScreenHeight + cameraY + distance.
        object.placeOnScreen(left, -object.getHeight() - distance);
        Objects_live.add(object);
    }

    public void drawObjects(Canvas canvas) {
        for (Instance object : Objects_live) {
            object.draw(canvas);
        }
    }
}
