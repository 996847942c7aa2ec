/*
 * A web login screen whose OAuth result logs the user in against the "hangame" identity provider.
 * The constructor copies that provider's id into the inherited mChannelId, and the overridden
 * loginByOAuth sends the OAuth data to HSPLoginService.loginByOAuth, then passes the asynchronous
 * result to the base class's handleResult.
 */
package com.obdano.hsp.auth.login.view;

import com.hangame.hsp.HSPResult;
import com.hangame.hsp.auth.OAuthData;
import com.hangame.hsp.auth.lnc.LncIdpInfo;
import com.hangame.hsp.auth.lnc.LncInfoManager;
import com.hangame.hsp.auth.login.HSPLoginService;
import com.hangame.hsp.core.HSPResHandler;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.view.ToastWebView;
import com.hangame.hsp.util.Log;

public final class ToastLoginWebView extends ToastWebView {

	private static final String TAG = "ToastLoginWebView";

	public ToastLoginWebView(HSPUiUri hspUiUri) {
		super(hspUiUri);
		LncIdpInfo lncIdpInfo = LncInfoManager.getIdpInfo("hangame");
		mChannelId = lncIdpInfo.getId();

	}

	@Override
    protected void loginByOAuth(OAuthData auth) {

        HSPLoginService.loginByOAuth("hangame", auth, new HSPResHandler() {
            @Override
            public void onReceive(Object context, HSPResult result, byte[] recData) {
                Log.d(TAG, "loginByOAuth result : " + result);

                ToastLoginWebView.this.handleResult(result);
            }

        });
    }
}
