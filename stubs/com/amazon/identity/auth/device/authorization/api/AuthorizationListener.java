/* Stand-in for Login with Amazon (not served by any registry): only the members this project calls. */
package com.amazon.identity.auth.device.authorization.api;

import android.os.Bundle;

import com.amazon.identity.auth.device.shared.APIListener;

/** Receives the answer of authorize: success, error, or the user dismissing the login. */
public interface AuthorizationListener extends APIListener {
	void onCancel(Bundle cause);
}
