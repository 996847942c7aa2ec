/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls, plus initialize(Activity), the host's entry point. */
package com.hangame.hsp;

import android.app.Activity;
import android.content.Context;

import com.hangame.hsp.auth.login.LoginService;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.ui.view.HSPWebView;
import com.hangame.hsp.util.Log;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * The platform's core: who is signed in, in which game, and the account actions. Answers come from
 * {@link HSPStandIn}; callbacks are posted to the main Looper.
 */
public final class HSPCore {

    private static final String TAG = "HSPCore";

    /** The UI plug-in's initialisers, called by initialize as the SDK calls its plug-ins. */
    private static final String[] PLUGIN_INITIALIZERS = {
        "com.obdano.hsp.auth.login.ObdanoLoginService",
        "com.obdano.hsp.ui.view.ToastViewInitializer"
    };

    private static final HSPCore sInstance = new HSPCore();
    private final HSPConfiguration mConfiguration = new HSPConfiguration();

    public interface HSPLogoutCB {
        void onLogout(HSPResult result);
    }

    public interface HSPRequestMappingToAccountCB {
        void onIdpIDMap(HSPResult result);
    }

    public interface HSPResetAccountCB {
        void onAccountReset(HSPResult result);
    }

    /** The game's SDK configuration. */
    public static final class HSPConfiguration {
        public boolean isUsePush() {
            return HSPStandIn.usePush;
        }
    }

    private HSPCore() {
    }

    /**
     * The host's entry point: makes hostActivity the one activity whose content the UI stand-in
     * manages, registers the SDK's own pages (HSPStandIn.pageUrls) as web page screens, then calls
     * the plug-in's ObdanoLoginService.initialize(Context) and ToastViewInitializer.initialize(Context),
     * as the SDK does. Call it on the main thread.
     */
    public static void initialize(Activity hostActivity) {
        ResourceUtil.setActivity(hostActivity);
        for (Map.Entry<String, String> page : HSPStandIn.pageUrls.entrySet()) {
            HSPUiFactory.registerUiUri(page.getKey(), HSPWebView.class.getName(), "weburl=" + page.getValue());
        }
        for (String className : PLUGIN_INITIALIZERS) {
            try {
                Method initialize = Class.forName(className).getMethod("initialize", Context.class);
                initialize.invoke(null, hostActivity);
            } catch (Exception e) {
                throw new IllegalStateException("HSP plug-in initialisation failed: " + className, e);
            }
        }
        Log.i(TAG, "initialized with " + hostActivity);
    }

    public static HSPCore getInstance() {
        return sInstance;
    }

    public int getGameNo() {
        return HSPStandIn.gameNo;
    }

    /** The signed-in member's number; 0 when nobody is signed in. */
    public long getMemberNo() {
        return HSPStandIn.signedInMemberNo;
    }

    /** The signed-in member's ID: the mapped account id, else the member number; null when signed out. */
    public String getMemberID() {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        if (me == null) return null;
        return (me.hangameId != null) ? me.hangameId : Long.toString(me.memberNo);
    }

    public HSPState getState() {
        return (HSPStandIn.signedInMember() != null) ? HSPState.HSP_STATE_ONLINE : HSPState.HSP_STATE_OFFLINE;
    }

    public HSPConfiguration getConfiguration() {
        return mConfiguration;
    }

    /** Logs out through the installed LoginService (if any) and signs the member out when it succeeds. */
    public void logout(final HSPLogoutCB callback) {
        LoginService service = LoginService.getLoginService();
        HSPResult result = (service != null) ? service.logout() : HSPResult.getSuccessResult("logout");
        if (result.isSuccess()) HSPStandIn.signOut();
        HSPStandIn.post(new Runnable() { public void run() { callback.onLogout(result); } });
    }

    /** Maps the device member to a Hangame account: opens auth.mapping. */
    public void requestMappingToAccount(HSPRequestMappingToAccountCB callback) {
        requestMappingToAccount(HSPMappingType.HANGAME, callback);
    }

    /**
     * Opens the mapping screen (auth.mapping for HANGAME, auth.mapping.email for EMAIL); the
     * mapping itself is made by that page through HSPLoginService.mapByOAuth. Answers success once
     * the screen is opened, a failure when nobody is signed in.
     */
    public void requestMappingToAccount(HSPMappingType type, final HSPRequestMappingToAccountCB callback) {
        final HSPResult result;
        if (HSPStandIn.signedInMember() == null) {
            result = HSPStandIn.notSignedIn();
        } else {
            boolean email = (type == HSPMappingType.EMAIL);
            HSPUiUri uri = HSPUiFactory.getUiUri(email ? "auth.mapping.email" : "auth.mapping");
            uri.setParameter("weburl", (String) HSPStandIn.loginUrls.get(email ? "emailToastLoginUrl" : "toastLoginUrl"));
            uri.setParameter("oAuthProviderName", email ? "neid" : "hangame");
            HSPUiLauncher.getInstance().launch(uri);
            result = HSPResult.getSuccessResult("requestMappingToAccount");
        }
        HSPStandIn.post(new Runnable() { public void run() { callback.onIdpIDMap(result); } });
    }

    /**
     * Deletes the signed-in member (profile, follows, blocks, scores, achievements) and signs out;
     * the device is no longer bound to it.
     */
    public void resetAccount(final HSPResetAccountCB callback) {
        final HSPResult result;
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        if (me == null) {
            result = HSPStandIn.notSignedIn();
        } else {
            Long memberNo = me.memberNo;
            HSPStandIn.signOut();
            HSPStandIn.members.remove(memberNo);
            for (HSPStandIn.Member other : HSPStandIn.members.values()) {
                other.follows.remove(memberNo);
                other.blocks.remove(memberNo);
            }
            for (HSPStandIn.Ranking ranking : HSPStandIn.rankings) ranking.scores.remove(memberNo);
            for (HSPStandIn.Achievement achievement : HSPStandIn.achievements) achievement.achievedBy.remove(memberNo);
            if (HSPStandIn.deviceMemberNo == memberNo) HSPStandIn.deviceMemberNo = 0;
            result = HSPResult.getSuccessResult("resetAccount");
        }
        HSPStandIn.post(new Runnable() { public void run() { callback.onAccountReset(result); } });
    }
}
