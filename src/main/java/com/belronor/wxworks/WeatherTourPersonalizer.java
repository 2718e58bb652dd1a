/*
 * Builds a personalized tour from a list of candidate items. It first generates weather events,
 * then keeps each item whose data the fetcher has and whose showMe accepts it. Each kept item
 * expands into up to its allowed number of slides, each with its own state, and then every slide
 * gets a background. The three lists are parallel, with index i in each describing the same slide,
 * and getWeatherTour wraps them. Listeners are told two seconds later through a Handler message,
 * and a new personalize call cancels any pending notice before scheduling a fresh one.
 */
package com.belronor.wxworks;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class WeatherTourPersonalizer {
    private static final String TAG = WeatherTourPersonalizer.class.getSimpleName();

    private static final String[] GENERIC_BACKGROUNDS = {
            "wxworks_weather_tour_background_generic_001",
            "wxworks_weather_tour_background_generic_002",
            "wxworks_weather_tour_background_generic_003",
            "wxworks_weather_tour_background_generic_004"
    };
    /**
     * pickBackground always returns the same image for ENGAGE_VIDEO, so without this exemption two
     * consecutive video slides could never pass the differing-background check.
     */
    private static final Set<WeatherTourItem> ITEMS_WITH_FIXED_BACKGROUND = new HashSet<>();
    static {
        ITEMS_WITH_FIXED_BACKGROUND.add(WeatherTourItem.ENGAGE_VIDEO);
    }

    private static final int MSG_PERSONALIZE = 1;
    /**
     * The delay is in milliseconds, measured from the end of personalize until listeners are
     * notified.
     */
    private static final long MSG_PERSONALIZE_DELAY = 2000;

    private static final int MAX_ENGAGE_CHICKLETS_TO_SHOW = 3;

    private WxWeatherEvent.WxWeatherEvents weatherEvents;

    /**
     * This Handler uses the Looper of the thread that constructs this object, so completion
     * listeners run on that thread.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = true;
            switch (msg.what) {
                case MSG_PERSONALIZE:
                    notifyPersonalizationCompleted();
                    break;
                default:
                    // Returning false for unknown codes lets the Handler handle those messages
                    // itself.
                    result = false;
            }

            return result;
        }
    });

    private final List<OnPersonalizationCompletedListener> listeners = new ArrayList<>();
    private final List<WeatherTourItem> personalizedWeatherTour = new ArrayList<>();
    private final List<WeatherTourItemHolder.State> personalizedWeatherTourState = new ArrayList<>();
    private final List<String> itemBackgrounds = new ArrayList<>();

    interface OnPersonalizationCompletedListener {
        void onPersonalizationCompleted();
    }

    void personalize(Context context,
                     List<WeatherTourItem> weatherTourItems,
                     WxLocation location,
                     WxLanguage language,
                     WxUnit units,
                     WeatherTourDataFetcher fetcher) {
        ALog.d.tagFmt(TAG, "personalize :: context = %s, items = %s, location = %s, language = %s, units = %s, fetcher = %s",
                context, weatherTourItems, location, language, units, fetcher);
        // All three lists are cleared, so a repeat call rebuilds the tour instead of appending to
        // it.
        personalizedWeatherTour.clear();
        personalizedWeatherTourState.clear();
        itemBackgrounds.clear();

        weatherEvents = WeatherRules.generateEvents(context, location, language, units, fetcher.getFetchers());

        for (WeatherTourItem weatherTourItem : weatherTourItems) {
            // showMe receives the slides accepted so far, so an item's decision can depend on
            // items earlier in the candidate order.
            if (fetcher.hasAllDataFor(weatherTourItem) && weatherTourItem.showMe(context,
                    personalizedWeatherTour, location, language, units, fetcher, weatherEvents)) {
                addItemToWeatherTour(weatherTourItem, fetcher);
            }
        }

        // Pick a background for each slide that differs from the previous slide's one,
        // unless both slides are the same item with a fixed background
        for (int i = 0; i < personalizedWeatherTour.size(); i++) {
            WeatherTourItem currItem = personalizedWeatherTour.get(i);

            boolean selected = false;
            while (!selected) {
                // Random draws repeat until one is accepted; with four generic images, each draw
                // has a three-in-four chance of differing from the previous slide.
                String bg = pickBackground(currItem);

                if (i == 0) {
                    itemBackgrounds.add(bg);
                    selected = true;
                } else {
                    WeatherTourItem prevItem = personalizedWeatherTour.get(i - 1);
                    String prevItemBg = itemBackgrounds.get(i - 1);

                    // For example, if the previous slide used generic_002 and the draw is
                    // generic_002, the draw is rejected and another is made. Two consecutive
                    // ENGAGE_VIDEO slides both get the engage background, and the second condition
                    // accepts it.
                    selected = !prevItemBg.equals(bg) || (prevItem == currItem && ITEMS_WITH_FIXED_BACKGROUND.contains(currItem));
                    if (selected) {
                        itemBackgrounds.add(bg);
                    }
                }
            }
        }
        // The pending notice is removed before a new one is posted, so back-to-back calls produce
        // a single notice two seconds after the last call.
        handler.removeMessages(MSG_PERSONALIZE);
        handler.sendEmptyMessageDelayed(MSG_PERSONALIZE, MSG_PERSONALIZE_DELAY);
    }

    void addOnPersonalizationCompletedListener(OnPersonalizationCompletedListener listener) {
        ALog.d.tagFmt(TAG, "addOnPersonalizationCompletedListener :: listener = %s", listener);
        listeners.add(listener);
    }

    void removeOnPersonalizationCompletedListener(OnPersonalizationCompletedListener listener) {
        ALog.d.tagFmt(TAG, "removeOnPersonalizationCompletedListener :: listener = %s", listener);
        listeners.remove(listener);
    }

    WeatherTour getWeatherTour() {
        return new WeatherTour(personalizedWeatherTour, personalizedWeatherTourState, itemBackgrounds);
    }

    WxWeatherEvent.WxWeatherEvents getWeatherEvents() {
        return weatherEvents;
    }

    private String pickBackground(WeatherTourItem item) {
        String ret;
        switch (item) {
            case ENGAGE_VIDEO:
                ret = "wxworks_weather_tour_background_engage";
                break;
            default:
                // Math.random() is in [0, 1), so multiplying by 4 and truncating gives an index
                // from 0 to 3.
                ret = GENERIC_BACKGROUNDS[(int) (GENERIC_BACKGROUNDS.length * Math.random())];
                break;
        }

        return ret;
    }

    private void notifyPersonalizationCompleted() {
        ALog.d.tagMsg(TAG, "notifyPersonalizationCompleted");
        // Looping over a copy lets a listener add or remove listeners inside its callback without
        // a ConcurrentModificationException.
        for (OnPersonalizationCompletedListener listener : new ArrayList<>(listeners)) {
            listener.onPersonalizationCompleted();
        }
    }

    private void addItemToWeatherTour(WeatherTourItem item, WeatherTourDataFetcher fetcher) {
        for (int i = 0; i < item.numOfAllowedItemsOfThisType(); i++) {
            WeatherTourItemState itemState = item.createState(fetcher, i);
            // The child state is always built with index 0, whichever slide i is being created.
            WeatherTourItemState itemChildState = item.hasChild() ? item.child.createState(fetcher, 0) : null;
            // stop if there are no item state
            if (itemState == null) {
                break;
            }

            // The item is added once per slide, so repeated slides of one item sit next to each
            // other in the tour.
            personalizedWeatherTour.add(item);
            personalizedWeatherTourState.add(new WeatherTourItemHolder.State(item, itemState, itemChildState));
        }
    }
}
