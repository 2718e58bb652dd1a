package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2.9's SimpleExoPlayer (not served in that version): a plain video device
 * that decodes nothing. It keeps the play state, playback state and volume, and the position, which
 * advances with the clock while playing. The clip's length comes from the clip itself, a text file
 * with a line {@code duration_ms=<n>}. State changes go to the listeners on the main thread.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private static final String DURATION_KEY = "duration_ms=";

    /**
     * Listeners always run on the main thread here; ExoPlayer uses the looper of the thread that
     * created the player, falling back to the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endAction = () -> setState(getPlayWhenReady(), STATE_ENDED);

    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private float volume = 1f;
    private long duration = C.TIME_UNSET;
    /** The position at clock time {@link #since}. */
    private long position;
    private long since;
    /** Counts prepare and stop calls, so a load that finishes after a later call is dropped. */
    private int loads;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Reads the clip's length on a background thread, then becomes ready (or reports the error) on the main thread. */
    public void prepare(MediaSource mediaSource) {
        final int load = ++loads;
        setState(playWhenReady, STATE_BUFFERING);
        new Thread(() -> {
            try {
                final long clipDuration = readDuration(mediaSource);
                handler.post(() -> {
                    if (load == loads) {
                        duration = clipDuration;
                        setState(playWhenReady, STATE_READY);
                    }
                });
            } catch (IOException | RuntimeException e) {
                handler.post(() -> {
                    if (load == loads) {
                        setState(playWhenReady, STATE_IDLE);
                        for (EventListener listener : listeners) {
                            listener.onPlayerError(new ExoPlaybackException(e));
                        }
                    }
                });
            }
        }, "SimpleExoPlayer").start();
    }

    public void stop() {
        loads++;
        setState(playWhenReady, STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        setState(playWhenReady, playbackState);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    /** The ad service never fills, so no ad ever plays. */
    public boolean isPlayingAd() {
        return false;
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public boolean isCurrentWindowSeekable() {
        return duration != C.TIME_UNSET;
    }

    @Override
    public long getCurrentPosition() {
        final long current = isPlaying() ? position + SystemClock.elapsedRealtime() - since : position;
        return duration == C.TIME_UNSET ? current : Math.min(current, duration);
    }

    @Override
    public long getDuration() {
        return duration;
    }

    /** There is one window; {@link C#TIME_UNSET} seeks to its start. */
    public void seekTo(int windowIndex, long positionMs) {
        // The window index is ignored here; ExoPlayer throws IllegalSeekPositionException for an
        // index outside the timeline.
        position = positionMs == C.TIME_UNSET ? 0 : positionMs;
        since = SystemClock.elapsedRealtime();
        setState(playWhenReady, playbackState == STATE_ENDED ? STATE_READY : playbackState);
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    private boolean isPlaying() {
        return playWhenReady && playbackState == STATE_READY;
    }

    private void setState(boolean playWhenReady, int playbackState) {
        position = playbackState == STATE_ENDED ? duration : getCurrentPosition();
        since = SystemClock.elapsedRealtime();
        final boolean changed = playWhenReady != this.playWhenReady || playbackState != this.playbackState;
        this.playWhenReady = playWhenReady;
        this.playbackState = playbackState;

        handler.removeCallbacks(endAction);
        if (isPlaying()) {
            handler.postDelayed(endAction, duration - position);
        }
        if (changed) {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }

    private static long readDuration(MediaSource mediaSource) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(mediaSource.open(), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith(DURATION_KEY)) {
                    return Long.parseLong(line.substring(DURATION_KEY.length()).trim());
                }
            }
        }
        throw new IOException("The clip has no " + DURATION_KEY + " line");
    }
}
