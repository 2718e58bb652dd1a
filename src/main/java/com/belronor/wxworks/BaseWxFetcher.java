/*
 * Loads one kind of weather data over HTTP for a location, unit and language. fetch() builds the
 * request URL from the SDK's base URL and the subclass's endpoint(), then downloads and parses the
 * answer on a shared thread pool. The outcome is posted to the main thread, where report() keeps
 * the data on success and calls every registered listener with the data or the error. State copies
 * the last data and the request settings into a Parcelable, from which the protected constructor
 * rebuilds a fetcher.
 */
package com.belronor.wxworks;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A fetcher that asks the weather data service for one kind of data: fetch() loads it on a
 * background thread and reports the data or the error once to every listener on the main thread.
 */
public abstract class BaseWxFetcher implements WxFetcher {
    private static final String TAG = "BaseWxFetcher";
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * Threads are daemons, so a running download never keeps the process alive; the cached pool
     * adds a thread whenever all of them are busy.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "WxFetcher");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Keeps listeners in the order added and ignores adding the same one twice.
     */
    private final Set<Listener> listeners = new LinkedHashSet<>();
    /**
     * Replaced only by a successful fetch; a failure leaves the previous data.
     */
    private Object lastFetchedData;
    /**
     * Must be set before fetch(), which reads its latitude and longitude on the calling thread.
     */
    WxLocation location;
    WxUnit unit = C.DEFAULT_MEASUREMENT_UNITS;
    WxLanguage language = C.DEFAULT_LANGUAGE;

    protected BaseWxFetcher() {
    }

    protected BaseWxFetcher(State state) {
        lastFetchedData = state.data;
        location = state.location;
        unit = state.unit;
        language = state.language;
    }

    /** The service's path for this fetcher's data, after /v1/. */
    protected abstract String endpoint();

    /** Turns the service's answer into this fetcher's data. */
    protected abstract Object parse(JSONObject json) throws JSONException;

    public void addFetchListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeFetchListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void fetch() {
        // E.g. endpoint "daily" gives BASE/v1/daily?lat=..&lon=.., followed by the unit's id and
        // the language's API value.
        final String url = String.format(Locale.US, "%s/v1/%s?lat=%s&lon=%s&units=%s&language=%s",
                WxWorks.getInstance().getBaseUrl(), endpoint(), location.getLatitude(),
                location.getLongitude(), unit.id, language.apiValue());
        // Made on the calling thread but bound to the main looper, so listeners always run on the
        // main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Object data = null;
            Throwable error = null;
            try {
                data = parse(new JSONObject(get(url)));
            } catch (Exception e) {
                error = e;
            }
            final Object result = data;
            final Throwable failure = error;
            mainHandler.post(() -> report(result, failure));
        });
    }

    public Object getLastFetchedData() {
        return lastFetchedData;
    }

    public Parcelable createStateSnapshot() {
        return new State(this);
    }

    private void report(Object data, Throwable error) {
        ALog.d.tagFmt(TAG, "report :: fetcher = %s, error = %s", this, error);
        if (error == null) {
            lastFetchedData = data;
        }
        // Iterates over a copy, so a listener can add or remove listeners during its callback
        // without breaking the loop.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onFetchCompleted(this, data, error);
        }
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            int status = connection.getResponseCode();
            // Any status other than 200 fails the fetch without reading the body.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }

    /** A fetcher's last data (a Parcelable, or a set of them), location, units and language. */
    public static class State implements Parcelable {
        private final Object data;
        private final WxLocation location;
        private final WxUnit unit;
        private final WxLanguage language;

        State(BaseWxFetcher fetcher) {
            data = fetcher.lastFetchedData;
            location = fetcher.location;
            unit = fetcher.unit;
            language = fetcher.language;
        }

        State(Parcel in) {
            ClassLoader classLoader = State.class.getClassLoader();
            boolean isSet = in.readInt() == 1;
            Object value = in.readValue(classLoader);
            // The flag written first says whether a Set was flattened to a List; the data is then
            // rebuilt as a LinkedHashSet in the written order.
            data = isSet ? new LinkedHashSet<>((List<?>) value) : value;
            location = in.readParcelable(classLoader);
            unit = WxUnit.valueOf(in.readString());
            language = WxLanguage.valueOf(in.readString());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(data instanceof Set ? 1 : 0);
            // Parcel.writeValue accepts a List but not a Set, so a Set is written as an ArrayList.
            // The Parcel constructor must read the fields in this same order.
            dest.writeValue(data instanceof Set ? new ArrayList<>((Set<?>) data) : data);
            dest.writeParcelable(location, flags);
            dest.writeString(unit.name());
            dest.writeString(language.name());
        }

        public static final Creator<State> CREATOR = new Creator<State>() {
            @Override
            public State createFromParcel(Parcel in) {
                return new State(in);
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        };
    }
}
