package com.teltevia.android.web2rk.dashboard.Insights;

/**
 * One insight tile for InsightAdapter: an icon and its title.
 */
public class InsightModel {
    private int imageId;
    private String title;

    public InsightModel(int imageId, String title) {
        this.imageId = imageId;
        this.title = title;
    }

    public int getImageId() {
        return imageId;
    }

    public String getTitle() {
        return title;
    }
}
