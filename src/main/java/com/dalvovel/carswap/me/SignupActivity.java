/*
 * Runs the signup screen: it collects a username, email, password and a four-digit captcha, checks
 * them in a fixed order in validateFields, and only when every check passes sends them with the
 * device's push token through signupApiCall. onCreate wires the views, builds the clickable terms
 * text, installs the username filter and the space-stripping watchers, draws the captcha and
 * starts an asynchronous push-token fetch that updates refreshedToken. A successful response
 * stores the account details in SavePref and moves on to AddCarActivity, while any other outcome
 * leaves the user here with a toast. The close icon, the logo and back navigation end the
 * activity, and the login link swaps it for LoginActivity.
 */
package com.dalvovel.carswap.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.data.Login_Response;
import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.Random;
import java.util.regex.Pattern;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as the click listener for both the signup button and the login link, and tells them apart
 * by view id in onClick.
 */
public class SignupActivity extends AppCompatActivity implements View.OnClickListener {

    EditText edtusername, edtemail, editpwd;
    Button signup;
    TextView errorFirstname, errorValidemail, errorEmail, errorPassword;
    ImageView cross, img_logo;
    TextView txtlogin;
    /**
     * Push token sent with the signup request; it starts as whatever SavePref last stored and is
     * replaced when the Firebase token request completes, so a signup sent before that callback
     * uses the stored value.
     */
    String refreshedToken;
    SavePref savePref;
    ProgressDialog progress;
    TextView captcha_text, error_captcha;
    EditText captcha_edit;
    CheckBox accept;
    TextView errorAccept;
    /**
     * Holds the combined terms and privacy text so both clickable spans live in one TextView.
     */
    SpannableStringBuilder builder;
    TextView error_captcha_empty;

    private EditText editText;
    private String blockCharacterSet = "~#^|$%&*!";

    /**
     * Set by validateFields when the username equals a blacklisted name, and reset to false at the
     * start of every validation so an earlier match does not carry over.
     */
    boolean flag = false;

    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        edtusername = findViewById(R.id.edt_firstname);
        edtemail = findViewById(R.id.edt_email);
        editpwd = findViewById(R.id.edt_pwd);

        signup = findViewById(R.id.signup);
        cross = findViewById(R.id.cross);
        img_logo = findViewById(R.id.img_logo);
        txtlogin = findViewById(R.id.txt_login);
        accept = findViewById(R.id.accept);
        errorFirstname = findViewById(R.id.error_firstname);
        errorEmail = findViewById(R.id.error_email);
        errorValidemail = findViewById(R.id.error_validemail);
        errorPassword = findViewById(R.id.error_password);
        errorAccept = findViewById(R.id.error_accept);
        captcha_edit = findViewById(R.id.captcha_edit);
        captcha_text = findViewById(R.id.captcha_text);
        error_captcha = findViewById(R.id.error_captcha);
        error_captcha_empty = findViewById(R.id.error_captcha_empty);

        // The spinner dialog is shown by signupApiCall and dismissed in its response and failure
        // callbacks.
        savePref = new SavePref(this);
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        SpannableString content = new SpannableString("Already registered? Login here");
        // Index 20 is the length of "Already registered? ", so only the words "Login here" are
        // underlined.
        content.setSpan(new UnderlineSpan(), 20, content.length(), 0);
        txtlogin.setText(content);


        builder = new SpannableStringBuilder();
        TextView txtAccept = (TextView) findViewById(R.id.txt_acccept);

        Spannable sp = Spannable.Factory.getInstance().newSpannable(getResources().getString(R.string.i_accept_the_terms_and_conditions));
        Spannable sp1 = Spannable.Factory.getInstance().newSpannable(getResources().getString(R.string.pripolicy));

