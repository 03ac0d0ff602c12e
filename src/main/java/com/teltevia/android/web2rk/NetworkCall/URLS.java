package com.teltevia.android.web2rk.NetworkCall;

import android.content.Context;

import com.teltevia.android.web2rk.R;

/**
 * Server addresses. The bases are string resources (APPBAKERY_BASE_URL, GETHEALTH_BASE_URL), none
 * ending in "/"; callers append the paths that start with "/".
 */
public class URLS {

    private static String gethealthUrl;
    private Context context;

    public URLS(Context context) {
        this.context = context;
        gethealthUrl = context.getString(R.string.GETHEALTH_BASE_URL);
    }

    public String getAppBakeryBaseUrl() {
        return context.getString(R.string.APPBAKERY_BASE_URL);
    }

    /**
     * Static because some callers read it before any URLS exists; then the base is read through
     * the running application.
     */
    public static String getGethealthUrl() {
        if (gethealthUrl == null) {
            try {
                Context app = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                new URLS(app);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return gethealthUrl;
    }

    // The caller puts it between the study base and "?start_date=".
    public static String getObservationMetricUrl(String metric) {
        return "/insights/observations/" + metric + "/";
    }

    public String getLeaderBoardUrl() {
        return getAppBakeryBaseUrl() + "/insights/leaderboard/";
    }

    // The consent PDF: multipart POST to upload it, GET to download it.
    public String getUploadPdfUrl() {
        return getAppBakeryBaseUrl() + "/participants/consent/pdf/";
    }

    public String getRefrenceLinksWebviewUrl() {
        return getAppBakeryBaseUrl() + "/insights/references/";
    }

    public String getTimeLineApiUrl() {
        return getAppBakeryBaseUrl() + "/participants/timeline/";
    }

    public String getShareApiUrl() {
        return getAppBakeryBaseUrl() + "/participants/share/";
    }

    public String getAnswerApiUrl() {
        return getAppBakeryBaseUrl() + "/participants/answers/";
    }
}
