/*
 * Shows a fixed web widget in a WebView with back and forward buttons, a loading spinner and an
 * overlay that can be dismissed. onCreateView wires the views, picks the URL, starts the load and
 * shows the spinner. The inner WebViewClient shows the spinner again on each navigation. When a
 * page finishes, it hides the spinner and calls setupNavigationbuttons, so the button states
 * follow the WebView history. The overlay's dismissed flag is kept in SharedPrefMemory, so once
 * closed it stays hidden each later time onCreateView runs.
 */
package com.teltevia.android.web2rk.dashboard;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class DoryFragment extends Fragment implements View.OnClickListener{
    /**
     * Default widget address; onCreateView may replace it before the single initial loadUrl call.
     */
    String url = "https://www.centerwatch.com/widget/DOR-KWPVB/";
    WebView doryWebview;
    Button webviewback;
    Button webviewforward;
    /**
     * Enabled and disabled backgrounds for the two navigation buttons, loaded in onCreateView;
     * setupNavigationbuttons swaps between them.
     */
    Drawable mForwardEnabled, mForwardDisabled, mBackDisabled, mBackEnabled;
    CircularProgressView progressView;
    ImageView imgclose;
    ConstraintLayout mOverlayLayout;
    ConstraintLayout mConstraintLayout;
    TextView mOverlaymessage;
    SharedPrefMemory sharedPrefMemory;

    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        View view=inflater.inflate(R.layout.fragment_newdory,container,false);
        sharedPrefMemory = new SharedPrefMemory(getActivity(), 4, true);
        progressView = (CircularProgressView) view.findViewById(R.id.progress_view);
        doryWebview=(WebView)view.findViewById(R.id.doryWebview);
        webviewback=(Button)view.findViewById(R.id.bt_webviewback);
        webviewforward=(Button)view.findViewById(R.id.bt_webviewforward);
        mConstraintLayout = (ConstraintLayout) view.findViewById(R.id.overlay_view);
        webviewback.setOnClickListener(this);
        webviewforward.setOnClickListener(this);

        // parseInt throws NumberFormatException if the study_id resource is not a plain integer;
        // when it equals 37 the URL gains a hash fragment carrying a search query.
        if(Integer.parseInt(getResources().getString(R.string.study_id)) == 37){
            url = "https://www.centerwatch.com/widget/DOR-KWPVB/#?q=Lyme disease";
        }

        // JavaScript, DOM storage and the client are set before loadUrl, so the first page already
        // uses them.
        doryWebview.getSettings().setJavaScriptEnabled(true);
        doryWebview.getSettings().setDomStorageEnabled(true);
        MyWebviewClient myWebviewClient = new MyWebviewClient();
        doryWebview.setWebViewClient(myWebviewClient);
        doryWebview.loadUrl(url);
        // The spinner is shown here for the first load and hidden again in onPageFinished.
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation();
        // These drawables must be loaded before setupNavigationbuttons runs below; otherwise the
        // buttons would get null backgrounds.
        mForwardEnabled = getContext().getResources().getDrawable(R.drawable.ic_forwardenabled);
        mForwardDisabled = getContext().getResources().getDrawable(R.drawable.ic_forwarddisabled);
        mBackEnabled = getContext().getResources().getDrawable(R.drawable.ic_backenabled);
        mBackDisabled = getContext().getResources().getDrawable(R.drawable.ic_backdisabled);
        // No page is loaded yet, so both buttons start out disabled.
        setupNavigationbuttons();

        // The close icon id comes from another package's R class, and onClick compares against
        // that same id.
        imgclose = view.findViewById(com.teltevia.android.web2rk.myhypot40.R.id.img_close);
        imgclose.setOnClickListener(this);
        mOverlayLayout = view.findViewById(R.id.overlayLayout);
        mOverlayLayout.setOnClickListener(this);

        // The overlay container is hidden at once when an earlier tap already dismissed it; the
        // flag is written in onClick.
        if (sharedPrefMemory.getIsDoryOverlayClosed())
            mConstraintLayout.setVisibility(View.GONE);

        mOverlaymessage = view.findViewById(R.id.txt_overlaymeassage);
        mOverlaymessage.setText(getResources().getString(R.string.doryoverlay));

        return view;
    }

    @Override
    public void onClick(View v) {
        // Back and forward first check the history, so a tap with nothing to go to does nothing. A
        // tap on the close icon or anywhere on the overlay hides it and persists the flag with
        // commit, so it stays hidden next time.
        int id = v.getId();
        if (id == R.id.bt_webviewback) {
            if(doryWebview.canGoBack()){
                doryWebview.goBack();
            }
        } else if (id == R.id.bt_webviewforward) {
            if(doryWebview.canGoForward()){
                doryWebview.goForward();
            }
        } else if (id == com.teltevia.android.web2rk.myhypot40.R.id.img_close || id == R.id.overlayLayout) {
            mConstraintLayout.setVisibility(View.GONE);
            sharedPrefMemory.setIsDoryOverlayClosed(true);
            sharedPrefMemory.commit();
        }
    }

    /**
     * Links each WebView callback to the spinner and button state of the enclosing fragment.
     */
    private class MyWebviewClient extends WebViewClient{
        /**
         * String-URL form of the callback: it shows the spinner and returns false so the WebView
         * loads the URL itself.
         */
        public boolean shouldOverrideUrlLoading(WebView view,String doryUrl){
            Log.i("Web2rk","Url being loaded\n" + doryUrl);
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();

            return false;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.i("Web2rk","Url being loaded......" + request.getUrl());
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
            return super.shouldOverrideUrlLoading(view,request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The spinner is stopped only if it is showing. The buttons are refreshed because the
            // history may have changed with this load.
            if(progressView.getVisibility() == View.VISIBLE){
                progressView.setVisibility(View.GONE);
                progressView.stopAnimation();
            }
            setupNavigationbuttons();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // A main frame error replaces the whole page with about:blank; errors from
            // subresources such as images or frames leave the page as it is.
            if (request.isForMainFrame()) {
                view.loadUrl("about:blank");
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }


    }

    /**
     * Reads the WebView history and sets each button's enabled state and background to match; does
     * nothing if either button is null.
     */
    private void setupNavigationbuttons(){
        if(webviewback != null && webviewforward != null){
            //Code for back
            if(doryWebview.canGoBack()){
                webviewback.setEnabled(true);
                webviewback.setBackground(mBackEnabled);
            }
            else{
                webviewback.setEnabled(false);
                webviewback.setBackground(mBackDisabled);
            }

            //Code for Forward
            if(doryWebview.canGoForward()){
                webviewforward.setEnabled(true);
                webviewforward.setBackground(mForwardEnabled);
            }else{
                webviewforward.setEnabled(false);
                webviewforward.setBackground(mForwardDisabled);
            }

        }
    }
}
