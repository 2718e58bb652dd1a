package im.ene.toro.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;

/** Stand-in for toro's ExoCreator (not served): makes the media source for a clip's URI. */
public interface ExoCreator {
    MediaSource createMediaSource(Uri uri, String fileExt);
}
