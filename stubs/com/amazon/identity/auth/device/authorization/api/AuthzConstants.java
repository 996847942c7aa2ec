/* Stand-in for Login with Amazon (not served by any registry): only the members this project calls. */
package com.amazon.identity.auth.device.authorization.api;

public final class AuthzConstants {
	private AuthzConstants() {
	}

	/** Keys of the Bundles handed to the listeners. */
	public enum BUNDLE_KEY {
		/** The access token, in the Bundle that getToken answers. */
		TOKEN("token");

		public final String val;

		BUNDLE_KEY(String val) {
			this.val = val;
		}
	}
}
