/* Stand-in for the HockeyApp SDK (not served by any registry): only the members this project calls. */
package net.hockeyapp.android;

/**
 * Callbacks the crash manager consults about stored crash reports. The app overrides only
 * shouldAutoUploadCrashes; by default reports are not uploaded without asking.
 */
public abstract class CrashManagerListener {

    /**
     * True to send stored crash reports without asking the user.
     */
    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}
