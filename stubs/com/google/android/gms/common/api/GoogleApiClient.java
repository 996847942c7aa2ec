/* Stand-in for Google Play services (not served by any registry): only the members this project calls. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A client of the Play services it was built for. connect() answers later on the main looper:
 * onConnected when a Google account is signed in on the device, otherwise onConnectionFailed with
 * SIGN_IN_REQUIRED.
 *
 * Stand-in only: nobody is signed in until a run or a test calls setSignedInAccount(name).
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final ConnectionCallbacks mCallbacks;
        private final OnConnectionFailedListener mFailedListener;
        private final List<Api> mApis = new ArrayList<Api>();

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            mCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            if (mApis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return new GoogleApiClient(mCallbacks, mFailedListener, mApis);
        }
    }

    /** The Google account signed in on the (stand-in) device, null when none. */
    private static volatile String sSignedInAccount = null;

    /** Stand-in entry point: signs a Google account in on the device, or out with null. */
    public static void setSignedInAccount(String accountName) {
        sSignedInAccount = accountName;
    }

    /** Stand-in: the account signed in on the device, null when none. */
    public static String getSignedInAccount() {
        return sSignedInAccount;
    }

    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private final List<Api> mApis;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private volatile boolean mConnecting = false;
    private volatile boolean mConnected = false;
    private volatile String mAccountName = null;

    private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener,
            List<Api> apis) {
        mCallbacks = callbacks;
        mFailedListener = failedListener;
        mApis = new ArrayList<Api>(apis);
    }

    /** Starts connecting; does nothing while connected or already connecting. */
    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                finishConnect();
            }
        });
    }

    private void finishConnect() {
        if (!mConnecting) {
            // disconnect() came first
            return;
        }
        mConnecting = false;
        String account = sSignedInAccount;
        if (account != null) {
            mAccountName = account;
            mConnected = true;
            if (mCallbacks != null) {
                mCallbacks.onConnected(null);
            }
        } else if (mFailedListener != null) {
            mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
        }
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
        mAccountName = null;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /** True while connected and built with api. */
    public boolean hasConnectedApi(Api api) {
        return mConnected && mApis.contains(api);
    }

    /** Stand-in: the account this client is connected as, null when not connected. */
    public String getAccountName() {
        return mAccountName;
    }
}
