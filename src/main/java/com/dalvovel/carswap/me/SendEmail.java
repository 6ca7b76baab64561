/*
 * A screen where the user writes a free-text message that is either sent as a contact enquiry or
 * filed as a report about another user, with the choice made by the "status" intent extra.
 * onCreate copies the extras into fields, wires the logo, back and send controls, and sets the
 * prompt and button text. The send button calls contactAdmin or reportCarTask, and each one builds
 * a Retrofit client, shows the shared progress dialog and posts asynchronously. Both callbacks
 * dismiss that dialog on every path. Back navigation, from the on-screen arrow or the system back
 * key, uses the same three-way branch on "status".
 */
package com.dalvovel.carswap.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.data.SendEnquiry_response;
import com.dalvovel.carswap.me.data.Simple_Response;
import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SendEmail extends AppCompatActivity {
    EditText editText;
    TextView textViewSend;
    ProgressDialog progress;
    String user_id;
    /**
     * Holds the text captured at the most recent send tap; both request methods read it rather
     * than the EditText.
     */
    String message = "";
    /**
     * Filled in onResume from the saved country.
     */
    String email = "";
    SavePref savePref;
    /**
     * Copied from the launching intent so a report screen can rebuild the chat intent it came from
     * when the user goes back.
     */
    String receiver_id, username, car_id, un_car_id = "", car_image = "", status = "";
    ImageView img_logo;
    TextView textView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_email);
        savePref = new SavePref(this);
        receiver_id = getIntent().getStringExtra("receiver_id");
        username = getIntent().getStringExtra("username");
        car_id = getIntent().getStringExtra("car_id");
        un_car_id = getIntent().getStringExtra("un_car_id");
        car_image = getIntent().getStringExtra("car_image");
        status = getIntent().getStringExtra("status");
        String deviceName = getDeviceName();
        Log.e("device_model", deviceName);

        img_logo = findViewById(R.id.img_logo);

        ImageView back = findViewById(R.id.back);

        img_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utill.home_page(SendEmail.this);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status "1" reopens ChattingActivity with the stored extras plus the block flags
                // read straight from this intent; "2" only finishes, revealing the screen beneath;
                // any other value opens InformationActivity.
                if (getIntent().getStringExtra("status").equals("1")) {
                    Intent intent = new Intent(SendEmail.this, ChattingActivity.class);
                    intent.putExtra("receiver_id", receiver_id);
                    intent.putExtra("from", "other");
                    intent.putExtra("username", username);
                    intent.putExtra("car_id", car_id);
                    intent.putExtra("un_car_id", un_car_id);
                    intent.putExtra("car_image", car_image);
                    intent.putExtra("status", status);
                    intent.putExtra("user_block", getIntent().getStringExtra("user_block"));
                    intent.putExtra("my_block", getIntent().getStringExtra("my_block"));
                    intent.putExtra("phone", "");
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                } else if (getIntent().getStringExtra("status").equals("2")) {
                    finish();
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                } else {
                    Intent intent = new Intent(SendEmail.this, InformationActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
                }
            }
        });
        // Not cancelable, so the user cannot dismiss it while a request is in flight; only the
        // request callbacks dismiss it.
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        textViewSend = findViewById(R.id.send);
        textView = findViewById(R.id.textView);
        editText = findViewById(R.id.message);
        textViewSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonAnimationHelper.buttonAnimation(SendEmail.this, textViewSend);
                message = editText.getText().toString();
                // The check is for an exactly empty string, so a message made only of spaces
                // passes and is sent.
                if (!message.equals("")) {
                    // Only "0" goes to the contact endpoint; "1", "2" or any other value files a
                    // report.
                    if (getIntent().getStringExtra("status").equals("0")) {
                        contactAdmin();
                    } else {
                        reportCarTask();
                    }
                } else {
                    Utill.Createdialog(SendEmail.this, "Please enter your message to CarSwap.");
                }

            }
        });

        // Only status "1" gets the report wording; "0", "2" and anything else show the contact
        // wording.
        if (getIntent().getStringExtra("status").equals("1")) {
            textView.setText("Please enter your report below:");
            textViewSend.setText("Report");
        } else {
            textView.setText("Please enter your message to CarSwap below:");
            textViewSend.setText("Send");

        }
    }

    private void reportCarTask() {
        progress.show();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Utill.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        final RawPublicApis apis = retrofit.create(RawPublicApis.class);
        // Sends the receiver id re-read from the intent, the saved user id, the shared security
        // key and the message, in that order.
        Call<Simple_Response> responseCall = apis.report(getIntent().getStringExtra("receiver_id"), savePref.getUserId("user_id"), Utill.security_key, message);
        responseCall.enqueue(new Callback<Simple_Response>() {
            @Override
            public void onResponse(Call<Simple_Response> call, Response<Simple_Response> response) {
                // Retrofit gives a null body for non-2xx replies, so these are routed into
                // onFailure with a message such as "HTTP 500", which dismisses the dialog and
                // shows that text.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // Code "1" means success and closes the screen; any other code shows the server's
                // message and keeps the screen open so the text can be edited and resent.
                if (response.body().getStatus().getCode().equals("1")) {
                    Toast.makeText(SendEmail.this, "Report Sent Successfully", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(SendEmail.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<Simple_Response> call, Throwable t) {
                progress.dismiss();
                Toast.makeText(SendEmail.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks the contact address from the saved country, and any unlisted country falls through
        // to the default.
        if (savePref.getCountry().equals("China")) {
            email = "australia@mail.example";
        } else if (savePref.getCountry().equals("United States")) {
            email = "unitedstates@mail.example";
        } else {
            email = "australia@mail.example";
        }
    }

    private void contactAdmin() {
        progress.show();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Utill.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        RawPublicApis apis = retrofit.create(RawPublicApis.class);
        Log.e("email", savePref.getEmail());
        // Sends the saved user name, saved email, message, user id as a string,
        // Utill.ContactVersion and the device name, in that order.
        Call<SendEnquiry_response> call = apis.ContactUs(savePref.getUser(), savePref.getEmail(), message, String.valueOf(savePref.getUserId("user_id")), Utill.ContactVersion, getDeviceName());
        call.enqueue(new Callback<SendEnquiry_response>() {
            @Override
            public void onResponse(Call<SendEnquiry_response> call, Response<SendEnquiry_response> response) {
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                if (response.body().getStatus().getCode().equals("1")) {
                    if (getIntent().getStringExtra("status").equals("1")) {
                        Toast.makeText(SendEmail.this, "Report Sent Successfully", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(SendEmail.this, "Email Sent Successfully", Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    Toast.makeText(SendEmail.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<SendEnquiry_response> call, Throwable t) {
                progress.dismiss();
                // Every failure, including a non-2xx reply routed here from onResponse, shows the
                // same connectivity message.
                Toast.makeText(SendEmail.this, "No internet Connection", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Repeats the back-arrow branching so both ways out of the screen lead to the same place.
        if (getIntent().getStringExtra("status").equals("1")) {
            Intent intent = new Intent(SendEmail.this, ChattingActivity.class);
            intent.putExtra("receiver_id", receiver_id);
            intent.putExtra("username", username);
            intent.putExtra("from", "other");
            intent.putExtra("car_id", car_id);
            intent.putExtra("un_car_id", un_car_id);
            intent.putExtra("car_image", car_image);
            intent.putExtra("status", status);
            intent.putExtra("user_block", getIntent().getStringExtra("user_block"));
            intent.putExtra("my_block", getIntent().getStringExtra("my_block"));
            intent.putExtra("phone", "");
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        } else if (getIntent().getStringExtra("status").equals("2")) {
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        } else {
            startActivity(new Intent(this, InformationActivity.class));
            finish();
            overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
        }
    }

    /**
     * The comparison is case-sensitive: manufacturer "HTC" with model "HTC One" gives "HTC One",
     * while "samsung" with "SM-G960F" gives "Samsung SM-G960F".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Null or empty input gives "", a string whose first letter is already upper case is returned
     * unchanged, and otherwise only the first character is upper-cased, so "xiaomi" becomes
     * "Xiaomi".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