        // Opens the terms page inside WebViewScreen, passing the address as the "url" extra.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SignupActivity.this, WebViewScreen.class);
                intent.putExtra("url", "http://autotrade.example/faq/terms-conditions/");
                startActivity(intent);
            }

            // Overrides the default link colour so the span draws black and underlined instead of
            // in the theme's link colour.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.black));
                ds.setUnderlineText(true);
            }
        };

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SignupActivity.this, WebViewScreen.class);
                intent.putExtra("url", "http://www.autotrade.example/privacy");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.black));
                ds.setUnderlineText(true);

            }
        };


        // Offset 13 and the two-character trim at the end are fixed positions inside the terms
        // string resource, so changing that text's wording means updating these numbers or the
        // link covers the wrong words; the privacy text is clickable over its full length.
        sp.setSpan(clickableSpan, 13, sp.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp1.setSpan(clickableSpan1, 0, sp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(sp);
        builder.append(" ").append(sp1);
        txtAccept.setText(builder);
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the links would
        // be drawn but do nothing when tapped.
        txtAccept.setMovementMethod(LinkMovementMethod.getInstance());
        txtAccept.setHighlightColor(getResources().getColor(R.color.black));


        // Only the username gets a character filter; the email field relies on its space-stripping
        // watcher and the pattern check in validateFields.
        edtusername.setFilters(new InputFilter[]{filter});
        // The stored token is read and written back unchanged, so refreshedToken holds a value
        // before the asynchronous result from getFirebaseToken arrives.
        refreshedToken = savePref.getDeviceToken();
        Log.e("LoginActivity", "refreshedToken==" + refreshedToken);
        savePref.setDeviceToken(refreshedToken);


        // Tapping the close icon, like the logo below, just finishes the activity and returns to
        // whatever started it.
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();


            }
        });

        img_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();


            }
        });

        edtusername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Removes every space; setText re-enters this watcher, but the second pass finds
                // no spaces, so the equality check stops the recursion. The cursor is moved to the
                // end because setText resets its position.
                String result = editable.toString().replaceAll(" ", "");
                if (!editable.toString().equals(result)) {
                    edtusername.setText(result);
                    edtusername.setSelection(result.length());
                }
            }
        });

        edtemail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same space-stripping as the username watcher, applied to the email field.
                String result = editable.toString().replaceAll(" ", "");
                if (!editable.toString().equals(result)) {
                    edtemail.setText(result);
                    edtemail.setSelection(result.length());
                }
            }
        });


        txtlogin.setOnClickListener(this);
        signup.setOnClickListener(this);


        // Four-digit captcha between 1000 and 2999
        Random rnd = new Random(System.currentTimeMillis());
        // i is 1 or 2 and nextInt(1000) gives 0 to 999, so for example i = 2 and 45 give 2045.
        // Seeding with the current time gives a different number each time the screen is created.
        int i = 1 + rnd.nextInt(2);
        int CAPTCHA = rnd.nextInt(1000);
        int add = i * 1000;
        CAPTCHA = add + CAPTCHA;

        // The displayed text is the only copy of the number; validateFields compares the typed
        // answer against this TextView.
        captcha_text.setText(String.valueOf(CAPTCHA));
        TextView text = findViewById(R.id.bottom_text);
        text.setText(Html.fromHtml("Copyright @ 2016 CarSwap<sup><small>TM</small></sup>"));
        text.append("\n"+" Patents Pending");

        // Started last; when it succeeds it overwrites refreshedToken and the stored token with
        // the fresh one.
        getFirebaseToken();
    }

    /**
     * Rejects a whole insertion if any of its characters is not a letter, digit or underscore:
     * returning "" drops the chunk, returning null accepts it unchanged. Pasting "ab-c" inserts
     * nothing, typing "ab_c" passes, and a space is rejected too.
     */
    InputFilter filter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                boolean checkNum = Character.isLetterOrDigit(source.charAt(i));
                boolean checkUnder = Character.toString(source.charAt(i)).equals("_");

                if (!checkNum) {
                    if (!checkUnder) {
                        return "";
                    }
                }
            }
            return null;
        }
    };

    /**
     * Same scheme as filter, additionally allowing '@' and '.' characters.
     */
    InputFilter filter_email = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                boolean checkNum = Character.isLetterOrDigit(source.charAt(i));
                boolean checkUnder = Character.toString(source.charAt(i)).equals("_");
                boolean checkAt = Character.toString(source.charAt(i)).equals("@");
                boolean checkDot = Character.toString(source.charAt(i)).equals(".");

                if (!checkNum) {
                    if (!checkUnder & !checkAt & !checkDot) {
                        return "";
                    }
                }
            }
            return null;
        }
    };

    @Override
    public void onClick(View view) {

        // Signup plays the button animation and then validates; the login link opens LoginActivity
        // and finishes this screen so it is not left in the back stack.
        switch (view.getId()) {
            case R.id.signup:
                ButtonAnimationHelper.buttonAnimation(this, signup);

                validateFields();
                break;

            case R.id.txt_login:
                Intent i = new Intent(SignupActivity.this, LoginActivity.class);
                startActivity(i);
                finish();

                break;

        }

    }

    /**
     * Checks run in order: username present, not blacklisted, email present, email format,
     * password present, captcha present, captcha correct, terms accepted. The first failure shows
     * its own error and stops, each later branch hides the error views of the checks before it,
     * and only when all pass is signupApiCall reached.
     */
    private void validateFields() {
        // Matching is case-insensitive against the whole username, so "bmw" and "BMW" are both
        // refused while "bmw1" is not.
        String[] blacklist = {"about", "contact", "faq", "tc", "admin", "administartor", "webmaster", "information", "payments", "search", "dashboard"
                , "Abarth", "AC", "AlfaRomeo", "Alvis", "AMGeneral", "Ariel", "AshtonMartin", "Audi", "Austin", "AustinHealey", "Bedford", "Bentley", "Bertone", "BMW", "Bolwell",
                "Bombardier", "Bond", "Bufori", "Buick", "Bullet", "Cadillac", "Caterham", "Chery", "Chevrolet", "Chrysler", "Citroen", "CSV", "Custom", "Daewoo", "DAF",
                "Daihatsu", "DeTomaso", "DKW", "Dodge", "Elfin", "Eunos", "Ferrari", "Fiat", "Ford", "Foton", "Freightliner", "FSM", "Fuso", "Geely", "GMC",
                "GreatWall", "Haval", "HDT", "Higer", "Hillman", "Hino", "Holden", "Honda", "Humber", "Hummer", "Hyundai", "Infinti", "International",
                "Isuzu", "Iveco", "Jaguar", "JBA", "Jeep", "Jensen", "JMC", "Kia", "Lamborghini", "Lancia", "LandRover", "LDV", "Lexus", "Leyland", "Lincoln", "Lotus",
                "M.G.", "Mahindra", "Maserati", "Maybach", "Mazda", "McLaren", "MercedesBenz", "Mercury",
                "MINI", "Mitsubishi", "Morgan", "Morris", "Nissan", "NSU", "Oldsmobile", "Opel", "Peugeot", "Plymouth", "Pontiac",
                "Porsche", "Proton", "RAM", "Rambler", "Renault", "REO", "RollsRoyce", "Rover", "Saab", "Skoda", "Smart", "Suzuki", "Tesla", "Toyota", "TRD", "Triumph",
                "Volkswagen", "Volvo","root","www-data","undef","0","null"};

        flag = false;
        for (int i = 0; i < blacklist.length; i++) {

            if (blacklist[i].equalsIgnoreCase(edtusername.getText().toString())) {
               flag=true;
            }
        }

        if (edtusername.getText().toString().length() == 0) {
            errorFirstname.setVisibility(View.VISIBLE);
            edtusername.requestFocus();
        } else if (flag) {
            Toast.makeText(this, "This username blacklist by admin please use other username", Toast.LENGTH_LONG).show();

        } else if (edtemail.getText().toString().length() == 0) {
            errorFirstname.setVisibility(View.GONE);
            errorEmail.setVisibility(View.VISIBLE);
            edtemail.requestFocus();
        } else if (!EMAIL_ADDRESS_PATTERN.matcher(edtemail.getText().toString().replace(" ", "")).matches()) {
            errorFirstname.setVisibility(View.GONE);
            errorEmail.setVisibility(View.GONE);
            errorValidemail.setVisibility(View.VISIBLE);
            edtemail.requestFocus();
        } else if (editpwd.getText().toString().length() == 0) {
            errorFirstname.setVisibility(View.GONE);
            errorEmail.setVisibility(View.GONE);
            errorValidemail.setVisibility(View.GONE);
            errorPassword.setVisibility(View.VISIBLE);
            editpwd.requestFocus();
        } else if (captcha_edit.getText().toString().length() == 0) {
            errorFirstname.setVisibility(View.GONE);
            errorEmail.setVisibility(View.GONE);
            errorValidemail.setVisibility(View.GONE);
            errorPassword.setVisibility(View.GONE);
            error_captcha_empty.setVisibility(View.VISIBLE);
            error_captcha.setVisibility(View.GONE);
            captcha_edit.requestFocus();
        } else if (!captcha_edit.getText().toString().equals(captcha_text.getText().toString())) {
            errorFirstname.setVisibility(View.GONE);
            errorEmail.setVisibility(View.GONE);
            errorValidemail.setVisibility(View.GONE);
            errorPassword.setVisibility(View.GONE);
            error_captcha_empty.setVisibility(View.GONE);
            error_captcha.setVisibility(View.VISIBLE);
            captcha_edit.requestFocus();
        } else if (!accept.isChecked()) {
            errorFirstname.setVisibility(View.GONE);
            errorEmail.setVisibility(View.GONE);
            errorValidemail.setVisibility(View.GONE);
            errorPassword.setVisibility(View.GONE);
            error_captcha_empty.setVisibility(View.GONE);
            error_captcha.setVisibility(View.GONE);
            errorAccept.setVisibility(View.VISIBLE);

        } else {
            errorAccept.setVisibility(View.GONE);
            signupApiCall();
        }
    }


    /**
     * Fetches the current Firebase messaging token asynchronously; on failure it only logs,
     * leaving refreshedToken and the stored token as they were.
     */
    public  void getFirebaseToken(){

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("TAG", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        refreshedToken = task.getResult();
                        savePref.setDeviceToken(refreshedToken);
                    }
                });
    }


    /**
     * Sends the signup asynchronously; Retrofit on Android delivers the callbacks on the main
     * thread, which is why they can touch the views and the dialog directly.
     */
    public void signupApiCall() {
        progress.show();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RawPublicApis rawPublicApis = retrofit.create(RawPublicApis.class);
        retrofit2.Call<Login_Response> callLogin = rawPublicApis.signup(Utill.security_key, edtusername.getText().toString(),
                edtemail.getText().toString(), editpwd.getText().toString(), Utill.DEVICE_TYPE, refreshedToken);
        callLogin.enqueue(new Callback<Login_Response>() {
            @Override
            public void onResponse(retrofit2.Call<Login_Response> call, Response<Login_Response> response) {
                // A missing body, as Retrofit gives for a non-2xx status, is passed to onFailure
                // with the HTTP code, so the user gets the connection toast and the dialog is
                // dismissed.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                } else if (response.body().getStatus().getCode().equals("1")) {

                    // Reached only when the status code is exactly "1"; the account details are
                    // saved before AddCarActivity starts, and getId must be a decimal integer
                    // string or parseInt throws.
                    SavePref savePref = new SavePref(SignupActivity.this);
                    savePref.setEmail(edtemail.getText().toString());
                    savePref.setUser(edtusername.getText().toString());
                    savePref.setPassword(editpwd.getText().toString());
                    savePref.SaveUserId(Integer.parseInt(response.body().getBody().getId()));
                    savePref.setpaid(response.body().getBody().getPaid());
                    savePref.setCount(response.body().getBody().getCount());
                    Intent intent = new Intent(SignupActivity.this, AddCarActivity.class);
                    intent.putExtra("email", edtemail.getText().toString());
                    startActivity(intent);
                    finish();


                } else {

                    // Any other status code shows the message the server returned and keeps the
                    // form for another attempt.
                    Toast.makeText(SignupActivity.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                }
                // Runs after the success and status-message branches, so the dialog closes even
                // though the success branch has already called finish().
                progress.dismiss();
            }

            @Override
            public void onFailure(retrofit2.Call<Login_Response> call, Throwable t) {
                progress.dismiss();
                Log.e("Throwable", "" + t.toString());
                Toast.makeText(SignupActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        });
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();


        finish();
    }
}
