/*
 * Callbacks for editing or deleting the medication at a list position; MedicationAddFragment
 * implements both.
 */
package com.teltevia.android.web2rk.dashboard.Medication;

public interface MedicationListener {
    void onEditClick(int position);
    void onItemDelete(int position);
}
