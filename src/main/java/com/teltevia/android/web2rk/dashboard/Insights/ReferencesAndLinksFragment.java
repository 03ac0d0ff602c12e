/*
 * Shows a page of reference links in a WebView and borrows the host activity's toolbar back button
 * and labels while it is visible. onCreate resolves the links URL, and onCreateView wires the
 * toolbar and the in-page back/forward buttons, sets up and loads the WebView, then sets the
 * button states. The nested WebViewClient handles each link the page navigates to: mailto links
 * open an email app, PDFs go through the Google Docs viewer, and other links load again in the
 * same WebView. Each finished page refreshes the back/forward buttons, and onResume/onStop show
 * and hide the borrowed toolbar controls.
 */
package com.teltevia.android.web2rk.dashboard.Insights;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.HashMap;

public class ReferencesAndLinksFragment extends Fragment implements View.OnClickListener {
    /**
     * Prefix put in front of a PDF URL so the viewer renders the document named in its url
     * parameter.
     */
    private final String googleDocs = "https://docs.google.com/viewer?url=";
    private final String nyuRefUrl = "https://appbakery.example/api/insights/demolist/";
    /**
     * setupWebview compares the APPBAKERY_BASE_URL resource against this prefix to decide whether
     * to load the demo list.
     */
    private final String prodBaseUrl = "https://appbakery.example/";
    ImageView backButton;
    TextView backButtonLabel;
    TextView toolbarLabel;
    CircularProgressView progressView;
    WebView webView;
    Button webviewback, webviewforward;
    /**
     * Resolved in onCreate, which runs before onCreateView, so setupWebview and the WebViewClient
     * can both use it.
     */
    String REFRENCELINKS;
    SharedPrefMemory sharedPrefMemory;
    Drawable mForwardEnabled,mForwardDisabled,mBackEnabled,mBackDisabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        REFRENCELINKS = new URLS(getContext()).getRefrenceLinksWebviewUrl();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        sharedPrefMemory = new SharedPrefMemory(getContext(), 4, true);
        View view = inflater.inflate(R.layout.fragment_references, container, false);
        progressView = view.findViewById(R.id.progress_view);
        webView = view.findViewById(R.id.containerView);
        webviewback  = view.findViewById(R.id.bt_webviewback);
        webviewforward  = view.findViewById(R.id.bt_webviewforward);

        webviewback.setOnClickListener(this);
        webviewforward.setOnClickListener(this);

        // These views belong to the activity layout, not this fragment's, so the changes below
        // stay on screen until onStop or the back click undoes them.
        backButton =getActivity().findViewById(R.id.activity_back_button);
        backButtonLabel = getActivity().findViewById(R.id.back_button_label);
        toolbarLabel = getActivity().findViewById(R.id.top_label_title);

