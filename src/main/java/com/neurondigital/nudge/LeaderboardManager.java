/*
 * Tracks a best score per leaderboard id in private SharedPreferences and, while the Play Games
 * client is connected, submits scores there. LogIn stores the toast texts and the ids, then
 * connects with this object as the callbacks. onConnected resubmits each stored best so scores
 * made offline reach the service. The owning Activity forwards onStart, onStop and
 * onActivityResult so the connection follows its lifecycle.
 */
package com.neurondigital.nudge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.android.gms.games.GamesClient;

/** Keeps each leaderboard's best score on the device and, while signed in, on Play Games. */
public class LeaderboardManager implements GamesClient.ConnectionCallbacks {
    /**
     * Request code for the leaderboard screen, matched in onActivityResult to know the result came
     * from it.
     */
    static final int REQUEST_LEADERBOARD = 5001;
    Activity activity;
    String appId;
    GamesClient client;
    SharedPreferences bestScores;
    String errorText, successText;
    /**
     * Empty until LogIn, so a connection made earlier by onStart resubmits nothing.
     */
    String[] leaderboardIds = {};

    public LeaderboardManager(Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
        client = new GamesClient(appId);
        bestScores = activity.getSharedPreferences("leaderboards", Context.MODE_PRIVATE);
    }

    public void LogIn(String errorText, String successText, String[] leaderboardIds) {
        this.errorText = errorText;
        this.successText = successText;
        this.leaderboardIds = leaderboardIds;
        client.connect(this);
    }

    @Override
    public void onConnected() {
        Toast.makeText(activity, successText, Toast.LENGTH_SHORT).show();
        for (String leaderboardId : leaderboardIds) {
            // Resubmits the stored best on every connection; the best is not raised here, as it
            // equals the stored value.
            updateScore(getTopScore(leaderboardId), true, leaderboardId);
        }
    }

    @Override
    public void onConnectionFailed() {
        Toast.makeText(activity, errorText, Toast.LENGTH_SHORT).show();
    }

    public void updateScore(int score, boolean submit, String leaderboardId) {
        // The local best only ever rises, while the submit below happens for any score, higher or
        // not, with a default of 0 for an id never stored.
        if (score > getTopScore(leaderboardId)) {
            bestScores.edit().putInt(leaderboardId, score).apply();
        }
        if (submit && client.isConnected()) {
            client.submitScore(leaderboardId, score);
        }
    }

    public int getTopScore(String leaderboardId) {
        return bestScores.getInt(leaderboardId, 0);
    }

    public void OpenLeaderboard(String leaderboardId) {
        // Connects first, then opens the leaderboard only if the client already reports connected;
        // otherwise the tap just starts signing in.
        client.connect(this);
        if (client.isConnected()) {
            activity.startActivityForResult(client.getLeaderboardIntent(leaderboardId), REQUEST_LEADERBOARD);
        }
    }

    public void onStart() {
        // An empty appId means no connection is tried when the Activity starts.
        if (!appId.isEmpty()) {
            client.connect(this);
        }
    }

    public void onStop() {
        client.disconnect();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dropping the connection when the leaderboard screen asks for a reconnect makes the next
        // connect sign in again.
        if (requestCode == REQUEST_LEADERBOARD && resultCode == GamesClient.RESULT_RECONNECT_REQUIRED) {
            client.disconnect();
        }
    }
}
