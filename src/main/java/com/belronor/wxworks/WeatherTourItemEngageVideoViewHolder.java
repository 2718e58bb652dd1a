/*
 * Shows one engage-video tour item: the headline title, an ExoPlayer for the headline's video, an
 * optional IMA ad played before it, a tap-to-pause overlay, a mute checkbox and a remaining-time
 * counter. onBind builds a new player and media source each time. Chicklet show and hide events,
 * and lifecycle start and stop events, drive resumePlayer and pausePlayer, which move
 * currentPlayerState among its four values. Recycling or destroy releases the player and the ads
 * loader. Ad callbacks update the ad flags and seek the content to its start when the ad ends.
 * While content plays, a runnable posted to the handler refreshes the remaining-time text every
 * 500 ms.
 */
package com.belronor.wxworks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.lifecycle.Lifecycle;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import im.ene.toro.exoplayer.ExoCreator;

import java.util.Locale;

import javax.annotation.Nullable;

class WeatherTourItemEngageVideoViewHolder extends WeatherTourItemViewHolder {
    private static final String TAG = WeatherTourItemEngageVideoViewHolder.class.getSimpleName();

    /**
     * Shown until the player reports a duration, and set again on each construction.
     */
    private static final String INITIAL_REMAINING_TIME_TEXT = ":00";

    private static final float VOLUME_OFF = 0.f;
    private static final float VOLUME_ON = 1.f;

    private FrameLayout exoOverlay;
    private PlayerView playerView;
    private ExoCreator exoCreator;
    private SimpleExoPlayer player;
    private ImaAdsLoader adsLoader;
    private DefaultTimeBar timeBar;

    private final CheckBox muteUnmuteButton;
    private final CustomFontTextViewCompat titleText;
    private final CustomFontTextViewCompat minutesSecondsText;

    private Locale locale;
    private Handler handler;
    private enum PlayerState {
        RESUMED_AD,
        PAUSED_AD,
        RESUMED,
        PAUSED
    }
    /**
     * Set first by createMediaSource during onBind, to PAUSED_AD when ads wrap the content and to
     * PAUSED otherwise. Overlay taps, pausePlayer, resumePlayer and the ad callbacks all branch on
     * it.
     */
    private PlayerState currentPlayerState;

    /**
     * True from the ad's onPlay until its onEnded or onError. While it is true, overlay taps are
     * ignored.
     */
    private boolean isPlayingAd = false;
    /**
     * Decides in createMediaSource whether the next bind wraps the content in ads. It starts true
     * and becomes false once an ad ends or fails. updateResumePosition also sets it, and
     * releasePlayer leaves it unchanged, so a holder rebound after its ad finished plays content
     * only.
     */
    private boolean resumePlayingAd = true;
    /**
     * Passed to setPlayWhenReady on every resume. A user pause sets it to false, so a later
     * chicklet-shown or ON_START event keeps the video paused.
     */
    private boolean resumePlayWhenReady = true;
    /**
     * Stays at INDEX_UNSET until updateResumePosition or the ad's onEnded sets it. While it is
     * unset, seekVideoToResumePosition does nothing.
     */
    private int resumeWindow = C.INDEX_UNSET;
    private long resumePosition = C.TIME_UNSET;

    private WxVideoHeadlineImpl headline;

    /**
     * Reposts itself through updateRemainingTimeText every 500 ms until the callbacks are removed
     * or the player is null.
     */
    private final Runnable updateProgressAction = () -> {
        updateRemainingTimeText();
    };

    /**
     * Toggles only the content. In ad states neither switch case matches, so a tap does nothing.
     */
    private View.OnClickListener playerOverlayClickListener = v -> {
        if (isPlayingAd) {
            return;
        }

        switch (currentPlayerState) {
            case PAUSED:
                resumePlayWhenReady = true;
                resumePlayer();
                break;
            case RESUMED:
                pausePlayer();
                // This must come after pausePlayer, because pausePlayer calls
                // updateResumePosition, which copies the player's current playWhenReady (still
                // true) into this flag.
                resumePlayWhenReady = false;
                break;
        }
    };

