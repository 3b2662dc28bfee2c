// Stand-in for the Firebase Realtime Database's DatabaseReference: a path in the in-memory tree
// that can be written.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Writes go straight into the tree, so a later read sees them.
 */
public class DatabaseReference extends Query {

    DatabaseReference(JsonObject root, List<String> path) {
        super(root, path, null, null);
    }

    /**
     * The reference one level down, under the given key.
     */
    public DatabaseReference child(String key) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(key);
        return new DatabaseReference(root, childPath);
    }

    /**
     * A reference to a new child with a unique key. Nothing is written until setValue.
     */
    public DatabaseReference push() {
        return child(UUID.randomUUID().toString());
    }

    /**
     * Stores the value, as Gson turns it into JSON, at this path, replacing what was there and
     * making any missing parent objects. Not for the root itself.
     */
    public void setValue(Object value) {
        JsonObject parent = root;
        for (String key : path.subList(0, path.size() - 1)) {
            JsonElement next = parent.get(key);
            if (next == null || !next.isJsonObject()) {
                next = new JsonObject();
                parent.add(key, next);
            }
            parent = next.getAsJsonObject();
        }
        parent.add(path.get(path.size() - 1), new Gson().toJsonTree(value));
    }
}
