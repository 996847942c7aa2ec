/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.ui.view;

import android.net.Uri;

import com.hangame.hsp.HSPResult;
import com.hangame.hsp.auth.OAuthData;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.util.HSPResultUtil;

/**
 * A login page (URI parameters weburl, oAuthProviderName). When the page redirects to a URL with
 * a "code" query parameter, the login is done: loginByOAuth gets OAuthData holding that code as the
 * account id (in the stand-in the code is the account id itself), and the subclass hands the
 * platform's answer to handleResult.
 */
public abstract class ToastWebView extends HSPWebView {

    /** The login channel of the page's identity provider. */
    protected String mChannelId;

    public ToastWebView(HSPUiUri uri) {
        super(uri);
    }

    /** The page finished the OAuth login: log in (or map) with it. */
    protected abstract void loginByOAuth(OAuthData auth);

    /** Success closes the page; a failure shows the error and leaves the page open. */
    protected void handleResult(HSPResult result) {
        if (result.isSuccess()) {
            closeView();
        } else {
            HSPResultUtil.showErrorAlertDialog(result);
        }
    }

    @Override
    boolean onUrlLoading(String url) {
        Uri page = Uri.parse(url);
        String code = page.isHierarchical() ? page.getQueryParameter("code") : null;
        if (code == null) return false;
        loginByOAuth(new OAuthData(code));
        return true;
    }
}
