package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;

import java.util.Locale;

/**
 * Stand-in for ExoPlayer 2.9's PlayerView (not served in that version). Its frame shows what the
 * stand-in player "plays": a dark frame with the position and the length, redrawn while playing.
 * The layout gives it the children exo_content_frame, exo_overlay and the time bar exo_progress,
 * which it keeps at the player's position.
 */
public class PlayerView extends FrameLayout {
    private static final int FRAME_COLOR = 0xFF101418;
    private static final long UPDATE_MILLI = 200;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable updateAction = this::update;
    private final Player.EventListener listener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            update();
        }
    };
    private Player player;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No video is rendered here: onDraw paints only the position and length text, unlike
        // ExoPlayer's PlayerView, which shows video and its own controls.
        setWillNotDraw(false);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    /** Shows the given player, or nothing for null. */
    public void setPlayer(Player player) {
        if (this.player != null) {
            this.player.removeListener(listener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(listener);
        }
        update();
    }

    public FrameLayout getOverlayFrameLayout() {
        // Found by name in the layout the app supplies, so null if it lacks exo_overlay;
        // ExoPlayer's PlayerView inflates this frame itself.
        return findViewById(id("exo_overlay"));
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    private void update() {
        removeCallbacks(updateAction);
        final DefaultTimeBar timeBar = findViewById(id("exo_progress"));
        if (timeBar != null) {
            timeBar.setDuration(player != null ? player.getDuration() : C.TIME_UNSET);
            timeBar.setPosition(player != null ? player.getCurrentPosition() : 0);
        }
        invalidate();
        if (player != null && player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY) {
            postDelayed(updateAction, UPDATE_MILLI);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (player != null) {
            canvas.drawColor(FRAME_COLOR);
            final String text = format(player.getCurrentPosition()) + " / " + format(player.getDuration());
            canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, textPaint);
        }
    }

    private static String format(long milliseconds) {
        if (milliseconds == C.TIME_UNSET) {
            return "-:--";
        }
        final long seconds = milliseconds / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
