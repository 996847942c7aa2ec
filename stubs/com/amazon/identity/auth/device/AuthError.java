/* Stand-in for Login with Amazon (not served by any registry): only the members this project calls. */
package com.amazon.identity.auth.device;

/**
 * An error reported by the authorization service; a Throwable so that callers can log it. This
 * stand-in never fails, so it never creates one.
 */
public class AuthError extends Exception {
	private static final long serialVersionUID = 1L;
}
