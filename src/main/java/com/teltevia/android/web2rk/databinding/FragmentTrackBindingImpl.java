/*
 * Concrete binding for the track layout. The static tables place the root ConstraintLayout in slot
 * 0, the included overlay in slot 1 and the eight views that have only an id in slots 2 to 9 of a
 * 10-entry array. No view here has a binding expression, so executeBindings only clears the flags
 * and runs the overlay's bindings. The overlay is observed as local field 0 and shares lifecycle
 * owner, invalidation and pending-binding checks with this binding.
 */
package com.teltevia.android.web2rk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FragmentTrackBindingImpl extends FragmentTrackBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(10);
        // The include hangs off the root in slot 0 and writes its binding into slot 1.
        sIncludes.setIncludes(0, 
            new String[] {"overlay_layout"},
            new int[] {1},
            new int[] {com.teltevia.android.web2rk.R.layout.overlay_layout});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.surveygroup, 2);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.dailySurveyHeader, 3);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.survey_list_view, 4);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.activeTaskgroup, 5);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.activeTaskHeader, 6);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.activetask_list_view, 7);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.guideline, 8);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.label_abbrevations, 9);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentTrackBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 10 matches the IncludedLayouts size and covers slots 0 to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentTrackBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 counts the single observed local field, the overlay. The arguments follow the
        // superclass constructor's parameter order, not slot order.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[6]
            , (androidx.constraintlayout.widget.Group) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (com.teltevia.android.web2rk.databinding.OverlayLayoutBinding) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (androidx.constraintlayout.widget.Group) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the invalidateAll bit, and no method here uses bit 0x2.
                mDirtyFlags = 0x4L;
        }
        overlaytackLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (overlaytackLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 11 is the only variable this layout accepts. An object of another type for that id
        // throws a ClassCastException at the cast.
        if (11 == variableId) {
            setTracksreen((com.teltevia.android.web2rk.dashboard.track.TrackScreen) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the value; it sets no dirty bit and requests no rebind, and no view in
     * executeBindings reads it.
     */
    public void setTracksreen(@Nullable com.teltevia.android.web2rk.dashboard.track.TrackScreen Tracksreen) {
        this.mTracksreen = Tracksreen;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        overlaytackLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeOverlaytackLayout((com.teltevia.android.web2rk.databinding.OverlayLayoutBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Field 0 from the overlay sets bit 0x1 and returns true, which makes the base class schedule
     * a rebind. Any other field id is ignored.
     */
    private boolean onChangeOverlaytackLayout(com.teltevia.android.web2rk.databinding.OverlayLayoutBinding Overlaytack_layout, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Bits are cleared without being read, because no view here depends on them. The overlay
        // is then brought up to date.
        synchronized(this) {
            mDirtyFlags = 0;
        }
        executeBindingsOn(overlaytackLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): Overlaytack_layout
        flag 2 (0x4L): invalidateAll
    flag mapping end*/
}
