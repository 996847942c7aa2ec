package com.welnotor.testing;

import static org.robolectric.util.ReflectionHelpers.setStaticField;

import com.nhncorp.skdrgshy.AndroidAnalyticsManager;
import com.nhncorp.skdrgshy.AndroidHSPManager;
import com.nhncorp.skdrgshy.AndroidLocalPushManager;
import com.nhncorp.skdrgshy.DataBaseHelper;
import com.nhncorp.skdrgshy.SelectPhotoDelegate;
import com.prinetra.SKDFUS.GooglePlayGameManager;
import com.welnotor.dragonfriends.AndroidAmazonManager;

/**
 * Static fields of the program's singletons, which outlive a test in the shared JVM: the managers
 * whose subclasses cast a shared mInstance, the managers that set themselves up once per process,
 * and the alarm database opened in an earlier test.
 */
public final class Statics {

    /** Forgets the shared singletons, as in a fresh process. */
    public static void resetSingletons() {
        AndroidLocalPushManager.SetEnableFirstLaunch(false);
        for (Class<?> owner : new Class<?>[] {AndroidHSPManager.class, SelectPhotoDelegate.class, AndroidLocalPushManager.class,
                AndroidAnalyticsManager.class, AndroidAmazonManager.class}) {
            setStaticField(owner, "mInstance", null);
        }
        setStaticField(AndroidLocalPushManager.class, "alarmDB", null);
        setStaticField(DataBaseHelper.class, "instance", null);
        setStaticField(DataBaseHelper.class, "sqliteDb", null);
        setStaticField(AndroidAmazonManager.class, "agsClient", null);
        setStaticField(GooglePlayGameManager.class, "mHelper", null);
        setStaticField(GooglePlayGameManager.class, "mIsGooglePlusSetup", false);
    }
}
