/*
 * Plays one asset sound at a time through a single shared instance. playAssets first stops and
 * releases any current player. It then opens the asset through the library's application context,
 * prepares a new MediaPlayer synchronously and starts it. When playback completes, stop releases
 * the player, so at most one MediaPlayer is held. Failures are only logged, and the asset
 * descriptor is closed on every path.
 */
package com.renladex.bike.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.util.DebugLog;

import java.io.IOException;

/**
 * Plays the app's sound files (assets), one at a time.
 */
public class LocalFilePlayer {

    /**
     * Created lazily under the class lock by getIns and never reset, so every caller shares one
     * player slot.
     */
    private static LocalFilePlayer sInstance;

    /**
     * The player that is sounding now, or null; stop releases it and sets it back to null.
     */
    private MediaPlayer mPlayer;

    public static synchronized LocalFilePlayer getIns() {
        if (sInstance == null) {
            sInstance = new LocalFilePlayer();
        }
        return sInstance;
    }

    /**
     * Stops what is playing and plays the asset file once.
     */
    public void playAssets(String fileName) {
        // Runs first so a new sound replaces the old one instead of playing over it.
        stop();
        AssetFileDescriptor afd = null;
        try {
            afd = LoginLibrary.getInstance().getApplicationContext().getAssets().openFd(fileName);
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // Releases the finished player, so a sound that ran to its end does not keep holding
            // the MediaPlayer.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            player.prepare();
            player.start();
            // Set only after start succeeds, so if prepare or start throws, mPlayer stays null.
            mPlayer = player;
        } catch (IOException | RuntimeException e) {
            DebugLog.w("cannot play " + fileName + ": " + e);
        } finally {
            // Still null if openFd threw.
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void stop() {
        if (mPlayer != null) {
            try {
                // stop throws IllegalStateException in some player states; ignoring it lets
                // release and the reset to null still run.
                mPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mPlayer.release();
            mPlayer = null;
        }
    }
}
