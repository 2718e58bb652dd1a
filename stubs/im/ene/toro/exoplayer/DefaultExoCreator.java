package im.ene.toro.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;

import java.net.URL;

/**
 * Stand-in for toro's default ExoCreator (not served): the media source reads http(s) clips over
 * HttpURLConnection and any other URI (file, content) through the ContentResolver.
 */
public class DefaultExoCreator implements ExoCreator {
    private final Context context;

    public DefaultExoCreator(Context context) {
        this.context = context;
    }

    @Override
    public MediaSource createMediaSource(Uri uri, String fileExt) {
        return () -> "http".equals(uri.getScheme()) || "https".equals(uri.getScheme())
                ? new URL(uri.toString()).openConnection().getInputStream()
                : context.getContentResolver().openInputStream(uri);
    }
}
