/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp;

import com.hangame.hsp.util.PreferenceUtil;

/**
 * Messages and notices. The counts are HSPStandIn.newMessageCount / newNoticeCount; no message
 * arrives in the stand-in, so receive listeners are not kept.
 */
public final class HSPMessage {

    public interface HSPReceiveMessageListener {
        void onMessageReceive(HSPMessage message);
    }

    public interface HSPQueryNewMessageCountCB {
        void onNewMessageCountReceive(int count, HSPResult result);
    }

    public interface HSPQueryNewNoticeCountCB {
        void onNewNoticeCountReceive(int count, HSPResult result);
    }

    private HSPMessage() {
    }

    public static void addMessageReceiveListener(HSPReceiveMessageListener listener) {
    }

    public static void queryNewMessageCount(final HSPQueryNewMessageCountCB callback) {
        final int count = HSPStandIn.newMessageCount;
        final HSPResult result = (HSPStandIn.signedInMember() != null) ? HSPResult.getSuccessResult("queryNewMessageCount") : HSPStandIn.notSignedIn();
        HSPStandIn.post(new Runnable() { public void run() { callback.onNewMessageCountReceive(count, result); } });
    }

    public static void queryNewNoticeCount(final HSPQueryNewNoticeCountCB callback) {
        final int count = HSPStandIn.newNoticeCount;
        final HSPResult result = (HSPStandIn.signedInMember() != null) ? HSPResult.getSuccessResult("queryNewNoticeCount") : HSPStandIn.notSignedIn();
        HSPStandIn.post(new Runnable() { public void run() { callback.onNewNoticeCountReceive(count, result); } });
    }

    /** Turns push on or off for this game: stored as "usePush" in PreferenceUtil.getPreferencesWithGameNo(). */
    public static void setPushNotification(boolean on) {
        PreferenceUtil.getPreferencesWithGameNo().edit().putBoolean("usePush", on).apply();
    }
}
