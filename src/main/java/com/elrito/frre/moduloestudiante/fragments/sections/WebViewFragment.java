/*
 * Embeds a WebView that loads the address given through setUrl once its view exists, runs
 * JavaScript, and keeps each followed link inside the same view. A chrome client feeds page
 * progress into a circular bar and a linear bar. A view client keeps two flags, loadingFinished
 * and redirect, so the loading overlay slides away only after a page finishes with no redirect
 * pending. Links containing the share scheme are not loaded; the fragment's own url is handed to a
 * messaging app as plain text instead.
 */
package com.elrito.frre.moduloestudiante.fragments.sections;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.elrito.frre.moduloestudiante.R;
import com.nineoldandroids.animation.Animator;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.SnackBar;

public class WebViewFragment extends Fragment {

    /**
     * Goes false on page start and on each in-app link, and returns to true in onPageFinished only
     * when no redirect was recorded.
     */
    boolean loadingFinished = true;
    /**
     * Set when a new link is requested before the previous load finished; onPageFinished then
     * clears it instead of hiding the overlay, so the overlay waits for the final page.
     */
    boolean redirect = false;
    private View containerLoading;
    private WebView mWebView;
    private SnackBar mSnackBar;
    private ProgressView pv_circular_determinate;
    private ProgressView pv_linear_buffer;

    /**
     * Must be set with setUrl before onViewCreated, which loads it once; otherwise the empty
     * default is what gets loaded.
     */
    private String url = "";

    public WebView getmWebView() {
        return mWebView;
    }

    public void setmWebView(WebView mWebView) {
        this.mWebView = mWebView;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns a fragment with no arguments; the caller supplies the address through setUrl.
     */
    public static WebViewFragment newInstance() {
        WebViewFragment fragment = new WebViewFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        containerLoading = view.findViewById(R.id.containerLoading);

        // this is the buffer progress dialog
        pv_linear_buffer = (ProgressView) view.findViewById(R.id.progress_pv_linear_buffer);
        pv_linear_buffer.setProgress(0f);
        pv_linear_buffer.setSecondaryProgress(0f);
        pv_linear_buffer.start();

        // this is the spinning progress dialog
        pv_circular_determinate = (ProgressView) view.findViewById(R.id.progress_pv_circular_determinate);
        pv_circular_determinate.setProgress(0f);
        pv_circular_determinate.start();

        mSnackBar = (SnackBar) view.findViewById(R.id.main_sn);
        mWebView = (WebView) view.findViewById(R.id.activity_main_webview);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // With overview mode and wide viewport on, this tiny initial scale lets the WebView start
        // zoomed out to the page width.
        mWebView.setInitialScale(1);

        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Maps the 0–100 progress to 0–1; for example 40 becomes 0.4 on both bars, while
                // the buffer's secondary track gets 0.8, so that track is full from 50 on.
                float progressToFloat = Float.parseFloat(String.valueOf(progress)) / 100.0f;
                //attaching updated progress to spinning element and moving element too
                pv_circular_determinate.setProgress(progressToFloat);
                pv_linear_buffer.setProgress(progressToFloat);
                pv_linear_buffer.setSecondaryProgress(2 * progressToFloat);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                // The flag is checked first, so a link clicked mid-load is remembered as a
                // redirect whichever branch runs below.
                if (!loadingFinished) {
                    redirect = true;
                }

                if (Uri.parse(urlNewString).toString().contains("whatsapp://")) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // Here url is the fragment field, since the parameter is urlNewString, so the
                    // shared text is the page first opened, not the link tapped.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, Uri.parse(url).toString());
                    sendIntent.setType("text/plain");
                    // Limiting the intent to one package sends it straight to that app rather than
                    // offering a chooser.
                    sendIntent.setPackage("com.whatsapp");

                    startActivity(sendIntent);

                } else {
                    loadingFinished = false;
                    view.loadUrl(urlNewString);
                }
                // Returning true tells the WebView the app handled the link, which is why the else
                // branch loads it explicitly.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingFinished = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A pending redirect means this finish belongs to an intermediate page, so
                // loadingFinished stays false.
                if (!redirect) {
                    loadingFinished = true;
                }

                // The overlay slides out over 1600 ms and is set to GONE only when the animation
                // ends, so it stops covering the page.
                if (loadingFinished && !redirect) {
                    //HIDE LOADING IT HAS FINISHED
                    YoYo.with(Techniques.SlideOutRight)
                            .duration(1600)
                            .interpolate(new AccelerateDecelerateInterpolator())
                            .withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    containerLoading.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .playOn(containerLoading);
                } else {
                    // Consumes the redirect so that the next onPageFinished, for the page it led
                    // to, can hide the overlay.
                    redirect = false;
                }
            }

        });

        // Uses the field as set before the view was created; calling setUrl later does not reload.
        mWebView.loadUrl(url);
    }
}
