// Stand-in for Firebase Authentication's sign-in result (com.google.firebase.auth.AuthResult).
// It is a stand-in: it holds nothing, as callers only need the sign-in to succeed or fail.
package com.google.firebase.auth;

public class AuthResult {
}