        // Drops any earlier tint, then tints the icon white.
        backButton.clearColorFilter();
        backButton.setColorFilter(getResources().getColor(R.color.white));

        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);

        backButtonLabel.setVisibility(View.VISIBLE);
        backButtonLabel.setOnClickListener(this);
        backButtonLabel.setText(getResources().getString(R.string.insights_text));
        toolbarLabel.setText(getResources().getString(R.string.reference_and_links));
        toolbarLabel.setTextSize(15);

        setupWebview();
         mForwardEnabled = getContext().getResources().getDrawable(R.drawable.ic_forwardenabled);
          mForwardDisabled = getContext().getResources().getDrawable(R.drawable.ic_forwarddisabled);
          mBackEnabled = getContext().getResources().getDrawable(R.drawable.ic_backenabled);
          mBackDisabled = getContext().getResources().getDrawable(R.drawable.ic_backdisabled);
        // The WebView has no history yet, so both buttons start disabled and show their disabled
        // drawables.
        setupNavigationbuttons();
        return view;
    }
    /**
     * Sets each button's enabled state and background from whether the WebView history can move
     * that way. Returns early if either button is null.
     */
    private void setupNavigationbuttons(){
        if(webviewback==null || webviewforward==null){
            return;
        }
        if(webView.canGoBack()){
            webviewback.setEnabled(true);
            webviewback.setBackground(mBackEnabled);
        }else{
            webviewback.setEnabled(false);
            webviewback.setBackground(mBackDisabled);
        }
        if(webView.canGoForward()){
            webviewforward.setEnabled(true);
            webviewforward.setBackground(mForwardEnabled);
        }else{
            webviewforward.setEnabled(false);
            webviewforward.setBackground(mForwardDisabled);
        }
    }
    private void setupWebview() {
        Log.i("Web2rk", "setupWebview\n");
        webView.getSettings().setJavaScriptEnabled(true); // enable javascript
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new MyWebViewClient());
        // These headers go only with the REFRENCELINKS load; the demo URL is loaded without them.
        HashMap<String, String> headers = new Security(getActivity()).getParticipantHeader();

        // The study_id resource is parsed as an int, and Integer.parseInt throws
        // NumberFormatException if it is not numeric. Both conditions must hold for the demo list
        // to load.
        if (Integer.parseInt(getResources().getString(R.string.study_id)) == 51 &&
                getResources().getString(R.string.APPBAKERY_BASE_URL).startsWith(prodBaseUrl))
            //loading demo url only for this study
            webView.loadUrl(nyuRefUrl);
        else {
            webView.loadUrl(REFRENCELINKS, headers);

        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // Hides the borrowed controls, detaches the label's listener and restores the toolbar
        // title before popping this fragment off the back stack.
        if (id == R.id.back_button_label || id == R.id.activity_back_button){
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            backButton.setVisibility(View.GONE);
            backButtonLabel.setVisibility(View.GONE);
            backButtonLabel.setOnClickListener(null);
            toolbarLabel.setText(getResources().getString(R.string.insights_text));
            fragmentManager.popBackStack();
        }
       else if(id == R.id.bt_webviewback)
        {
            // Guarded because the button can be tapped in the same frame the history changes.
            if(webView.canGoBack())
                webView.goBack();
        }
        else if(id == R.id.bt_webviewforward){
            if(webView.canGoForward()) {
                webView.goForward();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores what onStop hid and cleared. The back button's listener is never removed, so
        // only the label's is set again.
        backButton.setVisibility(View.VISIBLE);
        backButtonLabel.setVisibility(View.VISIBLE);
        backButtonLabel.setText(getResources().getString(R.string.insights_text));
        backButtonLabel.setOnClickListener(this);
        toolbarLabel.setTextSize(15);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Text size goes back to 18 here, while this fragment uses 15 whenever it is shown.
        backButton.setVisibility(View.GONE);
        backButtonLabel.setVisibility(View.GONE);
        backButtonLabel.setText(getResources().getString(R.string.insights_text));
        backButtonLabel.setOnClickListener(null);
        toolbarLabel.setTextSize(18);

    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Every branch returns true except a mailto URL when getActivity() is null, which reaches
         * return false and lets the WebView handle the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            //show progress bar
            progressView.setVisibility(View.VISIBLE);

            Log.i("Web2rk", "Url to be loaded: " + url);
            if (url.startsWith("mailto:")) {
                progressView.setVisibility(View.GONE);
                MailTo mt;
                Activity activity = getActivity();

                if (activity != null) {
                    // MailTo.parse splits the URL, and only its recipient is passed on; the
                    // subject is the app name resource.
                    mt = MailTo.parse(url);
                    activity.startActivity(
                            newEmailIntent(
                                    mt.getTo(),
                                    getResources().getString(R.string.web2rk_name)));
                    return true;
                }

            }
            //open pdf files through the Google Docs viewer
            else if (url.endsWith(".pdf")) {

                String pdfUrl = googleDocs + url;
                view.loadUrl(pdfUrl);
                return true;
            } else if (url.startsWith(REFRENCELINKS)) {
                String s1 = url.replace(REFRENCELINKS, "http://");

                webView.loadUrl(s1);
                return true;

            } else {

                // Loading the URL here and returning true keeps every other link inside this
                // WebView rather than handing it to an external browser.
                webView.loadUrl(url);
                return true;
            }
            // false tells the WebView to go on loading url itself.
            return false;//not overriden
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }


        @Override
        public void onPageFinished(WebView view, String url) {
            //hide progress bar
            if (progressView.getVisibility() == View.VISIBLE) progressView.setVisibility(View.GONE);
            super.onPageFinished(view, url);
            setupNavigationbuttons();

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    }
    /**
     * ACTION_SENDTO with bare mailto: data restricts the chooser to email apps. The recipient
     * travels as a one-element EXTRA_EMAIL array.
     */
    private Intent newEmailIntent(String address, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        return intent;
    }
}
