/*
 * A web screen built like the login web view, except that its loginByOAuth sends the OAuth data to
 * HSPLoginService.mapByOAuth for the "hangame" provider. The constructor sets the inherited
 * mChannelId from that provider's info, and the asynchronous result is logged and handed to the
 * base class's handleResult.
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

public final class ToastMappingWebView extends ToastWebView {

	private static final String TAG = "ToastMappingWebView";

	public ToastMappingWebView(HSPUiUri hspUiUri) {
		super(hspUiUri);
		LncIdpInfo lncIdpInfo = LncInfoManager.getIdpInfo("hangame");
        mChannelId = lncIdpInfo.getId();
	}

	@Override
    protected void loginByOAuth(OAuthData auth) {

    	HSPLoginService.mapByOAuth("hangame", auth, new HSPResHandler()  {
    		@Override
            public void onReceive(Object context, HSPResult result, byte[] recData) {
            	Log.d(TAG, "loginByOAuth result : " + result);

                ToastMappingWebView.this.handleResult(result);
            }
        });
	}
}
