/*
 * Base Activity for a game: subclasses override Start, Step, Draw and the input hooks. onCreate
 * puts a GameView in a vertical layout where it takes all the height left by an optional banner.
 * The first onSizeChanged runs Start, then the loop is posted on the main thread while the
 * Activity is both started and resumed. Each loop tick runs Step, invalidates the View so onDraw
 * calls Draw, and reposts itself. Helpers cover the View's size, dp conversion, interstitial and
 * banner ads, and analytics.
 */
package com.neurondigital.nudge;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * The game's Activity: its View fills the window above a place for the banner. Once the View has
 * its size, Start runs, then while resumed the loop calls Step and redraws about 30 times a second.
 */
public class Screen extends Activity implements SensorEventListener {
    public Activity activity = this;
    /**
     * Subtracted from world instances' places when drawing, so moving the camera scrolls all of
     * them.
     */
    public float cameraX = 0, cameraY = 0;
    public String BANNER_AD_UNIT_ID;
    public InterstitialAd interstitial;
    public AdRequest adRequest;
    /**
     * Set by openInterstitialAd when it shows an ad, and then blocks showing another.
     */
    public boolean ShowingAd = false;

    /** 0: the world's origin at the top left, y down; 1: at the bottom left, y up. */
    int origin = 0;
    LinearLayout layout;
    GameView view;
    AdView adView;
    Tracker tracker;
    SensorManager sensorManager;
    boolean started = false, resumed = false;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable loop = new Runnable() {
        @Override
        public void run() {
            Step();
            view.invalidate();
            // Reposting 33 ms after Step and the invalidate gives about 30 ticks a second, a
            // little fewer when Step is slow, as the delay starts after it.
            handler.postDelayed(this, 33);
        }
    };

    class GameView extends View {
        GameView() {
            super(Screen.this);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // onSizeChanged runs again whenever the View is resized, but Start and the first post
            // happen only once.
            if (!started) {
                started = true;
                Start();
                // Posts only if the Activity is already resumed; otherwise onResume starts the
                // loop.
                runLoop();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A draw before Start skips Draw, so it never sees state Start has not set up.
            if (started) {
                Draw(canvas);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning true keeps the View receiving the rest of the gesture, such as its move
            // and up events.
            onTouch(event.getX(), event.getY(), event);
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        view = new GameView();
        // Height 0 with weight 1 makes the View fill whatever height the banner, added below it,
        // leaves.
        layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    void runLoop() {
        // Removing first keeps at most one pending loop, even when onResume and onSizeChanged both
        // call this.
        handler.removeCallbacks(loop);
        if (started && resumed) {
            handler.postDelayed(loop, 33);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        runLoop();
        // Registered on each resume and unregistered on pause, so tilt reaches onAccelerometer
        // only while the game is in front.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        runLoop();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Passes only the first two accelerometer axes.
        onAccelerometer(new PointF(event.values[0], event.values[1]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onBackPressed() {
        BackPressed();
    }

    public void Start() {
    }

    public void Step() {
    }

    public void Draw(Canvas canvas) {
    }

    public void onTouch(float TouchX, float TouchY, MotionEvent event) {
    }

    public void onAccelerometer(PointF tilt) {
    }

    public void BackPressed() {
    }

    public void Exit() {
        finish();
    }

    public int ScreenWidth() {
        // Zero until the View is laid out, which is before Start runs.
        return view.getWidth();
    }

    public int ScreenHeight() {
        return view.getHeight();
    }

    public int dpToPx(int dp) {
        // With density 2, 10 dp gives 20 pixels.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    /** The interstitial's unit id is the app's string resource InterstitialAd_unit_id. */
    public boolean initialiseInterstitialAd() {
        String unitId = getString(R.string.InterstitialAd_unit_id);
        // An empty unit id skips loading and returns false, leaving interstitial null, so
        // openInterstitialAd does nothing.
        if (unitId.isEmpty()) {
            return false;
        }
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(unitId);
        adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        return true;
    }

    public void openInterstitialAd() {
        // Shows only an ad that has finished loading, and only if none is marked as showing.
        if (interstitial != null && interstitial.isLoaded() && !ShowingAd) {
            ShowingAd = true;
            interstitial.show();
        }
    }

    public void showBanner(boolean show) {
        // The banner is built and loaded once; later calls only toggle its visibility, and GONE
        // gives its height back to the View.
        if (show && adView == null && BANNER_AD_UNIT_ID != null) {
            adView = new AdView(this);
            adView.setAdUnitId(BANNER_AD_UNIT_ID);
            layout.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
        if (adView != null) {
            adView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void initialiseAnalytics(String trackingId) {
        tracker = GoogleAnalytics.getInstance(this).newTracker(trackingId);
    }

    public void AnalyticsView() {
        // Needs initialiseAnalytics first, as tracker is only set there; the screen name is the
        // running subclass's simple name.
        tracker.setScreenName(getClass().getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
