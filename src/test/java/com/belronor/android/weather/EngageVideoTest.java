/*
 * Tests a tour page that holds a video player. Each test opens the app and the tour, then taps the
 * right edge until a PlayerView fills the screen's width. It then checks the countdown text, the
 * played width of the time bar read back from drawn pixels, the analytics line WxWorks logs when
 * the clip ends, and pausing and resuming by tapping the player.
 */
package com.belronor.android.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class EngageVideoTest extends AppTestSupport {
    /**
     * An x near the screen's right edge, where a tap turns to the next page.
     */
    private static final float RIGHT = 315;
    /** Below the player, so edge taps reach the tour. */
    private static final float BELOW_PLAYER = 460;

    @Test
    public void videoCountsDownMovesTheBarAndReportsVideoViewedAtTheEnd() throws Exception {
        openVideoPage();
        long seconds = remainingSeconds();
        int played = playedWidth();
        advance(3000);
        // 3000 ms advances 31 steps. Requiring only 2 seconds off leaves room for how the
        // countdown rounds its display.
        assertTrue(remainingSeconds() <= seconds - 2);
        assertTrue(playedWidth() > played);

        // WxWorks logs analytics under the tag "WxWorks". The isEmpty check keeps last from
        // indexing -1 before any line exists.
        waitFor("the clip's end", () -> !ShadowLog.getLogsForTag("WxWorks").isEmpty()
                && last("WxWorks").contains("VideoViewed"), 20000);
        String title = ((TextView) page().findViewById(R.id.weather_tour_engage_headline_title)).getText().toString();
        // The log line doubles as the failure message.
        assertTrue(last("WxWorks"), last("WxWorks").contains("Title=" + title));
        assertTrue(last("WxWorks"), last("WxWorks").contains("PercentWatched=100.0"));
        assertEquals(":00", text(R.id.weather_tour_engage_headline_minutes_seconds_text));
        // At the end, the white part covers the bar's whole width.
        assertEquals(page().findViewById(R.id.exo_progress).getWidth(), playedWidth());
    }

    @Test
    public void tapOnThePlayerPausesAndASecondTapResumes() throws Exception {
        openVideoPage();

        tapCenter(find(PlayerView.class));
        long seconds = remainingSeconds();
        int played = playedWidth();
        advance(2000);
        // Equal readings after 2000 ms show that playback stopped.
        assertEquals(seconds, remainingSeconds());
        assertEquals(played, playedWidth());

        tapCenter(find(PlayerView.class));
        advance(2000);
        assertTrue(remainingSeconds() < seconds);
        assertTrue(playedWidth() > played);
    }

    /** Taps forward (launching the tour first if needed) until a video page fills the screen. */
    private void openVideoPage() throws Exception {
        // JUnit builds a fresh instance for each test, so this is null and launch runs in every
        // test here.
        if (controller == null) {
            launch();
            openTour();
        }
        // At most 12 forward taps, each followed by 1600 ms of advance counting the tap itself.
        for (int i = 0; i < 12 && !videoShown(); i++) {
            tapTimes(RIGHT, 1);
        }
        assertTrue(videoShown());
    }

    private void tapTimes(float x, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            tap(x, BELOW_PLAYER);
            advance(1000);
        }
    }

    private boolean videoShown() {
        PlayerView player = find(PlayerView.class);
        Rect visible = new Rect();
        // getGlobalVisibleRect returns false when nothing of the player shows. A left edge at 0
        // and a visible width equal to the player's width mean the player is fully on screen, not
        // caught mid-scroll.
        return player != null && player.getGlobalVisibleRect(visible) && visible.left == 0
                && visible.width() == player.getWidth();
    }

    private View page() {
        return (View) find(PlayerView.class).getParent();
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    /** The countdown text, "m:ss" or ":ss", in seconds. */
    private long remainingSeconds() {
        String[] parts = text(R.id.weather_tour_engage_headline_minutes_seconds_text).split(":");
        // split keeps the leading empty part. ":07" gives ["", "07"], which is 7, and "1:05" gives
        // 60 + 5 = 65.
        return (parts[0].isEmpty() ? 0 : Long.parseLong(parts[0]) * 60) + Long.parseLong(parts[1]);
    }

    /** The width of the time bar's played (white) part, as drawn. */
    private int playedWidth() {
        View bar = page().findViewById(R.id.exo_progress);
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        int width = 0;
        // This counts pixels from the left along the middle row, stopping at the first one that is
        // not exactly opaque white. A bar 300 wide with 120 white pixels reads 120, and
        // antialiased edge pixels are not counted.
        while (width < bitmap.getWidth() && bitmap.getPixel(width, bitmap.getHeight() / 2) == Color.WHITE) {
            width++;
        }
        return width;
    }

    private static String last(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // With no line under the tag this throws, so callers check for emptiness or wait first.
        return logs.get(logs.size() - 1).msg;
    }
}
