/*
 * Turns a list of tour items into one fetcher per needed fetcher class, always led by a daily
 * almanac fetcher, runs them together and records each fetcher's success in a map keyed by fetcher
 * instance. Once every fetcher has reported, one Handler message, delayed by two seconds and
 * replaced by any later completion, tells the listeners, passing an error when any fetch failed.
 * Items then read data by fetcher class, and hasAllDataFor decides whether an item's required data
 * is there. initialize or onRestoreInstanceState must set up fetchers before fetchData, and State
 * saves a snapshot per fetcher class for that restore.
 */
package com.belronor.wxworks;

import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Weather Tour data fetcher.
 */
class WeatherTourDataFetcher {
    private static final String TAG = "WeatherTourDataFetcher";

    private static final int MSG_NOTIFY_FETCH_COMPLETED = 1;

    private static final long MSG_NOTIFY_FETCH_COMPLETED_DELAY_MILLIS = 2000;

    /**
     * Insertion-ordered set: listeners are told in the order added, and a duplicate add is
     * ignored.
     */
    private final Set<OnFetchCompletedListener> onFetchCompletedListeners = new LinkedHashSet<>();

    private final List<BaseWxFetcher> fetchers = new ArrayList<>();

    /**
     * Result per fetcher instance, true on success; a fetcher without an entry has not reported
     * since the last fetchData or initialize.
     */
    private final Map<BaseWxFetcher, Boolean> fetchersFetchSucceeded = new HashMap<>();

