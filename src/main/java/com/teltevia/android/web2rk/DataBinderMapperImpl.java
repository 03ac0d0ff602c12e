/*
 * Lets the data binding library turn a layout id or a root view's tag into the matching binding
 * class. LAYOUT_NAMES and LAYOUT_IDS are parallel arrays: index i of one names the layout whose id
 * sits at index i of the other, and both lookups scan them. BR_NAMES is indexed by the BR id, so
 * its order must follow the constants in BR.
 */
package com.teltevia.android.web2rk;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.teltevia.android.web2rk.databinding.ActivityAlreadyRegisteredBindingImpl;
import com.teltevia.android.web2rk.databinding.ActivityDashboardBindingImpl;
import com.teltevia.android.web2rk.databinding.ActivityJoinscreenBindingImpl;
import com.teltevia.android.web2rk.databinding.FragmentReconsentBindingImpl;
import com.teltevia.android.web2rk.databinding.FragmentSettingsBindingImpl;
import com.teltevia.android.web2rk.databinding.FragmentTrackBindingImpl;
import com.teltevia.android.web2rk.databinding.IconLayoutBindingImpl;
import com.teltevia.android.web2rk.databinding.ItemTrackBindingImpl;
import com.teltevia.android.web2rk.databinding.OverlayLayoutBindingImpl;

/** Maps the nine bound layouts to their binding classes. */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Adding a layout means adding it at the same index here and in LAYOUT_IDS, plus a case in
   * getDataBinder.
   */
  private static final String[] LAYOUT_NAMES = {"activity_already_registered", "activity_dashboard",
      "activity_joinscreen", "fragment_reconsent", "fragment_settings", "fragment_track", "icon_layout",
      "item_track", "overlay_layout"};
  private static final int[] LAYOUT_IDS = {R.layout.activity_already_registered, R.layout.activity_dashboard,
      R.layout.activity_joinscreen, R.layout.fragment_reconsent, R.layout.fragment_settings,
      R.layout.fragment_track, R.layout.icon_layout, R.layout.item_track, R.layout.overlay_layout};
  private static final String[] BR_NAMES = {"_all", "alreadyregistered", "dashboardbind", "duetime",
      "filleddate", "filledimage", "item", "progressbar", "reconsent", "settingscreen", "text", "tracksreen"};

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    String name = null;
    // Linear scan over the nine ids. An id not in the table returns null below, so the switch is
    // reached only for a known layout.
    for (int i = 0; i < LAYOUT_IDS.length; i++) {
      if (LAYOUT_IDS[i] == layoutId) {
        name = LAYOUT_NAMES[i];
      }
    }
    if (name == null) {
      return null;
    }
    Object tag = view.getTag();
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    // The root view's tag must be "layout/<name>_0", e.g. "layout/item_track_0"; a tag for another
    // layout throws instead of binding the wrong class.
    if (!("layout/" + name + "_0").equals(tag)) {
      throw new IllegalArgumentException("The tag for " + name + " is invalid. Received: " + tag);
    }
    switch (layoutId) {
      case R.layout.activity_already_registered: return new ActivityAlreadyRegisteredBindingImpl(component, view);
      case R.layout.activity_dashboard: return new ActivityDashboardBindingImpl(component, view);
      case R.layout.activity_joinscreen: return new ActivityJoinscreenBindingImpl(component, view);
      case R.layout.fragment_reconsent: return new FragmentReconsentBindingImpl(component, view);
      case R.layout.fragment_settings: return new FragmentSettingsBindingImpl(component, view);
      case R.layout.fragment_track: return new FragmentTrackBindingImpl(component, view);
      case R.layout.icon_layout: return new IconLayoutBindingImpl(component, view);
      case R.layout.item_track: return new ItemTrackBindingImpl(component, view);
      // The default stands for overlay_layout, because it is the only known id without its own
      // case.
      default: return new OverlayLayoutBindingImpl(component, view);
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Bindings across several root views are not mapped, so this always returns null.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // The inverse of the scan above: "layout/fragment_track_0" gives R.layout.fragment_track, and
    // an unknown or null tag gives 0.
    for (int i = 0; i < LAYOUT_NAMES.length; i++) {
      if (("layout/" + LAYOUT_NAMES[i] + "_0").equals(tag)) {
        return LAYOUT_IDS[i];
      }
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    // E.g. 6 gives "item"; negative ids and ids of 12 or more give null.
    return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
  }
}
