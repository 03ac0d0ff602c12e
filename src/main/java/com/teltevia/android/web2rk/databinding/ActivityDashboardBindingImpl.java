/*
 * Fills in the dashboard binding. A static table maps each view id in the layout to a slot in an
 * array of 34; mapBindings fills that array from the inflated root, and the private constructor
 * casts the slots into the base class's view fields. Slot 0 holds the root ConstraintLayout, kept
 * in a private field. A long of dirty flags, guarded by synchronizing on this, tracks whether a
 * rebind is pending: invalidateAll sets it and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reports whether it is nonzero.
 */
package com.teltevia.android.web2rk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;

public class ActivityDashboardBindingImpl extends ActivityDashboardBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Keys are view ids in the layout and values are slot indexes in the bindings array; for
        // example the view with id back_button_label goes to slot 3 and ends up in
        // backButtonLabel.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.background, 1);
        sViewsWithIds.put(R.id.activity_back_button, 2);
        sViewsWithIds.put(R.id.back_button_label, 3);
        sViewsWithIds.put(R.id.top_label_title, 4);
        sViewsWithIds.put(R.id.syncDataView, 5);
        sViewsWithIds.put(R.id.container_frame, 6);
        sViewsWithIds.put(R.id.footer, 7);
        sViewsWithIds.put(R.id.guideline, 8);
        sViewsWithIds.put(R.id.shadow, 9);
        sViewsWithIds.put(R.id.shadow1, 10);
        sViewsWithIds.put(R.id.track_group, 11);
        sViewsWithIds.put(R.id.track_icon, 12);
        sViewsWithIds.put(R.id.track_text, 13);
        sViewsWithIds.put(R.id.visit_group, 14);
        sViewsWithIds.put(R.id.visit_icon, 15);
        sViewsWithIds.put(R.id.visits_text, 16);
        sViewsWithIds.put(R.id.insights_group, 17);
        sViewsWithIds.put(R.id.insights_icon, 18);
        sViewsWithIds.put(R.id.insights_text, 19);
        sViewsWithIds.put(R.id.dory_group, 20);
        sViewsWithIds.put(R.id.dory_icon, 21);
        sViewsWithIds.put(R.id.dory_text, 22);
        sViewsWithIds.put(R.id.connect_group, 23);
        sViewsWithIds.put(R.id.connect_icon, 24);
        sViewsWithIds.put(R.id.connect_text, 25);
        sViewsWithIds.put(R.id.messaging_group, 26);
        sViewsWithIds.put(R.id.messaging_icon, 27);
        sViewsWithIds.put(R.id.messaging_text, 28);
        sViewsWithIds.put(R.id.settings_group, 29);
        sViewsWithIds.put(R.id.settings_icon, 30);
        sViewsWithIds.put(R.id.settings_text, 31);
        sViewsWithIds.put(R.id.progress_view, 32);
        sViewsWithIds.put(R.id.appIconView, 33);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ActivityDashboardBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 34 is the array size: slot 0 for the root plus the mapped slots 1 to 33.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds));
    }
    private ActivityDashboardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the local field count, since this binding observes no fields. Arguments follow
        // the base constructor's field order, not slot order: the first is slot 2
        // (activity_back_button) and the second is slot 33 (appIconView).
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[1]
            , (androidx.constraintlayout.widget.Group) bindings[23]
            , (android.widget.ImageButton) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (android.widget.FrameLayout) bindings[6]
            , (androidx.constraintlayout.widget.Group) bindings[20]
            , (android.widget.ImageButton) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (androidx.constraintlayout.widget.Group) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.Group) bindings[17]
            , (android.widget.ImageButton) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (androidx.constraintlayout.widget.Group) bindings[26]
            , (android.widget.ImageButton) bindings[27]
            , (android.widget.TextView) bindings[28]
            , (com.github.rahatarmanahmed.cpv.CircularProgressView) bindings[32]
            , (androidx.constraintlayout.widget.Group) bindings[29]
            , (android.widget.ImageButton) bindings[30]
            , (android.widget.TextView) bindings[31]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[10]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.Group) bindings[11]
            , (android.widget.ImageButton) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (androidx.constraintlayout.widget.Group) bindings[14]
            , (android.widget.ImageButton) bindings[15]
            , (android.widget.TextView) bindings[16]
            );
        // Slot 0 is not in sViewsWithIds; it holds the root ConstraintLayout.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the marker tag left on the root layout view, freeing the tag for other use.
        this.rootLayout.setTag(null);
        // Records this binding on the root view so it can be looked up again from that view.
        setRootTag(root);
        // Marks the binding dirty and schedules the first bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value makes hasPendingBindings return true; the plain assignment
                // replaces whatever bits were set before.
                mDirtyFlags = 0x2L;
        }
        // Asks the base class to schedule executeBindings; the flag is set first so the scheduled
        // pass sees it.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any id other than 2 so the caller knows this binding has no such
        // variable; a value of the wrong type throws ClassCastException at the cast.
        boolean variableSet = true;
        // 2 is the binding id of the dashboardbind variable
        if (2 == variableId) {
            setDashboardbind((DashboardControllerActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setDashboardbind(@Nullable DashboardControllerActivity Dashboardbind) {
        // Stores the value that getDashboardbind returns.
        this.mDashboardbind = Dashboardbind;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no change ever marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears all dirty bits, so hasPendingBindings returns false until the next
            // invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
