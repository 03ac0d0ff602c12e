/*
 * Holds the state of one grid cell: its drawable and three separate flags for plain, correct and
 * wrong highlighting. Each flag has its own getter and setter, so they can be set in any
 * combination.
 */
package com.teltevia.android.researchdroid.ActiveTasks.SpatialMemory;

import android.graphics.drawable.Drawable;

public class GridViewItem {

    private Drawable image;
    private boolean isHighlighted;
    private boolean isCorrectHighLight;
    private boolean isWrongHighLight;

    /**
     * Leaves the image null and every flag false.
     */
    public GridViewItem() {}

    /**
     * The correct and wrong flags start false here.
     */
    public GridViewItem(Drawable image, boolean isHighlighted) {
        this.image = image;
        this.isHighlighted = isHighlighted;
    }


    public boolean isHighlighted() {
        return isHighlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.isHighlighted = highlighted;
    }

    public boolean isCorrectHighLight() {
        return isCorrectHighLight;
    }

    public void setCorrectHighLight(boolean correctHighLight) {
        isCorrectHighLight = correctHighLight;
    }

    public boolean isWrongHighLight() {
        return isWrongHighLight;
    }

    public void setWrongHighLight(boolean wrongHighLight) {
        isWrongHighLight = wrongHighLight;
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }
}
