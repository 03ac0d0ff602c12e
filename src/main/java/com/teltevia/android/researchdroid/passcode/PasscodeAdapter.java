/*
 * Draws the passcode slots shown in a RecyclerView. Each of the totalNumbers items is an ImageView
 * with a background rectangle in the accent colour, filled if its position is below
 * mSelectedNumber and outlined otherwise. PasscodeFragment builds a fresh adapter with a total of
 * 4 and its current digit count on every key press, so the adapter never changes its own counts
 * after construction.
 */
package com.teltevia.android.researchdroid.passcode;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.researchdroid.R;

public class PasscodeAdapter extends RecyclerView.Adapter<PasscodeAdapter.MyViewHolder> {

    /**
     * Number of leading slots drawn filled: zero fills none, and values at or above totalNumbers
     * fill every slot.
     */
    private Integer mSelectedNumber;
    private Integer totalNumbers;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView passcodeImageView;

        public MyViewHolder(View view) {
            super(view);
            passcodeImageView= (ImageView) view.findViewById(R.id.pin_code_round);
        }

    }

    public PasscodeAdapter(Integer total, Integer selectedNumber, Context context) {
        this.mSelectedNumber = selectedNumber;
        this.mContext = context;
        this.totalNumbers = total;
    }

    @Override
    public PasscodeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.passcode_view, parent, false);

        return new PasscodeAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PasscodeAdapter.MyViewHolder holder, final int position) {

        // Example: with 2 digits entered, positions 0 and 1 get the filled drawable and positions
        // 2 and 3 get the outline.
        if (position < mSelectedNumber) {
                holder.passcodeImageView.setBackground(this.getSelectedImageFromDrawable());
        } else {
            holder.passcodeImageView.setBackground(this.getEmptyFromDrawable());
        }
    }

    @Override
    public int getItemCount() {
        return totalNumbers;
    }

    /**
     * Generates a ShapeDrawable image with selected colour and shape
     **/
    public Drawable getSelectedImageFromDrawable() {
        // A new drawable is built on each call, so no two slots share a drawable or its Paint.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setIntrinsicHeight(100);
        shapeDrawable.setIntrinsicWidth(80);
        shapeDrawable.getPaint().setColor(mContext.getResources().getColor(R.color.colorAccent));
        return shapeDrawable;
    }

    /**
     * Generates a ShapeDrawable image with selected colour and shape
     **/
    public Drawable getEmptyFromDrawable() {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setIntrinsicHeight(100);
        shapeDrawable.setIntrinsicWidth(80);
        // Stroke style with width 3 draws only the border, in the same colour and size as the
        // filled slot, so empty and filled slots differ only by their fill.
        shapeDrawable.getPaint().setStyle(Paint.Style.STROKE);
        shapeDrawable.getPaint().setStrokeWidth(3);
        shapeDrawable.getPaint().setColor(mContext.getResources().getColor(R.color.colorAccent));
        return shapeDrawable;
    }

}
