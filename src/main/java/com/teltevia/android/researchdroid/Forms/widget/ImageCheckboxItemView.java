package com.teltevia.android.researchdroid.Forms.widget;

/**
 * One option of an image question: its label, value, id and the pictures for its selected and
 * unselected states (asset paths for image_checkbox, URLs for the image_option types).
 */
public class ImageCheckboxItemView {

    private String label;
    private String itemValue;
    private Integer id;
    private String selImageId = "";
    private String defaultImageId = "";
    private String imageURL = "";
    private String unSelImageURL = "";

    public ImageCheckboxItemView(String label, String selImageId, String defaultImageId, String itemValue, Integer id) {
        this.label = label;
        this.selImageId = selImageId;
        this.defaultImageId = defaultImageId;
        this.itemValue = itemValue;
        this.id = id;
    }

    public ImageCheckboxItemView(String label, Integer id, String imageURL, String unSelImageURL, String itemValue) {
        this.label = label;
        this.id = id;
        this.imageURL = imageURL;
        this.unSelImageURL = unSelImageURL == null ? "" : unSelImageURL;
        this.itemValue = itemValue;
    }

    public String getItemValue() {
        return itemValue;
    }

    public String getSelImageId() {
        return selImageId;
    }

    public String getDefaultImageId() {
        return defaultImageId;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getUnSelImageURL() {
        return unSelImageURL;
    }
}
