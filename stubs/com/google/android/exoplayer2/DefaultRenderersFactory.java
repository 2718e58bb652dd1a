package com.google.android.exoplayer2;

import android.content.Context;

/** Stand-in for ExoPlayer 2.9's DefaultRenderersFactory (not served in that version): the stand-in player renders nothing. */
public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
