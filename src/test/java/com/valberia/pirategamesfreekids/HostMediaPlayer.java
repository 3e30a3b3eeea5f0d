/*
 * Shadows MediaPlayer so that any data source without registered media info gets a 1000 ms entry
 * with zero preparation delay before the stock shadow takes it.
 */
package com.valberia.pirategamesfreekids;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The host has no media decoder: every sound the game loads plays as a short clip. */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {
    @Override
    public void doSetDataSource(DataSource dataSource) {
        // Media info registered earlier for a source is kept as it is.
        if (getMediaInfo(dataSource) == null) {
            addMediaInfo(dataSource, new MediaInfo(1000, 0));
        }
        super.doSetDataSource(dataSource);
    }
}
