/*
 * Binds a list of InsightModel entries to rows of item_insights, showing each entry's image and
 * title tinted in the accent color. A tap on a row goes through the ViewHolder, which passes the
 * row's adapter position and the tapped view to the InsightItemClick callback given to the
 * constructor. The adapter keeps a reference to the list it was given, so changes to that list
 * appear once the owner notifies the adapter.
 */
package com.teltevia.android.web2rk.dashboard.Insights;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.web2rk.R;

import java.util.ArrayList;

public class InsightAdapter extends RecyclerView.Adapter<InsightAdapter.ViewHolder> {

    Context mContext;
    ArrayList<InsightModel> mInsightList;
    InsightItemClick mInsightItemClick;


    public InsightAdapter(Context context, ArrayList<InsightModel> insightList, InsightItemClick mInsightItemClick) {
        this.mContext = context;
        this.mInsightList = insightList;
        this.mInsightItemClick = mInsightItemClick;
    }

    @NonNull
    @Override
    public InsightAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_insights, parent, false);

        return new InsightAdapter.ViewHolder(view, mInsightItemClick);
    }

    @Override
    public void onBindViewHolder(@NonNull InsightAdapter.ViewHolder holder, int position) {
        InsightModel insightModel = mInsightList.get(position);
        holder.mInsightItemImage.setImageResource(insightModel.getImageId());
        // Clearing and then setting the filter and alpha on every bind keeps recycled rows
        // consistent: each row gets the accent tint at 90% opacity.
        holder.mInsightItemImage.clearColorFilter();
        holder.mInsightItemImage.setColorFilter(mContext.getResources().getColor(R.color.colorAccent));
        holder.mInsightItemImage.setAlpha((float) 0.90);
        holder.mInsightItemName.setText(insightModel.getTitle());
        holder.mInsightItemName.setTextColor(mContext.getResources().getColor(R.color.colorAccent));

    }

    @Override
    public int getItemCount() {
        // The row count follows the current size of the shared list.
        return mInsightList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mInsightItemImage;
        TextView mInsightItemName;

        InsightItemClick mInsightItemClick;

        public ViewHolder(@NonNull View itemView, InsightItemClick mInsightItemClick) {
            super(itemView);

            mInsightItemImage = itemView.findViewById(R.id.img_insightrow);
            mInsightItemName = itemView.findViewById(R.id.text_insightrow);

            this.mInsightItemClick = mInsightItemClick;
            // The holder handles clicks on the whole row, not just the image or text.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row is not bound,
            // and that value is passed on unchanged.
            mInsightItemClick.onItemClick(getAdapterPosition(), v);
        }
    }
}
