/* Stand-in for Amazon GameCircle (not served by any registry): only the members this project calls. */
package com.amazon.ags.api.overlay;

/** Where GameCircle shows its pop-ups. */
public enum PopUpLocation {
	TOP_CENTER
}
