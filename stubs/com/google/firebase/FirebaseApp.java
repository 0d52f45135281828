package com.google.firebase;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Firebase's app object (no server here): writes its initialization to logcat.
 */
public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        Log.i("FirebaseApp", "initializeApp " + context.getPackageName());
        return new FirebaseApp();
    }
}
