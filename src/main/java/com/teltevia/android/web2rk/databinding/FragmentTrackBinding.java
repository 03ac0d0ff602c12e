/*
 * Abstract binding base for the track layout. It holds one final reference per view with an id,
 * keeps the TrackScreen variable, and offers static inflate and bind helpers that all resolve to
 * R.layout.fragment_track. A subclass supplies the constructor arguments from the mapped view
 * array and implements setTracksreen. The included overlay binding is registered as a contained
 * binding of this one.
 */
package com.teltevia.android.web2rk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.dashboard.track.TrackScreen;

public abstract class FragmentTrackBinding extends ViewDataBinding {
    @NonNull
    public final TextView activeTaskHeader;
    @NonNull
    public final Group activeTaskgroup;
    @NonNull
    public final RecyclerView activetaskListView;
    @NonNull
    public final TextView dailySurveyHeader;
    @NonNull
    public final Guideline guideline;
    @NonNull
    public final TextView labelAbbrevations;
    @NonNull
    public final OverlayLayoutBinding overlaytackLayout;
    @NonNull
    public final RecyclerView surveyListView;
    @NonNull
    public final Group surveygroup;
    @Bindable
    protected TrackScreen mTracksreen;

    /**
     * _localFieldCount is passed through to the base class as the number of observed fields, which
     * the subclass sets to 1 for the overlay.
     */
    protected FragmentTrackBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView activeTaskHeader, Group activeTaskgroup, RecyclerView activetaskListView,
        TextView dailySurveyHeader, Guideline guideline, TextView labelAbbrevations,
        OverlayLayoutBinding overlaytackLayout, RecyclerView surveyListView, Group surveygroup) {
        super(_bindingComponent, _root, _localFieldCount);
        this.activeTaskHeader = activeTaskHeader;
        this.activeTaskgroup = activeTaskgroup;
        this.activetaskListView = activetaskListView;
        this.dailySurveyHeader = dailySurveyHeader;
        this.guideline = guideline;
        this.labelAbbrevations = labelAbbrevations;
        this.overlaytackLayout = overlaytackLayout;
        // setContainedBinding makes this binding the overlay's container, so a rebind the overlay
        // requests is routed through this binding rather than run on its own.
        setContainedBinding(this.overlaytackLayout);
        this.surveyListView = surveyListView;
        this.surveygroup = surveygroup;
    }

    public abstract void setTracksreen(@Nullable TrackScreen Tracksreen);

    @Nullable
    public TrackScreen getTracksreen() {
        return mTracksreen;
    }

    /**
     * The overloads without a component use the default DataBindingComponent. When attachToRoot is
     * true, the inflated root is added to root.
     */
    @NonNull
    public static FragmentTrackBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentTrackBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentTrackBinding>inflateInternal(inflater, R.layout.fragment_track, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentTrackBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and without attaching, so the caller must add the returned root view
     * to a hierarchy itself.
     */
    @NonNull
    @Deprecated
    public static FragmentTrackBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<FragmentTrackBinding>inflateInternal(inflater, R.layout.fragment_track, null, false, component);
    }
    /**
     * Wraps a view that was already inflated from fragment_track instead of inflating a new one.
     */
    @NonNull
    public static FragmentTrackBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentTrackBinding bind(@NonNull View view,
        @Nullable Object component) {
        return (FragmentTrackBinding)bind(component, view, R.layout.fragment_track);
    }
}
