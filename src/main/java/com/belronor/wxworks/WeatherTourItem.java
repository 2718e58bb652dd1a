/*
 * Enumerates the zones of a weather tour, each with a numeric id, a display time in milliseconds
 * and a child-zone field, and most of them supplying their own view holder and state. A caller
 * asks a zone for its fetcher classes, and the results come back from a WeatherTourDataFetcher as
 * a map keyed by fetcher class for that zone. createState casts each map entry to the type its
 * state constructor expects. showMe decides whether a zone joins the tour,
 * numOfAllowedItemsOfThisType caps how often it may repeat, and rank picks which instance a
 * repeated zone describes. adType and AdHeightDp give the ad shown with a zone and its height.
 */
package com.belronor.wxworks;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Define a list of WeatherTour items with their properties
 */
enum WeatherTourItem {

    /**
     * Current-conditions zone, shown for 15000 ms, the longest display time here; it keeps the
     * default no-ad size and the default showMe, so it is never filtered out by that check.
     */
    CURRENTS(0, 15000L, null) {
        @Override
        WeatherTourItemViewHolder createViewHolder(ViewGroup parent) {
            return new WeatherTourItemCurrentsViewHolder(parent);
        }

        // Current conditions are required and alerts are optional, so this zone can still be built
        // when the alerts fetch yields nothing.
        @Override
        List<Class<? extends BaseWxFetcher>> fetcherClasses() {
            final List<Class<? extends BaseWxFetcher>> list = new ArrayList<>();
            list.add(WxCurrentFetcher.class);
            list.add(WxAlertsFetcher.class);
            return list;
        }

        @Override
        boolean isOptional(Class<? extends BaseWxFetcher> fetcherClass) {
            // Only the alerts fetcher is optional; any other class, including the
            // current-conditions fetcher, falls through to false and stays required.
            return WxAlertsFetcher.class.equals(fetcherClass);
        }

        @Override
        WeatherTourItemState createState(WeatherTourDataFetcher wxFetcher, int rank) {
            // The map is keyed by fetcher class, and each cast must match the type that fetcher
            // stored, or a ClassCastException is thrown; an optional entry the map lacks comes
            // back as null and is passed on as such.
            final Map<Class<? extends BaseWxFetcher>, Object> fetchedData =
                    wxFetcher.getWeatherTourItemData(this);
            final WxAlertHeadlines alertHeadlines =
                    (WxAlertHeadlines) fetchedData.get(WxAlertsFetcher.class);
            final WxCurrentConditions currentConditions =
                    (WxCurrentConditions) fetchedData.get(WxCurrentFetcher.class);
            // Argument order is alerts first, then conditions, matching the state constructor.
            return new WeatherTourItemCurrentsState(alertHeadlines, currentConditions);
        }
    },

    /**
     * Hourly-forecast zone, 13000 ms, with a banner ad; like CURRENTS, it needs the hourly fetcher
     * and treats alerts as optional.
     */
    HOURLY(1, 13000L, null) {
        @Override
        WeatherTourItemViewHolder createViewHolder(ViewGroup parent) {
            return new WeatherTourItemHourlyViewHolder(parent);
        }

        @Override
        List<Class<? extends BaseWxFetcher>> fetcherClasses() {
            final List<Class<? extends BaseWxFetcher>> list = new ArrayList<>();
            list.add(WxHourlyFetcher.class);
            list.add(WxAlertsFetcher.class);
            return list;
        }
        @Override
        boolean isOptional(Class<? extends BaseWxFetcher> fetcherClass) {
            return WxAlertsFetcher.class.equals(fetcherClass);
        }

        @Override
        WeatherTourItemState createState(WeatherTourDataFetcher wxFetcher, int rank) {
            // Same lookup pattern as CURRENTS, with the hourly forecast in place of current
            // conditions.
            final Map<Class<? extends BaseWxFetcher>, Object> fetchedData =
                    wxFetcher.getWeatherTourItemData(this);
            final WxAlertHeadlines alertHeadlines =
                    (WxAlertHeadlines) fetchedData.get(WxAlertsFetcher.class);
            final WxHourlyForecast hourlyForecast =
                    (WxHourlyForecast) fetchedData.get(WxHourlyFetcher.class);
            return new WeatherTourItemHourlyState(alertHeadlines, hourlyForecast);
        }

        // Overrides the no-ad default, so AdHeightDp returns the banner's height for this zone.
        @Override
        AdSize adType() {
            return AdSize.BANNER;
        }
    },

