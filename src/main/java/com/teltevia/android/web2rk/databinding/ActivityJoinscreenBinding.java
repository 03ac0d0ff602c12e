/*
 * Holds typed references to the views of the activity_joinscreen layout, including a nested
 * binding for an included icon_layout, plus one bindable JoinNowActivity variable named
 * tracksreen. Static inflate and bind methods create the binding for R.layout.activity_joinscreen
 * through ViewDataBinding helpers. These helpers produce a concrete subclass that passes every
 * view to the protected constructor. The constructor stores each reference and registers the
 * included binding as contained in this one, so the child's rebind requests go through this
 * binding. Callers set the variable through setTracksreen, which each subclass implements, and
 * read it back with getTracksreen.
 */
package com.teltevia.android.web2rk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.join.JoinNowActivity;

/**
 * All 35 fields are final and non-null, and one of them is a nested binding rather than a view, so
 * a subclass must supply every reference at construction.
 */
public abstract class ActivityJoinscreenBinding extends ViewDataBinding {
  @NonNull
  public final TextView IdAlreadyRegistered;

  @NonNull
  public final TextView IdBodyIneligible;

  @NonNull
  public final Button IdJoinNow;

  @NonNull
  public final TextView IdLearnMore;

  @NonNull
  public final Button IdOk;

  @NonNull
  public final TextView IdTitleIneligible;

  @NonNull
  public final ConstraintLayout LayoutIneligible;

  @NonNull
  public final ConstraintLayout backgrounddrawab;

  @NonNull
  public final Guideline backgroundimageguideline;

  @NonNull
  public final Group buttongroup;

  @NonNull
  public final Guideline guidelineend;

  @NonNull
  public final Guideline guidelineends;

  @NonNull
  public final Guideline guidelinenames;

  @NonNull
  public final Guideline guidelinepoweredby;

  @NonNull
  public final Guideline guidelinestart;

  @NonNull
  public final Guideline guidelinestarts;

  @NonNull
  public final Guideline guidenames;

  @NonNull
  public final Guideline iconguidelinebottom;

  @NonNull
  public final Guideline iconguidelinetop;

  @NonNull
  public final ImageView imgGla;

  @NonNull
  public final ImageView imgPoweredby;

  @NonNull
  public final ImageView imgTrial;

  /**
   * A binding object for the included icon layout, not a view; the views of that layout are
   * reached through its own fields.
   */
  @NonNull
  public final IconLayoutBinding includeiconlayot;

  @NonNull
  public final Group investigatorgroup;

  @NonNull
  public final TextView investigatornamelabel;

  @NonNull
  public final TextView investigatornames;

  @NonNull
  public final Group lymeLogo;

  @NonNull
  public final ConstraintLayout mainsLayout;

  @NonNull
  public final TextView orginastionname;

  @NonNull
  public final Group orginsationgroup;

  @NonNull
  public final TextView orgnamelabel;

  @NonNull
  public final ConstraintLayout outerLayout;

  @NonNull
  public final Group poweredbyPanel;

  @NonNull
  public final View toolbar;

  @NonNull
  public final TextView txtPowered;

  /**
   * Backing field for the tracksreen variable; null until setTracksreen stores a value, and
   * getTracksreen returns it as is.
   */
  @Bindable
  protected JoinNowActivity mTracksreen;

  /**
   * The view parameters follow the field declaration order, which the subclass must match slot by
   * slot; _localFieldCount tells the base class how many observable fields are watched.
   */
  protected ActivityJoinscreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView IdAlreadyRegistered, TextView IdBodyIneligible, Button IdJoinNow,
      TextView IdLearnMore, Button IdOk, TextView IdTitleIneligible,
      ConstraintLayout LayoutIneligible, ConstraintLayout backgrounddrawab,
      Guideline backgroundimageguideline, Group buttongroup, Guideline guidelineend,
      Guideline guidelineends, Guideline guidelinenames, Guideline guidelinepoweredby,
      Guideline guidelinestart, Guideline guidelinestarts, Guideline guidenames,
      Guideline iconguidelinebottom, Guideline iconguidelinetop, ImageView imgGla,
      ImageView imgPoweredby, ImageView imgTrial, IconLayoutBinding includeiconlayot,
      Group investigatorgroup, TextView investigatornamelabel, TextView investigatornames,
      Group lymeLogo, ConstraintLayout mainsLayout, TextView orginastionname,
      Group orginsationgroup, TextView orgnamelabel, ConstraintLayout outerLayout,
      Group poweredbyPanel, View toolbar, TextView txtPowered) {
    super(_bindingComponent, _root, _localFieldCount);
    this.IdAlreadyRegistered = IdAlreadyRegistered;
    this.IdBodyIneligible = IdBodyIneligible;
    this.IdJoinNow = IdJoinNow;
    this.IdLearnMore = IdLearnMore;
    this.IdOk = IdOk;
    this.IdTitleIneligible = IdTitleIneligible;
    this.LayoutIneligible = LayoutIneligible;
    this.backgrounddrawab = backgrounddrawab;
    this.backgroundimageguideline = backgroundimageguideline;
    this.buttongroup = buttongroup;
    this.guidelineend = guidelineend;
    this.guidelineends = guidelineends;
    this.guidelinenames = guidelinenames;
    this.guidelinepoweredby = guidelinepoweredby;
    this.guidelinestart = guidelinestart;
    this.guidelinestarts = guidelinestarts;
    this.guidenames = guidenames;
    this.iconguidelinebottom = iconguidelinebottom;
    this.iconguidelinetop = iconguidelinetop;
    this.imgGla = imgGla;
    this.imgPoweredby = imgPoweredby;
    this.imgTrial = imgTrial;
    this.includeiconlayot = includeiconlayot;
    // Registers the included binding as contained by this one, so its rebind requests are passed
    // up here; it runs after the assignment because it passes the field.
    setContainedBinding(this.includeiconlayot);
    this.investigatorgroup = investigatorgroup;
    this.investigatornamelabel = investigatornamelabel;
    this.investigatornames = investigatornames;
    this.lymeLogo = lymeLogo;
    this.mainsLayout = mainsLayout;
    this.orginastionname = orginastionname;
    this.orginsationgroup = orginsationgroup;
    this.orgnamelabel = orgnamelabel;
    this.outerLayout = outerLayout;
    this.poweredbyPanel = poweredbyPanel;
    this.toolbar = toolbar;
    this.txtPowered = txtPowered;
  }

  /**
   * The subclass decides how the value is stored; null is accepted.
   */
  public abstract void setTracksreen(@Nullable JoinNowActivity tracksreen);

  @Nullable
  public JoinNowActivity getTracksreen() {
    return mTracksreen;
  }

  @NonNull
  public static ActivityJoinscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil; the deprecated overload does the inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityJoinscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.activity_joinscreen under root; with attachToRoot false, root only
    // supplies layout parameters.
    return ViewDataBinding.<ActivityJoinscreenBinding>inflateInternal(inflater, R.layout.activity_joinscreen, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityJoinscreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityJoinscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the returned root view is not attached to
    // any parent.
    return ViewDataBinding.<ActivityJoinscreenBinding>inflateInternal(inflater, R.layout.activity_joinscreen, null, false, component);
  }

  @NonNull
  public static ActivityJoinscreenBinding bind(@NonNull View view) {
    // Forwards with the default component to the deprecated overload.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityJoinscreenBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds view against R.layout.activity_joinscreen through the base class and casts the result
    // to this type.
    return (ActivityJoinscreenBinding)bind(component, view, R.layout.activity_joinscreen);
  }
}
