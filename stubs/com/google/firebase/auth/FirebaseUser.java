// Stand-in for Firebase Authentication's FirebaseUser: an account known by its uid.
package com.google.firebase.auth;

/**
 * A user made by FirebaseAuth when an account is created.
 */
public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
