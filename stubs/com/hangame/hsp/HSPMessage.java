/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp;

import com.hangame.hsp.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages and notices. The counts are HSPStandIn.newMessageCount / newNoticeCount; a message that
 * reaches the platform (HSPStandIn.receiveMessage) goes to the receive listeners.
 */
public final class HSPMessage {

    /** The receive listeners, until removed or HSPStandIn.reset. */
    static final List<HSPReceiveMessageListener> sListeners = new ArrayList<HSPReceiveMessageListener>();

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
        sListeners.add(listener);
    }

    public static void removeMessageReceiveListener(HSPReceiveMessageListener listener) {
        sListeners.remove(listener);
    }

    /** Hands a new message to each listener, on the main thread. */
    static void deliver() {
        final HSPMessage message = new HSPMessage();
        for (final HSPReceiveMessageListener listener : sListeners) {
            HSPStandIn.post(new Runnable() { public void run() { listener.onMessageReceive(message); } });
        }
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
