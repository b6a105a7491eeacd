/*
 * Runs Firebase phone-number sign-in and reports every step through one AuthCallback. sendCode or
 * sendCodeWithOptions starts verification of the country code joined to the number. Firebase then
 * either sends an SMS code, whose verification id and resend token are kept, or completes on its
 * own, and then the credential is signed in directly. verifyCode joins the kept id with the code
 * the user typed and signs in the same way. The context must be an Activity, because the Firebase
 * calls here cast it.
 */
package com.pelriTro.android.gtaMyTestPrep.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.auth.FirebaseAuth;

import java.util.concurrent.TimeUnit;

import com.google.firebase.FirebaseTooManyRequestsException;

import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;

public class PhoneAuthManager {

    private final AuthCallback callback;
    private final String logTag="FireBasePhoneAuth";
    private FirebaseAuth auth;
    /**
     * Null until the first onCodeSent; sendCode passes it back so Firebase resends a code for the
     * same number.
     */
    private com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken resendToken;
    private com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    private String verificationId ;
    private Context context;
    String phoneNumber="";
    String countryCode="";
    public PhoneAuthManager(AuthCallback callback, Context context){
        this.callback=callback;
        this.context = context;
        setupCallbacks();
    }

    private void setupCallbacks(){
        auth=FirebaseAuth.getInstance();

        callbacks=new com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks()
        {
            @Override
            public void onVerificationFailed(com.google.firebase.FirebaseException e) {
                Log.e(logTag, "onVerificationFailed", e);
                callback.onResult(false,"onVerificationFailed","","");
                if (e instanceof FirebaseAuthInvalidCredentialsException) {

                } else if (e instanceof FirebaseTooManyRequestsException) {

                }

            }

            @Override
            public void onCodeSent(String ver_id, com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken token) {
                Log.e(logTag, "onCodeSent:" + ver_id);
                callback.onResult(false,"onCodeSent", countryCode, phoneNumber);
                verificationId = ver_id;
                resendToken = token;

            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                Log.e(logTag, "onVerificationCompleted:" + credential);
                signInWithCredential(credential);
            }
        };
    }

    /**
     * The completion listener is bound to the Activity, so the Task drops it when that Activity
     * stops and no result is reported after that.
     */
    private void signInWithCredential(PhoneAuthCredential credential){
        try {
            auth.signInWithCredential(credential)
                    .addOnCompleteListener((Activity) context, new OnCompleteListener<com.google.firebase.auth.AuthResult>() {
                        @Override
                        public void onComplete(Task<com.google.firebase.auth.AuthResult> task) {
                            if (task.isSuccessful()) {
                                Log.e(logTag, "signInWithCredential:success");
                                FirebaseUser user = task.getResult().getUser();
                                callback.onResult(true,user.getUid(), countryCode, phoneNumber);
                            } else {
                                Log.e(logTag, "signInWithCredential:failure", task.getException());
                                callback.onResult(false,"failure","","");
                                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {

                                }
                            }
                        }

                    });
        }catch (Exception e){
            CommonUtil.log( CommonUtil.LogLevel.ERROR, "signInWithPhoneAuthCredential ", "Exception " + e.toString());
        }
    }

    /**
     * Uses a 120-second timeout and the saved resend token, so a second call after onCodeSent asks
     * for a resend.
     */
    public void sendCode(String countryCode,String phoneNumber){
        this.countryCode=countryCode;
        this.phoneNumber=phoneNumber;
        CommonUtil.log( CommonUtil.LogLevel.ERROR, "mobile ", "sendVerificationCode " + countryCode + phoneNumber);
        com.google.firebase.auth.PhoneAuthProvider.getInstance().verifyPhoneNumber(countryCode+phoneNumber, 120, TimeUnit.SECONDS, (Activity) context, callbacks, resendToken);

    }

    /**
     * Uses a 60-second timeout and sets no resend token.
     */
    public void sendCodeWithOptions(String countryCode, String phoneNumber){
        this.countryCode=countryCode;
        this.phoneNumber=phoneNumber;
        com.google.firebase.auth.PhoneAuthOptions options= com.google.firebase.auth.PhoneAuthOptions.newBuilder(auth)
                .setPhoneNumber(countryCode+phoneNumber)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity((Activity) context)
                .setCallbacks(callbacks)
                .build();

        com.google.firebase.auth.PhoneAuthProvider.verifyPhoneNumber(options);
    }

    /**
     * Uses the verificationId from the last onCodeSent; any exception while building the
     * credential is reported as connection.
     */
    public void verifyCode(String verificationCode){
        try {
            PhoneAuthCredential credential=com.google.firebase.auth.PhoneAuthProvider.getCredential(verificationId,verificationCode);
            signInWithCredential(credential);
        }catch (Exception e){
            callback.onResult(false,"connection","","");
            CommonUtil.log( CommonUtil.LogLevel.ERROR, "verifyPhoneNumberWithCode ", "exception " + e);

        }

    }

    /**
     * success is true only after sign-in, and then response holds the user's uid; otherwise
     * response is onVerificationFailed, onCodeSent, failure or connection. countryCode and
     * phoneNumber are filled only for onCodeSent and for success.
     */
    public interface AuthCallback{
        void onResult(Boolean success,String response, String countryCode, String phoneNumber);
    }
}
