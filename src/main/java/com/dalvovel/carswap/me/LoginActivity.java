/*
 * Signs in a logged-out user by one of two routes. The phone route takes the dial code of the
 * selected row from a country list read from a JSON asset, asks Firebase to send an SMS code, and
 * in onCodeSent passes the verification id, dial code and number to LoginActivity1. The e-mail
 * route posts the credentials with the stored FCM device token and, on success, saves the account
 * fields in SavePref and restarts the task at SingleSwapActivity. getFirebaseToken runs at
 * start-up so that a token is normally saved before a login request reads it.
 */
package com.dalvovel.carswap.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.adapter.CountryAdapter;
import com.dalvovel.carswap.me.data.CountryModel;
import com.dalvovel.carswap.me.data.Login_Response;
import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Screen of a logged-out user. First step of phone sign-in (country and phone, then the SMS code
 * on LoginActivity1), e-mail and password login, and the links to sign up and forgot password.
 */
public class LoginActivity extends AppCompatActivity {

    RecyclerView country_list;
    TextView txt_country, txt_signup, txt_forgot;
    EditText edt_phone, edt_email, edt_pwd;
    Button btn_phone, btn_login;
    AVLoadingIndicatorView loader;
    /**
     * Filled by getCountry, read by onCountrySelect and shown by CountryAdapter.
     */
    ArrayList<CountryModel> countryList;
    /**
     * Dial code of the selected country, put before the typed number and forwarded to
     * LoginActivity1.
     */
    String dialCode;
    SavePref savePref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        savePref = new SavePref(this);

        country_list = findViewById(R.id.country_list);
        txt_country = findViewById(R.id.txt_country);
        edt_phone = findViewById(R.id.edt_phone);
        btn_phone = findViewById(R.id.btn_phone);
        edt_email = findViewById(R.id.edt_email);
        edt_pwd = findViewById(R.id.edt_pwd);
        btn_login = findViewById(R.id.btn_login);
        txt_signup = findViewById(R.id.txt_signup);
        txt_forgot = findViewById(R.id.txt_forgot);
        loader = findViewById(R.id.loader);

        // Must run before the adapter and onCountrySelect, since both read countryList.
        getCountry();
        country_list.setLayoutManager(new LinearLayoutManager(this));
        country_list.setAdapter(new CountryAdapter(this, countryList, this));
        // The first country is chosen until another row is tapped.
        onCountrySelect(0);

        btn_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonAnimationHelper.buttonAnimation(LoginActivity.this, btn_phone);

                // Only emptiness is checked here; the number is neither trimmed nor validated, and
                // Firebase judges its format.
                if (edt_phone.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please enter your phone number", Toast.LENGTH_LONG).show();
                } else {
                    // The full number is plain concatenation: dial code "+1" and "5551234" give
                    // "+15551234".
                    sendVerificationCode(dialCode + edt_phone.getText().toString());
                }
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonAnimationHelper.buttonAnimation(LoginActivity.this, btn_login);

                // Fields are checked in order, so a missing e-mail is reported before a missing
                // password.
                if (edt_email.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please enter your email address", Toast.LENGTH_LONG).show();
                } else if (edt_pwd.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please enter your password", Toast.LENGTH_LONG).show();
                } else {
                    loginApiCall();
                }
            }
        });

        txt_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        txt_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        getFirebaseToken();
    }

    /**
     * Called by CountryAdapter with the tapped row.
     */
    public void onCountrySelect(int position) {
        // The dial code is kept for the next phone request, and the label shows the country name
        // followed by the dial code in brackets.
        dialCode = countryList.get(position).getDial_code();
        txt_country.setText(countryList.get(position).getCountry_name() + " (" + dialCode + ")");
    }

    /**
     * Fills countryList with the name and dial code of each country in assets/countries.json.
     */
    public void getCountry() {
        countryList = new ArrayList<>();
        try {
            // The top-level "countries" array gives one row per element, in file order.
            JSONObject obj = new JSONObject(CarswapSticker.loadJSONFromAsset(this));
            JSONArray m_jArry = obj.getJSONArray("countries");
            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                CountryModel model = new CountryModel();
                model.setCountry_name(jo_inside.getString("country"));
                model.setDial_code(jo_inside.getString("dial_code"));
                countryList.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getFirebaseToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure nothing is saved, so the login request sends whatever token
                        // SavePref already held.
                        if (!task.isSuccessful()) {
                            Log.w("TAG", "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        savePref.setDeviceToken(task.getResult());
                    }
                });
    }

    private void sendVerificationCode(String number) {
        loader.setVisibility(View.VISIBLE);
        // The 60 seconds is how long Firebase waits for SMS auto-retrieval; the callbacks run on
        // the main thread, so they can update views directly.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                number,
                60,
                TimeUnit.SECONDS,
                TaskExecutors.MAIN_THREAD,
                mCallBack
        );
    }

    /**
     * Shared by every sendVerificationCode call; each outcome hides the loader and either opens
     * the code screen or shows the error.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks
            mCallBack = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            loader.setVisibility(View.GONE);
            // This screen stays beneath: LoginActivity1's "wrong number" finishes back to it.
            Intent intent = new Intent(LoginActivity.this, LoginActivity1.class);
            // Firebase's verification id is what ties the SMS code the user enters next to this
            // request.
            intent.putExtra("verificationId", s);
            intent.putExtra("dialCode", dialCode);
            intent.putExtra("phone", edt_phone.getText().toString());
            startActivity(intent);
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // Firebase's message is shown as is; the user can correct the number and tap again.
            loader.setVisibility(View.GONE);
            Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * E-mail and password login. On status code "1" the account is stored as LoginActivity1
     * stores it and the swap screen becomes the root of the task.
     */
    public void loginApiCall() {
        loader.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RawPublicApis service = retrofit.create(RawPublicApis.class);
        // The stored FCM token and Utill.DEVICE_TYPE, sent as a string, go along with the
        // credentials.
        Call<Login_Response> call = service.login(Utill.security_key, edt_email.getText().toString(),
                edt_pwd.getText().toString(), savePref.getDeviceToken(), String.valueOf(Utill.DEVICE_TYPE));
        call.enqueue(new Callback<Login_Response>() {
            @Override
            public void onResponse(Call<Login_Response> call, Response<Login_Response> response) {
                loader.setVisibility(View.GONE);
                // A null body, as Retrofit gives for a non-2xx reply, is reported like a network
                // failure.
                if (response.body() == null) {
                    Toast.makeText(LoginActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                } else if (response.body().getStatus().getCode().equals("1")) {
                    // The id arrives as a string and is stored as an int; the other fields are
                    // copied unchanged, and login type "Signin" records which route was used.
                    savePref.SaveUserId(Integer.parseInt(response.body().getBody().getId()));
                    savePref.setStatus(response.body().getBody().getStatus());
                    savePref.setUser(response.body().getBody().getUsername());
                    savePref.setEmail(response.body().getBody().getEmail());
                    savePref.setpaid(response.body().getBody().getPaid());
                    savePref.setCount(response.body().getBody().getCount());
                    savePref.setlogin_type("Signin");

                    Intent intent = new Intent(LoginActivity.this, SingleSwapActivity.class);
                    // CLEAR_TASK together with NEW_TASK empties the back stack, so back from the
                    // swap screen leaves the app instead of returning to login.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                } else {
                    Toast.makeText(LoginActivity.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Login_Response> call, Throwable t) {
                loader.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        });
    }
}
