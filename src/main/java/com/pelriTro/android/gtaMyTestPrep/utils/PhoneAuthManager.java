package com.pelriTro.android.gtaMyTestPrep.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import bb.f_2;
import bb.l_2;

import com.google.firebase.auth.FirebaseAuth;

import java.util.concurrent.TimeUnit;

import qc.i_2;

import tc.b0_2;
import tc.j_2;
import tc.r_2;

/**
 * Wraps the Firebase phone sign-in flow and reports each stage through AuthCallback.onResult.
 */
public class PhoneAuthManager {

    private final AuthCallback callback;
    private final String logTag="FireBasePhoneAuth";
    private FirebaseAuth auth;
    private com.google.firebase.auth.b_2.a_2 resendToken;
    private com.google.firebase.auth.b_2.b_3 callbacks;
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

        callbacks=new com.google.firebase.auth.b_2.b_3()
        {
            @Override
            public void d(qc.e_2 e) {
                Log.e(logTag, "onVerificationFailed", e);
                // Called before the error type checks below, so every failure is reported the same
                // way.
                callback.onResult(false,"onVerificationFailed","","");
                if (e instanceof j_2) {

                } else if (e instanceof i_2) {

                }

            }

            @Override
            public void b(String ver_id, com.google.firebase.auth.b_2.a_2 token) {
                Log.e(logTag, "onCodeSent:" + ver_id);
                // verificationId is stored only when a code is sent; verifyCode needs it, and
                // before that the credential call throws and reports "connection".
                callback.onResult(false,"onCodeSent", countryCode, phoneNumber);
                verificationId = ver_id;
                resendToken = token;

            }

            @Override
            public void c(b0_2 credential) {
                Log.e(logTag, "onVerificationCompleted:" + credential);
                // Instant or automatic verification skips manual code entry and signs in directly.
                signInWithCredential(credential);
            }
        };
    }

    private void signInWithCredential(b0_2 credential){
        try {
            // The listener is bound to the context as an Activity, so a context that is not an
            // Activity throws here and the exception is only logged.
            auth.g(credential)
                    .b((Activity) context, new f_2<tc.d_2>() {
                        @Override
                        public void a(l_2<tc.d_2> task) {
                            if (task.p()) {
                                Log.e(logTag, "signInWithCredential:success");
                                r_2 user = task.l().l0();
                                callback.onResult(true,user.T0(), countryCode, phoneNumber);
                            } else {
                                Log.e(logTag, "signInWithCredential:failure", task.k());
                                callback.onResult(false,"failure","","");
                                if (task.k() instanceof j_2) {

                                }
                            }
                        }

                    });
        }catch (Exception e){
            CommonUtil.log( CommonUtil.LogLevel.ERROR, "signInWithPhoneAuthCredential ", "Exception " + e.toString());
        }
    }

    public void sendCode(String countryCode,String phoneNumber){
        this.countryCode=countryCode;
        this.phoneNumber=phoneNumber;
        CommonUtil.log( CommonUtil.LogLevel.ERROR, "mobile ", "sendVerificationCode " + countryCode + phoneNumber);
        // Uses a 120-second timeout and passes the stored resend token, which is null on the first
        // request.
        com.google.firebase.auth.b_2.b().d(countryCode+phoneNumber, 120, TimeUnit.SECONDS, (Activity) context, callbacks, resendToken);

    }

    public void sendCodeWithOptions(String countryCode, String phoneNumber){
        this.countryCode=countryCode;
        this.phoneNumber=phoneNumber;
        // Unlike sendCode, this uses a 60-second timeout and passes no resend token.
        com.google.firebase.auth.a_2 options= com.google.firebase.auth.a_2.a(auth)
                .e(countryCode+phoneNumber)
                .f(60L, TimeUnit.SECONDS)
                .b((Activity) context)
                .c(callbacks)
                .a();

        com.google.firebase.auth.b_2.c(options);
    }

    public void verifyCode(String verificationCode){
        try {
            b0_2 credential=com.google.firebase.auth.b_2.a(verificationId,verificationCode);
            signInWithCredential(credential);
        }catch (Exception e){
            callback.onResult(false,"connection","","");
            CommonUtil.log( CommonUtil.LogLevel.ERROR, "verifyPhoneNumberWithCode ", "exception " + e);

        }

    }

    public interface AuthCallback{
        void onResult(Boolean success,String response, String countryCode, String phoneNumber);
    }
}
