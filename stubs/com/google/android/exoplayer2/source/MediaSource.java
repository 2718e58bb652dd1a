package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for ExoPlayer 2.9's MediaSource (not served in that version): where the player reads its clip from. */
public interface MediaSource {
    /** Opens the clip's data; called on a background thread. */
    InputStream open() throws IOException;
}
