// Stand-in for the Firebase Realtime Database's DataSnapshot: a copy of one node of the in-memory
// tree, with the reference it was read from.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Later writes do not change a snapshot; writes through getRef land in the tree.
 */
public class DataSnapshot {
    private final JsonElement value;
    private final DatabaseReference ref;

    DataSnapshot(JsonElement value, DatabaseReference ref) {
        this.value = value;
        this.ref = ref;
    }

    /**
     * The node read into the given class by Gson, which fills fields directly.
     */
    public <T> T getValue(Class<T> valueType) {
        return new Gson().fromJson(value, valueType);
    }

    public DatabaseReference getRef() {
        return ref;
    }
}
