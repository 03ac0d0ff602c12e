/*
 * Builds a WebView that shows a consent HTML fragment sized for the current screen width, and
 * returns it for the caller to add to its layout. When the text contains an iframe, its width and
 * height attributes are rewritten so the frame spans three quarters of the screen width.
 */
package com.teltevia.android.researchdroid.Consent;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.teltevia.android.researchdroid.R;

public class ConsentWebView {

    private WebView webView;
    int adjustedheight;
    Activity mActivity;

    public ConsentWebView(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public View setupWebview(String text) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // The height is 9/16 of the full screen width, with the integer division done first: a
        // width of 1080 gives 1080/16 = 67, and 67*9 = 603.
        adjustedheight = (width / (16)) * 9;
        webView = new WebView(mActivity);
        String html_text;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(10, 10, 10, 10);
        webView.setLayoutParams(params);

        WebSettings webSettings = webView.getSettings();

        if(text.contains("iframe")){
            // resize the video iframe upon load
            html_text = text.replaceAll("width=(.*?)\\s", "width=\"" + (width * 3 / 4) + "\" ");
            html_text = html_text.replaceAll("height=(.*?)\\s", "height=\"" + adjustedheight + "\" ");
        }else {
            html_text = text;
        }

        // A scale of 100, with the wide viewport and overview mode off, shows the content at its
        // own size instead of zooming out to fit.
        webView.setInitialScale(100);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setFocusableInTouchMode(false);
        webView.setFocusable(false);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultFontSize((int) mActivity.getResources().getDimension(R.dimen.default_text_size));
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Empty base and history URLs; the HTML string is loaded directly as UTF-8 text.
        webView.loadDataWithBaseURL("", html_text, "text/html", "UTF-8", "");

        return webView;
    }
}
