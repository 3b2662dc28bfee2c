// Stand-in for Firebase Authentication's AuthResult: the result of a successful sign-in or
// sign-up, which the callers only test for success.
package com.google.firebase.auth;

/**
 * Carries nothing: the signed-in user is read from FirebaseAuth.getCurrentUser.
 */
public interface AuthResult {
}
