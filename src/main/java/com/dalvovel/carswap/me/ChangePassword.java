/*
 * Lets the user set a new password. The save button checks that both fields are filled and equal,
 * then ChangePassword sends the stored user id with the new password. A reply with code "1" shows
 * the server's message and closes the screen with the right_to_left transition, which the back
 * icon and system back also use.
 */
package com.dalvovel.carswap.me;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.data.EnableProresponse;
import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChangePassword extends AppCompatActivity {
    TextView txt_save;
    ImageView back;
    EditText edt_newpass,edt_confirmpass ;
    ProgressDialog progressDialog;
    SavePref pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        progressDialog = new ProgressDialog(this);
        pref=new SavePref(this);

        back = findViewById(R.id.back);
        edt_confirmpass = findViewById(R.id.edt_confirmpass);
        edt_newpass = findViewById(R.id.edt_newpass);
        txt_save = findViewById(R.id.txt_save);

        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ButtonAnimationHelper.buttonAnimation(ChangePassword.this,txt_save);

                // Only the first failing check is reported; e.g. "abc" and "abd" give the mismatch
                // toast and no request. Only the new-password field is sent, and the confirm field
                // is used only for this comparison.
                if(edt_newpass.getText().toString().isEmpty()){
                    Toast.makeText(ChangePassword.this, "Please enter new password.", Toast.LENGTH_SHORT).show();
                }else if(edt_confirmpass.getText().toString().isEmpty()){
                    Toast.makeText(ChangePassword.this, "Please enter confirm password.", Toast.LENGTH_SHORT).show();
                }else if(!edt_newpass.getText().toString().equals(edt_confirmpass.getText().toString())){
                    Toast.makeText(ChangePassword.this, "Password doesn't match.", Toast.LENGTH_SHORT).show();
                }else
                    ChangePassword();
            }
        });


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);

            }
        });
    }

    /**
     * Shows the dialog and builds a Retrofit client on Utill.BASE_URL for this single request.
     */
    private void ChangePassword() {

        progressDialog.show();

        RawPublicApis rawPublicApis = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(RawPublicApis.class);
        rawPublicApis.change_password(String.valueOf(pref.getUserId("user_id")),edt_newpass.getText().toString()).enqueue(new Callback<EnableProresponse>() {
            @Override
            public void onResponse(Call<EnableProresponse> call, Response<EnableProresponse> response) {
                if (response.body() == null) {
                    // A missing body is turned into an IOException whose message, e.g. "HTTP 500",
                    // is what onFailure shows in its toast.
                    onFailure(call, new IOException("HTTP " + response.code()));
                } else if(response.body().getStatus().getCode().equals("1")){


                    Toast.makeText(ChangePassword.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                    overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);


                }else {
                    Toast.makeText(ChangePassword.this,response.body().getStatus().getMessage() , Toast.LENGTH_LONG).show();

                }

                // Dismisses the dialog after both the success and the error-message branches.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<EnableProresponse> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(ChangePassword.this,t.getMessage() , Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Does not call super; it finishes with the same transition as the back icon so both ways out
     * look alike.
     */
    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);

    }
}
