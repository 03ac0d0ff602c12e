package com.teltevia.android.researchdroid.Forms.widget;

/**
 * One cell of an image_radio_grid question: its label, value, picture (asset path) and id.
 */
public class RadioGridViewItem {

    private String label;
    private String gridItemValue;
    private String imageResId;
    private Integer id;

    public RadioGridViewItem(String label, String gridItemValue, String imageResId, Integer id) {
        this.label = label;
        this.gridItemValue = gridItemValue;
        this.imageResId = imageResId;
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public String getGridItemValue() {
        return gridItemValue;
    }

    public String getImageResId() {
        return imageResId;
    }
}
