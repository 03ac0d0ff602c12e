/*
 * Concrete binding for the item_track row: it pulls the row's views out of the inflated hierarchy,
 * keeps one dirty bit per bindable value, and on each binding pass pushes only the changed values
 * into the views. Setters store a value, set its bit under the object lock and request a rebind.
 * executeBindings then takes and clears the bits in one locked step and tests them against masks
 * that each include 0x10, so a full invalidation refreshes every view. Title and frequency come
 * from the SurveyItem, due time and last-filled date are shown as given, and the filled flag
 * toggles the tick icon.
 */
package com.teltevia.android.web2rk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.teltevia.android.web2rk.R;

public class ItemTrackBindingImpl extends ItemTrackBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the guideline is found by id, and it goes into slot 6 of the array mapBindings returns;
     * the other six views fill slots 0 to 5.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.guideline, 6);
    }

    public ItemTrackBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the size of the bindings array, one slot for each view index from 0 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemTrackBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root ConstraintLayout. The casts must match the parent constructor's
        // argument order; a wrong index throws ClassCastException or puts a view in the wrong
        // field. Zero observable fields is why onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            );
        // Clears the tags of the bound views once they are mapped. setRootTag then ties the root
        // to this binding, so a later bind call on that view can reuse it.
        this.itemTitle.setTag(null);
        this.itemrowclick.setTag(null);
        this.surveyDueOn.setTag(null);
        this.surveyFreqId.setTag(null);
        this.surveyLastFilledLabel.setTag(null);
        this.tickIcon.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing drops any single-value bits, which does no harm
                // because 0x10 alone meets every mask in executeBindings.
                mDirtyFlags = 0x10L;
        }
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

    /**
     * Dispatches by variable id to the typed setter, using the same ids each setter passes to
     * notifyPropertyChanged. An unknown id returns false, and a value of the wrong type throws
     * ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (6 == variableId) {
            setItem((com.teltevia.android.web2rk.dashboard.track.SurveyItem) variable);
        }
        else if (3 == variableId) {
            setDuetime((java.lang.String) variable);
        }
        else if (5 == variableId) {
            setFilledimage((java.lang.Boolean) variable);
        }
        else if (4 == variableId) {
            setFilleddate((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The field is stored before the bit is set, so the pass that the bit triggers sees the new
     * value. requestRebind schedules executeBindings rather than running it at once.
     */
    @Override
    public void setItem(@Nullable com.teltevia.android.web2rk.dashboard.track.SurveyItem Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setDuetime(@Nullable java.lang.String Duetime) {
        this.mDuetime = Duetime;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setFilledimage(@Nullable java.lang.Boolean Filledimage) {
        this.mFilledimage = Filledimage;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setFilleddate(@Nullable java.lang.String Filleddate) {
        this.mFilleddate = Filleddate;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Example: after setItem alone the bits are 0x1. Since 0x1 & 0x11 is nonzero, the title and
     * frequency are read and set. Since 0x1 & 0x12, 0x1 & 0x14 and 0x1 & 0x18 are all zero, the
     * due time, filled date and tick icon are left alone.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under one lock means a setter that runs during this pass sets a
        // fresh bit and gets its own later pass, so its change is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.teltevia.android.web2rk.dashboard.track.SurveyItem Item = mItem;
        java.lang.String Duetime = mDuetime;
        java.lang.Boolean Filledimage = mFilledimage;
        java.lang.String Filleddate = mFilleddate;
        java.lang.String surveyFreqIdJavaLangStringFrequencyItemGetFrequency = null;
        java.lang.String ItemTitle = null;
        boolean filledimageViewVISIBLEViewGONE = false;
        int filledimageViewVISIBLEViewGONE1 = 0;

        if ((dirtyFlags & 0x11L) != 0) {



                // If the item is null, the title and frequency stay null and are still pushed to
                // the views.
                if (Item != null) {
                    // read Item.Title
                    ItemTitle = Item.getTitle();
                    // read Item.Frequency
                    surveyFreqIdJavaLangStringFrequencyItemGetFrequency = Item.getFrequency();
                }
        }
        // safeUnbox turns a null Boolean into false, so an unset flag hides the icon.
        if ((dirtyFlags & 0x14L) != 0) {



                // read Filledimage
                filledimageViewVISIBLEViewGONE = androidx.databinding.ViewDataBinding.safeUnbox(Filledimage);
            if((dirtyFlags & 0x14L) != 0) {
                if(filledimageViewVISIBLEViewGONE) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
                // read Filledimage ? View.VISIBLE : View.GONE
                filledimageViewVISIBLEViewGONE1 = ((filledimageViewVISIBLEViewGONE) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        if ((dirtyFlags & 0x11L) != 0) {

            this.itemTitle.setText(ItemTitle);
            // Frequency goes through SurveyItem's static setFrequency instead of a plain setText,
            // so the way it is shown is decided there.
            com.teltevia.android.web2rk.dashboard.track.SurveyItem.setFrequency(this.surveyFreqId, surveyFreqIdJavaLangStringFrequencyItemGetFrequency);
        }
        if ((dirtyFlags & 0x12L) != 0) {

            // TextViewBindingAdapter.setText leaves the view as it is when the text has not
            // changed.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.surveyDueOn, Duetime);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.surveyLastFilledLabel, Filleddate);
        }
        if ((dirtyFlags & 0x14L) != 0) {

            // GONE, unlike INVISIBLE, also frees the icon's space in the layout.
            this.tickIcon.setVisibility(filledimageViewVISIBLEViewGONE1);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): duetime
        flag 2 (0x4L): filledimage
        flag 3 (0x8L): filleddate
        flag 4 (0x10L): null
        flag 5 (0x20L): Filledimage ? View.VISIBLE : View.GONE == false
        flag 6 (0x40L): Filledimage ? View.VISIBLE : View.GONE == true
    flag mapping end*/
}
