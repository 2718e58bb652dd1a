/*
 * Hosts a nested vertical RecyclerView with one or two pages for a WeatherTourItem: the main item
 * at adapter position 0 and, if it has one, its child at position 1. The Parcelable State records
 * the visible page and each page's state; onBind builds the page list and scrolls to the saved
 * page, and onRecycled undoes that. Most calls are forwarded to the page view holder at
 * state.visibleItemPosition. showChild and showMain switch pages by smooth scrolling with a
 * one-shot listener that restarts the newly shown page. A start requested before that page is laid
 * out waits until its view attaches.
 */
package com.belronor.wxworks;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class WeatherTourItemHolder extends RecyclerView.ViewHolder {

    private static final String TAG = WeatherTourItemHolder.class.getSimpleName();

    /**
     * Used by the scroll listener when switching back to the main page. showChild only paused the
     * main page, so it resumes 2,000 ms after the first scroll callback instead of being
     * restarted.
     */
    private static final long RESUME_MAIN_WEATHER_TOUR_ITEM_DELAY_MILLIS = 2_000L;

    /**
     * Parcelable snapshot of one tour slot: the item, which page shows (0 main, 1 child) and each
     * page's state. The holder keeps the very object passed to onBind, so showChild and showMain
     * also change visibleItemPosition in the caller's State.
     */
    static class State implements Parcelable {

        private final WeatherTourItem item;

        private WeatherTourItemState mainItemState;
        private WeatherTourItemState childItemState;

        /**
         * The three-argument constructor leaves this at the int default 0, so a fresh State shows
         * the main page; this code assigns only 0 and 1.
         */
        private int visibleItemPosition;

        State(WeatherTourItem item,
              WeatherTourItemState mainItemState,
              WeatherTourItemState childItemState) {

            this.item = item;
            this.mainItemState = mainItemState;
            this.childItemState = childItemState;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: item id, visible position,
         * main state, child state. The item is rebuilt from its id with WeatherTourItem.valueOfID.
         */
        State(Parcel in) {

            this.item = WeatherTourItem.valueOfID(in.readInt());
            this.visibleItemPosition = in.readInt();

            this.mainItemState = in.readParcelable(WeatherTourItemState.class.getClassLoader());
            this.childItemState = in.readParcelable(WeatherTourItemState.class.getClassLoader());
        }

        boolean isShowingChild() {
            return 1 == this.visibleItemPosition;
        }

        boolean isShowingMain() {
            return 0 == this.visibleItemPosition;
        }

        boolean hasChild() {
            return this.item.hasChild();
        }

        WeatherTourItemState getMainItemState() {
            return mainItemState;
        }

        WeatherTourItemState getChildItemState() {
            return childItemState;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            // Only the item's id is written, and this order is the format State(Parcel) reads
            // back.
            dest.writeInt(this.item.id);
            dest.writeInt(this.visibleItemPosition);

            dest.writeParcelable(this.mainItemState, flags);
            dest.writeParcelable(this.childItemState, flags);
        }

        @Override
        public boolean equals(@Nullable Object o) {

            if (this == o) {
                return true;
            }

            if (!(o instanceof State)) {
                return false;
            }

            final State state = (State) o;

            // The visible position takes part in equality, so two States with the same item and
            // page states differ once one has switched pages. hashCode uses the same four fields
            // to stay consistent with this.
            return this.visibleItemPosition == state.visibleItemPosition
                   &&
                   this.item == state.item
                   &&
                   Objects.equals(this.mainItemState, state.mainItemState)
                   &&
                   Objects.equals(this.childItemState, state.childItemState);
        }

        @Override
        public int hashCode() {
            return Objects.hash(
                    this.item,
                    this.visibleItemPosition,
                    this.mainItemState,
                    this.childItemState
            );
        }

        @NonNull
        @Override
        public String toString() {

            return "State{"
                   +
                   "item=" + this.item
                   +
                   ", visibleItemPosition=" + this.visibleItemPosition
                   +
                   ", mainItemState=" + this.mainItemState
                   +
                   ", childItemState=" + this.childItemState
                   +
                   '}';
        }

        /**
         * Parcel.readParcelable uses this CREATOR to rebuild a State written with writeParcelable.
         */
        public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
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

    /**
     * Page list backing ItemAdapter, so each page's index is its adapter position: [item] or
     * [item, item.child]. It starts empty, onBind fills it and onRecycled clears it.
     */
    private List<WeatherTourItem> content = new ArrayList<>();

    private ProgressBar mainProgressBar;
    private ProgressBar childProgressBar;

    private State state;
    private WxWeatherEvent.WxWeatherEvents weatherEvents;

    private WeatherTourItem item;

    private WxWeatherTourWidget widget;

    /**
     * Set by start() when the visible page has no view holder yet. onViewAttachedToWindow starts
     * that page and clears the flag, and onRecycled resets it.
     */
    private boolean startOnWeatherTourItemViewHolderAttachedToWindow;

    /**
     * showChild and showMain add this listener just before smoothScrollToPosition, so it fires on
     * the first scroll step of a page switch.
     */
    private final RecyclerView.OnScrollListener onScrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView,
                                       int dx,
                                       int dy) {

                    super.onScrolled(recyclerView, dx, dy);

                    /* remove scroll listener immediately, not waiting for onScrollStateChanged()! */

                    WeatherTourItemHolder.this.view.removeOnScrollListener(this);

                    // Looks up the page that visibleItemPosition now names, because showChild or
                    // showMain set it before scrolling. The main page was only paused, so it
                    // resumes after the delay; the child was stopped and rewound by showMain, so
                    // it is started afresh.
                    final WeatherTourItemViewHolder itemViewHolder = (WeatherTourItemViewHolder) WeatherTourItemHolder.this.view.findViewHolderForAdapterPosition(
                            WeatherTourItemHolder.this.state.visibleItemPosition);

                    ALog.d.tagFmt(TAG,
                                  "onScrolled :: state = %s, itemViewHolder = %s",
                                  WeatherTourItemHolder.this.state,
                                  itemViewHolder);

                    if (0 == WeatherTourItemHolder.this.state.visibleItemPosition) {
                        itemViewHolder.resumeAfter(RESUME_MAIN_WEATHER_TOUR_ITEM_DELAY_MILLIS);
                    } else {
                        itemViewHolder.start();
                    }
                }
            };

    private LinearLayoutManager layoutManager;
    private RecyclerView view;

    private ItemAdapter adapter;

    /**
     * Inflates the holder layout and gives the inner list a vertical, non-reversed
     * LinearLayoutManager. The ItemAdapter created here stays with this holder across binds.
     */
    WeatherTourItemHolder(@NonNull ViewGroup parent) {

        super(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.weather_tour_item_holder,
                                     parent,
                                     false));

        this.view = this.itemView.findViewById(R.id.weather_tour_item_holder_view);

        this.layoutManager = new LinearLayoutManager(parent.getContext(),
                                                     RecyclerView.VERTICAL,
                                                     false);
        this.view.setLayoutManager(this.layoutManager);

        this.adapter = new ItemAdapter();
        this.view.setAdapter(this.adapter);
    }

    /**
     * content must be empty on entry, as the constructor and onRecycled leave it, so that index 0
     * is the main item and index 1 its child.
     */
    void onBind(WxWeatherTourWidget widget,
                WeatherTourItem item,
                ProgressBar mainProgressBar,
                ProgressBar childProgressBar,
                State state,
                WxWeatherEvent.WxWeatherEvents weatherEvents) {

        ALog.d.tagFmt(TAG,
                      "onBind :: widget = %s, item = %s, mainProgressBar = %s, childProgressBar = %s, state = %s, weatherEvents = %s",
                      widget,
                      item,
                      mainProgressBar,
                      childProgressBar,
                      state,
                      weatherEvents);

        this.widget = widget;

        this.item = item;

        this.mainProgressBar = mainProgressBar;
        this.childProgressBar = childProgressBar;

        this.state = state;
        this.weatherEvents = weatherEvents;

        // Example: an item with a child gives content [item, item.child] and getItemCount() 2; an
        // item without one gives [item] and 1.
        this.content.add(item);

        if (item.hasChild()) {
            this.content.add(item.child);
        }

        // The adapter's onBindViewHolder reads widget, state, the progress bars and weatherEvents
        // from this holder. They are all assigned above so that rebinding the pages sees the new
        // values.
        this.adapter.notifyDataSetChanged();

        // Restores the saved page without animation and without adding onScrollListener, so no
        // page is started here; a later start() does that.
        this.view.scrollToPosition(state.visibleItemPosition);
    }

    /**
     * Clears content and notifies the adapter so the nested pages are removed. It then drops every
     * reference taken in onBind and resets the deferred-start flag so it cannot carry into the
     * next bind.
     */
    void onRecycled() {

        ALog.d.tagFmt(TAG,
                      "onRecycled :: item = %s, content = %s",
                      this.item,
                      this.content);

        this.content.clear();

        this.adapter.notifyDataSetChanged();

        this.mainProgressBar = null;
        this.childProgressBar = null;

        this.state = null;
        this.weatherEvents = null;

        this.item = null;

        this.startOnWeatherTourItemViewHolderAttachedToWindow = false;

        this.widget = null;
    }

    boolean onTouchEvent(MotionEvent event) {

        ALog.d.tagFmt(TAG, "onTouchEvent :: event = %s", event);

        // Returns false, meaning not consumed, when the visible page has not been laid out.
        final WeatherTourItemViewHolder itemViewHolder = getVisibleItemViewHolder();
        if (null != itemViewHolder) {
            return itemViewHolder.onTouchEvent(event);
        }

        return false;
    }

    boolean onTap(int x, int y) {

        // Taps follow the same rule as onTouchEvent: no visible view holder means false.
        final WeatherTourItemViewHolder itemViewHolder = getVisibleItemViewHolder();
        if (null == itemViewHolder) {
            return false;
        }

        return itemViewHolder.onTap(x, y);
    }

    WeatherTourItem getItem() {
        return this.item;
    }

    void onLifecycleEvent(Lifecycle.Event event) {

        ALog.d.tagFmt(TAG, "onLifecycleEvent :: event = %s", event.toString());

        final WeatherTourItemViewHolder itemViewHolder = getVisibleItemViewHolder();
        if (null != itemViewHolder) {
            itemViewHolder.onLifecycleEvent(event);
        }
    }

    /* start/stop */

    void start() {

        ALog.d.tagFmt(TAG,
                      "start :: item = %s, state = %s",
                      this.item,
                      this.state);

        // findViewHolderForAdapterPosition returns null while the visible page is not laid out,
        // for example right after onBind. The start is then deferred to onViewAttachedToWindow;
        // otherwise the page is started and told it is shown at once.
        final WeatherTourItemViewHolder itemViewHolder = getVisibleItemViewHolder();

        if (null == itemViewHolder) {
            this.startOnWeatherTourItemViewHolderAttachedToWindow = true;
        } else {

            itemViewHolder.start();

            itemViewHolder.onChickletShown();
        }
    }

    void stop() {

        ALog.d.tagFmt(TAG,
                      "stop :: item = %s, state = %s",
                      this.item,
                      this.state);

        // Stops the visible page and tells it it is hidden. Nothing happens when it has no view
        // holder.
        final WeatherTourItemViewHolder itemViewHolder = getVisibleItemViewHolder();
        if (null != itemViewHolder) {

            itemViewHolder.stop();

            itemViewHolder.onChickletHidden();
        }
    }

    /* pause */

    void pause() {

        ALog.d.tagMsg(TAG,
                      "pause");

        // pause() is pauseFor with a duration of -1L; what that duration means is decided by the
        // page's pauseFor.
        this.pauseFor(-1L);
    }

    void pauseFor(long duration) {

        ALog.d.tagFmt(TAG,
                      "pauseFor :: millis = %d, item = %s, state = %s",
                      duration,
                      this.item,
                      this.state);

        // Unlike start, stop and the queries, pauseFor, resume, resumeAfter and both rewinds call
        // the visible page without a null check, so they require that page to be laid out.
        final WeatherTourItemViewHolder itemViewHolder = getVisibleItemViewHolder();

        itemViewHolder.pauseFor(duration);
    }

    /* resume */

    void resume() {

        ALog.d.tagFmt(TAG,
                      "resume :: item = %s, state = %s",
                      this.item,
                      this.state);

        final WeatherTourItemViewHolder itemViewHolder = getVisibleItemViewHolder();

        itemViewHolder.resume();
    }

    void resumeAfter(long delay) {

        ALog.d.tagFmt(TAG,
                      "resumeAfter :: millis = %d, item = %s, state = %s",
                      delay,
                      this.item,
                      this.state);

        final WeatherTourItemViewHolder itemViewHolder = getVisibleItemViewHolder();

        itemViewHolder.resumeAfter(delay);
    }

    /* rewind */

    void rewindToBeginning() {

        ALog.d.tagFmt(TAG,
                      "rewindToBeginning :: item = %s, state = %s",
                      this.item,
                      this.state);

        final WeatherTourItemViewHolder itemViewHolder = getVisibleItemViewHolder();

        itemViewHolder.rewindToBeginning();
    }

    void rewindToEnd() {
        ALog.d.tagMsg(TAG,
                      "rewindToEnd :: item = %s, state = %s",
                      this.item,
                      this.state);

        final WeatherTourItemViewHolder itemViewHolder = getVisibleItemViewHolder();

        itemViewHolder.rewindToEnd();
    }

    boolean hasChild() {

        return this.item.hasChild();
    }

    boolean isShowingChild() {

        return this.state.isShowingChild();
    }

    boolean isShowingMain() {

        return this.state.isShowingMain();
    }

    /**
     * Pauses the main page rather than stopping it, so the scroll listener can resume it on the
     * way back. The visible position is set to 1 before the listener is added and the scroll
     * begins, because onScrolled reads it to pick the page to start.
     */
    void showChild() {

        if (isShowingChild()) {
            ALog.d.tagMsg(TAG,
                          "showChild :: skipping, showing child already");
            return;
        }

        ALog.d.tagMsg(TAG,
                      "showChild");

        final WeatherTourItemViewHolder mainItemViewHolder = (WeatherTourItemViewHolder) this.view.findViewHolderForAdapterPosition(
                0);

        mainItemViewHolder.pause();

        this.state.visibleItemPosition = 1;

        this.view.addOnScrollListener(this.onScrollListener);

        this.view.smoothScrollToPosition(this.state.visibleItemPosition);
    }

    /**
     * Stops the child and rewinds it to its beginning, so the next showChild starts it from the
     * start. Position 0 is set before scrolling for the same reason as in showChild.
     */
    void showMain() {

        if (isShowingMain()) {
            ALog.d.tagMsg(TAG,
                          "showMain :: skipping, showing main already");
            return;
        }

        ALog.d.tagMsg(TAG,
                      "showMain");

        final WeatherTourItemViewHolder childItemViewHolder = (WeatherTourItemViewHolder) this.view.findViewHolderForAdapterPosition(
                1);

        childItemViewHolder.stop();

        childItemViewHolder.rewindToBeginning();

        this.state.visibleItemPosition = 0;

        this.view.addOnScrollListener(this.onScrollListener);

        this.view.smoothScrollToPosition(this.state.visibleItemPosition);
    }

    void onAlertDetailsShown() {

        final WeatherTourItemViewHolder itemViewHolder = getVisibleItemViewHolder();
        if (null != itemViewHolder) {
            itemViewHolder.onAlertDetailsShown();
        }
    }

    void onAlertDetailsHidden(int previousPosition) {

        final WeatherTourItemViewHolder itemViewHolder = getVisibleItemViewHolder();
        if (null != itemViewHolder) {
            itemViewHolder.onAlertDetailsHidden(previousPosition);
        }
    }

    boolean canFitAd() {

        // Reports false when the visible page has no view holder.
        final WeatherTourItemViewHolder itemViewHolder = getVisibleItemViewHolder();
        if (null != itemViewHolder) {
            return itemViewHolder.canFitAd();
        }

        return false;
    }

    int getNumberOfHighlightedWeatherEvents() {

        // Reports 0 while no visible page is laid out.
        final WeatherTourItemViewHolder itemViewHolder = getVisibleItemViewHolder();
        if (null == itemViewHolder) {
            return 0;
        }

        return itemViewHolder.getNumberOfHighlightedWeatherEvents();
    }

    /**
     * Returns null while the page at visibleItemPosition is not laid out. The cast holds because
     * ItemAdapter creates only WeatherTourItemViewHolder instances. It needs state, so it is
     * usable only between onBind and onRecycled.
     */
    private WeatherTourItemViewHolder getVisibleItemViewHolder() {

        return (WeatherTourItemViewHolder) WeatherTourItemHolder.this.view.findViewHolderForAdapterPosition(
                WeatherTourItemHolder.this.state.visibleItemPosition);
    }

    /**
     * Adapter for the one or two pages in content. The view type is each page's WeatherTourItem
     * id, which onCreateViewHolder turns back into the item with valueOfID so that the item builds
     * its own view holder.
     */
    private class ItemAdapter extends RecyclerView.Adapter<WeatherTourItemViewHolder> {

        @Override
        public WeatherTourItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            return WeatherTourItem.valueOfID(viewType)
                                  .createViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull WeatherTourItemViewHolder viewHolder,
                                     int position) {

            // Position 0 gets the main page's state and progress bar. Any other position, which in
            // content can only be 1, gets the child's. Location, units and language come from the
            // widget set in onBind.
            viewHolder.onBind(WeatherTourItemHolder.this.widget,
                              (0 == position)
                              ? WeatherTourItemHolder.this.state.mainItemState
                              : WeatherTourItemHolder.this.state.childItemState,
                              (0 == position)
                              ? WeatherTourItemHolder.this.mainProgressBar
                              : WeatherTourItemHolder.this.childProgressBar,
                              WeatherTourItemHolder.this.widget.getLocation(),
                              WeatherTourItemHolder.this.widget.getUnits(),
                              WeatherTourItemHolder.this.widget.getLanguage(),
                              WeatherTourItemHolder.this.weatherEvents);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull WeatherTourItemViewHolder holder) {

            super.onViewAttachedToWindow(holder);

            /* must start the item when it is visible */

            if (WeatherTourItemHolder.this.startOnWeatherTourItemViewHolderAttachedToWindow) {

                // Finds the holder's position through content.indexOf(holder.item) and starts only
                // the visible page, so attaching the other page leaves the deferred start pending.
                final int weatherTourItemViewHolderPosition = WeatherTourItemHolder.this.content.indexOf(
                        holder.item);

                if (weatherTourItemViewHolderPosition == WeatherTourItemHolder.this.state.visibleItemPosition) {
                    holder.start();
                    // The deferred start is done; later attaches are page switches, not starts.
                    WeatherTourItemHolder.this.startOnWeatherTourItemViewHolderAttachedToWindow = false;
                }
            }

            // Runs on every attach, whether or not a deferred start happened.
            holder.onAttachedToWindow();
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull WeatherTourItemViewHolder holder) {

            super.onViewDetachedFromWindow(holder);

            holder.onDetachedFromWindow();
        }

        @Override
        public void onViewRecycled(@NonNull WeatherTourItemViewHolder holder) {

            // The page is told before the adapter's own recycling step runs.
            holder.onRecycled();

            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            return WeatherTourItemHolder.this.content.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Example: content [main, child] with different ids gives two view types, each created
            // by its own item.
            return WeatherTourItemHolder.this.content.get(position).id;
        }
    }
}
