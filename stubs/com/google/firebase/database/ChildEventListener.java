// Stand-in for the Firebase Realtime Database's ChildEventListener: what a Query reports about
// its children.
package com.google.firebase.database;

/**
 * Only onChildAdded is ever called by the in-memory Query.
 */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
