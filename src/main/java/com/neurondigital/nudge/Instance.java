/*
 * Moves a sprite by per-step speed and acceleration and converts its place into View pixels, so it
 * can be drawn, hit-tested and placed from screen coordinates. Each Update adds acceleration to
 * speed and speed to place, and advances any scale animation started by animateScale. When that
 * animation's last step lands, the listener gets the animation's type. A world instance goes
 * through the Screen's camera and origin both ways (screenX/screenY and placeOnScreen), so the
 * Screen's View must be laid out before those give sensible results.
 */
package com.neurondigital.nudge;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;

/**
 * A sprite with a place, speeds and accelerations. A world instance is placed through the Screen's
 * origin and camera; any other uses the View's pixels, y down.
 */
public class Instance implements Cloneable {
    /**
     * Place and motion in world units for a world instance, or in View pixels otherwise; Update
     * adds acceleration into speed before moving, so a new acceleration acts on the same step.
     */
    public float x, y, speedx, speedy, accelerationx, accelerationy;
    public Sprite sprite;
    public int tag;
    Screen screen;
    boolean world;
    PorterDuffColorFilter highlight;
    /**
     * The drawn scale, the animation's target and its per-step change; scale 1 draws the sprite at
     * its own size.
     */
    float scale = 1, scaleTarget = 1, scaleStep;
    /**
     * Steps left in the running scale animation, 0 when at rest, and the type passed to the
     * listener when it ends.
     */
    int scaleSteps = 0, animationType;
    AnimationReadyListener animationReadyListener;

    public interface AnimationReadyListener {
        void onAnimationReady(int animationType);
    }

    public Instance(Sprite sprite, float x, float y, Screen screen, boolean world) {
        this(sprite, x, y, screen, world, 0);
    }

    public Instance(Sprite sprite, float x, float y, Screen screen, boolean world, int tag) {
        this.sprite = sprite;
        this.x = x;
        this.y = y;
        this.screen = screen;
        this.world = world;
        this.tag = tag;
    }

    /** A copy with its own place, speeds and scale, sharing the sprite and tag. */
    Instance copy() {
        // Object.clone makes a field-by-field copy, so primitives are independent while the
        // sprite, screen, filter and listener references are shared with the template.
        try {
            return (Instance) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public float getWidth() {
        return sprite.getWidth();
    }

    public float getHeight() {
        return sprite.getHeight();
    }

    /** Its left edge in the View's pixels. */
    float screenX() {
        return world ? x - screen.cameraX : x;
    }

    /** Its top edge in the View's pixels: with origin 1 a world instance's y is its bottom edge, measured up. */
    float screenY() {
        if (!world) {
            return y;
        }
        // With origin 1, ScreenHeight 800, cameraY 0, y 0 and height 40, the top is 800 - 0 - 40 =
        // 760, so the bottom edge sits on the View's bottom.
        return screen.origin == 1 ? screen.ScreenHeight() - (y - screen.cameraY) - getHeight() : y - screen.cameraY;
    }

    /** Puts its top left at left, top in the View's pixels: the inverse of screenX and screenY. */
    void placeOnScreen(float left, float top) {
        x = world ? left + screen.cameraX : left;
        if (!world) {
            y = top;
        } else {
            // Undoes screenY: with origin 1, ScreenHeight 800, cameraY 0, height 40 and top 760, y
            // = 800 + 0 - 40 - 760 = 0.
            y = screen.origin == 1 ? screen.ScreenHeight() + screen.cameraY - getHeight() - top : top + screen.cameraY;
        }
    }

    public void Update() {
        speedx += accelerationx;
        speedy += accelerationy;
        x += speedx;
        y += speedy;
        if (scaleSteps > 0) {
            scaleSteps--;
            // Counting down from the target means the last step sets scale to exactly scaleTarget,
            // with no drift from adding scaleStep repeatedly; from 1 to 1.2 over 2 steps the scale
            // goes 1.1, then 1.2.
            scale = scaleTarget - scaleSteps * scaleStep;
            if (scaleSteps == 0 && animationReadyListener != null) {
                animationReadyListener.onAnimationReady(animationType);
            }
        }
    }

    public void draw(Canvas canvas) {
        float left = screenX(), top = screenY();
        canvas.save();
        // Scaling about the sprite's centre keeps a growing or shrinking sprite centred on the
        // same spot; save and restore keep the scale from reaching later drawing.
        canvas.scale(scale, scale, left + getWidth() / 2, top + getHeight() / 2);
        sprite.draw(canvas, left, top, highlight);
        canvas.restore();
    }

    /** Whether the pointer the event is about lies inside it. */
    public boolean isTouched(MotionEvent event) {
        // Uses the pointer at the action index, so in a multi-touch event it tests the finger that
        // went down or up, not always the first.
        float touchX = event.getX(event.getActionIndex()), touchY = event.getY(event.getActionIndex());
        float left = screenX(), top = screenY();
        return touchX >= left && touchX <= left + getWidth() && touchY >= top && touchY <= top + getHeight();
    }

    /** Scales from the current scale to percent over steps Updates, then tells the listener type. */
    public void animateScale(int percent, int steps, int type) {
        float target = percent / 100f;
        // An instance at rest at the target is left alone and its listener is not told; a running
        // animation is replaced, starting from the current scale.
        if (scaleSteps == 0 && scale == target) {
            return;
        }
        scaleTarget = target;
        scaleSteps = steps;
        // The step is spread from the current scale: from 1 to 120 percent over 2 steps it is 0.1.
        scaleStep = (target - scale) / steps;
        animationType = type;
    }

    public void setAnimationReadyListener(AnimationReadyListener listener) {
        animationReadyListener = listener;
    }

    public void Highlight(int color) {
        highlight = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public void unHighlight() {
        highlight = null;
    }
}
