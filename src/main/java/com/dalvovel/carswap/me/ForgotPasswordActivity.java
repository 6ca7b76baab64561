/*
 * Collects an e-mail address and asks the server to send a password reset. Input passes three
 * stages: the filter limits typed characters, the watcher strips spaces, and EMAIL_ADDRESS_PATTERN
 * is checked on submit. Only then does forgotPasswordApiCall send the address. A reply with code
 * "1" shows the server's message, opens LoginActivity and finishes this screen.
 */
package com.dalvovel.carswap.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.data.Forgot_response;
import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.Utill;

import java.io.IOException;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ForgotPasswordActivity extends AppCompatActivity {
    TextView forgotPassword,errorEmail,errorValidEmail;
    EditText email;
    ProgressDialog progress;

    public static final Pattern EMAIL_ADDRESS_PATTERN =
            Pattern.compile(
                    "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                            "\\@" +
                            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                            "(" +
                            "\\." +
                            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                            ")+"
            );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        email = findViewById(R.id.edt_email);
        errorEmail = findViewById(R.id.error_email);
        errorValidEmail = findViewById(R.id.error_validemail);
        forgotPassword = findViewById(R.id.reset_password);

        // An indeterminate spinner with the loading text, shown only while the request runs.
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ButtonAnimationHelper.buttonAnimation(ForgotPasswordActivity.this,forgotPassword);

                // An empty field shows errorEmail; a non-matching one hides it and shows
                // errorValidEmail instead; a valid one hides both before calling the server.
                // Spaces are removed before matching.
                if(email.getText().toString().length()==0){
                    errorEmail.setVisibility(View.VISIBLE);
                    email.requestFocus();
                }else if(!EMAIL_ADDRESS_PATTERN.matcher(email.getText().toString().replace(" ", "")).matches()){
                    errorEmail.setVisibility(View.GONE);
                    errorValidEmail.setVisibility(View.VISIBLE);
                    email.requestFocus();
                }else {
                    errorEmail.setVisibility(View.GONE);
                    errorValidEmail.setVisibility(View.GONE);
                    forgotPasswordApiCall();
                }
            }
        });

        // The filter limits what can be typed, and the watcher then strips spaces from whatever gets
        // in.
        email.setFilters(new InputFilter[]{filter_email});
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                {
                    // setText fires this watcher again, but then the text already equals the
                    // refined text, so the second pass changes nothing and the loop stops;
                    // setSelection puts the cursor back at the end.
                    String refinedEmail = s.toString().replaceAll(" ", "");
                    if (!s.toString().equals(refinedEmail)) {
                        email.setText(refinedEmail);
                        email.setSelection(refinedEmail.length());
                    }
                }
            }
        });
    }

    // Only letters, digits and the other characters of EMAIL_ADDRESS_PATTERN may be typed into the e-mail field
    InputFilter filter_email = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i)) && "_@.+-%".indexOf(source.charAt(i)) < 0) {
                    return "";
                }
            }
            return null;
        }
    };

    private void forgotPasswordApiCall() {

        progress.show();

        RawPublicApis rawPublicApis = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(RawPublicApis.class);

        // Sends the field text as it stands, which the watcher has already stripped of spaces.
        rawPublicApis.forgot(email.getText().toString()).enqueue(new Callback<Forgot_response>() {
            @Override
            public void onResponse(Call<Forgot_response> call, Response<Forgot_response> response) {

                if (response.body() == null) {
                    // A missing body goes to onFailure, which closes the dialog and shows the
                    // generic connection message.
                    onFailure(call, new IOException("HTTP " + response.code()));
                } else if (response.body().getStatus().getCode().equals("1")) {

                    Toast.makeText(ForgotPasswordActivity.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();

                    // LoginActivity is started and this screen finished, so going back does not
                    // return here.
                    Intent intent = new Intent(ForgotPasswordActivity.this,LoginActivity.class);
                    startActivity(intent);
                    finish();

                } else {
                    Toast.makeText(ForgotPasswordActivity.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                }

                progress.dismiss();
            }

            @Override
            public void onFailure(Call<Forgot_response> call, Throwable t) {
                progress.dismiss();
                Toast.makeText(ForgotPasswordActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        });
    }
}
