/*
 * Completes phone-number sign-in for a code already requested on the previous screen, which passes
 * a verification id, dial code and phone number as intent extras. The user types the SMS code, and
 * it is paired with verificationId into a PhoneAuthCredential that FirebaseAuth signs in with.
 * Only after that sign-in succeeds is the backend phone login sent through Retrofit. That call
 * either stores the profile in SavePref and opens SingleSwapActivity, or opens LoginActivity2 when
 * the account still needs a username and email. Resending goes through mCallBack, whose onCodeSent
 * replaces verificationId, so later credentials and the backend call use the newest request.
 */
package com.dalvovel.carswap.me;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.custom_views.Normal_Text_View;
import com.dalvovel.carswap.me.data.Login_Response;
import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginActivity1 extends AppCompatActivity {

    /**
     * Starts as the "verificationId" extra and is overwritten by onCodeSent after a resend; it is
     * used both to build the credential and as a field of the backend login.
     */
    String verificationId;
    EditText edt_phone;
    Button img_singin;
    ProgressDialog progress;
    private FirebaseAuth mAuth;
    private SavePref savePref;
    TextView phoneNumberText,wrongNumberText ,dummyText1;
    /**
     * dialCode and phone come from the intent and are joined for display, for resending and for
     * the saved phone number; only the backend call strips the "+" from dialCode.
     */
    String dialCode;
    String phone;
    TextView resendText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login1);

        savePref = new SavePref(LoginActivity1.this);

        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        mAuth = FirebaseAuth.getInstance();
        phoneNumberText = findViewById(R.id.phoneNumberText);
        resendText = findViewById(R.id.resendText);
        dummyText1 = findViewById(R.id.dummyText1);
        wrongNumberText = findViewById(R.id.wrongNumberText);
        edt_phone = findViewById(R.id.edt_phone);
        img_singin = findViewById(R.id.img_singin);

        verificationId = getIntent().getStringExtra("verificationId");
        dialCode =  getIntent().getStringExtra("dialCode");
        phone =  getIntent().getStringExtra("phone");

        // If either extra is absent, string concatenation shows the text "null" in its place.
        phoneNumberText.setText(dialCode + phone);
        dummyText1.setText("You entered " + dialCode + phone + " ");

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVerificationCode( dialCode + phone);
            }
        });

        img_singin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonAnimationHelper.buttonAnimation(LoginActivity1.this, img_singin);

                // Only emptiness is checked here; a code of the wrong length or value is rejected
                // by Firebase and reported by the failure toast in signInWithCredential.
                if (edt_phone.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity1.this, "Please enter the code", Toast.LENGTH_LONG).show();
                } else {
                    // edt_phone holds the SMS code on this screen, not a phone number.
                    verifyCode(edt_phone.getText().toString());
                }
            }
        });



        wrongNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             finish();
            }
        });



        TextView bottomtext = findViewById(R.id.bottom_text);
        bottomtext.setText(Html.fromHtml("Copyright @ 2016-2020 CarSwap<sup><small>TM</small></sup>"));

        bottomtext.append("\n Patents Pending");

        TextView version = findViewById(R.id.version);
        version.setText("V " + Utill.Version);

    }



    /**
     * Requests a new SMS for the full number; verifyPhoneNumber returns at once and the outcome
     * arrives later through mCallBack, so the progress dialog shown here is closed again before
     * any callback runs.
     */
    private void sendVerificationCode(String number) {
        progress.show();

        // The 60-second timeout bounds the verification request, and the MAIN_THREAD executor
        // makes the callbacks run on the UI thread, where they touch views and show toasts.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                number,
                60,
                TimeUnit.SECONDS,
                TaskExecutors.MAIN_THREAD,
                mCallBack
        );
        progress.dismiss();
    }

    /**
     * Created when the activity object is constructed, so it already exists when
     * sendVerificationCode passes it in.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks
            mCallBack = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            // Replacing verificationId makes the next typed code be checked against the newest
            // request; the input is cleared so the old code is not submitted by mistake.
            verificationId = s;
            edt_phone.setText("");
            Toast.makeText(LoginActivity1.this, "Code Sent", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            phoneAuthCredential.getSmsCode();

        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // Shows Firebase's reason and closes the progress dialog if it is still open.
            Toast.makeText(LoginActivity1.this, e.getMessage(), Toast.LENGTH_LONG).show();
            progress.dismiss();

        }
    };

    /**
     * getCredential only pairs the stored verificationId with the typed code; nothing is checked
     * until signInWithCredential runs.
     */
    private void verifyCode(String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }


    private void signInWithCredential(PhoneAuthCredential credential) {
        // Sign-in is asynchronous; a listener added without an executor runs on the main thread,
        // so the toast and the next network call start from the UI thread.
        mAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // The backend login is reached only after Firebase accepts the code.
                    loginApiCall();


                }
                else {
                    // A wrong or expired code ends here with Firebase's message and no backend
                    // call.
                    Toast.makeText(LoginActivity1.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();

                }
            }
        });


    }


    /**
     * Builds a fresh Retrofit client for each call and sends the security key, the dial code
     * without its plus, the phone, verificationId, the fixed "0" and the device token from
     * SavePref; for example a dialCode of "+44" is sent as "44".
     */
    public void loginApiCall() {
        progress.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        String deviceToken = savePref.getDeviceToken();
        RawPublicApis service = retrofit.create(RawPublicApis.class);

        Call<Login_Response> call = service.phone_login(Utill.security_key, dialCode.replace("+", ""), phone, verificationId, "0", deviceToken);
        call.enqueue(new Callback<Login_Response>() {
            @Override
            public void onResponse(Call<Login_Response> call, Response<Login_Response> response) {

                // Retrofit returns a null body for unsuccessful HTTP responses, and this case is
                // shown with the timeout dialog rather than a message.
                if (response.body() == null) {
                    progress.dismiss();
                    timeoutDialog();
                } else {
                    // There are two status levels. The outer code must be "1" for the request, and
                    // the inner body status must be "1" for the account. Any other inner status
                    // (no username and e-mail yet) opens LoginActivity2 for the account's id.
                    if (response.body().getStatus().getCode().equals("1")) {

                        if (response.body().getBody().getStatus().equals("1")) {
                            progress.dismiss();

                            // The saved phone number keeps the plus, unlike the value sent to the
                            // server.
                            savePref.setphoneNumber(dialCode + phone);

                            String id = response.body().getBody().getId();
                            // The id must be a decimal integer string; Integer.parseInt throws on
                            // anything else, such as an empty value.
                            savePref.SaveUserId(Integer.parseInt(id));
                            savePref.setStatus(response.body().getBody().getStatus());
                            savePref.setUser(response.body().getBody().getUsername());
                            savePref.setEmail(response.body().getBody().getEmail());
                            savePref.setpaid(response.body().getBody().getPaid());
                            savePref.setCount(response.body().getBody().getCount());
                            savePref.setlogin_type("Signin");

                            Intent intent = new Intent(LoginActivity1.this, SingleSwapActivity.class);
                            // These flags clear the task, so Back from SingleSwapActivity cannot
                            // return to the login screens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            progress.dismiss();
                            Intent intent = new Intent(LoginActivity1.this, LoginActivity2.class);
                            // LoginActivity2 reads this string under the "ID" key and sends it
                            // with the username and email.
                            intent.putExtra("ID", response.body().getBody().getId());
                            // This activity is not finished here, so Back from LoginActivity2
                            // returns to the code screen.
                            startActivity(intent);
                        }

                    } else {
                        progress.dismiss();
                        // The outer status message from the server explains the rejected request.
                        Toast.makeText(LoginActivity1.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<Login_Response> call, Throwable t) {
                progress.dismiss();
                // getLocalizedMessage can be null, in which case the toast reads "error==null".
                Toast.makeText(LoginActivity1.this, "error==" + t.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                // Calling equalsIgnoreCase on the literal keeps a null message from throwing; the
                // dialog appears only for a message equal to "timeout" in any letter case.
                if ("timeout".equalsIgnoreCase(t.getLocalizedMessage())) {
                    timeoutDialog();
                }
            }
        });
    }




    /**
     * Builds an untitled dialog from timeout_dialog whose OK button only closes it; nothing is
     * retried.
     */
    public void timeoutDialog() {
        final Dialog dialog1;
        dialog1 = new Dialog(LoginActivity1.this, R.style.Theme_Dialog);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own background be the visible shape of
        // the dialog.
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog1.setContentView(R.layout.timeout_dialog);


        Normal_Text_View okBtn = dialog1.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
            }
        });

        dialog1.show();
    }
}
