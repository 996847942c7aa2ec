/*
 * Holds the name of the push-message permission as a constant that Java code can use.
 */
package com.welnotor.dragonfriends;

public final class    Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.welnotor.androidpush.permission.C2D_MESSAGE";
    }
}
