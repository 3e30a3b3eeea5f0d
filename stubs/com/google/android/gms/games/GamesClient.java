package com.google.android.gms.games;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Play Games sign-in and leaderboards client (a sign-in service, not served
 * here). Connecting succeeds at once for any app id that is set and reports back; submitted scores
 * are kept in memory, the best per leaderboard; the leaderboard screen is an Intent naming its id.
 */
public class GamesClient {
    public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
    /** The leaderboard screen's result when the player signed out there. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionFailed();
    }

    public final Map<String, Long> scores = new HashMap<>();
    String appId;
    boolean connected = false;

    public GamesClient(String appId) {
        this.appId = appId;
    }

    public void connect(ConnectionCallbacks callbacks) {
        if (appId.isEmpty()) {
            callbacks.onConnectionFailed();
        } else if (!connected) {
            connected = true;
            callbacks.onConnected();
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void submitScore(String leaderboardId, long score) {
        Long kept = scores.get(leaderboardId);
        scores.put(leaderboardId, kept == null ? score : Math.max(kept, score));
    }

    public Intent getLeaderboardIntent(String leaderboardId) {
        return new Intent(ACTION_VIEW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }
}
