/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.ui.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;

/**
 * A screen holding a real WebView (JavaScript on) that loads getWebUrl() when created. The page's
 * end calls onPageFinished; a link it follows goes through onUrlLoading first.
 */
public class HSPWebView extends ContentViewContainer {

    protected final WebView mWebView;

    public HSPWebView(HSPUiUri uri) {
        super(uri);
        mWebView = new WebView(ResourceUtil.getContext());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onUrlLoading(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                HSPWebView.this.onPageFinished(view, url);
            }
        });
        setView(mWebView);
    }

    /** The page to show: the URI's "weburl" parameter. */
    protected String getWebUrl() {
        return getUiUri().getParameter("weburl");
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        String url = getWebUrl();
        if (url != null) mWebView.loadUrl(url);
    }

    /** A page finished loading: closes a progress dialog left open for it. */
    protected void onPageFinished(WebView view, String url) {
        DialogManager.closeProgressDialog();
    }

    /** Back goes back in the page's history, else closes the screen. */
    @Override
    protected void onBackButtonPressed() {
        if (mWebView.canGoBack()) mWebView.goBack();
        else closeView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    /** The page is about to follow url: true keeps the WebView from loading it. */
    boolean onUrlLoading(String url) {
        return false;
    }
}
