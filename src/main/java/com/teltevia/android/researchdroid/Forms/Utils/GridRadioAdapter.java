/*
 * Shows a grid of image items, each with an optional label and a tick, and keeps the chosen item
 * values in a map whose keys and values are the same string. Defaults passed to the constructor
 * preselect items. Each tap updates the map, redraws every row through notifyDataSetChanged and
 * tells the listener. In multi mode a tap toggles one value, otherwise it replaces the selection.
 * Callers read the result with getSelectedItems.
 */
package com.teltevia.android.researchdroid.Forms.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;
import com.teltevia.android.researchdroid.Forms.widget.RadioGridViewItem;
import com.teltevia.android.researchdroid.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GridRadioAdapter extends RecyclerView.Adapter<GridRadioAdapter.MyViewHolder> {

    private List<RadioGridViewItem> mGridViewItemList;
    List<String> defaultValueList = new ArrayList<>();
    /**
     * Chosen values keyed by their own value, so a lookup by getGridItemValue answers whether a
     * row is selected, and duplicates collapse.
     */
    private HashMap<String, String> selectedItems = new HashMap<>();
    public Context context;
    /**
     * True when at least one value is chosen; onBindViewHolder checks it before looking in the
     * map.
     */
    private Boolean valueSelected = false;
    private Boolean showLabels;
    private Boolean setBorder;
    private Boolean isMultiGrid;
    private OnValueChangeListener mOnValueChangeListener;

    /**
     * setLabel controls label visibility, setINex controls whether borders are drawn, and setMulti
     * picks toggle or replace behaviour on tap.
     */
    public GridRadioAdapter(List<RadioGridViewItem> gridViewItemList, Context context, List<String> defaultValueList, Boolean setLabel, Boolean setINex, Boolean setMulti, OnValueChangeListener mOnValueChangeListener) {
        this.mOnValueChangeListener = mOnValueChangeListener;
        this.mGridViewItemList = gridViewItemList;
        this.context = context;
        this.defaultValueList = defaultValueList;
        this.setBorder = setINex;
        this.showLabels = setLabel;
        this.isMultiGrid = setMulti;
        // A null or empty default list leaves nothing selected.
        if (defaultValueList != null && !defaultValueList.isEmpty()) {
            updateSelectedItems();
        }


    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        private ImageView image;
        private LinearLayout parentLayout;
        private ImageView tickView;

        public MyViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.grid_item_label);
            image = (ImageView) itemView.findViewById(R.id.grid_item_image);
            tickView = (ImageView) itemView.findViewById(R.id.grid_tick_view);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.grid_parent_layout);
            // Labels are hidden once per holder at creation; onBindViewHolder still sets their
            // text.
            if (!showLabels) {
                label.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Multi mode toggles: with {a} chosen, tapping a gives {} and tapping b gives
                    // {a, b}.
                    if (isMultiGrid) {
                        if (selectedItems.containsKey(mGridViewItemList.get(position).getGridItemValue())) {
                            selectedItems.remove(mGridViewItemList.get(position).getGridItemValue());
                        } else {
                            selectedItems.put(mGridViewItemList.get(position).getGridItemValue(), mGridViewItemList.get(position).getGridItemValue());
                        }
                    } else {
                        // Single mode always replaces, so tapping the chosen item again keeps it
                        // chosen rather than clearing it.
                        selectedItems.clear();
                        selectedItems.put(mGridViewItemList.get(position).getGridItemValue(), mGridViewItemList.get(position).getGridItemValue());
                    }

                    // Recomputed from the map so an emptied multi selection returns every row to
                    // the unselected look.
                    if (selectedItems.isEmpty()) {
                        valueSelected = false;
                    } else {
                        valueSelected = true;
                    }
                    // Redraws all rows, since selecting one item in single mode also changes the
                    // look of the previously chosen row.
                    notifyDataSetChanged();
                    // The listener receives true on every tap, whether the selection grew or
                    // shrank.
                    mOnValueChangeListener.OnChange(true);
                }
            });


        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_layout, parent, false);
        MyViewHolder mViewHolder = new MyViewHolder(mView);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RadioGridViewItem gridItems = mGridViewItemList.get(position);
        holder.label.setText(gridItems.getLabel());

        // Each branch sets the label colour and tick visibility, and the border when setBorder is
        // on, so a recycled holder does not keep the look of the row it showed before.
        if (valueSelected) {
            if (selectedItems.containsKey(gridItems.getGridItemValue())) {
                if (setBorder) {
                    holder.parentLayout.setBackground(context.getResources().getDrawable(R.drawable.grid_selected_border));
                }
                holder.label.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.colorAccent, null));
                holder.tickView.setVisibility(View.VISIBLE);
            } else {
                if (setBorder) {
                    holder.parentLayout.setBackground(context.getResources().getDrawable(R.drawable.grid_field_border));
                }

                holder.label.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textview_textcolor, null));
                holder.tickView.setVisibility(View.GONE);
            }
        } else {
            if (setBorder) {
                holder.parentLayout.setBackground(context.getResources().getDrawable(R.drawable.grid_field_border));
            }

            holder.tickView.setVisibility(View.GONE);
            holder.label.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textview_textcolor, null));
        }
        // Cleared first so a recycled row does not show its previous image if loading below fails.
        holder.image.setImageDrawable(null);
        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open(gridItems.getImageResId());
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Treats the asset bitmaps as 240 dpi so they are scaled to the screen density.
            options.inDensity = 240;
            Drawable drawable = Drawable.createFromResourceStream(context.getResources(), null, inputStream, null, options);
            inputStream.close();
            holder.image.setImageDrawable(drawable);
            // The tick image is read from assets on every bind and reuses the same density
            // options.
            inputStream = assetManager.open("grid_tick.png");
            drawable = Drawable.createFromResourceStream(context.getResources(), null, inputStream, null, options);
            inputStream.close();
            holder.tickView.setImageDrawable(drawable);

        } catch (IOException e) {
            Log.e("grid", "could not load grid image", e);
        }

    }

    @Override
    public int getItemCount() {
        return mGridViewItemList.size();
    }

    /**
     * Returns the adapter's own map, so later taps change what the caller holds.
     */
    public HashMap<String, String> getSelectedItems() {
        return this.selectedItems;
    }

    /**
     * Adds each default to the map without clearing existing entries; valueSelected becomes true
     * only if the list has at least one entry.
     */
    public void updateSelectedItems() {
        Log.i("grid", "map updated");
        for (int i = 0; i < defaultValueList.size(); i++) {
            selectedItems.put(defaultValueList.get(i), defaultValueList.get(i));
            Log.i("grid", "in updated loop");
            Log.i("grid", defaultValueList.get(i));
            valueSelected = true;
        }

    }
}
