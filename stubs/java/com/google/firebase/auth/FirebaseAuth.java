// Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth). It is a stand-in:
// phone sign-in succeeds only with the code PhoneAuthProvider issued for the credential's
// verification id; no account is kept.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        if (PhoneAuthProvider.isIssuedCode(credential.verificationId, credential.getSmsCode())) {
            return Tasks.forResult(new AuthResult());
        }
        return Tasks.forException(new FirebaseException("The verification code is invalid."));
    }
}
