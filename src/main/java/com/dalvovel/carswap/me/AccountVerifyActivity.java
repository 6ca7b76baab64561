/*
 * Runs the email verification screen: it loads the expected code saved in SavePref and checks what
 * the user types against it on the device. Only when the two match does it call the verifyAccount
 * endpoint. On success that call clears the stored code and shows a dialog leading to
 * LoginActivity. A 60-second CountDownTimer controls the resend link through the canResend flag,
 * and resendOtp asks for a new code, stores it in both SavePref and the OTP field, and restarts
 * the countdown. Network calls run asynchronously through Retrofit and report their results with
 * toasts.
 */
package com.dalvovel.carswap.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.data.Forgot_response;
import com.dalvovel.carswap.me.data.Signup_response;
import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AccountVerifyActivity extends AppCompatActivity {


    private EditText edtOTP ;
    private Button verifyAccount;
    private TextView error_otp , error_validotp;
    /**
     * Expected code, set from SavePref in onCreate and replaced by resendOtp, so the check in the
     * verify listener compares against the latest code received.
     */
    private String OTP;
    ProgressDialog progress;
    TextView text_resend;
    ImageView back;

    /**
     * Becomes true only when a countdown finishes; the resend listener ignores taps while it is
     * false.
     */
    boolean canResend=false;
    SavePref savePref;
    String email;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_account_verify);
        email = getIntent().getStringExtra("email");
        savePref = new SavePref(this);

         // Loads the code saved earlier so the verify button can check input without a network
         // round trip.
         OTP = savePref.getVerificationCode("OTP");

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
          edtOTP = (EditText)findViewById(R.id.edtOTP);

          verifyAccount = (Button)findViewById(R.id.verifyAccount);

          error_otp = (TextView)findViewById(R.id.error_otp);
          error_validotp = (TextView)findViewById(R.id.error_validotp);
          text_resend = (TextView)findViewById(R.id.text_resend);


        // Spinner used only by resendOtp and dismissed in both of its callbacks.
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);


        // Starts the first 60-second lockout on the resend link, ticking once per second; with
        // 45000 ms left, onTick shows "00:45", and onFinish shows "Resend" and enables it.
        new CountDownTimer(60000,1000){
            @Override
            public void onTick(long l) {
                text_resend.setText("00:"+(l/1000));
                canResend=false;
            }

            @Override
            public void onFinish() {

                text_resend.setText("Resend");
                canResend = true;
            }
        }.start();

        text_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canResend){
                    resendOtp();
                }
            }
        });

        verifyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ButtonAnimationHelper.buttonAnimation(AccountVerifyActivity.this, verifyAccount);

                // Three cases: empty input shows only the empty-field error, a non-matching code
                // shows only the invalid-code error, and a match hides both before calling the
                // server; each branch sets both error views, so an earlier message never stays
                // visible.
                if(edtOTP .getText().toString().length() == 0){
                    error_otp.setVisibility(View.VISIBLE);
                    error_validotp.setVisibility(View.GONE);
                    edtOTP .requestFocus();
                }else if(!edtOTP .getText().toString().equals(OTP)) {
                    error_otp.setVisibility(View.GONE);
                    error_validotp.setVisibility(View.VISIBLE);
                    edtOTP .requestFocus();
                }else{
                    error_otp.setVisibility(View.GONE);
                    error_validotp.setVisibility(View.GONE);
                    VerifyApiCall();
                }

            }
        });
    }



    /**
     * Sends the security key, the email held in SavePref and the stored OTP, building a new
     * Retrofit instance on every call.
     */
    private void VerifyApiCall() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Utill.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        RawPublicApis service = retrofit.create(RawPublicApis.class);
        service.verifyAccount(Utill.security_key,savePref.getEmail(),OTP).enqueue(new Callback<Forgot_response>() {
            @Override
            public void onResponse(Call<Forgot_response> call, retrofit2.Response<Forgot_response> response) {
                // A response without a parsed body, such as a non-2xx reply, is sent into
                // onFailure with its HTTP code, so the user sees the same connection toast.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                } else if (response.body().getStatus().getCode().equals("1")) {
                    // Clears the saved code once the server reports status "1", before showing the
                    // success dialog.
                    savePref.SaveVerificationCode("");
                    showDialog();

                } else {
                    // Any other status shows the server's own message and leaves the user on this
                    // screen to try again.
                    Toast.makeText(AccountVerifyActivity.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<Forgot_response> call, Throwable t) {

                Toast.makeText(AccountVerifyActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        });

    }
    public void showDialog(){
        final AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("CarSwap!");
        alertDialog.setMessage("Email verification successful, please log in to continue.");
        // OK opens LoginActivity and finishes this screen, so Back does not return to
        // verification.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent i = new Intent(AccountVerifyActivity.this, LoginActivity.class);
                startActivity(i);
                finish();
            }
        });
        alertDialog.show();

    }


    /**
     * Unlike VerifyApiCall, this shows the progress spinner, and both callbacks dismiss it.
     */
    public void resendOtp(){
        progress.show();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Utill.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        RawPublicApis service = retrofit.create(RawPublicApis.class);
        service.resend_otp(savePref.getEmail()).enqueue(new Callback<Signup_response>() {
            @Override
            public void onResponse(Call<Signup_response> call, retrofit2.Response<Signup_response> response) {
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                } else if (response.body().getStatus().getCode().equals("1")) {
                    Toast.makeText(AccountVerifyActivity.this, "Please verify your account", Toast.LENGTH_LONG).show();

                    SavePref savePref =new SavePref(AccountVerifyActivity.this);
                    // The response body carries the new code; saving it and updating OTP keeps the
                    // stored copy and the copy in memory in step for the next verify tap.
                    savePref.SaveVerificationCode(response.body().getBody());
                    OTP = response.body().getBody();

                    // Restarts the 60-second lockout only after a successful resend; a failed
                    // resend leaves canResend true, so the user can retry at once.
                    new CountDownTimer(60000,1000){
                        @Override
                        public void onTick(long l) {
                            text_resend.setText("00:"+(l/1000));
                            canResend=false;
                        }

                        @Override
                        public void onFinish() {

                            text_resend.setText("Resend");
                            canResend=true;
                        }
                    }.start();
                } else {
                    Toast.makeText(AccountVerifyActivity.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                }

                progress.dismiss();

            }

            @Override
            public void onFailure(Call<Signup_response> call, Throwable t) {
                progress.dismiss();
                Toast.makeText(AccountVerifyActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        });


    }
}
