/*
 * Finishes sign-up for an account that the backend reported as incomplete by collecting a username
 * and email for the id passed as the "ID" extra. Input is shaped while typing: an InputFilter lets
 * only letters, digits and underscores into the username, and text watchers strip spaces from both
 * fields and hyphens from the username. When both fields are non-empty, loginApiCall sends them
 * with the id through Retrofit. A fully accepted response stores the returned profile in SavePref
 * under the same keys LoginActivity1 uses and opens SingleSwapActivity on a cleared task.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.data.Login_Response;
import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginActivity2 extends AppCompatActivity {
    ImageView back;
    EditText edt_username, edt_email;
    ProgressDialog progress;
    TextView txt_update;
    /**
     * Read once in onCreate and sent unchanged; it is null if the extra was not supplied.
     */
    String ID;
    SavePref pref;
    /**
     * Receives the profile returned by a successful update.
     */
    private SavePref savePref;
    /**
     * Returning "" drops the whole inserted chunk if any character in it is not a letter, digit or
     * underscore, while null keeps the input as typed; pasting "ab-c" inserts nothing, while "a_1"
     * is accepted. Character.isLetterOrDigit also accepts letters outside ASCII, such as "é".
     */
    InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.toString(source.charAt(i)).equals("_")) {
                    return "";
                }
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        ID = getIntent().getStringExtra("ID");

        initalize();
    }

    /**
     * Matches the back arrow: the screen closes with the right_to_left animation used for both
     * enter and exit.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
    }

    public void initalize() {
        pref = new SavePref(this);
        back = findViewById(R.id.back);
        edt_username = findViewById(R.id.edt_username);
        edt_email = findViewById(R.id.edt_email);

        // setFilters replaces any filters already on the view, including a maxLength set in the
        // layout.
        edt_username.setFilters(new InputFilter[]{filter});
        txt_update = findViewById(R.id.txt_update);


        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        savePref = new SavePref(LoginActivity2.this);
        edt_email.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                // Spaces are stripped. setText fires this watcher again, and the cycle stops once
                // none remains. The cursor is moved to the end because setText would otherwise
                // reset it.
                String value = s.toString().replaceAll(" ", "");

                if (!s.toString().equals(value)) {
                    edt_email.setText(value);
                    edt_email.setSelection(value.length());
                }



            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);

            }
        });

        edt_username.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                // Spaces and hyphens are stripped in two passes, with the cursor kept at the end.
                String value = s.toString().replaceAll(" ", "");

                if (!s.toString().equals(value)) {
                    edt_username.setText(value);
                    edt_username.setSelection(value.length());
                }

                // For example "a-b" becomes "ab", and setting it triggers this watcher again,
                // where nothing is left to strip and the nested call ends.
                String value2 = s.toString().replaceAll("-", "");

                if (!s.toString().equals(value2)) {
                    edt_username.setText(value2);
                    edt_username.setSelection(value2.length());
                }


            }
        });


        txt_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonAnimationHelper.buttonAnimation(LoginActivity2.this, txt_update);
                // Username is checked before email, so only the first missing field is reported;
                // the email format is not checked here and is left to the server.
                if (edt_username.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity2.this, "Please enter your username", Toast.LENGTH_LONG).show();

                } else if (edt_email.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity2.this, "Please enter your email", Toast.LENGTH_LONG).show();

                } else

                    loginApiCall();
            }
        });


    }



    /**
     * Sends the security key, the account id and the current username and email texts through a
     * Retrofit client built for this call.
     */
    public void loginApiCall() {
        progress.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();


        RawPublicApis service = retrofit.create(RawPublicApis.class);


        Call<Login_Response> call = service.add_username_email(Utill.security_key, ID, edt_username.getText().toString(), edt_email.getText().toString());
        call.enqueue(new Callback<Login_Response>() {
            @Override
            public void onResponse(Call<Login_Response> call, Response<Login_Response> response) {

                // A null body, as Retrofit gives for an unsuccessful HTTP response, only closes
                // the dialog and the user sees no message.
                if (response.body() == null) {
                    progress.dismiss();

                } else {
                    if (response.body().getStatus().getCode().equals("1")) {

                        if (response.body().getBody().getStatus().equals("1")) {
                            progress.dismiss();

                            String id = response.body().getBody().getId();
                            // Integer.parseInt requires a decimal id and throws on anything else.
                            savePref.SaveUserId(Integer.parseInt(id));
                            savePref.setStatus(response.body().getBody().getStatus());
                            savePref.setUser(response.body().getBody().getUsername());
                            savePref.setEmail(response.body().getBody().getEmail());
                            savePref.setpaid(response.body().getBody().getPaid());
                            savePref.setCount(response.body().getBody().getCount());
                            // Uses the same login type as a direct sign-in from LoginActivity1.
                            savePref.setlogin_type("Signin");
                            Intent intent = new Intent(LoginActivity2.this, SingleSwapActivity.class);
                            // Clearing the task also removes LoginActivity1, which was left on the
                            // stack beneath this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            // An accepted request with any other inner status only closes the
                            // dialog, leaving the user on this screen with the entered values.
                            progress.dismiss();

                        }

                    } else {
                        progress.dismiss();
                        // The server's outer status message explains why the request was rejected.
                        Toast.makeText(LoginActivity2.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<Login_Response> call, Throwable t) {
                progress.dismiss();
                // getLocalizedMessage may be null, which shows as "error==null".
                Toast.makeText(LoginActivity2.this, "error==" + t.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                "timeout".equalsIgnoreCase(t.getLocalizedMessage());

            }
        });

    }


}
