/*
 * Declares the views of the overlay_layout layout (a close image, two constraint layouts and a
 * message text view) along with one bindable text value. Static factories inflate or attach the
 * layout, and all of them route to inflateInternal or bind keyed by R.layout.overlay_layout. The
 * overloads that are not deprecated supply the default binding component. The subclass decides
 * what setText does with the value.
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
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltevia.android.web2rk.R;

public abstract class OverlayLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ConstraintLayout overlayLayout;

  @NonNull
  public final ConstraintLayout overlayView;

  @NonNull
  public final TextView txtOverlaymeassage;

  /**
   * Changed only through setText in the subclass, and null until then.
   */
  @Bindable
  protected String mText;

  /**
   * overlayLayout and overlayView are both ConstraintLayouts, so swapping these two arguments
   * would still compile but would bind the wrong views.
   */
  protected OverlayLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgClose, ConstraintLayout overlayLayout, ConstraintLayout overlayView,
      TextView txtOverlaymeassage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgClose = imgClose;
    this.overlayLayout = overlayLayout;
    this.overlayView = overlayView;
    this.txtOverlaymeassage = txtOverlaymeassage;
  }

  public abstract void setText(@Nullable String Text);

  @Nullable
  public String getText() {
    return mText;
  }

  /**
   * With attachToRoot true the overlay is added to root; with false, root only supplies layout
   * parameters.
   */
  @NonNull
  public static OverlayLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This version of <code>inflate</code> is deprecated. Use
   * {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead.
   */
  @Deprecated
  @NonNull
  public static OverlayLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<OverlayLayoutBinding>inflateInternal(inflater, R.layout.overlay_layout, root, attachToRoot, component);
  }

  /**
   * No parent is given, so the result is detached and has no layout parameters from a container.
   */
  @NonNull
  public static OverlayLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This version of <code>inflate</code> is deprecated. Use
   * {@link #inflate(LayoutInflater)} instead.
   */
  @Deprecated
  @NonNull
  public static OverlayLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<OverlayLayoutBinding>inflateInternal(inflater, R.layout.overlay_layout, null, false, component);
  }

  /**
   * The view must be the root of an inflated overlay_layout, because the lookup uses that layout
   * id.
   */
  public static OverlayLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This version of <code>bind</code> is deprecated. Use
   * {@link #bind(View)} instead.
   */
  @Deprecated
  public static OverlayLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (OverlayLayoutBinding)bind(component, view, R.layout.overlay_layout);
  }
}