    /**
     * Bound to the Looper of the thread that creates this object, so listeners are called on that
     * thread. The message carries the last reporting fetcher's error in obj, the failed count in
     * arg1 and the total in arg2; with obj null, arg1 = 1 and arg2 = 3 the listeners get an
     * IOException reading "1 of 3 weather data fetches failed", and with no failures they get
     * null.
     */
    private final Handler notifyFetchCompletedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A fetch that failed before the last one completed is reported through the count.
            notifyFetchCompleted(msg.obj instanceof Throwable ? (Throwable) msg.obj : msg.arg1 > 0
                    ? new IOException(msg.arg1 + " of " + msg.arg2 + " weather data fetches failed") : null);
            return true;
        }
    });

    private final WxFetcher.Listener fetcherListener = new WxFetcher.Listener() {
        @Override
        public void onFetchCompleted(@Nonnull WxFetcher fetcher, @Nullable Object data, @Nullable Throwable e) {
            ALog.d.tagFmt(TAG, "onFetchCompleted :: fetcher = %s, data = %s, error = %s", fetcher, data, e);
            // Every registered fetcher is a BaseWxFetcher; a fetcher reporting again overwrites
            // its own entry, so the map holds at most one result per fetcher.
            fetchersFetchSucceeded.put((BaseWxFetcher) fetcher, e == null);
            if (isWeatherTourDataFetchCompleted()) {
                // A message still pending from an earlier completion is dropped, so only the
                // latest is delivered.
                notifyFetchCompletedHandler.removeMessages(MSG_NOTIFY_FETCH_COMPLETED);
                int failedFetchersCount = 0;
                for (final Boolean succeeded : fetchersFetchSucceeded.values()) {
                    if (!succeeded) failedFetchersCount++;
                }
                // obj is only this call's error, which may be null even when an earlier fetcher
                // failed; arg1 carries those earlier failures.
                Message completedMessage = notifyFetchCompletedHandler.obtainMessage(MSG_NOTIFY_FETCH_COMPLETED,
                        failedFetchersCount, fetchersFetchSucceeded.size(), e);

                //post message with delay so completions arriving close together are reported once
                notifyFetchCompletedHandler.sendMessageDelayed(completedMessage, MSG_NOTIFY_FETCH_COMPLETED_DELAY_MILLIS);
            }
        }
    };

    static class State implements Parcelable {

        /**
         * One snapshot per fetcher class, kept in fetcher order; the class is what restore uses to
         * rebuild the fetcher.
         */
        private final Map<Class<? extends BaseWxFetcher>, Parcelable> fetchersState;

        State(WeatherTourDataFetcher weatherTourDataFetcher) {
            super();
            fetchersState = new LinkedHashMap<>();
            for (BaseWxFetcher fetcher : weatherTourDataFetcher.fetchers) {
                fetchersState.put(fetcher.getClass(), fetcher.createStateSnapshot());
            }
        }

        State(Parcel source) {
            super();
            fetchersState = new LinkedHashMap<>();
            // Reads the layout writeToParcel produces: a count, then for each entry the fetcher's
            // Class, read as a Serializable, and its state Parcelable.
            int fetchersStateSize = source.readInt();
            for (int i = 0; i < fetchersStateSize; i++) {
                @SuppressWarnings("unchecked")
                Class<? extends BaseWxFetcher> baseWxFetcherClass =
                        (Class<? extends BaseWxFetcher>) source.readSerializable();
                Parcelable baseWxFetcherState =
                        source.readParcelable(State.class.getClassLoader());
                fetchersState.put(baseWxFetcherClass, baseWxFetcherState);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(fetchersState.size());
            for (Map.Entry<Class<? extends BaseWxFetcher>, Parcelable> fetcherEntry : fetchersState.entrySet()) {
                dest.writeSerializable(fetcherEntry.getKey());
                dest.writeParcelable(fetcherEntry.getValue(), flags);
            }
        }

        public static final Creator<WeatherTourDataFetcher.State> CREATOR = new Creator<WeatherTourDataFetcher.State>() {
            public WeatherTourDataFetcher.State createFromParcel(Parcel source) {
                return new WeatherTourDataFetcher.State(source);
            }

            public WeatherTourDataFetcher.State[] newArray(int size) {
                return new WeatherTourDataFetcher.State[size];
            }
        };
    }

    interface OnFetchCompletedListener {
        void onFetchCompleted(@Nullable Throwable e);
    }

    void initialize(@Nonnull List<WeatherTourItem> weatherTour, @Nonnull WxLocation location,
                    @Nonnull WxLanguage language, @Nonnull WxUnit units) {

        ALog.d.tagFmt(TAG, "initialize :: items = %s, location = %s, language = %s, units = %s",
                weatherTour, location, language, units);

        // Old fetchers lose the listener so late results from them can't land in the cleared
        // result map.
        for (BaseWxFetcher baseWxFetcher : fetchers) {
            baseWxFetcher.removeFetchListener(fetcherListener);
        }
        fetchers.clear();
        fetchersFetchSucceeded.clear();

        // The almanac fetcher is always created first, whatever the items ask for.
        final WxAlmanacDailyFetcher almanacDailyFetcher = new WxAlmanacDailyFetcher();
        almanacDailyFetcher.setUnit(units).setLanguage(language).setLocation(location);
        almanacDailyFetcher.addFetchListener(fetcherListener);
        fetchers.add(almanacDailyFetcher);

        for (WeatherTourItem item : weatherTour) {
            for (final Class<? extends BaseWxFetcher> fetcherClass : item.fetcherClasses()) {
                // A class is skipped if any existing fetcher is an instance of it, subclasses
                // included; e.g. an item naming the almanac class reuses the fetcher above, and
                // two items naming the same class share one fetcher.
                boolean skip = false;
                for (BaseWxFetcher existingFetcher : fetchers) {
                    skip |= fetcherClass.isInstance(existingFetcher);
                    if (skip) {
                        break;
                    }
                }
                if (!skip) {
                    BaseWxFetcher fetcher = null;
                    try {
                        // newInstance needs an accessible no-argument constructor; any failure
                        // leaves fetcher null and that class is skipped without a log.
                        fetcher = fetcherClass.newInstance();
                    } catch (Exception e) {
                    }
                    if (fetcher != null) {
                        // Location, and units plus language, are applied only to fetchers that
                        // implement the matching interface.
                        if (fetcher instanceof WxLocationBasedFetcher) {
                            ((WxLocationBasedFetcher) fetcher).setLocation(location);
                        }
                        if (fetcher instanceof WxWeatherBasedFetcher) {
                            ((WxWeatherBasedFetcher) fetcher).setUnit(units).setLanguage(language);
                        }
                        fetcher.addFetchListener(fetcherListener);
                        fetchers.add(fetcher);
                    }
                }
            }
        }
    }

    void fetchData() {
        ALog.d.tagMsg(TAG, "fetchData");
        // Clearing the results first makes completion wait until every fetcher reports again.
        fetchersFetchSucceeded.clear();
        // Fetchers run when no provisioning info exists yet or the mobile-widgets feature enables
        // the Weather Tour Widget; otherwise nothing is fetched and ALog.throwIt is handed an
        // UnsupportedOperationException.
        if (WxWorks.getInstance().getProvisioningInfo() == null
                || WxWorks.getInstance().getServiceInfoParamsOfFeature(
                ProvisioningInfo.Feature.MOBILE_WIDGETS).getEnabledFeatures().weatherTourWidget) {
            for (BaseWxFetcher baseWxFetcher : fetchers) {
                baseWxFetcher.fetch();
            }
        } else {
            ALog.throwIt(this,
                    new UnsupportedOperationException("Weather Tour Widget feature not authorized"));
        }
    }

    void addOnFetchCompletedListener(@Nonnull OnFetchCompletedListener listener) {
        ALog.d.tagFmt(TAG, "addOnFetchCompletedListener :: listener = %s", listener);
        // A newly added listener hears about an already finished fetch at once, with an error if
        // a fetch failed; adding the same listener twice does nothing.
        if (onFetchCompletedListeners.add(listener) && isWeatherTourDataFetchCompleted()) {
            listener.onFetchCompleted(fetchersFetchSucceeded.containsValue(false)
                    ? new IOException("A weather data fetch failed") : null);
        }
    }

    void removeOnFetchCompletedListener(@Nonnull OnFetchCompletedListener listener) {
        ALog.d.tagFmt(TAG, "removeOnFetchCompletedListener :: listener = %s", listener);
        onFetchCompletedListeners.remove(listener);
    }

    private boolean isWeatherTourDataFetchCompleted() {
        // Complete when every current fetcher has a result entry, looked up by the fetcher objects
        // themselves; an empty fetcher list counts as complete.
        final boolean completed = fetchersFetchSucceeded.keySet().containsAll(fetchers);
        ALog.d.tagFmt(TAG, "isWeatherTourDataFetchCompleted :: completed = %b have %d need %d"
                , completed, fetchersFetchSucceeded.size(), fetchers.size());
        for (BaseWxFetcher baseWxFetcher : fetchers) {
            ALog.d.tagMsg(TAG, "  Want:", baseWxFetcher.getClass().getSimpleName(),
                    "  Have:", fetchersFetchSucceeded.get(baseWxFetcher));
        }
        return completed;
    }

    Map<Class<? extends BaseWxFetcher>, Object> getWeatherTourItemData(@Nonnull WeatherTourItem item) {
        Map<Class<? extends BaseWxFetcher>, Object> weatherTourItemData = new HashMap<>();
        // Each class the item names maps to the data of the first matching fetcher, or null when
        // none matches or it has no data yet.
        for (final Class<? extends BaseWxFetcher> fetcherClass : item.fetcherClasses()) {
            weatherTourItemData.put(fetcherClass, getDataFor(fetcherClass));
        }
        ALog.d.tagFmt(TAG, "getWeatherTourItemData :: item = %s, weatherTourItemData = %s",
                item, weatherTourItemData);
        return weatherTourItemData;
    }

    boolean hasAllDataFor(@Nonnull WeatherTourItem item) {
        boolean hasAllData = true;
        for (final Class<? extends BaseWxFetcher> fetcherClass : item.fetcherClasses()) {
            // The non-short-circuit & evaluates both lookups; a required class passes only with a
            // recorded success and non-null data, so a success with null data fails. An optional
            // class always passes, and the loop stops at the first required class that fails.
            boolean dataOrOptional = getSucceededStateFor(fetcherClass) & getDataFor(fetcherClass) != null;
            if (item.isOptional(fetcherClass)) dataOrOptional |= true;
            hasAllData &= dataOrOptional;
            if (!hasAllData) {
                break;
            }
        }
        ALog.d.tagFmt(TAG, "hasAllDataFor :: item = %s, hasAllData = %b", item, hasAllData);
        return hasAllData;
    }

    Parcelable onSaveInstanceState() {
        // The snapshot is taken from each fetcher at this moment; the success map is not saved.
        final State state = new State(this);
        ALog.d.tagFmt(TAG, "onSaveInstanceState :: state = %s", state);
        return state;
    }

    void onRestoreInstanceState(@Nullable Parcelable state) {

        ALog.d.tagFmt(TAG, "onRestoreInstanceState :: state = %s", state);

        if (state != null) {

            State weatherTourDataFetcherState = null;
            // A Parcelable of any other class is only logged.
            if (state instanceof State) {
                weatherTourDataFetcherState = (State) state;
            }

            if (weatherTourDataFetcherState == null) {
                ALog.d.tagFmt(TAG, "onRestoreInstanceState :: state = %s; failed to restore state, unknown state class", state);
            } else {

                for (Map.Entry<Class<? extends BaseWxFetcher>, Parcelable> e : weatherTourDataFetcherState.fetchersState.entrySet()) {

                    Class<? extends BaseWxFetcher> fetcherClass = e.getKey();
                    BaseWxFetcher restoredFetcher = null;
                    try {
                        // Each saved class is rebuilt through its public constructor taking a
                        // BaseWxFetcher.State; a missing constructor, a failed cast or a throwing
                        // constructor is logged and that class is skipped.
                        Constructor<? extends BaseWxFetcher> fetcherConstructor = fetcherClass.getConstructor(BaseWxFetcher.State.class);
                        restoredFetcher = fetcherConstructor.newInstance((BaseWxFetcher.State) e.getValue());
                        // Restored fetchers are appended to the current list and have no result
                        // entry until they report again.
                        fetchers.add(restoredFetcher);
                        restoredFetcher.addFetchListener(fetcherListener);
                    } catch (Exception ex) {
                        ALog.d.tagFmt(TAG, "onRestoreInstanceState :: failed to restore fetcher = %s, e = %s", fetcherClass, ex);
                    }
                }
            }
        }
    }

    List<BaseWxFetcher> getFetchers() {
        // Returns the live list, so changes made through it affect this object.
        return fetchers;
    }

    private void notifyFetchCompleted(@Nullable Throwable error) {
        ALog.d.tagFmt(TAG, "notifyFetchCompleted :: onFetchCompletedListeners = %s", onFetchCompletedListeners);
        final Iterator<OnFetchCompletedListener> onFetchCompletedListenersIterator =
                new ArrayList<>(onFetchCompletedListeners).iterator();
        while (onFetchCompletedListenersIterator.hasNext()) {
            OnFetchCompletedListener listener = onFetchCompletedListenersIterator.next();
            listener.onFetchCompleted(error);
        }
    }

    private boolean getSucceededStateFor(Class<? extends BaseWxFetcher> fetcherClass) {
        boolean succeededState = false;
        // Takes the first matching entry in HashMap order, which is unspecified; no match gives
        // false.
        for (Map.Entry<BaseWxFetcher, Boolean> e : fetchersFetchSucceeded.entrySet()) {
            if (fetcherClass.isInstance(e.getKey())) {
                succeededState = e.getValue();
                break;
            }
        }
        ALog.d.tagFmt(TAG, "getFetchSucceededStateFor :: fetcherClass = %s, succeededState = %b", fetcherClass, succeededState);
        return succeededState;
    }

    private Object getDataFor(Class<? extends BaseWxFetcher> fetcherClass) {
        Object data = null;
        // The first matching fetcher in list order wins.
        for (BaseWxFetcher fetcher : fetchers) {
            if (fetcherClass.isInstance(fetcher)) {
                data = fetcher.getLastFetchedData();
                break;
            }
        }
        ALog.d.tagFmt(TAG, "getDataFor :: fetcherClass = %s, data = %s", fetcherClass, data);
        return data;
    }
}
