/* Stand-in for Login with Amazon (not served by any registry): only the members this project calls. */
package com.amazon.identity.auth.device.shared;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;

/** Receives the answer of an authorization API call. */
public interface APIListener {
	void onSuccess(Bundle response);

	void onError(AuthError error);
}
