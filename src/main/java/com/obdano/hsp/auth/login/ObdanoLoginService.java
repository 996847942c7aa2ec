/*
 * Registers the login, mapping and welcome screens under UI URIs, installs a contacts
 * implementation and makes a new instance of this class the active login service. The static
 * initialize call must run before any of those URIs is launched or the service is used, since
 * nothing else here does the registering. Login is handed to the silos login flow, logout only
 * reports success, and the user id is read from the core member ID.
 */
package com.obdano.hsp.auth.login;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.auth.login.HSPSilosService;
import com.hangame.hsp.auth.login.LoginService;
import com.hangame.hsp.core.HSPResHandler;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.view.HSPWebView;
import com.hangame.hsp.util.contact.ContactsWrapper;
import com.obdano.hsp.auth.login.view.ToastLoginWebView;
import com.obdano.hsp.auth.login.view.ToastMappingWebView;
import com.obdano.hsp.auth.login.view.ToastWelcomeView;
import com.obdano.hsp.util.contact.impl.ContactsWrapperUpperEclair;

public final class ObdanoLoginService extends LoginService {

	public static void initialize(Context context) {
		Log.d("ObdanoLoginService", "initialize");

		// The third argument is an option string for the screen: the welcome view sets _topbarShow
		// and _gnbShow to false, the other three set _gnbShow and _history to false.
		HSPUiFactory.registerUiUri("auth.welcome", ToastWelcomeView.class.getName(), "_topbarShow=false&_gnbShow=false");
		HSPUiFactory.registerUiUri("auth.login", ToastLoginWebView.class.getName(), "_gnbShow=false&_history=false");
		HSPUiFactory.registerUiUri("auth.mapping", ToastMappingWebView.class.getName(),"_gnbShow=false&_history=false");
		HSPUiFactory.registerUiUri("auth.mapping.email", HSPWebView.class.getName(), "_gnbShow=false&_history=false");

		ContactsWrapper.setImpl(new ContactsWrapperUpperEclair());

		setLoginService(new ObdanoLoginService());
	}
	
	public HSPResult login(Activity activity, boolean manualLogin) {
		return HSPSilosService.silosLogin(activity, manualLogin);
    }

	public void appLogin(Activity activity, HSPAuthType hspAuthType, HSPResHandler handler){
		// Always throws, so no caller may route an app login through this service.
		throw new RuntimeException("Not Supported Method: appLogin");
	}

	public HSPResult logout() {
		return HSPResult.getSuccessResult("LOGINSERVICE");
    }

	public String getUserId() {
		return HSPCore.getInstance().getMemberID();
    }
}
