/*
 * Lists medications with a checkbox on each row and reports each toggle to an ItemClickListener.
 * The checked state is kept in checkedMedications rather than in the views, so onBindViewHolder
 * can restore it when RecyclerView reuses a row for another item. onCheckedChanged looks up the
 * row's current adapter position, updates the set, and forwards the position, row view and new
 * state.
 */
package com.teltevia.android.web2rk.dashboard.Medication;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.dashboard.Connect.ItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class MedicationSurveyAdapter extends RecyclerView.Adapter<MedicationSurveyAdapter.ViewHolder> {
    ArrayList<MedicationModel> medicationlist;
    Context mContext;
    ItemClickListener itemClickListener;
    /**
     * Keyed by identity rather than equals, so two entries that are equal by name, dosage and
     * frequency, such as two abc/10mg/daily rows, are checked separately.
     */
    private final Set<MedicationModel> checkedMedications =
            Collections.newSetFromMap(new IdentityHashMap<MedicationModel, Boolean>());

    public MedicationSurveyAdapter(ArrayList<MedicationModel> mlist, Context context, ItemClickListener itemClickListener){
        this.medicationlist=mlist;
        this.mContext=context;
        this.itemClickListener=itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_medication, parent, false);
        return new ViewHolder(v,itemClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MedicationModel medication=medicationlist.get(position);
        holder.mName.setText(medication.getMedicationName());
        holder.mName.setTypeface(holder.mName.getTypeface(), Typeface.BOLD);
        // The resource label and the value are joined with one space, for example the dosage label
        // followed by 10mg.
        holder.mDosage.setText(mContext.getResources().getString(R.string.dosage)+" "+medication.getDosage());
        holder.mFrequency.setText(mContext.getResources().getString(R.string.frequency)+" "+medication.getFrequency());
        // Removing the listener before setChecked keeps the restore from running onCheckedChanged,
        // which would report a toggle the user never made.
        holder.mCheckMedication.setOnCheckedChangeListener(null);
        holder.mCheckMedication.setChecked(checkedMedications.contains(medication));
        holder.mCheckMedication.setOnCheckedChangeListener(holder);
    }

    @Override
    public int getItemCount() {
        return medicationlist.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        TextView mName,mFrequency,mDosage;
        CheckBox mCheckMedication;
        ItemClickListener itemClickListener;

        public ViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            mName=itemView.findViewById(R.id.txt_name);
            mFrequency=itemView.findViewById(R.id.txt_frequency);
            mDosage=itemView.findViewById(R.id.txt_dosage);
            mCheckMedication=itemView.findViewById(R.id.ch_medication);
            // The listener is attached here and reattached by onBindViewHolder after it restores
            // the row's recorded checked state, so a reused row shows its own item's state.
            mCheckMedication.setOnCheckedChangeListener(this);
            itemClickListener=listener;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read when the event fires rather than captured at bind, so it
                // stays correct after items move; NO_POSITION means the row is detached from the
                // data, and then the set is left alone.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    MedicationModel medication = medicationlist.get(position);
                    if (isChecked) {
                        checkedMedications.add(medication);
                    } else {
                        checkedMedications.remove(medication);
                    }
                }
                itemClickListener.onItemClick(position,itemView,isChecked);

        }
    }
}
