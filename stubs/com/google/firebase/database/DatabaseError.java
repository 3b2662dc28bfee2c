// Stand-in for the Firebase Realtime Database's DatabaseError: only the type, for
// ChildEventListener.onCancelled, which the in-memory Query never calls.
package com.google.firebase.database;

public class DatabaseError {
}
