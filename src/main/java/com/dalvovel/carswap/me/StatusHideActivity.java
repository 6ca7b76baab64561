/*
 * Lets the user pick one of four reasons for hiding their car and sends that choice to the server,
 * then closes the screen. onCreate wires the views: the radio listeners keep a single choice
 * checked, back and cancel close with a slide animation, and confirm turns the checked choice into
 * a reason text for hideCarExist. hideCarExist shows a blocking spinner, sends the request through
 * Retrofit and waits for the answer. The callbacks dismiss the spinner, record a successful hide
 * in SavePref, and end the screen either directly or through a dialog.
 */
package com.dalvovel.carswap.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.data.SendEnquiry_response;
import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class StatusHideActivity extends AppCompatActivity {
    /**
     * Checking any of these four unchecks the other three through the listeners set in onCreate,
     * so confirm sees at most one checked.
     */
    RadioButton secondRadio,firstRadio,thirdRadio,fourthRadio;
    TextView confirmBtn, cancelBtn;
    /**
     * Created anew for each request in hideCarExist and dismissed by whichever callback runs.
     */
    ProgressDialog progress;
    /**
     * Supplies the user id sent with the request and stores the hide status after a successful
     * answer.
     */
    SavePref savePref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_hide);
        savePref = new SavePref(this);
        firstRadio =(RadioButton)findViewById(R.id.firstRadio);
        secondRadio=(RadioButton)findViewById(R.id.secondRadio);
        thirdRadio =(RadioButton)findViewById(R.id.thirdRadio);
        fourthRadio=(RadioButton)findViewById(R.id.fourthRadio);

        confirmBtn =(TextView)findViewById(R.id.confirmBtn);
        cancelBtn =(TextView)findViewById(R.id.cancelBtn);

        ImageView close = (ImageView) findViewById(R.id.back);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
            }
        });

        // Only a change to checked acts. Unchecking the others fires their listeners with
        // isChecked false, which do nothing. setChecked(true) on a button that is already checked
        // does not fire again, so the listeners cannot recurse.
        firstRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    firstRadio.setChecked(true);
                    secondRadio.setChecked(false);
                    thirdRadio.setChecked(false);
                    fourthRadio.setChecked(false);
                }
            }
        });
        secondRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    firstRadio.setChecked(false);
                    secondRadio.setChecked(true);
                    thirdRadio.setChecked(false);
                    fourthRadio.setChecked(false);
                }
            }
        });
        thirdRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    firstRadio.setChecked(false);
                    secondRadio.setChecked(false);
                    thirdRadio.setChecked(true);
                    fourthRadio.setChecked(false);
                }
            }
        });
        fourthRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    firstRadio.setChecked(false);
                    secondRadio.setChecked(false);
                    thirdRadio.setChecked(false);
                    fourthRadio.setChecked(true);
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonAnimationHelper.buttonAnimation(StatusHideActivity.this, cancelBtn);
                finish();
                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonAnimationHelper.buttonAnimation(StatusHideActivity.this, confirmBtn);
                // The first checked button in this order picks the reason text, and every choice
                // sends hidestatus "1". If nothing is checked, no request is made and the screen
                // stays open.
                if(firstRadio.isChecked()) {
                    hideCarExist("1", "Swapped my car on CarSwap");
                }else if (secondRadio.isChecked()) {
                    hideCarExist("1", "Sold my car on CarSwap");
                }else if (thirdRadio.isChecked()) {
                    hideCarExist("1", "Sold my car elsewhere");
                }else if (fourthRadio.isChecked()) {
                    hideCarExist("1", "Keeping my car");
                }
            }
        });
    }

    /**
     * Sends the hide request for the current user and closes the screen once the answer or failure
     * is handled. Confirm always passes "1" as hidestatus, and the callbacks capture it to decide
     * whether to store it.
     */
    private void hideCarExist(final String hidestatus, String reason) {
        progress = new ProgressDialog(this);
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss the spinner while the call is pending. Only
        // the callbacks below dismiss it.
        progress.setCancelable(false);
        progress.show();

        // A new Retrofit client with a Gson converter is built for every call, using the base URL
        // from Utill.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RawPublicApis methods = retrofit.create(RawPublicApis.class);
        // The user id is read from SavePref and turned into text with String.valueOf. The version
        // and key come from Utill constants.
        Call<SendEnquiry_response> call = methods.hideunhideCar(Utill.Version, String.valueOf(savePref.getUserId("user_id")),
                Utill.security_key,hidestatus,reason);
        // enqueue runs the call off the main thread. On Android, Retrofit delivers these callbacks
        // on the main thread, so they can touch the dialog and toasts directly.
        call.enqueue(new retrofit2.Callback<SendEnquiry_response>() {
            @Override
            public void onResponse(Call<SendEnquiry_response> call, retrofit2.Response<SendEnquiry_response> response) {
                // A response without a body, such as a non-2xx reply, is passed to onFailure with
                // a message like "HTTP 500". It then takes the same toast-and-dialog path as a
                // network error.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // Server code "1" means success, and status "1" is saved. Any other code shows the
                // server's message instead. In both cases the spinner is dismissed and the screen
                // finishes.
                if (response.body().getStatus().getCode().equals("1")) {
                    if (hidestatus.equals("1")) {
                        savePref.setStatus("1");
                    }
                }else Toast.makeText(StatusHideActivity.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                progress.dismiss();
                finish();
                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
            }
            @Override
            public void onFailure(Call<SendEnquiry_response> call, Throwable throwable) {
                progress.dismiss();
                Toast.makeText(StatusHideActivity.this, throwable.getMessage(), Toast.LENGTH_LONG).show();
                Log.e("Failure of In App", String.valueOf(throwable.getMessage()));
                // Only the exact message "User canceled." closes the screen at once. Every other
                // failure, including the HTTP code from an empty body, shows a non-cancelable
                // dialog whose button closes it.
                if("User canceled.".equals(throwable.getMessage())) {
                    finish();
                    overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
                } else new AlertDialog.Builder(StatusHideActivity.this)
                        .setTitle("Message").setCancelable(false)
                        .setMessage("You have already purchased.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
                            }
                        }).show();
            }
        });
    }
}
