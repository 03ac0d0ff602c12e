/*
 * Holds one medication: its name, a comma-joined dosage and frequency string that the constructor
 * splits into separate fields, the date it was added, and ids set through setId. equals and
 * hashCode treat two entries as the same when name, dosage and frequency match ignoring case. The
 * medication screen relies on this to refuse duplicates.
 */
package com.teltevia.android.web2rk.dashboard.Medication;

import java.util.ArrayList;
import java.util.Arrays;

public class MedicationModel {


    private String medicationName;
    /**
     * Comma-joined dosage then frequency, for example 10mg,daily; the constructor derives dosage
     * and frequency from it.
     */
    private String dosagefrequency;
    private String addedOnDate;
    private String dosage;
    private String frequency;
    private String dosageId;
    private String frequencyId;
    private String medicationId;

    public MedicationModel(String medicationName,String dosagefrequency,String addedOnDate){
        this.medicationName=medicationName;
        this.dosagefrequency=dosagefrequency;
        this.addedOnDate=addedOnDate;
        setFreguencyDosage();
    }

    public String getMedicationName() {
        return medicationName;
    }
    public String getDosageFrequency() {
        return dosagefrequency;
    }
    /**
     * split drops trailing empty strings, so 10mg,daily gives dosage 10mg and frequency daily, and
     * a,b,c ignores c. Both 10mg and 10mg, yield one element, so get(1) throws
     * IndexOutOfBoundsException out of the constructor.
     */
    private void setFreguencyDosage(){
        String [] freguencyDosage = dosagefrequency.split(",");
        ArrayList<String> freq_dosage = new ArrayList(Arrays.asList(freguencyDosage));
        dosage=freq_dosage.get(0);
        frequency=freq_dosage.get(1);
    }
    public String getAddedOnDate() {
        return addedOnDate;
    }
    public String getDosage() {
        return dosage;
    }
    public String getFrequency() {
        return frequency;
    }
    /**
     * Splits dosage_freq_id the same way, taking the first part as the dosage id and the second as
     * the frequency id, and throws the same way when there is only one part.
     */
    public void setId(String id,String dosage_freq_id) {
        String [] freguencyDosage = dosage_freq_id.split(",");
        ArrayList<String> freq_dosage_ids = new ArrayList(Arrays.asList(freguencyDosage));
        dosageId=freq_dosage_ids.get(0);
        frequencyId=freq_dosage_ids.get(1);
        medicationId=id;
    }
    public String getMedicationId() {
        return medicationId;
    }

    public String getDosageId() {
        return dosageId;
    }

    public String getFrequencyId() {
        return frequencyId;
    }

    /**
     * Hashes medicationName ignoring case, so that it agrees with equals.
     */
    @Override
    public int hashCode() {
        // Each character is folded as equalsIgnoreCase compares it, so abc and ABC both give 96354
        // (97, then 97*31+98=3105, then 3105*31+99); dosage and frequency are left out, which
        // keeps the hashes equal whenever equals holds.
        int hash = 0;
        for (int i = 0; i < medicationName.length(); i++) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(medicationName.charAt(i)));
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof MedicationModel)) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        MedicationModel MedicationModel = (MedicationModel) obj;

        // addedOnDate and the ids play no part in equality.
        return(medicationName.equalsIgnoreCase(MedicationModel.medicationName ) &&
                dosage.equalsIgnoreCase(MedicationModel.dosage) &&
                        frequency.equalsIgnoreCase(MedicationModel.frequency));

    }
}
