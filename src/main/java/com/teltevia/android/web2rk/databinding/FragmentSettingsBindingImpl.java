/*
 * Binds the settings screen layout to a SettingsFragment and a progress flag. The static tables
 * map view ids and one included overlay layout to slots of a 43-entry bindings array, and the
 * constructor hands those slots to the superclass fields. Setters store a value, set a bit in
 * mDirtyFlags and request a rebind. executeBindings later reads and clears the bits under the lock
 * and updates only the views whose inputs changed. Seven click listeners carry ids 1 to 7, and
 * each click comes back through _internalCallbackOnClick, which forwards it to the current
 * SettingsFragment when one is set.
 */
package com.teltevia.android.web2rk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FragmentSettingsBindingImpl extends FragmentSettingsBinding implements com.teltevia.android.web2rk.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The 43 is the size of the bindings array that mapBindings fills. It must agree with the
        // 43 passed in the public constructor, and every slot index used below must be under it.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(43);
        // The include sits inside the layout in slot 1, the ConstraintLayout, and its binding
        // lands in slot 10, which the constructor passes on as the overlay binding.
        sIncludes.setIncludes(1, 
            new String[] {"overlay_layout"},
            new int[] {10},
            new int[] {com.teltevia.android.web2rk.R.layout.overlay_layout});
        // Views that have an id but no expression take slots 11 to 42. Slots 0 to 9 hold the
        // ScrollView root, the ConstraintLayout and the eight views whose tags the constructor
        // resets to null, and slot 10 holds the overlay.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.StudyLabelText, 11);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.JoinDateLabel, 12);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.StartDateText, 13);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.daysRemainingGroup, 14);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.DaysLeftLabel, 15);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.DaysLeftText, 16);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.daysRemainingSeparator, 17);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.consentgroup, 18);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.viewConsentSeparator, 19);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.optOutgroup, 20);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.optoutseperator, 21);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.contactgroup, 22);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.viewcontactSeparator, 23);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.appSettingsText, 24);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.notificationsgroup, 25);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.notificationsLabel, 26);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.notification_switch, 27);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.notificationseperator, 28);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.medicationgroup, 29);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.medicationSeparator, 30);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.profilegroup, 31);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.onboardingseprator, 32);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.resetseprator, 33);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.passcodegroup, 34);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.passcodeLabel, 35);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.passcode_switch, 36);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.appIconView, 37);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.IdTitle, 38);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.settings_final_label, 39);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.settings_completion_Startlabel, 40);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.settings_completion_Endlabel, 41);
        sViewsWithIds.put(com.teltevia.android.web2rk.R.id.finalMessageLayout, 42);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    /**
     * Each of these listeners wraps this binding with a fixed id, and that id, not the field's
     * place in the file, picks the case in _internalCallbackOnClick. They are created once in the
     * constructor and attached to views only when the invalidateAll bit is set.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    /**
     * mapBindings walks the inflated view tree under root and fills a 43-slot array using the two
     * static tables, and the private constructor then consumes that array.
     */
    public FragmentSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 43, sIncludes, sViewsWithIds));
    }
    private FragmentSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields, where field 0 is the overlay binding whose
        // changes arrive in onFieldChange. Each argument casts one slot to the type the superclass
        // field expects, so a view found at a slot with a different type fails here with a
        // ClassCastException.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ImageView) bindings[37]
            , (android.widget.TextView) bindings[24]
            , (androidx.constraintlayout.widget.Group) bindings[18]
            , (android.widget.TextView) bindings[5]
            , (androidx.constraintlayout.widget.Group) bindings[22]
            , (androidx.constraintlayout.widget.Group) bindings[14]
            , (android.view.View) bindings[17]
            , (androidx.constraintlayout.widget.Group) bindings[42]
            , (android.widget.TextView) bindings[8]
            , (android.view.View) bindings[30]
            , (androidx.constraintlayout.widget.Group) bindings[29]
            , (androidx.appcompat.widget.SwitchCompat) bindings[27]
            , (android.widget.TextView) bindings[26]
            , (android.view.View) bindings[28]
            , (androidx.constraintlayout.widget.Group) bindings[25]
            , (android.view.View) bindings[32]
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.Group) bindings[20]
            , (android.view.View) bindings[21]
            , (android.widget.TextView) bindings[35]
            , (androidx.appcompat.widget.SwitchCompat) bindings[36]
            , (androidx.constraintlayout.widget.Group) bindings[34]
            , (androidx.constraintlayout.widget.Group) bindings[31]
            , (com.github.rahatarmanahmed.cpv.CircularProgressView) bindings[2]
            , (android.view.View) bindings[33]
            , (android.widget.TextView) bindings[41]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[39]
            , (com.teltevia.android.web2rk.databinding.OverlayLayoutBinding) bindings[10]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[19]
            , (android.view.View) bindings[23]
            );
        // These are the views that carry bindings or listeners; once captured, their tags are set
        // back to null.
        this.contactResearchTeamLink.setTag(null);
        this.gotoProfileLink.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.optOutLink.setTag(null);
        this.progressView.setTag(null);
        this.txtDownload.setTag(null);
        this.txtMedication.setTag(null);
        this.txtReset.setTag(null);
        this.viewConsentLink.setTag(null);
        // setRootTag stores this binding on the root view, so later lookups of a binding for that
        // view find this instance.
        setRootTag(root);
        // listeners
        mCallback6 = new com.teltevia.android.web2rk.generated.callback.OnClickListener(this, 6);
        mCallback2 = new com.teltevia.android.web2rk.generated.callback.OnClickListener(this, 2);
        mCallback5 = new com.teltevia.android.web2rk.generated.callback.OnClickListener(this, 5);
        mCallback1 = new com.teltevia.android.web2rk.generated.callback.OnClickListener(this, 1);
        mCallback4 = new com.teltevia.android.web2rk.generated.callback.OnClickListener(this, 4);
        mCallback7 = new com.teltevia.android.web2rk.generated.callback.OnClickListener(this, 7);
        mCallback3 = new com.teltevia.android.web2rk.generated.callback.OnClickListener(this, 3);
        // Sets the full-invalidation bit, so the first pass attaches all seven listeners and
        // applies the progress view's visibility.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The bit is assigned rather than ORed, which drops any 0x1, 0x2 or 0x4 bits
                // already set. Nothing is lost, because 0x8 alone passes both checks in
                // executeBindings (0x8 and the mask 0xa).
                mDirtyFlags = 0x8L;
        }
        // The overlay is invalidated as well, so both layouts rebind in the same pass.
        settingsOverlay.invalidateAll();
        requestRebind();
    }

    /**
     * Reports true while any bit is set here or while the overlay has work of its own. The lock
     * guards only this binding's flags, and the overlay is checked outside it.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (settingsOverlay.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Routes generic setter calls by variable id: 7 sets the progress flag and 9 sets the
     * fragment. Any other id returns false, telling the caller this layout does not use it. For id
     * 7 the Object is unboxed to boolean, so passing null there throws a NullPointerException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (7 == variableId) {
            setProgressbar((boolean) variable);
        }
        else if (9 == variableId) {
            setSettingscreen((com.teltevia.android.web2rk.dashboard.settings.SettingsFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the flag, marks bit 0x2 and notifies observers of property 7 before asking for a
     * rebind. The progress view itself changes only on the next executeBindings.
     */
    public void setProgressbar(boolean Progressbar) {
        this.mProgressbar = Progressbar;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    /**
     * No check in executeBindings reads bit 0x4. Instead, each click reads mSettingscreen afresh
     * in _internalCallbackOnClick, so swapping the fragment affects the very next click.
     */
    public void setSettingscreen(@Nullable com.teltevia.android.web2rk.dashboard.settings.SettingsFragment Settingscreen) {
        this.mSettingscreen = Settingscreen;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    /**
     * Passes the owner on to the overlay, so observed data in both layouts follows the same
     * lifecycle.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        settingsOverlay.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Local field 0 is the only observed field, the overlay binding. Any other id returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSettingsOverlay((com.teltevia.android.web2rk.databinding.OverlayLayoutBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0 from the overlay marks bit 0x1 and returns true, which makes the base class
     * request a rebind. Other field ids are ignored and return false.
     */
    private boolean onChangeSettingsOverlay(com.teltevia.android.web2rk.databinding.OverlayLayoutBinding SettingsOverlay, int fieldId) {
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
        // Copies and clears the flags under the lock, so a setter that runs while views update
        // sets fresh bits for the next pass instead of having them wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Inputs are read into locals once, so this pass works from one consistent pair of values
        // even if a setter runs meanwhile.
        boolean progressbar = mProgressbar;
        com.teltevia.android.web2rk.dashboard.settings.SettingsFragment settingscreen = mSettingscreen;
        int progressbarViewVISIBLEViewGONE = 0;

        // The mask 0xa is 0x8 | 0x2, so visibility is recomputed after invalidateAll or after a
        // progress change. For example, flags of 0x2 with progressbar true give View.VISIBLE,
        // while false gives View.GONE, which also takes the view out of layout.
        if ((dirtyFlags & 0xaL) != 0) {
            // read progressbar ? View.VISIBLE : View.GONE
            progressbarViewVISIBLEViewGONE = ((progressbar) ? (View.VISIBLE) : (View.GONE));
        }
        // Listeners are attached only on a full invalidation. Pairing: consent link 1, opt-out 2,
        // contact link 3, download 4, medication 5, profile 6 and reset 7.
        if ((dirtyFlags & 0x8L) != 0) {
            this.contactResearchTeamLink.setOnClickListener(mCallback3);
            this.gotoProfileLink.setOnClickListener(mCallback6);
            this.optOutLink.setOnClickListener(mCallback2);
            this.txtDownload.setOnClickListener(mCallback4);
            this.txtMedication.setOnClickListener(mCallback5);
            this.txtReset.setOnClickListener(mCallback7);
            this.viewConsentLink.setOnClickListener(mCallback1);
        }
        // This uses the same mask as above. When neither bit is set, the default 0 held in the
        // local is never applied, so the view keeps its current visibility.
        if ((dirtyFlags & 0xaL) != 0) {
            this.progressView.setVisibility(progressbarViewVISIBLEViewGONE);
        }
        // Runs the overlay's pending bindings in the same pass, after this layout's own views are
        // updated.
        executeBindingsOn(settingsOverlay);
    }

    /**
     * Each listener calls this with its own id and the clicked view. Every case reads
     * mSettingscreen once into a local and calls the fragment only when it is non-null, so clicks
     * that happen before setSettingscreen, or after it is set to null, do nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // settingscreen
                com.teltevia.android.web2rk.dashboard.settings.SettingsFragment settingscreen = mSettingscreen;
                // settingscreen != null
                boolean settingscreenJavaLangObjectNull = false;



                // Testing the local copy rather than the field means a concurrent
                // setSettingscreen(null) cannot take effect between this check and the call below.
                settingscreenJavaLangObjectNull = (settingscreen) != (null);
                if (settingscreenJavaLangObjectNull) {




                    settingscreen.viewConsent(callbackArg_0);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // settingscreen
                com.teltevia.android.web2rk.dashboard.settings.SettingsFragment settingscreen = mSettingscreen;
                // settingscreen != null
                boolean settingscreenJavaLangObjectNull = false;



                settingscreenJavaLangObjectNull = (settingscreen) != (null);
                if (settingscreenJavaLangObjectNull) {




                    settingscreen.optOutUser(callbackArg_0);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // settingscreen
                com.teltevia.android.web2rk.dashboard.settings.SettingsFragment settingscreen = mSettingscreen;
                // settingscreen != null
                boolean settingscreenJavaLangObjectNull = false;



                settingscreenJavaLangObjectNull = (settingscreen) != (null);
                if (settingscreenJavaLangObjectNull) {




                    settingscreen.reasearchTeamLink(callbackArg_0);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // settingscreen
                com.teltevia.android.web2rk.dashboard.settings.SettingsFragment settingscreen = mSettingscreen;
                // settingscreen != null
                boolean settingscreenJavaLangObjectNull = false;



                settingscreenJavaLangObjectNull = (settingscreen) != (null);
                if (settingscreenJavaLangObjectNull) {




                    settingscreen.viewData(callbackArg_0);
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // settingscreen
                com.teltevia.android.web2rk.dashboard.settings.SettingsFragment settingscreen = mSettingscreen;
                // settingscreen != null
                boolean settingscreenJavaLangObjectNull = false;



                settingscreenJavaLangObjectNull = (settingscreen) != (null);
                if (settingscreenJavaLangObjectNull) {




                    settingscreen.addMedicationData(callbackArg_0);
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                // settingscreen
                com.teltevia.android.web2rk.dashboard.settings.SettingsFragment settingscreen = mSettingscreen;
                // settingscreen != null
                boolean settingscreenJavaLangObjectNull = false;



                settingscreenJavaLangObjectNull = (settingscreen) != (null);
                if (settingscreenJavaLangObjectNull) {




                    settingscreen.loadProfile(callbackArg_0);
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                // settingscreen
                com.teltevia.android.web2rk.dashboard.settings.SettingsFragment settingscreen = mSettingscreen;
                // settingscreen != null
                boolean settingscreenJavaLangObjectNull = false;



                settingscreenJavaLangObjectNull = (settingscreen) != (null);
                if (settingscreenJavaLangObjectNull) {




                    settingscreen.showResetAlert(callbackArg_0);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): settingsOverlay
        flag 1 (0x2L): progressbar
        flag 2 (0x4L): settingscreen
        flag 3 (0x8L): invalidateAll
    flag mapping end*/
}
