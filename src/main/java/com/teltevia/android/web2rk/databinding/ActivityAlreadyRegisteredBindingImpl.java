/*
 * Implements the binding for the already-registered screen. It finds the layout's views once, then
 * wires the back button and the get-code link to the AlreadyRegistered variable. Changes are
 * tracked in mDirtyFlags, where bit 0x1 marks a new variable and bit 0x2 a full refresh. Setters
 * and invalidateAll set bits and request a rebind, and executeBindings later reads and clears
 * those bits under the instance lock before touching views.
 */
package com.teltevia.android.web2rk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltevia.android.web2rk.R;

public class ActivityAlreadyRegisteredBindingImpl extends ActivityAlreadyRegisteredBinding implements com.teltevia.android.web2rk.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views that have an id but no binding expression get fixed slots 3 to 9 in the bindings
        // array. Slots 0 to 2 hold the root and the two views whose click listeners are bound.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.toolbartitle, 4);
        sViewsWithIds.put(R.id.emailtext, 5);
        sViewsWithIds.put(R.id.email_edittext, 6);
        sViewsWithIds.put(R.id.guidelinestart, 7);
        sViewsWithIds.put(R.id.guidelineend, 8);
        sViewsWithIds.put(R.id.progress_view, 9);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // variables
    @Nullable
    private com.teltevia.android.web2rk.databinding.ActivityAlreadyRegisteredBindingImpl.OnClickListenerImpl mAlreadyregisteredOnBackClickAndroidViewViewOnClickListener;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback8;

    public ActivityAlreadyRegisteredBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills a 10-element array indexed by the slots
        // above; the private constructor then casts each entry to its view type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivityAlreadyRegisteredBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.EditText) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (com.github.rahatarmanahmed.cpv.CircularProgressView) bindings[9]
            , (android.view.View) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.backButtonAr.setTag(null);
        this.getCodeLink.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // setRootTag stores this binding on the root view, so a later bind() on that view can find
        // it again.
        setRootTag(root);
        // listeners
        mCallback8 = new com.teltevia.android.web2rk.generated.callback.OnClickListener(this, 1);
        // Makes the first executeBindings pass set both click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x2 is set, but executeBindings tests 0x3 for the back button, so a
                // full refresh still rebinds both views.
                mDirtyFlags = 0x2L;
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the binding id of the "alreadyregistered" variable
        if (1 == variableId) {
            setAlreadyregistered((com.teltevia.android.web2rk.join.AlreadyRegistered) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAlreadyregistered(@Nullable com.teltevia.android.web2rk.join.AlreadyRegistered Alreadyregistered) {
        this.mAlreadyregistered = Alreadyregistered;
        synchronized(this) {
            // Bit 0x1 alone rebinds only the back button; the get-code link is skipped because its
            // callback reads the variable on each click.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * No observable fields are tracked (the local field count is 0), so a field change never
     * triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and reset under the lock, so a setter that runs during binding sets
        // bits that schedule another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.teltevia.android.web2rk.join.AlreadyRegistered alreadyregistered = mAlreadyregistered;
        android.view.View.OnClickListener alreadyregisteredOnBackClickAndroidViewViewOnClick = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null variable the listener stays null, so the back button's listener is
                // removed rather than left pointing at the old object. The same
                // OnClickListenerImpl instance is reused across rebinds.
                if (alreadyregistered != null) {
                    // read AlreadyRegistered::OnBackClick(android.view.View)
                    alreadyregisteredOnBackClickAndroidViewViewOnClick = (((mAlreadyregisteredOnBackClickAndroidViewViewOnClickListener == null) ? (mAlreadyregisteredOnBackClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mAlreadyregisteredOnBackClickAndroidViewViewOnClickListener).setValue(alreadyregistered));
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            this.backButtonAr.setOnClickListener(alreadyregisteredOnBackClickAndroidViewViewOnClick);
        }
        if ((dirtyFlags & 0x2L) != 0) {

            this.getCodeLink.setOnClickListener(mCallback8);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // alreadyregistered != null
        boolean alreadyregisteredJavaLangObjectNull = false;
        // alreadyregistered
        com.teltevia.android.web2rk.join.AlreadyRegistered alreadyregistered = mAlreadyregistered;



        // sourceId is not checked because only one callback, created with id 1, exists. The
        // variable is read at click time, so clicks follow the latest value, and a null variable
        // makes a click do nothing.
        alreadyregisteredJavaLangObjectNull = (alreadyregistered) != (null);
        if (alreadyregisteredJavaLangObjectNull) {




            alreadyregistered.OnGetCodeClick(callbackArg_0);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.teltevia.android.web2rk.join.AlreadyRegistered value;
        public OnClickListenerImpl setValue(com.teltevia.android.web2rk.join.AlreadyRegistered value) {
            this.value = value;
            // Returning null for a null value lets the caller clear the view's listener in a
            // single expression.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.OnBackClick(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): alreadyregistered
        flag 1 (0x2L): null
    flag mapping end*/
}
