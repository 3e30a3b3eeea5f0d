/*
 * Runs a portrait tap game in which gifts move upward, the player taps them for points, and a gift
 * that rises into the band at the top of the screen ends the round. An int state selects among
 * menu, gameplay, game over and a paused exit question. Step, onTouch, Draw and BackPressed each
 * branch on that state, while StartGame, GameOver, the back key and the ad listener change it.
 * onCreate loads sounds, music, ads and leaderboard sign-in. Start builds the paints, buttons,
 * sprites and timed gift spawner that Step, onTouch and Draw use, so it has to run before them.
 * Scores go to the leaderboard at game over, and music and effects follow mute flags that are
 * shared by the toggles and the pause and resume hooks.
 */
package com.valberia.pirategamesfreekids;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.MotionEvent;

import com.google.android.gms.ads.AdListener;
import com.neurondigital.nudge.Instance;
import com.neurondigital.nudge.LeaderboardManager;
import com.neurondigital.nudge.ObjectManager;
import com.neurondigital.nudge.Rate;
import com.neurondigital.nudge.Screen;
import com.neurondigital.nudge.Share;
import com.neurondigital.nudge.Sprite;

/**
 * Overrides the Screen callbacks Start, Step, Draw, onTouch and BackPressed; the fields below hold
 * paints, buttons and sounds that are built once and reused every frame.
 */
public class MainGame extends Screen {
    /******************************
     * Title_Paint
     ******************************/
    Paint Title_Paint = new Paint();
    Paint subTitle_Paint = new Paint();
    /******************************
     * Background_Paint
     ******************************/
    Paint Background_Paint = new Paint();
    /******************************
     * score_paint
     ******************************/
    Paint score_paint = new Paint();
    Paint score_text_Paint = new Paint();
    /******************************
     * menu_background_Paint
     ******************************/
    Paint menu_background_Paint = new Paint();
    /**
     * Despite its name, red_Paint is set to orange in Start and fills the bar behind the start
     * button on the menu and game-over screens.
     */
    Paint red_Paint = new Paint();
    Paint black_Paint = new Paint();
    Paint restart_Paint = new Paint();
    /**
     * State codes for the screen; state starts at MENU. RESTART is the paused state that asks
     * whether to leave the round, and it is drawn over the frozen gameplay.
     */
    final int MENU = 1;
    final int GAMEPLAY = 2;
    final int GAMEOVER = 3;
    final int RESTART = 4;
    int state = MENU;

    /******************************
     * Sprites
     ******************************/
    Sprite pipe;
    Sprite spike;
    Sprite sound_off_sprite;
    /**
     * Spawns gift copies on the schedule set up in Start. Its Objects_live list is the set of
     * gifts on screen, which Step, onTouch and StartGame read, prune and clear.
     */
    ObjectManager giftManager;
    /**
     * score counts points in the current round and StartGame resets it to 0; best_score is read
     * from the leaderboard when a round starts and at game over, and is shown as the top score.
     */
    int score = 0;
    int best_score = 0;

    /******************************
     * Buttons
     ******************************/
    Instance btn_sound;
    Instance btn_exit;
    Instance btn_leaderboard;
    Instance btn_start;
    Instance btn_restart;
    Instance btn_yes;
    Instance btn_no;
    Instance btn_share;

    /**
     * Holds the latest capture made by share.
     */
    Bitmap screenshot;

    /******************************
     * Play Games
     ******************************/
    LeaderboardManager leaderboardmanager;

    /******************************
     * Ads
     ******************************/
    int ad_counter = 0;
    /******************************
     * Music
     ******************************/
    MediaPlayer music;
    /******************************
     * Sound FX
     ******************************/
    SoundPool sp;
    /**
     * Sound ids returned by SoundPool.load in onCreate; every play call is skipped when its id is
     * 0 or sound_muted is set.
     */
    int sound_button;
    int sound_gameover;
    /**
     * One of these three is picked at random each time a gift is tapped.
     */
    int[] sound_gifts = new int[3];

    /******************************
     * Buttons
     ******************************/
    int button_time;
    /******************************
     * Settings
     ******************************/
    boolean sound_muted = false;
    /**
     * Set by the toggles, and also set temporarily by onPause while gameplay music is stopped for
     * a pause; PlayMusic does nothing while it is true.
     */
    boolean music_muted = false;

    /**
     * Set by onPause when it stopped gameplay music, so onResume knows to restart it; the ad
     * listener clears it.
     */
    boolean musicpaused = false;

    int gameover_delay = 15; //steps before the game over screen shows
    /**
     * Counts Steps since game_over became true. Step resets it to 0 whenever game_over is false
     * and calls GameOver once it exceeds gameover_delay.
     */
    int gameover_counter = 0;
    /**
     * True from the moment a gift crosses the top band until the next StartGame; while it is true,
     * Step stops moving gifts and onTouch ignores taps.
     */
    boolean game_over = false;
    /**
     * Gift tags, used both as slots in the array built in Start and as the tag each Instance
     * carries. onTouch scores a tapped gift by its tag, with GIFT1 through GIFT5 worth 1 to 5
     * points. Note that GIFT5 is 5 and BOMB is 4.
     */
    final int GIFT1 = 0;
    final int GIFT2 = 1;
    final int GIFT3 = 2;
    final int GIFT4 = 3;
    final int GIFT5 = 5;
    final int BOMB = 4;

