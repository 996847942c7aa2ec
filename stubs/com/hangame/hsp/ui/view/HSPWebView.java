/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.ui.view;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hangame.hsp.HSPResult;
import com.hangame.hsp.auth.OAuthData;
import com.hangame.hsp.auth.login.HSPLoginService;
import com.hangame.hsp.core.HSPResHandler;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.HSPResultUtil;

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

    /**
     * The page is about to follow url: true keeps the WebView from loading it. On a login page (one
     * with an oAuthProviderName), a URL with a "code" query parameter ends the login: loginByOAuth
     * gets OAuthData holding that code as the account id (in the stand-in the code is the account id
     * itself) and the page's oAuthProviderName.
     */
    boolean onUrlLoading(String url) {
        Uri page = Uri.parse(url);
        String code = page.isHierarchical() ? page.getQueryParameter("code") : null;
        String provider = getUiUri().getParameter("oAuthProviderName");
        if (code == null || provider == null) return false;
        loginByOAuth(new OAuthData(code, provider));
        return true;
    }

    /**
     * The SDK's own login page (auth.mapping.email) maps the signed-in member, as requestMappingToAccount
     * says, through the "hangame" provider as the plug-in's login pages do.
     */
    void loginByOAuth(OAuthData auth) {
        HSPLoginService.mapByOAuth("hangame", auth, new HSPResHandler() {
            public void onReceive(Object context, HSPResult result, byte[] data) {
                handleResult(result);
            }
        });
    }

    /** Success closes the page; a failure shows the error and leaves the page open. */
    protected void handleResult(HSPResult result) {
        if (result.isSuccess()) {
            closeView();
        } else {
            HSPResultUtil.showErrorAlertDialog(result);
        }
    }
}