    /**
     * Day-parts zone, 14000 ms, with a banner ad; day parts are required and alerts are optional.
     */
    DAY_PARTS(2, 14000L, null) {
        @Override
        WeatherTourItemViewHolder createViewHolder(ViewGroup parent) {
            return new WeatherTourItemDayPartsViewHolder(parent);
        }

        @Override
        List<Class<? extends BaseWxFetcher>> fetcherClasses() {
            final List<Class<? extends BaseWxFetcher>> list = new ArrayList<>();
            list.add(WxDayPartsFetcher.class);
            list.add(WxAlertsFetcher.class);
            return list;
        }
        @Override
        boolean isOptional(Class<? extends BaseWxFetcher> fetcherClass) {
            return WxAlertsFetcher.class.equals(fetcherClass);
        }

        @Override
        WeatherTourItemState createState(WeatherTourDataFetcher wxFetcher, int rank) {
            final Map<Class<? extends BaseWxFetcher>, Object> fetchedData =
                    wxFetcher.getWeatherTourItemData(this);
            final WxDayPartsForecast dayPartsForecast =
                    (WxDayPartsForecast) fetchedData.get(WxDayPartsFetcher.class);
            final WxAlertHeadlines alertHeadlines =
                    (WxAlertHeadlines) fetchedData.get(WxAlertsFetcher.class);
            // Unlike the other zones, this constructor takes the forecast first and the alerts
            // second.
            return new WeatherTourItemDayPartsState(dayPartsForecast, alertHeadlines);
        }

        @Override
        AdSize adType() {
            return AdSize.BANNER;
        }
    },

    /**
     * Seven-day zone, 14000 ms, with a banner ad, built from the daily forecast plus optional
     * alerts.
     */
    SEVEN_DAY(3, 14000L, null) {
        @Override
        WeatherTourItemViewHolder createViewHolder(ViewGroup parent) {
            return new WeatherTourItem7DayViewHolder(parent);
        }

        @Override
        List<Class<? extends BaseWxFetcher>> fetcherClasses() {
            final List<Class<? extends BaseWxFetcher>> list = new ArrayList<>();
            list.add(WxDailyFetcher.class);
            list.add(WxAlertsFetcher.class);
            return list;
        }
        @Override
        boolean isOptional(Class<? extends BaseWxFetcher> fetcherClass) {
            return WxAlertsFetcher.class.equals(fetcherClass);
        }

        @Override
        WeatherTourItemState createState(WeatherTourDataFetcher wxFetcher, int rank) {
            final Map<Class<? extends BaseWxFetcher>, Object> fetchedData =
                    wxFetcher.getWeatherTourItemData(this);
            final WxAlertHeadlines alertHeadlines =
                    (WxAlertHeadlines) fetchedData.get(WxAlertsFetcher.class);
            final WxDailyForecast dailyForecast =
                    (WxDailyForecast) fetchedData.get(WxDailyFetcher.class);
            return new WeatherTourItemSevenDayState(alertHeadlines, dailyForecast);
        }

        @Override
        AdSize adType() {
            return AdSize.BANNER;
        }
    },

