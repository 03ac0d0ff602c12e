/*
 * Declares the views and four bindable values for one row built from the item_track layout, plus
 * static factories that create or attach a binding for that layout. Each factory ends in
 * ViewDataBinding.inflateInternal or bind, keyed by R.layout.item_track, so the data binding
 * library picks the concrete subclass. Getters only read the protected fields. The abstract
 * setters are where a subclass must store each value and schedule the view update.
 */
package com.teltevia.android.web2rk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.dashboard.track.SurveyItem;

public abstract class ItemTrackBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final ConstraintLayout itemrowclick;

  @NonNull
  public final TextView surveyDueOn;

  @NonNull
  public final TextView surveyFreqId;

  @NonNull
  public final TextView surveyLastFilledLabel;

  @NonNull
  public final ImageView tickIcon;

  /**
   * The subclass's binding pass reads these four values. Callers change them only through the
   * setters below, and each getter returns whatever was last set, or null before that.
   */
  @Bindable
  protected Boolean mFilledimage;

  @Bindable
  protected SurveyItem mItem;

  @Bindable
  protected String mDuetime;

  @Bindable
  protected String mFilleddate;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks. The view arguments
   * are kept in final fields, so they must be the views of this inflated layout.
   */
  protected ItemTrackBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guideline, TextView itemTitle, ConstraintLayout itemrowclick, TextView surveyDueOn,
      TextView surveyFreqId, TextView surveyLastFilledLabel, ImageView tickIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guideline = guideline;
    this.itemTitle = itemTitle;
    this.itemrowclick = itemrowclick;
    this.surveyDueOn = surveyDueOn;
    this.surveyFreqId = surveyFreqId;
    this.surveyLastFilledLabel = surveyLastFilledLabel;
    this.tickIcon = tickIcon;
  }

  /**
   * An implementation must store the value in mFilledimage so getFilledimage reflects it. Null is
   * accepted, and the implementation in this package treats it as false.
   */
  public abstract void setFilledimage(@Nullable Boolean filledimage);

  @Nullable
  public Boolean getFilledimage() {
    return mFilledimage;
  }

  public abstract void setItem(@Nullable SurveyItem item);

  @Nullable
  public SurveyItem getItem() {
    return mItem;
  }

  public abstract void setDuetime(@Nullable String duetime);

  @Nullable
  public String getDuetime() {
    return mDuetime;
  }

  public abstract void setFilleddate(@Nullable String filleddate);

  @Nullable
  public String getFilleddate() {
    return mFilleddate;
  }

  /**
   * Uses the default component. With attachToRoot true the row is added to root; with false, root
   * only supplies layout parameters.
   */
  @NonNull
  public static ItemTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This version of <code>inflate</code> is deprecated. Use
   * {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead.
   */
  @Deprecated
  @NonNull
  public static ItemTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemTrackBinding>inflateInternal(inflater, R.layout.item_track, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the row gets no layout parameters from a container until it is
   * added to one.
   */
  @NonNull
  public static ItemTrackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This version of <code>inflate</code> is deprecated. Use
   * {@link #inflate(LayoutInflater)} instead.
   */
  @Deprecated
  @NonNull
  public static ItemTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemTrackBinding>inflateInternal(inflater, R.layout.item_track, null, false, component);
  }

  /**
   * The view must come from the item_track layout, because the lookup is keyed by that layout id.
   */
  public static ItemTrackBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This version of <code>bind</code> is deprecated. Use
   * {@link #bind(View)} instead.
   */
  @Deprecated
  public static ItemTrackBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemTrackBinding)bind(component, view, R.layout.item_track);
  }
}
