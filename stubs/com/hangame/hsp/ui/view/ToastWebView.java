/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.ui.view;

import com.hangame.hsp.auth.OAuthData;
import com.hangame.hsp.ui.HSPUiUri;

/**
 * A login page (URI parameters weburl, oAuthProviderName). When the page redirects to a URL with
 * a "code" query parameter (see HSPWebView.onUrlLoading), the login is done: loginByOAuth gets the
 * OAuthData, and the subclass hands the platform's answer to handleResult.
 */
public abstract class ToastWebView extends HSPWebView {

    /** The login channel of the page's identity provider. */
    protected String mChannelId;

    public ToastWebView(HSPUiUri uri) {
        super(uri);
    }

    /** The page finished the OAuth login: log in (or map) with it. */
    @Override
    protected abstract void loginByOAuth(OAuthData auth);
}
