/*
 * Maps the reconsent layout's views into the base class's fields and wires getCodeLink's click to
 * the bound ReconsentFragment's startReconsent. setReconsent stores the fragment, sets bit 0x1 in
 * mDirtyFlags and requests a rebind, while invalidateAll sets bit 0x2 for a full refresh.
 * executeBindings snapshots and clears the mask under the object lock. If either bit was set, it
 * attaches a reused OnClickListenerImpl pointing at the fragment, or null when none is bound.
 * After construction, every read and write of mDirtyFlags happens inside synchronized(this).
 */
package com.teltevia.android.web2rk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.consent.ReconsentFragment;

public class FragmentReconsentBindingImpl extends FragmentReconsentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 2 to 4 of the bindings array are the id-only views; slots 0 and 1, the root and
        // getCodeLink, are not listed here, and the constructor clears their tags after mapping.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.img_lock, 2);
        sViewsWithIds.put(R.id.re_consent_title, 3);
        sViewsWithIds.put(R.id.re_consent_body, 4);
    }
    /**
     * Created on the first executeBindings that has a non-null fragment, then reused on later
     * passes by swapping its target through setValue.
     */
    @Nullable
    private OnClickListenerImpl mReconsentStartReconsentAndroidViewViewOnClickListener;

    public FragmentReconsentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 5 entries, one per view slot 0 to 4, which the private
        // constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentReconsentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order is 0 root, 1 getCodeLink, 2 imgLock, 3 title, 4 body; body and title are
        // passed as slots 4 then 3 to match the base constructor's parameter order, and a local
        // field count of 0 means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        this.getCodeLink.setTag(null);
        this.reonsentScreen.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests the first rebind, so the click listener is set, to
        // null if no fragment is bound yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This overwrites rather than ORs, so a pending 0x1 is replaced; both bits trigger
                // the same work in executeBindings, so nothing is lost.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including the all-ones starting value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 8 is the same id that setReconsent passes to notifyPropertyChanged; any other id returns
        // false and changes nothing.
        if (8 == variableId) {
            // A value of another type passed with id 8 makes this cast throw ClassCastException.
            setReconsent((ReconsentFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setReconsent(@Nullable ReconsentFragment Reconsent) {
        // Null is accepted; the next executeBindings then removes the click listener.
        this.mReconsent = Reconsent;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a change to react to and this
        // always reports false.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setter that runs during this pass sets a
            // fresh bit and schedules another rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        OnClickListenerImpl reconsentStartReconsentAndroidViewViewOnClickListener = null;

        com.teltevia.android.web2rk.consent.ReconsentFragment reconsent = mReconsent;
        // 0x3 covers both flags; for example, after setReconsent alone the mask is 0x1, 0x1 & 0x3
        // = 0x1 is nonzero, and the listener is refreshed.
        long dirtyFlagsAndReconsent = dirtyFlags & 0x3L;
        if (dirtyFlagsAndReconsent != 0) {
            if (reconsent != null) {
                // read reconsent.startReconsent(android.view.View)
                reconsentStartReconsentAndroidViewViewOnClickListener = (((mReconsentStartReconsentAndroidViewViewOnClickListener == null) ? (mReconsentStartReconsentAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mReconsentStartReconsentAndroidViewViewOnClickListener).setValue(reconsent));
            }
        }
        if (dirtyFlagsAndReconsent != 0) {
            // Passing null removes any earlier listener when no fragment is bound.
            this.getCodeLink.setOnClickListener(reconsentStartReconsentAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.teltevia.android.web2rk.consent.ReconsentFragment value;
        /**
         * Returns null for a null target, so the caller sets no listener rather than one that
         * would throw on click.
         */
        public OnClickListenerImpl setValue(com.teltevia.android.web2rk.consent.ReconsentFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // When attached through executeBindings, value is non-null here, since setValue(null)
            // returns null and so is never installed.
            this.value.startReconsent(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): reconsent
        flag 1 (0x2L): null
    flag mapping end*/
}
