/*
 * Builds the join screen binding from an inflated view tree. Static tables tell mapBindings which
 * views go into which of 35 slots, including slot 2 for the included icon_layout binding, and the
 * private constructor casts each slot into a field of the base class. The included binding is this
 * binding's one observed local field, so invalidateAll, hasPendingBindings, setLifecycleOwner and
 * executeBindings pass through to it as well as acting on this binding's own dirty flags. The
 * flags are a long guarded by synchronizing on this: onFieldChange sets bit 0x1 when the included
 * binding reports a full change, and executeBindings clears them before the child runs its own
 * bindings.
 */
package com.teltevia.android.web2rk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.join.JoinNowActivity;

public class ActivityJoinscreenBindingImpl extends ActivityJoinscreenBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Sized 35 to match the bindings array; the table lists the layouts nested inside each
        // slot.
        sIncludes = new ViewDataBinding.IncludedLayouts(35);
        // The view in slot 1 contains one include tagged icon_layout, whose binding goes into slot
        // 2 and is built from R.layout.icon_layout.
        sIncludes.setIncludes(1, 
            new String[] {"icon_layout"},
            new int[] {2},
            new int[] {R.layout.icon_layout});
        // Maps each view id to its slot. Slots 0, 1 and 2 are absent: 0 and 1 hold outerLayout and
        // mainsLayout, and 2 is filled from the include table.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.backgrounddrawab, 3);
        sViewsWithIds.put(R.id.iconguidelinetop, 4);
        sViewsWithIds.put(R.id.backgroundimageguideline, 5);
        sViewsWithIds.put(R.id.guidelinestart, 6);
        sViewsWithIds.put(R.id.guidelineend, 7);
        sViewsWithIds.put(R.id.iconguidelinebottom, 8);
        sViewsWithIds.put(R.id.IdJoinNow, 9);
        sViewsWithIds.put(R.id.buttongroup, 10);
        sViewsWithIds.put(R.id.IdLearnMore, 11);
        sViewsWithIds.put(R.id.IdAlreadyRegistered, 12);
        sViewsWithIds.put(R.id.lyme_logo, 13);
        sViewsWithIds.put(R.id.img_gla, 14);
        sViewsWithIds.put(R.id.img_trial, 15);
        sViewsWithIds.put(R.id.guidelinenames, 16);
        sViewsWithIds.put(R.id.investigatorgroup, 17);
        sViewsWithIds.put(R.id.investigatornamelabel, 18);
        sViewsWithIds.put(R.id.investigatornames, 19);
        sViewsWithIds.put(R.id.guidenames, 20);
        sViewsWithIds.put(R.id.orginsationgroup, 21);
        sViewsWithIds.put(R.id.orgnamelabel, 22);
        sViewsWithIds.put(R.id.orginastionname, 23);
        sViewsWithIds.put(R.id.guidelinepoweredby, 24);
        sViewsWithIds.put(R.id.poweredby_panel, 25);
        sViewsWithIds.put(R.id.txt_powered, 26);
        sViewsWithIds.put(R.id.img_poweredby, 27);
        sViewsWithIds.put(R.id.Layout_ineligible, 28);
        sViewsWithIds.put(R.id.guidelinestarts, 29);
        sViewsWithIds.put(R.id.guidelineends, 30);
        sViewsWithIds.put(R.id.toolbar, 31);
        sViewsWithIds.put(R.id.IdTitle_ineligible, 32);
        sViewsWithIds.put(R.id.IdBody_ineligible, 33);
        sViewsWithIds.put(R.id.IdOk, 34);
    }

    public ActivityJoinscreenBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 35 slots, 0 to 34, matching the include table size and the highest mapped slot 34.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 35, sIncludes, sViewsWithIds));
    }
    private ActivityJoinscreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count, for the included binding watched as local field 0.
        // Arguments follow the base field order, not slot order: for example slot 12
        // (IdAlreadyRegistered) comes first, and slot 0 goes to outerLayout.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[33]
            , (android.widget.Button) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (android.widget.Button) bindings[34]
            , (android.widget.TextView) bindings[32]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[28]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (androidx.constraintlayout.widget.Group) bindings[10]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[30]
            , (androidx.constraintlayout.widget.Guideline) bindings[16]
            , (androidx.constraintlayout.widget.Guideline) bindings[24]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[29]
            , (androidx.constraintlayout.widget.Guideline) bindings[20]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[15]
            , (com.teltevia.android.web2rk.databinding.IconLayoutBinding) bindings[2]
            , (androidx.constraintlayout.widget.Group) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (androidx.constraintlayout.widget.Group) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.TextView) bindings[23]
            , (androidx.constraintlayout.widget.Group) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.Group) bindings[25]
            , (android.view.View) bindings[31]
            , (android.widget.TextView) bindings[26]
            );
        // These two layout views are not in sViewsWithIds; clearing their tags removes the markers
        // mapBindings used to find them.
        this.mainsLayout.setTag(null);
        this.outerLayout.setTag(null);
        // Records this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Runs last so the included binding field is already set when invalidateAll calls into it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 marks a full rebind; the assignment drops any 0x1 bit left from an earlier
                // change, which still leaves the flags nonzero.
                mDirtyFlags = 0x4L;
        }
        // Also invalidates the included binding so that it rebinds in the same way.
        includeiconlayot.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Even with this binding's flags clear, a pending bind in the included binding counts as
        // pending here.
        if (includeiconlayot.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only id 11 is recognized; any other id returns false, and a value of the wrong type
        // throws ClassCastException at the cast.
        boolean variableSet = true;
        // 11 is the binding id of the tracksreen variable
        if (11 == variableId) {
            setTracksreen((JoinNowActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTracksreen(@Nullable JoinNowActivity Tracksreen) {
        // Stores the value that getTracksreen returns.
        this.mTracksreen = Tracksreen;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Gives the included binding the same lifecycle owner, so both follow one lifecycle.
        includeiconlayot.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the included binding, the only local field here; any other id returns
        // false.
        switch (localFieldId) {
            case 0 :
                return onChangeIncludeiconlayot((com.teltevia.android.web2rk.databinding.IconLayoutBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIncludeiconlayot(com.teltevia.android.web2rk.databinding.IconLayoutBinding Includeiconlayot, int fieldId) {
        // field id 0 means every property of the included binding changed
        if (fieldId == 0) {
            synchronized(this) {
                    // ORs in bit 0x1 without clearing other bits; returning true reports that the
                    // change needs a rebind.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // Any other field id, for example 5, leaves the flags unchanged and returns false.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The flags are cleared before the child runs, so a change reported while it runs sets
            // bit 0x1 again and is not lost.
            mDirtyFlags = 0;
        }
        // Runs the included binding's pending bindings as part of this pass.
        executeBindingsOn(includeiconlayot);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