    /**
     * Video zone, 12000 ms, without an ad; its single headlines fetcher is required because
     * isOptional is not overridden, and up to three instances may appear, told apart by rank.
     */
    ENGAGE_VIDEO(4, 12000L, null) {
        @Override
        WeatherTourItemViewHolder createViewHolder(ViewGroup parent) {
            return new WeatherTourItemEngageVideoViewHolder(parent);
        }

        @Override
        List<Class<? extends BaseWxFetcher>> fetcherClasses() {
            final List<Class<? extends BaseWxFetcher>> list = new ArrayList<>();
            list.add(WxHeadlinesFetcher.class);
            return list;
        }

        @Override
        boolean showMe(final Context context,
                       final List<WeatherTourItem> visitedZones,
                       final WxLocation wxLocation,
                       final WxLanguage wxLang,
                       final WxUnit wxUnit,
                       final WeatherTourDataFetcher wxFetcher,
                       final WxWeatherEvent.WxWeatherEvents wxWeatherEvents) {

            // The map value is cast unchecked to Set<WxHeadline>; a wrong element type would only
            // fail later, inside the loop.
            final Map<Class<? extends BaseWxFetcher>, Object> fetchedData =
                    wxFetcher.getWeatherTourItemData(this);
            final Set<WxHeadline> headlines =
                    (Set<WxHeadline>) fetchedData.get(WxHeadlinesFetcher.class);
            // With no headline set, or an empty one, there is nothing to play, so the zone is left
            // out.
            if (null == headlines || headlines.isEmpty()) {
                return false;
            }

            // Shown only if at least one headline has a playable video
            for (WxHeadline wxHeadline : headlines) {
                // A headline qualifies only if it is a WxVideoHeadlineImpl whose content URL is
                // neither null nor empty, as TextUtils.isEmpty treats both as empty; createState
                // applies the same test.
                if ((wxHeadline instanceof WxVideoHeadlineImpl)
                        && !TextUtils.isEmpty(((WxVideoHeadlineImpl) wxHeadline).getVideoContentUrl())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        WeatherTourItemState createState(WeatherTourDataFetcher wxFetcher, int rank) {
            final Map<Class<? extends BaseWxFetcher>, Object> fetchedData =
                    wxFetcher.getWeatherTourItemData(this);
            final Set<WxHeadline> headlines =
                    (Set<WxHeadline>) fetchedData.get(WxHeadlinesFetcher.class);

            // rank counts only qualifying headlines, in the set's iteration order. For example,
            // with [text, video A with URL, video B without URL, video C with URL] and rank 1, A
            // gets index 0, B is skipped and C gets index 1 and is returned.
            int currentIndex = 0;
            // The loop dereferences headlines, so this relies on the map holding a set for the
            // headlines fetcher, as showMe checks first.
            for (WxHeadline headline : headlines) {
                if ((headline instanceof WxVideoHeadlineImpl)
                        && !TextUtils.isEmpty(((WxVideoHeadlineImpl) headline).getVideoContentUrl())) {
                    if (currentIndex == rank) {
                        return new WeatherTourItemEngageVideoState((WxVideoHeadlineImpl) headline);
                    }
                    currentIndex++;
                }
            }
            // Reached when rank is at least the number of qualifying headlines, e.g. rank 2 with
            // only two playable videos.
            return null;
        }

        @Override
        int numOfAllowedItemsOfThisType() {
            // Allows up to three video zones, ranks 0 to 2, each drawing a different playable
            // headline.
            return 3;
        }
    },

    /**
     * Weekend zone, 14000 ms, with a banner ad; it needs day-part and hourly forecasts, with
     * alerts optional.
     */
    WEEKEND(5, 14000L, null) {
        @Override
        WeatherTourItemViewHolder createViewHolder(ViewGroup parent) {
            return new WeatherTourItemWeekendViewHolder(parent);
        }

        @Override
        List<Class<? extends BaseWxFetcher>> fetcherClasses() {
            final List<Class<? extends BaseWxFetcher>> list = new ArrayList<>();
            list.add(WxDayPartsFetcher.class);
            list.add(WxHourlyFetcher.class);
            list.add(WxAlertsFetcher.class);
            return list;
        }
        @Override
        boolean isOptional(Class<? extends BaseWxFetcher> fetcherClass) {
            return WxAlertsFetcher.class.equals(fetcherClass);
        }

        @Override
        boolean showMe(final Context context,
                       final List<WeatherTourItem> visitedZones,
                       final WxLocation wxLocation,
                       final WxLanguage wxLang,
                       final WxUnit wxUnit,
                       final WeatherTourDataFetcher wxFetcher,
                       final WxWeatherEvent.WxWeatherEvents wxWeatherEvents) {

            // Only the day-part forecast is checked here; the hourly forecast is read later, by
            // createState.
            final Map<Class<? extends BaseWxFetcher>, Object> fetchedData = wxFetcher.getWeatherTourItemData(this);
            final WxDayPartsForecast dayPartsForecast =
                    (WxDayPartsForecast) fetchedData.get(WxDayPartsFetcher.class);

            // Without a day-part forecast, neither the local time zone nor the content is known,
            // so the zone is hidden.
            if (null == dayPartsForecast) {
                return false;
            }

            // Hidden on Sunday from 10 o'clock local time on
            final WxDayPartsForecast.WxDayPartForecast currentDayPart = dayPartsForecast.forecasts.get(0);
            // The current time is taken in the zone of the first forecast's fcstValidLocal, so day
            // and hour are the location's local time, not the device's; forecasts must hold at
            // least one entry.
            final DateTime now = new DateTime(currentDayPart.fcstValidLocal.getZone());
            // Shown unless it is Sunday at 10:00 or later: Sunday 09:59 gives 10 > 9, which is
            // shown; Sunday 10:00 gives false; any Saturday hour is shown.
            return ((DateTimeConstants.SUNDAY != now.getDayOfWeek()) || (10 > now.getHourOfDay()));
        }

        @Override
        WeatherTourItemState createState(WeatherTourDataFetcher wxFetcher, int rank) {
            final Map<Class<? extends BaseWxFetcher>, Object> fetchedData =
                    wxFetcher.getWeatherTourItemData(this);
            final WxDayPartsForecast dayPartsForecast =
                    (WxDayPartsForecast) fetchedData.get(WxDayPartsFetcher.class);
            final WxHourlyForecast hourlyForecast =
                    (WxHourlyForecast) fetchedData.get(WxHourlyFetcher.class);
            final WxAlertHeadlines alertHeadlines =
                    (WxAlertHeadlines) fetchedData.get(WxAlertsFetcher.class);
            // Argument order is day parts, hourly forecast, then alerts.
            return new
                    WeatherTourItemWeekendState(dayPartsForecast, hourlyForecast, alertHeadlines);
        }

        @Override
        AdSize adType() {
            return AdSize.BANNER;
        }
    },

    /**
     * Map zone, 11000 ms, with a banner ad; it lists no fetchers, and its state is built without
     * any fetched data.
     */
    MAP(6, 11000L, null) {
        @Override
        WeatherTourItemViewHolder createViewHolder(ViewGroup parent) {
            return new WeatherTourItemMapViewHolder(parent);
        }

        @Override
        WeatherTourItemState createState(WeatherTourDataFetcher wxFetcher, int rank) {
            return new WeatherTourItemMapState();
        }

        @Override
        AdSize adType() {
            return AdSize.BANNER;
        }
    },

    /**
     * Intro zone, 5000 ms, with no data, state or view holder; both factories return null, so
     * callers must not rely on either being present.
     */
    INTRO(7, 5000L, null) {
        @Override
        WeatherTourItemState createState(WeatherTourDataFetcher wxFetcher, final int rank) {
            return null;
        }

        @Override
        WeatherTourItemViewHolder createViewHolder(ViewGroup parent) {
            return null;
        }
    },

    /**
     * Outro zone, mirroring INTRO: 5000 ms and null from both factories.
     */
    OUTRO(8, 5000L, null) {
        @Override
        WeatherTourItemState createState(WeatherTourDataFetcher wxFetcher, final int rank) {
            return null;
        }

        @Override
        WeatherTourItemViewHolder createViewHolder(ViewGroup parent) {
            return null;
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Data members
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * WeatherTourItem id (integer).
     */
    final int id;

    /**
     * Display time in milliseconds.
     */
    final long displayTimeMillis;

    /**
     * Child of this item
     */
    final WeatherTourItem child;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructs a WeatherTourItem with given values of ID, display time and child.
     *
     * @param id The WeatherTourItem ID.
     * @param displayTimeMillis The display time in milliseconds.
     * @param child The child item, null if none.
     */
    WeatherTourItem(final int id, final long displayTimeMillis, final WeatherTourItem child) {
        // Ids run 0 to 8 in declaration order; valueOfID maps an id back to its constant, so each
        // id must be unique.
        this.id = id;
        this.displayTimeMillis = displayTimeMillis;
        this.child = child;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Abstract methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    abstract WeatherTourItemState createState(WeatherTourDataFetcher wxFetcher, final int rank);

    /**
     * Every constant overrides this and createState; INTRO and OUTRO return null from both.
     */
    abstract WeatherTourItemViewHolder createViewHolder(ViewGroup parent);

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // code itself
    ////////////////////////////////////////////////////////////////////////////////////////////////

    boolean hasChild() {
        // Every constant above passes null as its child, so this is false for each of them as
        // declared.
        return child != null;
    }

    /**
     * Get the ad size shown with this zone.
     *
     * @return the ad size of this zone, {@link WeatherTourAd#NO_AD} if it shows no ad.
     */
    AdSize adType() {
        // CURRENTS, ENGAGE_VIDEO, INTRO and OUTRO keep this default; the other zones return
        // AdSize.BANNER.
        return WeatherTourAd.NO_AD;
    }

    /**
     * Get list of fetchers needed by this zone
     *
     * @return list of fetchers needed by this zone
     */
    List<Class<? extends BaseWxFetcher>> fetcherClasses() {
        // MAP, INTRO and OUTRO keep this immutable empty list, so nothing is fetched for them.
        return Collections.emptyList();
    }

    /**
     * Determine if a specific fetcher is optional
     *
     * @param fetcherClass Fetcher class
     * @return true if this fetcher is optional, false otherwise
     */
    boolean isOptional(final Class<? extends BaseWxFetcher> fetcherClass) {
        // By default every listed fetcher is required; only zones that override this relax the
        // alerts fetcher.
        return false;
    }

    /**
     * Return the maximum number of items allowed of this type to be placed on the animator
     *
     * @return Maximum number of items allowed
     */
    int numOfAllowedItemsOfThisType() {
        // One instance per tour unless overridden; ENGAGE_VIDEO raises this to three.
        return 1;
    }

    /**
     * Determine if a zone needs to be part of the weather tour with the given context and
     * weather tour zones.
     *
     * @param ctx Android Context.
     * @param tourZones already created weather tour zones.
     * @param loc Current weather location.
     * @param wxLang Weather language.
     * @param  wxUnit Weather unit.
     * @param wxFetcher Data fetcher holding the data fetched for this zone.
     * @param wxEvts Weather events.
     *
     * @return true if this zone needs to be shown, false otherwise.
     */
    boolean showMe(final Context ctx,
                   final List<WeatherTourItem> tourZones,
                   final WxLocation loc,
                   final WxLanguage wxLang,
                   final WxUnit wxUnit,
                   final WeatherTourDataFetcher wxFetcher,
                   final WxWeatherEvent.WxWeatherEvents wxEvts) {
        // Zones other than ENGAGE_VIDEO and WEEKEND keep this default and are always accepted by
        // this check.
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Class methods (basically static methods)
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Get a WeatherTourItem object from an integer id.
     *
     * @param id Integer id for WeatherTourItem object.
     *
     * @return WeatherTourItem object if found for a given integer id, null otherwise.
     */
    static WeatherTourItem valueOfID(final int id) {
        // Linear scan over values(), which returns a fresh array copy on each call; the first
        // matching id wins.
        for (final WeatherTourItem zone : values()) {
            if (zone.id == id) {
                return zone;
            }
        }
        // Unknown ids, such as 9 or -1, give null rather than an exception.
        return null;
    }

    /**
     * Get AD height, in DP, for a specific weather zone
     *
     * @param wxZone The zone to get AD height
     *
     * @return The height in DP of the AD
     */
    static int AdHeightDp(final WeatherTourItem wxZone) {
        // A null adType gives 0 dp; otherwise the result is the AdSize's own height. adType is
        // called twice, and wxZone must not be null.
        return (null ==  wxZone.adType()) ? 0 : wxZone.adType().getHeight();
    }
}