    Instance gifts[];

    /**
     * Sets up orientation, ads, analytics, leaderboard sign-in and all audio; paints, buttons and
     * sprites are left to Start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //force portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        /******************************
         * Ads
         ******************************/
        if (initialiseInterstitialAd()) {
            // When an interstitial closes, a new one is requested for next time and the screen is
            // set to the game-over state with the pause flag cleared. This matches where the ad is
            // opened, at the moment a round is lost.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                    // request a new ad
                    interstitial.loadAd(adRequest);
                    // ad is not shown anymore
                    ShowingAd = false;
                    state = GAMEOVER;
                    musicpaused = false;
                }
            });
        }
        BANNER_AD_UNIT_ID = getResources().getString(R.string.BannerAd_unit_id);
        showBanner(false);
        initialiseAnalytics(getResources().getString(R.string.trackingId));
        AnalyticsView();
        /******************************
         * Leaderboard
         ******************************/
        leaderboardmanager = new LeaderboardManager(this, getResources().getString(R.string.app_id));
        // Signs in with the error and success message strings and the single leaderboard id that
        // the rest of this class uses.
        leaderboardmanager.LogIn(getResources().getString(R.string.google_Play_signed_in_error), getResources().getString(R.string.google_Play_signed_in_successfully), new String[]{getResources().getString(R.string.leaderboard_id)});
        /******************************
         * Sound
         ******************************/
        //Control music and sound
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //Load sound files
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        // The pool allows up to five streams at once on the music stream, so the volume keys set
        // just above also control the effects. This first player is replaced by PlayMusic whenever
        // music starts.
        music = MediaPlayer.create(activity, R.raw.music);
        // load returns an id that play takes later, so each id is kept in a field.
        sound_button = sp.load(activity, R.raw.button, 1);
        sound_gameover = sp.load(activity, R.raw.gameover, 1);
        sound_gifts[0] = sp.load(activity, R.raw.bubble1, 1);
        sound_gifts[1] = sp.load(activity, R.raw.bubble2, 1);
        sound_gifts[2] = sp.load(activity, R.raw.bubble3, 1);
    }

    /**
     * Builds everything sized from ScreenWidth and ScreenHeight: the paints, the button instances
     * and their positions, the pipe and spike sprites, the gift templates and the spawn schedule.
     */
    @Override
    public void Start() {
        super.Start();
        /******************************
         * Paints
         ******************************/
        //Load font to paint
        Typeface Primitive = Typeface.createFromAsset(getAssets(), "PRIMITIVE.TTF");
        Typeface SOURCESANSPRO = Typeface.createFromAsset(getAssets(), "SOURCESANSPRO-REGULAR.TTF");
        //Title_Paint
        Title_Paint.setTextSize((int) getResources().getDimension(R.dimen.title));
        Title_Paint.setTextScaleX(1.1f);
        Title_Paint.setAntiAlias(true);
        Title_Paint.setColor(getResources().getColor(R.color.orange));
        Title_Paint.setTypeface(Primitive);
        //subTitle_Paint
        subTitle_Paint.setTextSize((int) getResources().getDimension(R.dimen.subtitle));
        subTitle_Paint.setAntiAlias(true);
        subTitle_Paint.setColor(getResources().getColor(R.color.orange));
        subTitle_Paint.setTypeface(Primitive);
        //score_Paint
        score_paint.setColor(getResources().getColor(R.color.orange));
        score_paint.setAntiAlias(true);
        score_paint.setTextSize((int) getResources().getDimension(R.dimen.score));
        score_paint.setTypeface(Primitive);
        //score_text_Paint
        score_text_Paint.setTextSize((int) getResources().getDimension(R.dimen.score) / 3);
        score_text_Paint.setAntiAlias(true);
        score_text_Paint.setColor(getResources().getColor(R.color.orange));
        score_text_Paint.setTypeface(SOURCESANSPRO);

        //restart_Paint
        restart_Paint.setTextSize((int) getResources().getDimension(R.dimen.yes_no));
        restart_Paint.setAntiAlias(true);
        restart_Paint.setColor(getResources().getColor(R.color.black));
        restart_Paint.setTypeface(SOURCESANSPRO);
        //Background_Paint
        Background_Paint.setAntiAlias(true);
        Background_Paint.setColor(getResources().getColor(R.color.peach));
        //menu_background
        menu_background_Paint.setColor(getResources().getColor(R.color.trans_white_background));
        menu_background_Paint.setAntiAlias(true);
        //red_Paint
        red_Paint.setColor(getResources().getColor(R.color.orange));
        red_Paint.setAntiAlias(true);
        //black_Paint
        black_Paint.setColor(getResources().getColor(R.color.black));
        black_Paint.setAntiAlias(true);

        /******************************
         * Buttons
         ******************************/
        setOrigin(1);
        // The start button is a text sprite on a background half the screen width on each side,
        // centred on the screen. Draw also uses its position to place the bar on both the menu and
        // game-over screens.
        Sprite btn_start_sprite = new Sprite(getResources().getString(R.string.Start), (int) getResources().getDimension(R.dimen.start), Primitive, getResources().getColor(R.color.orange));
        btn_start_sprite.addBackground(1, getResources().getColor(R.color.black), ScreenWidth() / 2, ScreenWidth() / 2);
        btn_start = new Instance(btn_start_sprite, 0, 0, this, false);
        btn_start.y = ScreenHeight() / 2 - btn_start.getHeight() / 2;
        btn_start.x = ScreenWidth() / 2 - btn_start.getWidth() / 2;

        Sprite btn_leaderboard_sprite = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.highscore), ScreenWidth() * 0.15f);
        btn_leaderboard_sprite.addBackground(1, getResources().getColor(R.color.black), ScreenWidth() / 4, ScreenWidth() / 4);
        btn_leaderboard = new Instance(btn_leaderboard_sprite, 0, 0, this, false);
        // In the bottom row the leaderboard button is centred, with its top 1.2 of its heights
        // above the bottom edge.
        btn_leaderboard.y = ScreenHeight() - btn_leaderboard.getHeight() * 1.2f;
        btn_leaderboard.x = ScreenWidth() / 2 - btn_leaderboard.getWidth() / 2;

        sound_off_sprite = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.sound_off), ScreenWidth() * 0.1f);
        sound_off_sprite.addBackground(1, getResources().getColor(R.color.black), ScreenWidth() / 5, ScreenWidth() / 5);

        sound_on_sprite = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.sound_on), ScreenWidth() * 0.1f);
        sound_on_sprite.addBackground(1, getResources().getColor(R.color.black), ScreenWidth() / 5, ScreenWidth() / 5);

        btn_sound = new Instance(sound_on_sprite, 0, 0, this, false);
        btn_sound.y = ScreenHeight() - btn_sound.getHeight() * 1.2f;
        // The sound button sits left of the leaderboard with a gap of half a sound width. With
        // centre 540, leaderboard width 160 and sound width 100, x is 540 - 80 - 150 = 310, so its
        // right edge at 410 leaves 50 px before the leaderboard at 460.
        btn_sound.x = ScreenWidth() / 2 - btn_leaderboard.getWidth() / 2 - btn_sound.getWidth() * 1.5f;

        Sprite btn_exit_sprite = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.exit), ScreenWidth() * 0.1f);
        btn_exit_sprite.addBackground(1, getResources().getColor(R.color.black), ScreenWidth() / 5, ScreenWidth() / 5);
        btn_exit = new Instance(btn_exit_sprite, 0, 0, this, false);
        btn_exit.y = ScreenHeight() - btn_exit.getHeight() * 1.2f;
        // The exit button mirrors sound on the right: with the same figures x is 540 + 80 + 50 =
        // 670, which is 50 px past the leaderboard's right edge at 620.
        btn_exit.x = ScreenWidth() / 2 + btn_leaderboard.getWidth() / 2 + btn_sound.getWidth() * 0.5f;

        Sprite btn_restart_sprite = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.replay), ScreenWidth() * 0.1f);
        btn_restart_sprite.addBackground(1, getResources().getColor(R.color.black), ScreenWidth() / 5, ScreenWidth() / 5);
        // Restart takes the exit button's slot, with the same x and btn_exit's height. Draw shows
        // exit only on the menu and restart only on the game-over screen.
        btn_restart = new Instance(btn_restart_sprite, 0, 0, this, false);
        btn_restart.y = ScreenHeight() - btn_exit.getHeight() * 1.2f;
        btn_restart.x = ScreenWidth() / 2 + btn_leaderboard.getWidth() / 2 + btn_sound.getWidth() * 0.5f;
        //Exit question
        btn_yes = new Instance(new Sprite(getResources().getString(R.string.Yes), (int) getResources().getDimension(R.dimen.yes_no), SOURCESANSPRO, getResources().getColor(R.color.black)), 0, 0, this, false);
        btn_yes.y = ScreenHeight() * 0.55f;
        // Yes sits two of its widths left of centre and No one of its widths right of centre, both
        // at 55% of the height, below the question drawn at 45%.
        btn_yes.x = ScreenWidth() / 2 - btn_yes.getWidth() * 2;

        btn_no = new Instance(new Sprite(getResources().getString(R.string.No), (int) getResources().getDimension(R.dimen.yes_no), SOURCESANSPRO, getResources().getColor(R.color.black)), 0, 0, this, false);
        btn_no.y = ScreenHeight() * 0.55f;
        btn_no.x = ScreenWidth() / 2 + btn_no.getWidth();

        //btn_share
        btn_share = new Instance(new Sprite(getResources().getString(R.string.Share), (int) getResources().getDimension(R.dimen.share), Primitive, getResources().getColor(R.color.orange)), 0, 0, this, false);
        // Places Share just under the game-over circle: its y is the screen centre plus the circle
        // radius of a quarter screen width plus half the button height.
        btn_share.y = ScreenHeight() / 2 + ScreenWidth() / 4 + btn_share.getHeight() / 2;
        btn_share.x = ScreenWidth() / 2 - btn_share.getWidth() / 2;
        /******************************
         * Sprites
         ******************************/
        pipe = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.pipe), ScreenWidth() * 0.8f);
        spike = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.spike), ScreenHeight() * 0.05f, true);

        // Length 6 leaves room for the highest tag, GIFT5 = 5.
        Instance[] Gift = new Instance[6];

        // Each template gets its tag and an upward speedy that is a negative fraction of the
        // screen height. On a 2000-px-tall screen GIFT1 gets -10, GIFT2 -12, GIFT3 -14, GIFT4 -8
        // and GIFT5 -20. Widths run from 22% to 40% of the screen width.
        Gift[GIFT1] = new Instance(new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.gift1), ScreenWidth() * 0.22f), 500, 300, this, true, GIFT1);
        Gift[GIFT1].speedy = -ScreenHeight() * 0.005f;

        Gift[GIFT2] = new Instance(new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.gift2), ScreenWidth() * 0.24f), 500, 300, this, true, GIFT2);
        Gift[GIFT2].speedy = -ScreenHeight() * 0.006f;

        Gift[GIFT3] = new Instance(new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.gift3), ScreenWidth() * 0.28f), 500, 300, this, true, GIFT3);
        Gift[GIFT3].speedy = -ScreenHeight() * 0.007f;

        Gift[GIFT4] = new Instance(new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.gift4), ScreenWidth() * 0.25f), 500, 300, this, true, GIFT4);
        Gift[GIFT4].speedy = -ScreenHeight() * 0.004f;

        Gift[GIFT5] = new Instance(new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.gift5), ScreenWidth() * 0.40f), 500, 300, this, true, GIFT5);
        Gift[GIFT5].speedy = -ScreenHeight() * 0.01f;

        // Each period covers a range of the manager's clock, the steps since StartGame, and lists
        // the tags that may spawn in it. The ranges follow on without gaps, and the last one is
        // open up to 10,000,000. The final number, the steps between spawns, rises with each period.
        giftManager = new ObjectManager(Gift, this, true, 0);
        // Example: at step 2500 the third period applies, so only GIFT1, GIFT3 and GIFT4 can
        // appear, with 50 steps between spawns.
        giftManager.add_timeperiod(0, 500, new Integer[]{GIFT1}, 40);
        giftManager.add_timeperiod(500, 2000, new Integer[]{GIFT1, GIFT2}, 45);
        giftManager.add_timeperiod(2000, 3000, new Integer[]{GIFT1, GIFT3, GIFT4}, 50);
        giftManager.add_timeperiod(3000, 4000, new Integer[]{GIFT3, GIFT4, GIFT5}, 55);
        giftManager.add_timeperiod(4000, 5000, new Integer[]{GIFT1, GIFT2, GIFT4, GIFT5}, 60);
        giftManager.add_timeperiod(5000, 7000, new Integer[]{GIFT2, GIFT3, GIFT4, GIFT5}, 65);
        giftManager.add_timeperiod(7000, 9000, new Integer[]{GIFT1, GIFT2, GIFT3, GIFT4}, 70);
        giftManager.add_timeperiod(9000, 10000000, new Integer[]{GIFT1, GIFT2, GIFT3, GIFT4, GIFT5}, 80);
    }

    /**
     * Each step updates only the buttons of the current state, or in gameplay advances the gifts
     * and checks for a loss. It is synchronized like onTouch, BackPressed and GameOver, so a tap
     * cannot change the live gift list in the middle of this loop.
     */
    @Override
    public synchronized void Step() {
        super.Step();
        if (state == MENU) {
            /******************************
             * Buttons
             ******************************/
            btn_leaderboard.Update();
            btn_start.Update();
            btn_sound.Update();
            btn_exit.Update();
            btn_share.Update();
        } else if (state == GAMEPLAY) {
            /******************************
             * GameObjects
             ******************************/
            if (game_over) {
                gameover_counter++;
            } else {
                gameover_counter = 0;
            }
            if (gameover_counter > gameover_delay) {
                GameOver();
            }
            if (!game_over) {
                // Spawning and motion advance only while the round is live, so gifts freeze in
                // place during the delay.
                giftManager.update();

                for (int i = 0; i < giftManager.Objects_live.size(); i++) {
                    // A gift whose y has risen to less than the spike sprite's height has reached
                    // the top band and ends the round.
                    if (giftManager.Objects_live.get(i).y < spike.getHeight()) {
                        game_over = true;

                        if (sound_gameover != 0 && !sound_muted) {
                            sp.play(sound_gameover, 1, 1, 0, 0, 1);
                        }
                        // Counts lost rounds for ads. With the resource at 3, the third, sixth and
                        // later losses open an interstitial, and the counter goes back to 0 each
                        // time.
                        ad_counter++;
                        if (ad_counter >= getResources().getInteger(R.integer.ad_shows_every_X_gameovers)) {
                            openInterstitialAd();
                            ad_counter = 0;
                        }
                    }


                    // A gift pushed sideways by a tap is dropped once it is wholly off screen:
                    // right of ScreenWidth, or left by more than its own width, as with a 200-px
                    // gift at x = -201.
                    if (giftManager.Objects_live.get(i).x > ScreenWidth() || giftManager.Objects_live.get(i).x < -giftManager.Objects_live.get(i).getWidth()) {
                        giftManager.Objects_live.remove(i);
                    }
                }

            }
        } else if (state == GAMEOVER) {
            /******************************
             * Buttons
             ******************************/
            btn_leaderboard.Update();
            btn_restart.Update();
            btn_sound.Update();
            btn_exit.Update();
        } else if (state == RESTART) {
            // In RESTART only the Yes and No buttons update and gifts are not advanced, so the
            // round stays paused.
            btn_yes.Update();
            btn_no.Update();
        }

    }

    /**
     * Tilt input is not used.
     */
    @Override
    public synchronized void onAccelerometer(PointF tilt) {

    }

    /**
     * The back key moves between states. The menu exits; gameplay pauses into the exit question
     * with music stopped; the question resumes play and restarts music unless it is muted; game
     * over returns to the menu.
     */
    @Override
    public synchronized void BackPressed() {
        if (state == MENU) {
            Exit();
        } else if (state == GAMEPLAY) {
            state = RESTART;
            StopMusic();
        } else if (state == RESTART) {
            state = GAMEPLAY;
            if (!music_muted) {
                PlayMusic();
            }
        } else if (state == GAMEOVER) {
            state = MENU;
        }

    }


    /**
     * Handles presses per state. Buttons grow on ACTION_DOWN and shrink back on ACTION_UP. Start
     * and sound act from a listener when the shrink animation, type 2, reports ready; leaderboard,
     * exit, restart and share act directly on a release over the button.
     */
    @Override
    public synchronized void onTouch(float TouchX, float TouchY, MotionEvent event) {
        if (state == MENU) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (btn_start.isTouched(event)) {
                    btn_start.animateScale(120, 5, 1);
                }
                if (btn_sound.isTouched(event)) {
                    btn_sound.animateScale(120, 8, 1);
                }
                // The leaderboard is reachable only when the app id string is non-empty; Draw
                // hides the button the same way.
                if (getResources().getString(R.string.app_id).length() > 0) {
                    if (btn_leaderboard.isTouched(event)) {
                        btn_leaderboard.animateScale(120, 8, 1);
                    }
                }
                if (btn_exit.isTouched(event)) {
                    btn_exit.animateScale(120, 8, 1);
                }

            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                btn_leaderboard.animateScale(100, 10, 2);

                if (getResources().getString(R.string.app_id).length() > 0) {
                    if (btn_leaderboard.isTouched(event)) {
                        if (sound_button != 0 && !sound_muted) {
                            sp.play(sound_button, 1, 1, 0, 0, 1);
                        }
                        leaderboardmanager.OpenLeaderboard(getResources().getString(R.string.leaderboard_id));
                    }
                }
                btn_start.animateScale(100, 10, 2);
                btn_start.setAnimationReadyListener(new Instance.AnimationReadyListener() {
                    @Override
                    public void onAnimationReady(int animationType) {
                        if (animationType == 2) {
                            // rateWithCounter decides whether a rating prompt is shown. The game
                            // starts only when it returns false, and the button sound plays either
                            // way.
                            if (!Rate.rateWithCounter(activity)) {
                                StartGame();
                            }
                            if (sound_button != 0 && !sound_muted) {
                                sp.play(sound_button, 1, 1, 0, 0, 1);
                            }
                        }
                    }
                });
                btn_sound.animateScale(100, 8, 2);
                btn_sound.setAnimationReadyListener(new Instance.AnimationReadyListener() {
                    @Override
                    public void onAnimationReady(int animationType) {
                        if (animationType == 2) {
                            toggleSound();
                        }
                    }
                });

                btn_exit.animateScale(100, 8, 2);
                if (btn_exit.isTouched(event)) {
                    Exit();
                }
            }
        } else if (state == RESTART) {
            // Yes and No are highlighted red while pressed, and any release clears both
            // highlights.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (btn_no.isTouched(event)) {
                    btn_no.Highlight(getResources().getColor(R.color.red));
                }
                if (btn_yes.isTouched(event)) {
                    btn_yes.Highlight(getResources().getColor(R.color.red));
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                btn_no.unHighlight();
                btn_yes.unHighlight();
                if (btn_no.isTouched(event)) {
                    state = GAMEPLAY;
                    if (sound_button != 0 && !sound_muted) {
                        sp.play(sound_button, 1, 1, 0, 0, 1);
                    }
                    if (!music_muted) {
                        PlayMusic();
                    }
                }
                // Yes leaves the round for the menu without calling GameOver, so this score is not
                // sent to the leaderboard; music was already stopped when the question opened.
                if (btn_yes.isTouched(event)) {
                    state = MENU;


                    if (sound_button != 0 && !sound_muted) {
                        sp.play(sound_button, 1, 1, 0, 0, 1);
                    }

                }
            }
        } else if (state == GAMEOVER) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (btn_sound.isTouched(event)) {
                    btn_sound.animateScale(120, 8, 1);
                }
                if (btn_leaderboard.isTouched(event)) {
                    btn_leaderboard.animateScale(120, 8, 1);
                }
                if (btn_restart.isTouched(event)) {
                    btn_restart.animateScale(120, 8, 1);
                }
                //share
                if (btn_share.isTouched(event)) {
                    btn_share.Highlight(getResources().getColor(R.color.green));
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                btn_leaderboard.animateScale(100, 10, 2);

                if (getResources().getString(R.string.app_id).length() > 0) {
                    if (btn_leaderboard.isTouched(event)) {
                        if (sound_button != 0 && !sound_muted) {
                            sp.play(sound_button, 1, 1, 0, 0, 1);
                        }
                        leaderboardmanager.OpenLeaderboard(getResources().getString(R.string.leaderboard_id));
                    }
                }
                btn_sound.animateScale(100, 8, 2);
                btn_sound.setAnimationReadyListener(new Instance.AnimationReadyListener() {
                    @Override
                    public void onAnimationReady(int animationType) {
                        if (animationType == 2) {
                            toggleSound();
                        }
                    }
                });

                btn_restart.animateScale(100, 8, 2);
                // StartGame switches to GAMEPLAY at once, without waiting for the animation.
                if (btn_restart.isTouched(event)) {
                    StartGame();
                }
                btn_share.unHighlight();
                if (btn_share.isTouched(event)) {
                    share();
                }
            }
        } else if (state == GAMEPLAY) {
            // Taps count only while the round is live. POINTER_DOWN is read from getActionMasked
            // so that second and later fingers also hit gifts.
            if (game_over == false) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                    // Every live gift under the touch is scored, so overlapping gifts can both
                    // score from one tap. A tapped gift stays live until Step removes it off
                    // screen.
                    for (int i = 0; i < giftManager.Objects_live.size(); i++) {
                        if (giftManager.Objects_live.get(i).isTouched(event)) {
                            if (giftManager.Objects_live.get(i).tag == GIFT1) {
                                score = score + 1;
                            }
                            if (giftManager.Objects_live.get(i).tag == GIFT2) {
                                score = score + 2;
                            }
                            if (giftManager.Objects_live.get(i).tag == GIFT3) {
                                score = score + 3;
                            }
                            if (giftManager.Objects_live.get(i).tag == GIFT4) {
                                score = score + 4;
                            }
                            if (giftManager.Objects_live.get(i).tag == GIFT5) {
                                score = score + 5;
                            }
                            // Gives the gift a horizontal acceleration of 10 dp to the left or
                            // right at random, so it drifts out sideways and Step then removes it.
                            if (Math.random() > 0.5) {
                                giftManager.Objects_live.get(i).accelerationx = -dpToPx(10);
                            } else {
                                giftManager.Objects_live.get(i).accelerationx = dpToPx(10);
                            }
                            giftManager.Objects_live.get(i).Highlight(getResources().getColor(R.color.cyan));
                            // Math.random() * 3 truncates to 0, 1 or 2, which is a valid index
                            // into sound_gifts.
                            int random_sound = (int) (Math.random() * sound_gifts.length);
                            if (sound_gifts[random_sound] != 0 && !sound_muted) {
                                sp.play(sound_gifts[random_sound], 1, 1, 0, 0, 1);
                            }

                        }
                    }
                }
                // ACTION_UP comes when the last finger lifts, so all gift highlights clear
                // together.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    for (int i = 0; i < giftManager.Objects_live.size(); i++) {
                        giftManager.Objects_live.get(i).unHighlight();
                    }
                }
            }
        }
    }

    /**
     * Starts a round from any state. It restarts the manager's clock so the spawn schedule begins
     * at its first period, clears gifts left from the last round, resets score and camera, and
     * reads the current best score for display.
     */
    public void StartGame() {
        giftManager.restart();
        giftManager.Objects_live.clear();
        score = 0;
        cameraY = 0;
        cameraX = 0;
        best_score = leaderboardmanager.getTopScore(getResources().getString(R.string.leaderboard_id));
        game_over = false;
        state = GAMEPLAY;

        if (!music_muted) {
            PlayMusic();
        }
    }

    /**
     * Ends the round: music stops, the score goes to the leaderboard, and best_score is read back
     * after the update for the game-over screen.
     */
    public synchronized void GameOver() {
        StopMusic();
        leaderboardmanager.updateScore(score, true, getResources().getString(R.string.leaderboard_id));
        best_score = leaderboardmanager.getTopScore(getResources().getString(R.string.leaderboard_id));
        state = GAMEOVER;
    }

    /**
     * Renders the gameplay view into a screen-sized bitmap by setting state to GAMEPLAY for one
     * Draw call, then restores the real state and passes the bitmap to Share. From the game-over
     * screen this captures the frozen gifts, the score and the top score.
     */
    public void share() {
        Share sharer = new Share();
        screenshot = Bitmap.createBitmap(ScreenWidth(), ScreenHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(screenshot);
        int temp_state = state;
        state = GAMEPLAY;
        Draw(canvas);
        state = temp_state;
        sharer.share_screenshot(this, screenshot);
    }

    /**
     * Each call releases the old player and builds a new one, because one that has been stopped
     * cannot start again without being prepared. Looping is on, so the track runs until StopMusic
     * or pause.
     */
    public void PlayMusic() {
        if (!music_muted) {
            if (music != null) {
                music.release();
            }
            music = MediaPlayer.create(activity, R.raw.music);
            music.start();
            music.setVolume(0.4f, 0.4f);
            music.setLooping(true);
        }
    }

    public void StopMusic() {
        if (music != null) {
            music.stop();
        }
    }

    /**
     * Flips music alone: unmuting starts music at once, and muting stops it.
     */
    public void toggleMusic() {
        if (music_muted) {
            music_muted = false;
            PlayMusic();
        } else {
            music_muted = true;
            StopMusic();
        }
    }

    /**
     * Flips effects alone and swaps the sound button's sprite to match; music is not touched.
     */
    public void toggleSoundFx() {
        if (sound_muted) {
            sound_muted = false;
            btn_sound.sprite = sound_on_sprite;
        } else {
            sound_muted = true;
            btn_sound.sprite = sound_off_sprite;
        }
    }
    /**
     * Built in Start beside sound_off_sprite; btn_sound shows one or the other.
     */
    Sprite sound_on_sprite;

    /**
     * Used by the sound button. It mutes or unmutes effects and music together and swaps the
     * button's sprite. Muting stops music, but unmuting does not start it, so music returns at the
     * next PlayMusic call, such as when a round starts or resumes.
     */
    public void toggleSound() {
        if (sound_muted) {
            sound_muted = false;
            music_muted = false;
            btn_sound.sprite = sound_on_sprite;
        } else {
            sound_muted = true;
            music_muted = true;
            btn_sound.sprite = sound_off_sprite;
            StopMusic();
        }
    }

    /**
     * Fills the background first so each frame replaces the last, draws the layers for the current
     * state, and calls super.Draw last so anything the base draws lies on top. RESTART shares the
     * gameplay branch so the paused round stays visible behind the question.
     */
    @Override
    public void Draw(Canvas canvas) {
        canvas.drawRect(0, 0, ScreenWidth(), ScreenHeight(), Background_Paint);
        if (state == MENU) {
            //red bar
            canvas.drawRect(0, btn_start.y + btn_start.getHeight() * 0.2f, ScreenWidth(), btn_start.y + btn_start.getHeight() * 0.8f, red_Paint);
            /******************************
             * Draw Buttons
             ******************************/
            btn_start.draw(canvas);
            if (getResources().getString(R.string.app_id).length() > 0) {
                btn_leaderboard.draw(canvas);
            }
            btn_sound.draw(canvas);
            btn_exit.draw(canvas);
            /******************************
             * Draw Text
             ******************************/
            //Draw Title
            canvas.drawText(getResources().getString(R.string.Title), ScreenWidth() / 2 - Title_Paint.measureText(getResources().getString(R.string.Title)) / 2, ScreenHeight() * 0.1f, Title_Paint);
            //Draw Subtitle
            Rect bounds = new Rect();
            // The subtitle baseline is 1.5 title text heights below the title baseline, which is
            // at 10% of the screen height; both lines are centred with measureText.
            Title_Paint.getTextBounds(getResources().getString(R.string.Title), 0, getResources().getString(R.string.Title).length(), bounds);
            canvas.drawText(getResources().getString(R.string.Subtitle), ScreenWidth() / 2 - subTitle_Paint.measureText(getResources().getString(R.string.Subtitle)) / 2, ScreenHeight() * 0.1f + bounds.height() * 1.5f, subTitle_Paint);
        } else if (state == GAMEPLAY || state == RESTART) {
        /******************************
         * Draw Sprites and GameObjects
         ******************************/
            for (int i = 0; i < ScreenWidth() / spike.getWidth() + 1; i++) {
                // Spikes are tiled from x = 0 along the bottom edge. The loop runs one tile past
                // the number of whole widths that fit, so the right edge is covered.
                spike.draw(canvas, (spike.getWidth() * i), ScreenHeight() - spike.getHeight());
            }

            // Gifts are drawn before the pipe, so the pipe covers gifts that pass under it at the
            // top.
            giftManager.drawObjects(canvas);
            pipe.draw(canvas, ScreenWidth() / 2 - pipe.getWidth() / 2, 0);

            Rect bounds = new Rect();
            score_paint.getTextBounds(score + "", 0, (score + "").length(), bounds);
        /******************************
         * Score
         ******************************/
            Rect bounds_2 = new Rect();
            score_text_Paint.getTextBounds(getResources().getString(R.string.Top) + " " + best_score, 0, (getResources().getString(R.string.Top) + " " + best_score).length(), bounds_2);
            // The score is centred at half the pipe height, and the top-score line goes half the
            // score height plus half its own height below that.
            canvas.drawText(score + "", ScreenWidth() / 2 - bounds.width() / 2, pipe.getHeight() / 2, score_paint);
            canvas.drawText(getResources().getString(R.string.Top) + " " + best_score, ScreenWidth() / 2 - bounds_2.width() / 2, pipe.getHeight() / 2 + bounds.height() / 2 + bounds_2.height() * 0.5f, score_text_Paint);
            if (state == RESTART) {
                // In RESTART a translucent layer covers the paused round before the question and
                // the Yes and No buttons are drawn.
                canvas.drawRect(0, 0, ScreenWidth(), ScreenHeight(), menu_background_Paint);
                canvas.drawText(getResources().getString(R.string.exit_question), ScreenWidth() / 2 - restart_Paint.measureText(getResources().getString(R.string.exit_question)) / 2, ScreenHeight() * 0.45f, restart_Paint);
                btn_no.draw(canvas);
                btn_yes.draw(canvas);
            }
        } else if (state == GAMEOVER) {

            //red bar
            canvas.drawRect(0, btn_start.y + btn_start.getHeight() * 0.2f, ScreenWidth(), btn_start.y + btn_start.getHeight() * 0.8f, red_Paint);

            // The bar above reuses btn_start's position, which Start centres on the screen, so it
            // runs behind the black circle of radius a quarter screen width that holds the score.
            // The game-over title is centred at half the pipe height.
            Rect bounds = new Rect();
            Title_Paint.getTextBounds(getResources().getString(R.string.game_over), 0, getResources().getString(R.string.game_over).length(), bounds);
            canvas.drawText(getResources().getString(R.string.game_over), ScreenWidth() / 2 - bounds.width() / 2, pipe.getHeight() / 2 + bounds.height() / 2, Title_Paint);
            //Draw Circle
            canvas.drawCircle(ScreenWidth() / 2, ScreenHeight() / 2, ScreenWidth() / 4, black_Paint);


            // bounds is reused here to hold the score's size. That size centres the score inside
            // the circle and places the top-score line below it, using twice the line's own
            // height.
            score_paint.getTextBounds(score + "", 0, (score + "").length(), bounds);

            canvas.drawText(score + "", ScreenWidth() / 2 - bounds.width() / 2, ScreenHeight() * 0.5f + bounds.height() * 0.5f, score_paint);

            Rect bounds_2 = new Rect();
            score_text_Paint.getTextBounds(getResources().getString(R.string.Top) + " " + best_score, 0, (getResources().getString(R.string.Top) + " " + best_score).length(), bounds_2);
            canvas.drawText(getResources().getString(R.string.Top) + " " + best_score, ScreenWidth() / 2 - bounds_2.width() / 2, ScreenHeight() * 0.5f + bounds.height() / 2 + bounds_2.height() * 2f, score_text_Paint);
            /******************************
             * Draw Buttons
             ******************************/
            btn_restart.draw(canvas);
            // The same app id check as on the menu hides the leaderboard button.
            if (getResources().getString(R.string.app_id).length() > 0) {
                btn_leaderboard.draw(canvas);
            }
            btn_sound.draw(canvas);
            //draw share
            btn_share.draw(canvas);
        }
        super.Draw(canvas);
    }

    /**
     * Passes activity results on to leaderboardmanager after the base class has handled them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        leaderboardmanager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Restarts music only if onPause stopped it during gameplay, undoing the temporary mute set
     * there.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (musicpaused) {
            music_muted = false;
            PlayMusic();
            musicpaused = false;
        }
    }

    /**
     * Adds nothing to the bundle, so the state and score are not saved here.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

    }

    /**
     * If music is not muted during gameplay, stops it and sets both the temporary mute and
     * musicpaused so onResume can restore it. In other states music is left as it is.
     */
    @Override
    public void onPause() {

        if (!music_muted) {
            if (state == GAMEPLAY) {
                music_muted = true;
                StopMusic();
                musicpaused = true;
            }
        }
        super.onPause();
    }

    /**
     * Stops and releases the music player and the sound pool before the base class tears down.
     */
    @Override
    public void onDestroy() {
        StopMusic();
        if (music != null) {
            music.release();
        }
        sp.release();
        super.onDestroy();

    }

    /**
     * Forwards start to leaderboardmanager after the base class has handled it.
     */
    @Override

    protected void onStart() {
        super.onStart();

        leaderboardmanager.onStart();
    }

    /**
     * Forwards stop to leaderboardmanager after the base class has handled it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        leaderboardmanager.onStop();

    }
}
