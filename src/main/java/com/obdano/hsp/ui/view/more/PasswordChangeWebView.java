/*
 * Shows a web page for changing the password and closes itself once that page reports a result.
 * getWebUrl builds the start URL from the login URL settings, adding a client id, a token and a
 * return service URL. When a page titled "Password Change Result" finishes loading, injected
 * JavaScript reads the text of the element with id "result" and hands it to the bridge object. The
 * bridge closes the view on "success". Otherwise it shows the page's message in an alert that
 * closes the view when dismissed.
 */
package com.obdano.hsp.ui.view.more;

import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.hangame.hsp.auth.lnc.LncInfoManager;
import com.hangame.hsp.auth.login.HSPSilosService;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.view.HSPWebView;
import com.hangame.hsp.util.Log;
import com.hangame.hsp.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PasswordChangeWebView extends HSPWebView {
    private static final String TAG = "ToastLoginWebView";
    private final String mPasswordChange = "passwordChange";

    public PasswordChangeWebView(HSPUiUri contentUri) {
        super(contentUri);

        // Registering the bridge under mPasswordChange exposes it to page scripts as
        // window.passwordChange, the same name onPageFinished calls.
        mWebView.addJavascriptInterface(new GetJsonJavaScriptInterface(), mPasswordChange);
    }

    public class GetJsonJavaScriptInterface {
        @JavascriptInterface
        public void getResultStatus(String resultJSON) {
            Log.d(TAG, "getResultStatus : " + resultJSON);
            try {
                final JSONObject jObj = new JSONObject(resultJSON);                             

                String result = jObj.getString("errorType");

                if(result.toLowerCase().equalsIgnoreCase("success")) {
                    closeView();
                } else {
                    DialogManager.showAlertDialogWithOkButton(jObj.getString("msg"), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeView();
                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        Log.d(TAG, "@@@@ view.getTitle() : " + view.getTitle() + " || url = " + url );

        // The title match is exact and case-sensitive; any other page loads without calling the
        // bridge.
        if("Password Change Result".equals(view.getTitle())) {

            Log.d(TAG, "onPageFinished : " + url);

            view.loadUrl("javascript:window."+mPasswordChange+".getResultStatus(document.getElementById('result').innerHTML);");
        }
    }

    @Override
    protected String getWebUrl() {
        Map<String, Object> loginUrlMap = LncInfoManager.getLoginUrlMap();
        // Appends a fixed page name to the login base URL taken from the map, then adds
        // getPasswordParam's entries as request parameters.
        return StringUtil.makeRequestURLString((String) loginUrlMap.get("toastLoginUrl") + "neidLogin.nhn", getPasswordParam(loginUrlMap));
    }

    private static Map<String, String> getPasswordParam(Map<String, Object> loginUrlMap) {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("clientId", LncInfoManager.getIdpClientId());
        paramMap.put("token", HSPSilosService.getExtraData());
        // String.valueOf turns a missing return URL into the text "null" instead of throwing.
        paramMap.put("svcUrl", String.valueOf(loginUrlMap.get("paycoPwdChangeUrl")));

        return paramMap;
    }

    @Override
    protected void onBackButtonPressed() {
        // The back button closes the view directly.
        closeView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
