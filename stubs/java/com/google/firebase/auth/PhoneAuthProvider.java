// Stand-in for Firebase Authentication's phone number sign-in (com.google.firebase.auth.PhoneAuthProvider).
// It is a stand-in: no SMS is sent. verifyPhoneNumber issues a verification id with a random
// 6-digit code and writes the code to the log (tag "PhoneAuthProvider"), where the SMS would bring
// it; FirebaseAuth.signInWithCredential accepts only that code for that id.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final String TAG = "PhoneAuthProvider";
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private static final SecureRandom random = new SecureRandom();

    /**
     * The code issued for each verification id.
     */
    private static final Map<String, String> issuedCodes = new HashMap<>();

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    static synchronized boolean isIssuedCode(String verificationId, String code) {
        String issued = issuedCodes.get(verificationId);
        return issued != null && issued.equals(code);
    }

    /**
     * Issues a new id and code for the number and calls onCodeSent on the main thread, as after a
     * real send. The timeout and executor are not used here.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (PhoneAuthProvider.class) {
            issuedCodes.put(verificationId, code);
        }
        Log.i(TAG, "SMS to " + phoneNumber + ": your verification code is " + code);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    /**
     * Handed to onCodeSent; it carries nothing here.
     */
    public static class ForceResendingToken {
    }
}
