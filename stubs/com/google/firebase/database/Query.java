// Stand-in for the Firebase Realtime Database's Query: reads the children of a node in the
// in-memory tree, optionally only those whose field equals a value.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A path in the tree plus an optional filter. Each call returns a new Query.
 */
public class Query {
    final JsonObject root;
    final List<String> path;
    private final String orderKey;
    private final String equalValue;
    private final Set<ChildEventListener> listeners = new HashSet<>();

    Query(JsonObject root, List<String> path, String orderKey, String equalValue) {
        this.root = root;
        this.path = path;
        this.orderKey = orderKey;
        this.equalValue = equalValue;
    }

    public Query orderByChild(String key) {
        return new Query(root, path, key, equalValue);
    }

    /**
     * Keeps the children whose field named in orderByChild is this string. Without orderByChild,
     * or with null, every child is kept.
     */
    public Query equalTo(String value) {
        return new Query(root, path, orderKey, value);
    }

    /**
     * Later on the main looper, calls onChildAdded once for each kept child, in the order the
     * children were written, with the previous kept child's key (null for the first). Nothing
     * is reported for later changes.
     */
    public void addChildEventListener(final ChildEventListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) {
                    return;
                }
                JsonElement node = root;
                for (String key : path) {
                    node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
                }
                if (node == null || !node.isJsonObject()) {
                    return;
                }
                DatabaseReference parent = new DatabaseReference(root, path);
                String previousKey = null;
                for (Map.Entry<String, JsonElement> child : node.getAsJsonObject().entrySet()) {
                    if (keeps(child.getValue())) {
                        listener.onChildAdded(new DataSnapshot(child.getValue().deepCopy(),
                                parent.child(child.getKey())), previousKey);
                        previousKey = child.getKey();
                    }
                }
            }
        });
    }

    /**
     * Drops the listener, so the reports not made yet are not made.
     */
    public void removeEventListener(ChildEventListener listener) {
        listeners.remove(listener);
    }

    private boolean keeps(JsonElement child) {
        if (orderKey == null || equalValue == null) {
            return true;
        }
        JsonElement field = child.isJsonObject() ? child.getAsJsonObject().get(orderKey) : null;
        return field != null && field.isJsonPrimitive() && field.getAsJsonPrimitive().isString()
                && field.getAsString().equals(equalValue);
    }
}
