package com.welnotor.testing;

import com.nhncorp.skdrgshy.AndroidHSPManager;
import com.nhncorp.skdrgshy.AndroidLocalPushManager;
import com.nhncorp.skdrgshy.DataBaseHelper;
import com.nhncorp.skdrgshy.SelectPhotoDelegate;

import java.lang.reflect.Field;

/**
 * Static fields of the program's singletons, which outlive a test in the shared JVM: the managers
 * whose subclasses cast a shared mInstance, and the alarm database opened in an earlier test.
 */
public final class Statics {

    /** Forgets the shared singletons, as in a fresh process. */
    public static void resetSingletons() {
        AndroidLocalPushManager.SetEnableFirstLaunch(false);
        for (Class<?> owner : new Class<?>[] {AndroidHSPManager.class, SelectPhotoDelegate.class, AndroidLocalPushManager.class}) {
            set(owner, "mInstance", null);
        }
        set(AndroidLocalPushManager.class, "alarmDB", null);
        set(DataBaseHelper.class, "instance", null);
        set(DataBaseHelper.class, "sqliteDb", null);
    }

    public static Object get(Class<?> owner, String name) {
        try {
            return field(owner, name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Class<?> owner, String name, Object value) {
        try {
            field(owner, name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
