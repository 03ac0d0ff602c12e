/*
 * Adapts a list of grid items to image cells for the spatial memory task. Each getView call fills
 * a cell with the item's picture and picks one background colour from its flags.
 */
package com.teltevia.android.researchdroid.ActiveTasks.SpatialMemory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.teltevia.android.researchdroid.R;

import java.util.ArrayList;

/**
 * Shows the spatial memory grid: each cell is the item's image on a background telling its state:
 * a wrong tap, a correct tap, a flashed ("flower") cell, or plain.
 */
public class GridViewAdapter extends ArrayAdapter<GridViewItem> {

    private final int layoutResourceId;

    public GridViewAdapter(Context context, int layoutResourceId, ArrayList<GridViewItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when the grid offers one and inflates only when there is none.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        ImageView image = row.findViewById(R.id.grid_item_image);
        GridViewItem item = getItem(position);
        // The picture and the background are set on every call, because a recycled cell still
        // shows the previous item's picture and colour.
        image.setImageDrawable(item.getImage());
        // The order of the checks sets the precedence: wrong, then correct, then flashed. An item
        // that is both flashed and wrongly tapped shows the wrong colour.
        if (item.isWrongHighLight()) {
            image.setBackgroundResource(R.color.grid_wrong);
        } else if (item.isCorrectHighLight()) {
            image.setBackgroundResource(R.color.grid_correct);
        } else if (item.isHighlighted()) {
            image.setBackgroundResource(R.color.grid_flower);
        } else {
            image.setBackgroundResource(R.color.grid_plain);
        }
        return row;
    }
}
