/*
 * Lets the user choose a minimum offer setting among fixed values and saves it to the backend. The
 * choice is held in the minOffer string, first taken from the value stored in SavePref, or "75"
 * when nothing is stored, with the matching radio button checked. Each radio listener overwrites
 * minOffer when its button becomes checked. Save sends the stored user id, the security key and
 * minOffer through Retrofit, and only a status code of "1" writes the value back to SavePref and
 * closes the screen.
 */
package com.dalvovel.carswap.me;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.custom_views.Normal_Text_View;
import com.dalvovel.carswap.me.data.ActiveResponse;
import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MinOfferActivity extends AppCompatActivity {
    ImageView back_arrow;
    /**
     * Holds the value that Save sends: "0", "50", "75" or "90", or "" when the stored value
     * matches none of these and nothing has been picked yet.
     */
    String minOffer = "";
    SavePref savePref;
    RadioButton firstRadio,secondRadio,thirdRadio,fourthRadio,fifthRadio;
    Normal_Text_View saveBtn;
    Context context;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_min_offer);
        context = this;
        savePref = new SavePref(this);
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // A non-cancelable dialog keeps Back from closing it while the request is in flight.
        progress.setCancelable(false);

        back_arrow = findViewById(R.id.back);

        firstRadio = findViewById(R.id.firstRadio);
        secondRadio = findViewById(R.id.secondRadio);
        thirdRadio = findViewById(R.id.thirdRadio);
        fourthRadio = findViewById(R.id.fourthRadio);
        fifthRadio = findViewById(R.id.fifthRadio);

        // A stored value other than the four known ones leaves minOffer at "" with no button
        // checked, so Save shows a prompt until a choice is made.
        if(!savePref.getMinOffer().equalsIgnoreCase(""))
        {
            if(savePref.getMinOffer().equalsIgnoreCase("0")){
                minOffer = "0";
                firstRadio.setChecked(true);

            }
            else if(savePref.getMinOffer().equalsIgnoreCase("50")){
                minOffer = "50";
                secondRadio.setChecked(true);
            }
            else if(savePref.getMinOffer().equalsIgnoreCase("75")){
                minOffer = "75";
                thirdRadio.setChecked(true);

            }
            else if(savePref.getMinOffer().equalsIgnoreCase("90")){
                minOffer = "90";
                fourthRadio.setChecked(true);
            }
        }
        else {
            // An empty stored value means no earlier save, and "75" is preselected.
            minOffer = "75";
            thirdRadio.setChecked(true);
        }

        // The listeners are attached after the initial setChecked calls, so those calls do not
        // fire them; that is why minOffer is assigned directly above.
        firstRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The listener also fires when the button is unchecked; only b == true changes
                // minOffer.
                if(b)
                    minOffer = "0";
            }
        });

        secondRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b)
                    minOffer = "50";
            }
        });

        thirdRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b)
                    minOffer = "75";
            }
        });

        fourthRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b)
                    minOffer = "90";
            }
        });

        fifthRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The fifth button sends "90" as well, so a stored "90" restores as fourthRadio,
                // not fifthRadio.
                if(b)
                    minOffer = "90";
            }
        });


        saveBtn = findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonAnimationHelper.buttonAnimation(MinOfferActivity.this, saveBtn);
                // Empty only when an unrecognised stored value was found and no button has been
                // checked since.
                if(minOffer.equalsIgnoreCase(""))
                    Toast.makeText(context, "Please select offer value first!!", Toast.LENGTH_LONG).show();
                else
                update_pro_settings();
            }
        });

        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);

            }
        });
    }

    /**
     * Builds a fresh Retrofit client for each save and sends the request asynchronously, with the
     * result handled on the callback below.
     */
    private void update_pro_settings() {
        progress.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RawPublicApis service = retrofit.create(RawPublicApis.class);

        // The stored user id under "user_id" is converted to text with String.valueOf before it is
        // sent.
        Call<ActiveResponse> call = service.update_pro_settings(String.valueOf(savePref.getUserId("user_id")), Utill.security_key, minOffer);
        call.enqueue(new Callback<ActiveResponse>() {
            @Override
            public void onResponse(Call<ActiveResponse> call, Response<ActiveResponse> response) {

                // error responses carry no body
                if(response.body() == null)
                {
                    progress.dismiss();
                    return;
                }

                // The value is stored locally only after the server accepts it, so SavePref never
                // keeps a setting the server refused.
                if(response.body().getStatus().getCode().equals("1"))
                {
                    savePref.setMinOffer(minOffer);
                    Toast.makeText(context, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                    overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
                }
                else
                    Toast.makeText(context, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();

                // Reached after both the success branch, which has already called finish, and the
                // rejection toast.
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<ActiveResponse> call, Throwable t) {
                progress.dismiss();
                // t.getMessage can be null, which shows an empty or "null" toast depending on how
                // the toast renders it.
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