    /**
     * Finds the views that last for the holder's lifetime and takes the shared ExoCreator. The
     * player view and overlay are looked up again on each bind.
     */
    WeatherTourItemEngageVideoViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(
                             R.layout.weather_tour_engage_headline, parent, false), WeatherTourItem.ENGAGE_VIDEO);
        handler = new Handler();
        exoCreator = WxWorks.getInstance().getExoCreator();
        titleText = itemView.findViewById(R.id.weather_tour_engage_headline_title);
        muteUnmuteButton = itemView.findViewById(R.id.weather_tour_engage_headline_video_mute_unmute_button);
        minutesSecondsText = itemView.findViewById(R.id.weather_tour_engage_headline_minutes_seconds_text);
        minutesSecondsText.setText(INITIAL_REMAINING_TIME_TEXT);
        timeBar = itemView.findViewById(R.id.exo_progress);
    }

    @Override
    void onBind(WxWeatherTourWidget widget, WeatherTourItemState state, ProgressBar loadingBar,
                WxLocation location, WxUnit units, WxLanguage language, WxWeatherEvent.WxWeatherEvents events) {
        // The cast expects the state to be an engage-video state. The locale and headline must be
        // set before initVideoPlayer, which reads them.
        final WeatherTourItemEngageVideoState engageVideoState = (WeatherTourItemEngageVideoState) state;
        locale = language.locale();
        headline = engageVideoState.getHeadline();

        super.onBind(widget, state, loadingBar, location, units, language, events);
        initVideoPlayer();
    }

    @Override
    void onRecycled() {
        super.onRecycled();
        ALog.d.tagFmt(TAG, "onRecycled :: releasing resources");
        // releasePlayer sets player, playerView, headline and adsLoader to null, and the next
        // onBind creates them again.
        releasePlayer();
    }

    @Override
    boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        // Passes the event to the item view so that the overlay and time bar receive it. The
        // result reports whether the item view consumed it.
        return itemView.dispatchTouchEvent(ev);
    }

    @Override
    void onChickletShown() {
        super.onChickletShown();
        ALog.d.tagFmt(TAG, "onChickletShown");
        resumePlayer();
    }

    @Override
    void onChickletHidden() {
        super.onChickletHidden();
        ALog.d.tagFmt(TAG, "onChickletHidden");
        pausePlayer();
    }

    @Override
    void onLifecycleEvent(Lifecycle.Event event) {
        super.onLifecycleEvent(event);
        ALog.d.tagFmt(TAG, "onLifecycleEvent :: event = %s", event.toString());
        // All other lifecycle events are ignored here.
        switch (event) {
            case ON_START:
                resumePlayer();
                break;
            case ON_STOP:
                pausePlayer();
                break;
            case ON_DESTROY:
                releasePlayer();
                break;
        }
    }

    /**
     * Picks the tablet or phone ad URL using R.bool.isTablet. When that URL is null or empty,
     * TextUtils.isEmpty sends the result to the default VAST tag of the MOBILE_WIDGETS feature,
     * which can itself be null.
     */
    private String getAdsUrl(Context context, WxVideoHeadlineInternal headline) {
        ALog.d.tagFmt(TAG, "getAdsUrl :: videoHeadline = %s", headline);

        String adsUrl;
        final boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            adsUrl = headline.getTabletAdsUrl();
        } else {
            adsUrl = headline.getPhoneAdsUrl();
        }

        return TextUtils.isEmpty(adsUrl) ?
                WxWorks.getInstance().getServiceInfoParamsOfFeature(ProvisioningInfo.Feature.MOBILE_WIDGETS).getDefaultVASTTag() :
                adsUrl;
    }

    /**
     * The order matters: the player must exist before createMediaSource, because the ad path
     * attaches the ads loader to player and playerView. The volume follows the checkbox before
     * prepare. Nothing here calls setPlayWhenReady(true), so playback starts only when
     * resumePlayer runs.
     */
    private void initVideoPlayer() {
        ALog.d.tagFmt(TAG, "initVideoPlayer");

        playerView = itemView.findViewById(R.id.weather_tour_engage_headline_video_player_view);
        exoOverlay = itemView.findViewById(R.id.exo_overlay);
        exoOverlay.setOnClickListener(playerOverlayClickListener);
        player = createNewPlayer(playerView.getContext());
        muteUnmuteButton.setOnCheckedChangeListener(muteUnmuteButtonListener);
        titleText.setText(headline.getTitle());
        titleText.setFontFamily("OpenSansSemibold");

        final MediaSource mediaSource = createMediaSource(playerView.getContext(), headline);

        timeBar.addListener(timeBarListener);
        player.addListener(playerEventListener);

        playerView.setPlayer(player);
        setPlayerVolume(muteUnmuteButton.isChecked());
        player.prepare(mediaSource);
    }

    private SimpleExoPlayer createNewPlayer(Context context) {
        final DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        final DefaultLoadControl loadControl = new DefaultLoadControl();

        // Sets the field as well as returning it, so the assignment in initVideoPlayer stores the
        // same instance.
        player = ExoPlayerFactory.newSimpleInstance(
            context, new DefaultRenderersFactory(context), trackSelector, loadControl);

        return player;
    }

    /**
     * Progress callbacks are removed first so that the runnable stops reading the player, and the
     * ads loader is released before the player. The listener and handler cleanup runs even when
     * the player is already null. currentPlayerState and the resume fields keep their values.
     */
    private void releasePlayer() {
        handler.removeCallbacks(updateProgressAction);
        timeBar.removeListener(timeBarListener);

        muteUnmuteButton.setOnCheckedChangeListener(null);

        releaseAd();

        if (player != null) {
            playerView.setPlayer(null);
            exoOverlay.setOnClickListener(null);

            player.removeListener(playerEventListener);
            player.stop();
            player.release();

            ALog.d.tagFmt(TAG, "release player");
        }

        player = null;
        headline = null;
        playerView = null;
        adsLoader = null;
    }

    /**
     * Removes the callback before release, so no ad events reach this holder afterwards. It is
     * called both from releasePlayer and when an ad ends.
     */
    private void releaseAd() {
        if (adsLoader != null) {
            adsLoader.removeCallback(videoAdPlayerCallback);
            adsLoader.release();
            ALog.d.tagFmt(TAG, "release ads loader");
        }
        adsLoader = null;
    }

    /**
     * In RESUMED it saves the resume position before pausing, so that resumePlayer can seek back,
     * and it stops the progress updates. In RESUMED_AD it only pauses. Already paused states are
     * left unchanged.
     */
    private void pausePlayer() {
        ALog.d.tagFmt(TAG, "pausePlayer");

        switch (currentPlayerState) {
            case PAUSED_AD:
                ALog.d.tagFmt(TAG, "pausePlayer :: ad already paused");
                break;
            case PAUSED:
                ALog.d.tagFmt(TAG, "pausePlayer :: player already paused");
                break;
            case RESUMED_AD:
                if (player != null) {
                    ALog.d.tagFmt(TAG, "pausePlayer :: pause playing ad");
                    player.setPlayWhenReady(false);
                }
                currentPlayerState = PlayerState.PAUSED_AD;
                break;
            case RESUMED:
                if (player != null) {
                    updateResumePosition();
                    ALog.d.tagFmt(TAG, "pausePlayer :: pause playing ad");
                    player.setPlayWhenReady(false);
                }
                handler.removeCallbacks(updateProgressAction);
                currentPlayerState = PlayerState.PAUSED;
                break;
        }
    }

    /**
     * From PAUSED it seeks to the saved window and position, then applies resumePlayWhenReady. If
     * that flag is false, the state still becomes RESUMED while the player stays paused.
     */
    private void resumePlayer() {
        switch (currentPlayerState) {
            case PAUSED_AD:
                ALog.d.tagFmt(TAG, "resumePlayer :: resuming ad");

                if (player != null) {
                    player.setPlayWhenReady(resumePlayWhenReady);
                }
                currentPlayerState = PlayerState.RESUMED_AD;
                break;
            case PAUSED:
                ALog.d.tagFmt(TAG, "resumePlayer :: resuming video");

                if (player != null) {
                    seekVideoToResumePosition();
                    player.setPlayWhenReady(resumePlayWhenReady);
                }
                currentPlayerState = PlayerState.RESUMED;
                break;
            case RESUMED_AD:
                ALog.d.tagFmt(TAG, "resumePlayer :: ad already resumed");
                break;
            case RESUMED:
                ALog.d.tagFmt(TAG, "resumePlayer :: player already resumed");
                break;
        }
    }

    /**
     * Called when content is paused and each time the player reports playing and READY. A null
     * player gives window 0 and position TIME_UNSET. A seekable window clamps the position at 0,
     * so -20 becomes 0, and an unseekable one stores TIME_UNSET.
     */
    private void updateResumePosition() {
        resumePlayWhenReady = player != null && player.getPlayWhenReady();
        resumePlayingAd = player != null && player.isPlayingAd();
        resumeWindow = player != null ? player.getCurrentWindowIndex() : 0;
        resumePosition = player != null && player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                : C.TIME_UNSET;

        ALog.d.tagFmt(TAG, "updateResumePosition :: resume play when ready = %s :: resume window = %s :: resume position = %s :: resume playing ad = %s",
                            resumePlayWhenReady, resumeWindow, resumePosition, resumePlayingAd);
    }

    /**
     * Seeks only after a window has been recorded, by updateResumePosition or the ad's onEnded.
     */
    private void seekVideoToResumePosition() {
        if (player != null && resumeWindow != C.INDEX_UNSET) {
            ALog.d.tagFmt(TAG, "seekVideoToResumePosition :: resume play when ready = %s :: resume window = %s :: resume position = %s :: resume playing ad = %s",
                                resumePlayWhenReady, resumeWindow, resumePosition, resumePlayingAd);
            player.seekTo(resumeWindow, resumePosition);
        }
    }

    /**
     * Ads are used only when an ad URL exists and resumePlayingAd is still true. In that case the
     * remaining-time text is hidden until the ad ends or fails. Either branch sets the starting
     * paused state that resumePlayer later leaves.
     */
    private MediaSource createMediaSource(Context context, WxVideoHeadlineImpl headline) {
        final Uri contentUri = Uri.parse(headline.getVideoContentUrl());
        final String adsUrl = getAdsUrl(context, headline);

        MediaSource mediaSource;
        if (adsUrl != null && resumePlayingAd) {
            currentPlayerState = PlayerState.PAUSED_AD;
            mediaSource = createAdMediaSource(context, contentUri, Uri.parse(adsUrl));
            minutesSecondsText.setVisibility(View.GONE);
        } else {
            currentPlayerState = PlayerState.PAUSED;
            mediaSource = exoCreator.createMediaSource(contentUri, null);
        }
        return mediaSource;
    }

    /**
     * Needs player and playerView to be set already, because the ads loader attaches to both. The
     * HTTP factory uses 8000 ms connect and read timeouts and allows cross-protocol redirects.
     * When the player view has no overlay frame, the content frame holds the ad UI instead.
     */
    private AdsMediaSource createAdMediaSource(Context context, Uri uri, Uri adsUri) {
        adsLoader = new ImaAdsLoader.Builder(context).buildForAdTag(adsUri);
        adsLoader.addCallback(videoAdPlayerCallback);

        final String userAgent = Util.getUserAgent(context, context.getPackageName());
        final DefaultHttpDataSourceFactory httpDataSourceFactory =
                new DefaultHttpDataSourceFactory(userAgent, null, 8000, 8000, true);
        final DataSource.Factory mediaDataSourceFactory = new DefaultDataSourceFactory(context, null, httpDataSourceFactory);

        adsLoader.attachPlayer(player, adEventListener, playerView);

        ViewGroup adsViewContainer = playerView.getOverlayFrameLayout();
        if (adsViewContainer == null) {
            adsViewContainer = playerView.findViewById(R.id.exo_content_frame);
        }
        return new AdsMediaSource(exoCreator.createMediaSource(uri, null), mediaDataSourceFactory, adsLoader, adsViewContainer);
    }

    /**
     * onPlay and onPause keep resumePlayingAd true, so a rebind while an ad is playing or paused
     * asks for ads again.
     */
    private final VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onPlay() {
            isPlayingAd = true;
            resumePlayingAd = true;
        }

        @Override
        public void onVolumeChanged(int percentage) {
        }

        @Override
        public void onPause() {
            resumePlayingAd = true;
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onLoaded() {
        }

        // Restores the counter, releases the ads loader and seeks the content to window 0,
        // position 0. The state becomes RESUMED so that overlay taps toggle the content from then
        // on.
        @Override
        public void onEnded() {
            isPlayingAd = false;
            minutesSecondsText.setVisibility(View.VISIBLE);

            releaseAd();

            resumePlayingAd = false;
            resumeWindow = 0;
            resumePosition = 0;
            seekVideoToResumePosition();
            currentPlayerState = PlayerState.RESUMED;
        }

        @Override
        public void onError() {
            // After an ad error the content goes on in the ad's paused or resumed state, so taps
            // reach it, and the next bind skips ads and shows the remaining-time text again.
            isPlayingAd = false;
            currentPlayerState = currentPlayerState == PlayerState.RESUMED_AD ? PlayerState.RESUMED
                    : currentPlayerState == PlayerState.PAUSED_AD ? PlayerState.PAUSED : currentPlayerState;
            resumePlayingAd = false;
            minutesSecondsText.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Ad playback states and load errors are only logged here.
     */
    private final AdsLoader.EventListener adEventListener = new AdsLoader.EventListener() {
        @Override
        public void onAdPlaybackState(AdPlaybackState adPlaybackState) {
            ALog.d.tagFmt(TAG, "onAdPlaybackState :: adPlaybackState = %s", adPlaybackState);
        }

        @Override
        public void onAdLoadError(AdsMediaSource.AdLoadException e, DataSpec dataSpec) {
            ALog.w.tagFmt(TAG, "onAdLoadError :: error = %s", e);
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdTapped() {
        }
    };

    /**
     * Of these events, only onPlayerStateChanged acts.
     */
    private final Player.EventListener playerEventListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            final String stateName;
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    stateName = "Player.STATE_BUFFERING";
                    break;
                case Player.STATE_ENDED:
                    stateName = "Player.STATE_ENDED";
                    break;
                case Player.STATE_IDLE:
                    stateName = "Player.STATE_IDLE";
                    break;
                case Player.STATE_READY:
                    stateName = "Player.STATE_READY";
                    break;
                default:
                    stateName = "[Unknown state]";
                    break;
            }

            ALog.d.tagFmt(TAG, "onPlayerStateChanged :: playWhenReady = %s :: playbackState = %s",
                            playWhenReady, stateName);

            // Playing means playWhenReady is true and the state is READY. Each such report starts
            // the remaining-time updates and records the resume position.
            final boolean isPlaying = player != null && playWhenReady && playbackState == Player.STATE_READY;
            if (isPlaying) {
                handler.post(updateProgressAction);
                updateResumePosition();
            }

            // Reports the share of the video watched as position * 100 / duration. For example,
            // 30000 ms of a 30000 ms video gives 100.
            if (playbackState == Player.STATE_ENDED) {
                WxWorks.getInstance().postAnalyticEvent(
                    new AnalyticEvent(
                        AnalyticEvent.EventType.VideoViewed,
                        headline.getTitle(),
                        headline.getUniqueId(),
                        player.getCurrentPosition() * 100.0F / player.getDuration()));
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onSeekProcessed() {
        }
    };


    private final TimeBar.OnScrubListener timeBarListener = new TimeBar.OnScrubListener() {
        @Override
        public void onScrubStart(TimeBar timeBar, long position) {
            ALog.d.tagFmt(TAG, "onScrubStart :: position = %d", position);
        }

        // Scrubbing stops the periodic refresh and shows duration minus the scrub position. The
        // refresh restarts when the player next reports playing and READY.
        @Override
        public void onScrubMove(TimeBar timeBar, long position) {
            if (player != null) {
                handler.removeCallbacks(updateProgressAction);
                final long duration = player.getDuration();
                setMinutesSecondsText(duration - position);
            }
        }

        @Override
        public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
            ALog.d.tagFmt(TAG, "onScrubStop :: position = %d :: canceled = %s", position, canceled);
        }
    };

    /**
     * The checkbox state sets the volume, so a check toggled with no player has no effect until
     * initVideoPlayer applies it.
     */
    private final CompoundButton.OnCheckedChangeListener muteUnmuteButtonListener =
            (buttonView, isChecked) -> setPlayerVolume(isChecked);

    /**
     * Shows the duration minus the current position, then schedules itself again 500 ms later.
     */
    private void updateRemainingTimeText() {
        if (player != null) {
            final long duration = player.getDuration();
            setMinutesSecondsText(duration - player.getCurrentPosition());
            handler.postDelayed(updateProgressAction, 500);
        }
    }

    /**
     * Rounds to the nearest second before splitting. For example, 125400 ms rounds to 125 s, which
     * is 2 minutes and 5 seconds, shown as "2:05". 45000 ms gives no minute part and shows ":45".
     */
    private void setMinutesSecondsText(long milliseconds) {
        long seconds = Math.round(milliseconds / 1000.f);
        final long minutes = seconds / 60;
        seconds %= 60;
        StringBuilder text = new StringBuilder(5).
            append(minutes > 0 ? minutes : "").
            append(String.format(locale, ":%02d", seconds));
        minutesSecondsText.setText(text);
    }

    private void setPlayerVolume(boolean soundOn) {
        // Does nothing once releasePlayer has set the player to null.
        if (player != null) {
            // A checked box means sound on.
            player.setVolume(soundOn ? VOLUME_ON : VOLUME_OFF);
        }
    }
}
