/*
 * Callback that hands a list of medications to its implementer.
 */
package com.teltevia.android.web2rk.dashboard.Medication;

import java.util.ArrayList;

public interface MedicationResponse {
    void getResult(ArrayList<MedicationModel> arrayList);
}
