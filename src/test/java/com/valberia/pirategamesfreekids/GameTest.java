/*
 * Plays MainGame through its View with Robolectric, advancing the main looper's clock so the
 * Screen loop runs as it would on a device. Helpers send touches to the GameView, tap buttons by
 * their place, and step the loop until game over. The tests cover sign-in, menu buttons, scoring
 * and removing gifts, game over with its delay and best score, interstitials, the back key,
 * pausing music, the leaderboard, the rating dialog and sharing.
 */
package com.valberia.pirategamesfreekids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.games.GamesClient;
import com.neurondigital.nudge.Instance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The game's jobs, played through its View as a player would. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    ActivityController<MainGame> controller;
    MainGame game;

    @Before
    public void launch() {
        // setup runs create, start and resume, so the View gets its size and the game loop is
        // posted.
        controller = Robolectric.buildActivity(MainGame.class).setup();
        game = controller.get();
    }

    void idle(int millis) {
        // Moves the looper's clock forward, running every loop tick due in that time, about one
        // per 33 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void touch(int action, float x, float y) {
        // Walks from the content frame to the Screen's LinearLayout and takes its first child, the
        // GameView; a banner would come after it.
        View view = ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The pause between down and up lets the loop step while the finger is held, as on a
        // device.
        idle(300);
        touch(MotionEvent.ACTION_UP, x, y);
        idle(500);
    }

    void tap(Instance button) {
        // Treats the button's x and y as View pixels, which holds for non-world instances.
        tap(button.x + button.getWidth() / 2, button.y + button.getHeight() / 2);
    }

    /** Steps until a gift reaches the spikes and the game over screen shows. */
    void playUntilGameOver() {
        // Gives up after 1000 steps, about 33 seconds, and the assert below then fails.
        for (int step = 0; step < 1000 && game.state != game.GAMEOVER; step++) {
            idle(33);
        }
        assertEquals(game.GAMEOVER, game.state);
    }

    @Test
    public void launchSignsInAndTheMenuButtonsWork() {
        // The success text LogIn stored is shown by onConnected once the launch connects.
        assertEquals("Signed in to Play Games", ShadowToast.getTextOfLatestToast());
        tap(game.btn_sound);
        assertTrue(game.sound_muted);
        assertSame(game.sound_off_sprite, game.btn_sound.sprite);
        tap(game.btn_sound);
        assertFalse(game.sound_muted);
        assertSame(game.sound_on_sprite, game.btn_sound.sprite);
        assertEquals(game.MENU, game.state);

        tap(game.btn_start);
        assertEquals(game.GAMEPLAY, game.state);
        assertTrue(game.music.isPlaying());
        idle(1500);
        Instance gift = game.giftManager.Objects_live.get(0);
        float y = gift.y;
        idle(100);
        // World y is measured up from the bottom, so a falling gift's y shrinks.
        assertTrue(gift.y < y);
    }

    @Test
    public void aTappedGiftScoresItsPointsAndLeavesTheScreen() {
        tap(game.btn_start);
        idle(3000);
        Instance gift = game.giftManager.Objects_live.get(0);
        // Turns the gift's world centre into View pixels as screenY does with origin 1 and the
        // camera at 0: ScreenHeight - y - height / 2.
        tap(gift.x + gift.getWidth() / 2, game.ScreenHeight() - gift.y - gift.getHeight() / 2);
        // A gift scores its tag plus one.
        assertEquals(gift.tag + 1, game.score);
        idle(1000);
        assertFalse(game.giftManager.Objects_live.contains(gift));
    }

    @Test
    public void aGiftAtTheSpikesEndsTheGameAfterTheDelayAndTheBestScoreIsKept() {
        tap(game.btn_start);
        game.score = 7;
        for (int step = 0; step < 1000 && !game.game_over; step++) {
            idle(33);
        }
        // Once game_over is set the state stays GAMEPLAY for gameover_delay ticks, and the next
        // tick shows the game over screen.
        idle(33 * game.gameover_delay);
        assertEquals(game.GAMEPLAY, game.state);
        idle(33);
        assertEquals(game.GAMEOVER, game.state);
        assertFalse(game.music.isPlaying());
        assertEquals(7, game.best_score);

        tap(game.btn_restart);
        assertEquals(game.GAMEPLAY, game.state);
        assertEquals(0, game.score);
        game.score = 3;
        playUntilGameOver();
        // A later lower score leaves the best at 7.
        assertEquals(7, game.best_score);
        controller.pause().stop().destroy();
        MainGame next = Robolectric.buildActivity(MainGame.class).setup().get();
        // A new Activity reads 7 back from the leaderboard SharedPreferences, so the best survives
        // the first being destroyed.
        assertEquals(7, next.leaderboardmanager.getTopScore(next.getString(R.string.leaderboard_id)));
    }

    @Test
    public void everyThirdGameOverOpensTheInterstitialAndItsClosingKeepsTheGameOverScreen() {
        tap(game.btn_start);
        for (int round = 1; round <= 3; round++) {
            game.score = round;
            playUntilGameOver();
            // Only the third game over opens the interstitial.
            assertEquals(round == 3, game.ShowingAd);
            if (round < 3) {
                tap(game.btn_restart);
            }
        }
        // Leaves time for the game to be done with the interstitial, after which it is expected
        // not to be showing, with the game over screen and score kept.
        idle(2500);
        assertFalse(game.ShowingAd);
        assertEquals(game.GAMEOVER, game.state);
        assertEquals(3, game.score);
    }

    @Test
    public void theBackKeyAsksBeforeLeavingAGame() {
        tap(game.btn_start);
        // Back during play opens the RESTART question and stops the music; back again, or No,
        // returns to play with music, and Yes goes to the menu.
        game.onBackPressed();
        assertEquals(game.RESTART, game.state);
        assertFalse(game.music.isPlaying());
        game.onBackPressed();
        assertEquals(game.GAMEPLAY, game.state);
        assertTrue(game.music.isPlaying());
        game.onBackPressed();
        tap(game.btn_no);
        assertEquals(game.GAMEPLAY, game.state);
        assertTrue(game.music.isPlaying());
        game.onBackPressed();
        tap(game.btn_yes);
        assertEquals(game.MENU, game.state);
        assertFalse(game.isFinishing());
        game.onBackPressed();
        // Back on the menu finishes the Activity.
        assertTrue(game.isFinishing());
    }

    @Test
    public void pausingAGameStopsTheMusicAndResumingRestartsIt() {
        tap(game.btn_start);
        // Kept so the old player can be checked after resuming has replaced it.
        MediaPlayer stopped = game.music;
        controller.pause();
        assertFalse(game.music.isPlaying());
        controller.resume();
        assertTrue(game.music.isPlaying());
        // The player stopped on pause is released, reaching END, while resuming plays a new one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
        assertEquals(game.GAMEPLAY, game.state);
    }

    @Test
    public void theLeaderboardButtonOpensTheLeaderboard() {
        ShadowActivity activity = shadowOf(game);
        tap(game.btn_leaderboard);
        ShadowActivity.IntentForResult opened = activity.getNextStartedActivityForResult();
        assertEquals(game.getString(R.string.leaderboard_id), opened.intent.getStringExtra(GamesClient.EXTRA_LEADERBOARD_ID));

        // Signing out on the leaderboard screen makes the next tap sign in again before it opens.
        activity.receiveResult(opened.intent, GamesClient.RESULT_RECONNECT_REQUIRED, null);
        // Cleared so the assert below sees only the toast from signing in again.
        ShadowToast.reset();
        tap(game.btn_start);
        playUntilGameOver();
        tap(game.btn_leaderboard);
        assertEquals("Signed in to Play Games", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.getNextStartedActivityForResult());
    }

    @Test
    public void theFifthStartAsksForARating() {
        // Four starts left by back and Yes bring the rating counter to 4.
        for (int start = 1; start <= 4; start++) {
            tap(game.btn_start);
            assertEquals(game.GAMEPLAY, game.state);
            game.onBackPressed();
            tap(game.btn_yes);
        }
        tap(game.btn_start);
        // The fifth start shows the rating dialog and stays on the menu.
        assertEquals(game.MENU, game.state);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's work on the main looper run before the started activity is read.
        idle(0);
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.valberia.pirategamesfreekids"), store.getData());
    }

    @Test
    public void shareOnTheGameOverScreenOffersAPicture() {
        tap(game.btn_start);
        playUntilGameOver();
        tap(game.btn_share);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        // The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
