/*
 * Shows a mobile web search in a progress WebView and watches every resource the page loads,
 * reporting URLs that look like video files to a listener. search clears the found set and loads
 * the results page; the WebView client keeps all http and https navigation inside this view,
 * checks each loaded resource through checkMediaUrl and passes page-finished events on. The
 * toolbar buttons step through the WebView history or reload it, while close and play are handed
 * to the listener. Each callback is skipped when no listener is set.
 */
package com.brilavio.tvproject.ui.web;

import lib.sdk.base.util.Logger;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.privevia.assemble.webview.ProgressWebView;
import com.brilavio.tvproject.R;

import java.util.ArrayList;
import java.util.List;

public class WebSearchFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    public ProgressWebView webView;

    private View playButton;
    private View backButton, forwardButton, refreshButton, closeButton;

    private WebSearchListener listener;

    /**
     * URLs already reported since the last search; it keeps the listener from hearing the same URL
     * twice in one search.
     */
    private List<String> foundUrls = new ArrayList<>();

    private void initViews(){
        webView = rootView.findViewById(R.id.progressWebView);
        webView.setWebViewClient(new SearchWebViewClient());
        playButton = rootView.findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        backButton = rootView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        forwardButton = rootView.findViewById(R.id.btn_forward);
        forwardButton.setOnClickListener(this);
        refreshButton = rootView.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);
        closeButton = rootView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
    }

    /**
     * Matching looks for an extension anywhere in the lowercased URL, not only at the end: for
     * example "…/Clip.MP4?t=5" becomes "…/clip.mp4?t=5", contains ".mp4", and is reported once.
     */
    void checkMediaUrl(String url){
        Logger.debug("onFindUrl:"+url);
        if (!TextUtils.isEmpty(url)
                && !foundUrls.contains(url)
                && (url.toLowerCase().contains(".mp4")
                || url.toLowerCase().contains(".avi")
                || url.toLowerCase().contains(".flv")
                || url.toLowerCase().contains(".mov")
                || url.toLowerCase().contains(".rmvb")
                || url.toLowerCase().contains(".mkv"))) {
            Logger.debug("real onFindUrl:"+url);
            foundUrls.add(url);
            if (listener != null) {
                listener.onVideoFound(url);
            }
        }
    }

    public void search(String keyword){
        // Cleared per search so a video found in an earlier search is reported again if it turns
        // up in the new results.
        foundUrls.clear();
        // The keyword is URL-encoded, so characters such as & # + % stay part of it.
        String url = "https://m.baidu.com/s?word=" + Uri.encode(keyword);
        webView.loadUrl(url);
    }

    public void setListener(WebSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            webView.goBack();
        } else if (v.getId() == R.id.btn_forward) {
            webView.goForward();
        } else if (v.getId() == R.id.btn_refresh) {
            webView.reload();
        } else if (v.getId() == R.id.btn_close) {
            if (listener != null) {
                listener.onClose();
            }
        } else if (v.getId() == R.id.btn_play) {
            if (listener != null) {
                listener.onPlay();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view and WebView are built once per fragment instance and reused until onDestroy
        // destroys the WebView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_web_search, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    private class SearchWebViewClient extends WebViewClient{
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Any URL that doesn't throw returns true, so the WebView never navigates on its own: http
         * and https links are loaded into the same view, and other schemes are dropped. If an
         * exception is thrown, false lets the WebView handle the link itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean override = false;
            try {
                if(url.startsWith("http:")||url.startsWith("https:") ) {
                    view.loadUrl(url);
                }
                override = true;
            } catch (Exception e) {
                override = false;
            }
            return override;
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            boolean override = false;
            try {
                if(url.startsWith("http:")||url.startsWith("https:") ) {
                    view.loadUrl(url);
                }
                override = true;
            } catch (Exception e) {
                override = false;
            }
            return override;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                request.getUrl().toString();
            }
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * Called for each resource the page requests, which lets video files found in scripts or
         * players be caught as well as those in links.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            checkMediaUrl(url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (listener != null) {
                listener.onPageFinished();
            }
        }

        /**
         * Cancelling stops the load of any resource with a certificate error instead of going on.
         */
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            sslErrorHandler.cancel();
        }
    }

    /**
     * onVideoFound fires at most once per distinct URL per search; onClose and onPlay fire only
     * from the toolbar buttons.
     */
    public interface WebSearchListener{
        public void onVideoFound(String url);
        public void onPageFinished();
        public void onClose();
        public void onPlay();
    }
}
