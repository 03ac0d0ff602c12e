/*
 * Abstract binding base for the icon layout. It holds one final reference per view with an id: a
 * title TextView, an ImageView, a ConstraintLayout and three Guidelines. It declares no layout
 * variables. Its static inflate and bind helpers all resolve to R.layout.icon_layout and use the
 * default DataBindingComponent when none is passed.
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltevia.android.web2rk.R;

public abstract class IconLayoutBinding extends ViewDataBinding {
    @NonNull
    public final TextView IdTitle;
    @NonNull
    public final ImageView appIconView;
    @NonNull
    public final ConstraintLayout iconbackcolor;
    @NonNull
    public final Guideline iconbottom;
    @NonNull
    public final Guideline icontop;
    @NonNull
    public final Guideline textuidelinebottom;

    /**
     * _localFieldCount goes straight to the base class, and the subclass passes 0 because it
     * observes nothing.
     */
    protected IconLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView IdTitle, ImageView appIconView, ConstraintLayout iconbackcolor, Guideline iconbottom,
        Guideline icontop, Guideline textuidelinebottom) {
        super(_bindingComponent, _root, _localFieldCount);
        this.IdTitle = IdTitle;
        this.appIconView = appIconView;
        this.iconbackcolor = iconbackcolor;
        this.iconbottom = iconbottom;
        this.icontop = icontop;
        this.textuidelinebottom = textuidelinebottom;
    }

    /**
     * When attachToRoot is true, the inflated root is added to root; otherwise root only supplies
     * layout parameters.
     */
    @NonNull
    public static IconLayoutBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static IconLayoutBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<IconLayoutBinding>inflateInternal(inflater, R.layout.icon_layout, root, attachToRoot, component);
    }
    @NonNull
    public static IconLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and without attaching, so the caller adds the returned root to a
     * hierarchy itself.
     */
    @NonNull
    @Deprecated
    public static IconLayoutBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<IconLayoutBinding>inflateInternal(inflater, R.layout.icon_layout, null, false, component);
    }
    /**
     * Wraps a view that was already inflated from icon_layout instead of creating a new one.
     */
    @NonNull
    public static IconLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static IconLayoutBinding bind(@NonNull View view,
        @Nullable Object component) {
        return (IconLayoutBinding)bind(component, view, R.layout.icon_layout);
    }
}
