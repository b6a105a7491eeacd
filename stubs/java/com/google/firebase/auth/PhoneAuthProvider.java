package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Firebase Auth's PhoneAuthProvider (sign-in service, not rebuilt): no SMS goes out.
 * For a well-formed number (+ and 7 to 15 digits) it makes a 6-digit code and a verification id and
 * reports onCodeSent on the main thread; the code is kept in {@link #lastSentCode} (what the SMS
 * would have shown). Other numbers get onVerificationFailed.
 */
public class PhoneAuthProvider {
    /** The code of the last "SMS" sent, for a test to type in. */
    public static volatile String lastSentCode;
    private static final Map<String, String[]> SENT = new HashMap<>();
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        send(phoneNumber, callbacks);
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        send(options.phoneNumber, options.callbacks);
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        if (verificationId == null || smsCode == null)
            throw new IllegalArgumentException("Cannot create PhoneAuthCredential without verificationId and smsCode");
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The number that the credential's code was sent to, or null when the code is not that one. */
    static synchronized String phoneFor(PhoneAuthCredential credential) {
        String[] sent = SENT.get(credential.verificationId);
        return sent != null && sent[1].equals(credential.smsCode) ? sent[0] : null;
    }

    private static void send(String phoneNumber, OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+\\d{7,15}")) {
            main.post(() -> callbacks.onVerificationFailed(
                    new FirebaseAuthInvalidCredentialsException("The format of the phone number provided is incorrect")));
            return;
        }
        String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", new Random().nextInt(1000000));
        synchronized (PhoneAuthProvider.class) {
            SENT.put(verificationId, new String[]{phoneNumber, code});
        }
        lastSentCode = code;
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }
}
