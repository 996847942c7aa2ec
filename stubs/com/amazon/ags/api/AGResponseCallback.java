/* Stand-in for Amazon GameCircle (not served by any registry): only the members this project calls. */
package com.amazon.ags.api;

/** Receives the response of a GameCircle request. */
public interface AGResponseCallback<T> {
	void onComplete(T result);
}
