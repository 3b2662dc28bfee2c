// Stand-in for Firebase's FirebaseApp: the in-memory auth and database need no setup.
package com.google.firebase;

import android.content.Context;

/**
 * The one app of the process. initializeApp only hands it back.
 */
public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return INSTANCE;
    }
}
