/*
 * Fills a RecyclerView with one item_edit_medication row per MedicationModel, showing its name,
 * dosage, frequency and added-on date. Taps on a row's edit or delete icon go to the
 * MedicationListener with that row's adapter position. The adapter keeps the caller's list
 * reference, so after changing that list the caller has to notify the adapter for the rows to
 * match.
 */
package com.teltevia.android.web2rk.dashboard.Medication;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.web2rk.R;

import java.util.ArrayList;

public class MedicationAdapter extends RecyclerView.Adapter<MedicationAdapter.ViewItemHolder> {
    ArrayList<MedicationModel> medicationlist;
    MedicationListener medicationListener;
Context mContext;
    /**
     * The context is used only to fetch the added-on label string while binding.
     */
    public MedicationAdapter(ArrayList<MedicationModel> medicationlist, Context context,MedicationListener listener) {
        this.medicationlist = medicationlist;
        this.mContext = context;
        this.medicationListener=listener;

    }

    @Override
    public ViewItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_medication, parent, false);

        return new ViewItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewItemHolder holder, int position) {
        MedicationModel item = medicationlist.get(position);
        holder.mName.setText(item.getMedicationName());
        holder.mDosage.setText(item.getDosage());
        holder.mFrequency.setText(item.getFrequency());
        // The text is the addedondate label, a space, then the stored date string.
        holder.mAddedon.setText(mContext.getResources().getString(R.string.addedondate)+" "+item.getAddedOnDate());
    }

    @Override
    public int getItemCount() {
        return medicationlist.size();
    }

    class ViewItemHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {

        TextView mName, mDosage, mFrequency,mAddedon;
        ImageView deleteMedImage,editMedImage;

        /**
         * Views are looked up once per holder. Bold is set here because the typeface survives
         * rebinding to other rows.
         */
        public ViewItemHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.txt_name);
            mName.setTypeface(mName.getTypeface(), Typeface.BOLD);
            mFrequency = itemView.findViewById(R.id.txt_frequency);
            mDosage = itemView.findViewById(R.id.txt_dosage);
            mAddedon = itemView.findViewById(R.id.txt_addedon);
            editMedImage = itemView.findViewById(R.id.edit_medication);
            deleteMedImage = itemView.findViewById(R.id.img_delete);
            // Both icons share this holder's onClick, which tells them apart by view id.
            deleteMedImage.setOnClickListener(this);
            editMedImage.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or a layout is pending, and that value reaches the listener unchanged.
            int id = v.getId();
            if(id == R.id.edit_medication){
                medicationListener.onEditClick(getAdapterPosition());
            }
            else if(id == R.id.img_delete){
                medicationListener.onItemDelete(getAdapterPosition());
            }
        }
    }

}
