package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Auth (sign-in service, not rebuilt): signs in with a phone credential when
 * its code is the one PhoneAuthProvider "sent" for its verification id; the user's uid is made from
 * the phone number.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phone = PhoneAuthProvider.phoneFor(credential);
        if (phone == null)
            return new Task<>(null, new FirebaseAuthInvalidCredentialsException("The verification code is invalid"));
        return new Task<>(new AuthResult(new FirebaseUser("phone-uid-" + phone.replaceAll("\\D", ""))), null);
    }
}
