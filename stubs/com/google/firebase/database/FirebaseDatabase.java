// Stand-in for the Firebase Realtime Database's FirebaseDatabase: one JSON tree held in memory
// for the life of the process.
package com.google.firebase.database;

import com.google.gson.JsonObject;

import java.util.Collections;

/**
 * One shared instance, whose tree starts empty.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final JsonObject root = new JsonObject();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * A reference to the root of the tree.
     */
    public DatabaseReference getReference() {
        return new DatabaseReference(root, Collections.<String>emptyList());
    }
}
