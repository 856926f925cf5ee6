/*
 * Stand-in for Firebase Crashlytics (not served here): it reports nothing and only keeps whether
 * collection was turned on.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private boolean collectionEnabled = false;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        // Crashlytics itself saves this setting across app launches; this stub keeps it only in
        // memory.
        collectionEnabled = enabled;
    }
}
