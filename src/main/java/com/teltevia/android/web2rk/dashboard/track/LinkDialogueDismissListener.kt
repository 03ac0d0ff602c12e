/*
 * Click listener that closes the AlertDialog it was built with.
 */
package com.teltevia.android.web2rk.dashboard.track

import android.app.AlertDialog
import android.view.View

internal class LinkDialogueDismissListener(private val shareDialog: AlertDialog) : View.OnClickListener {

    /**
     * Every click on the attached view dismisses that same dialog.
     */
    override fun onClick(view: View) {
        shareDialog.dismiss()
    }
}
