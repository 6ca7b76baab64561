/*
 * Builds the account settings screen from views looked up in onCreate and gives each row a click
 * listener. Four rows play a button animation and open a sub-screen on top of this one. The logout
 * row calls logoutUser, which sends the stored user id to the server through Retrofit. On success
 * it wipes the preferences and restarts the task at the login screen. The loader view is the only
 * progress state: logoutUser shows it and each callback hides it again.
 */
package com.dalvovel.carswap.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.data.SendEnquiry_response;
import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Account settings: rows to change the password, set the minimum offer, hide the car and upgrade
 * to Pro, and log out. Those screens finish when done, so they come back here. SettingActivity
 * finishes when it opens this screen, so back starts it again.
 */
public class UserSetting extends AppCompatActivity {
    /**
     * Back icon in the header; its listener does the same as the system Back key in onBackPressed.
     */
    ImageView back;
    /**
     * Settings rows; each TextView acts as a button and gets its own listener in onCreate.
     */
    TextView changePassword, minOffer, hideCar, upgradePro, logout;
    /**
     * Progress indicator, visible only while the logout request is in flight.
     */
    AVLoadingIndicatorView loader;
    /**
     * Created in onCreate; logoutUser reads the user id from it and clears it after a successful
     * logout.
     */
    SavePref savePref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        savePref = new SavePref(this);

        // Views can only be looked up after setContentView; before it, findViewById returns null
        // and the listener calls below would throw.
        back = findViewById(R.id.back);
        changePassword = findViewById(R.id.changePassword);
        minOffer = findViewById(R.id.minOffer);
        hideCar = findViewById(R.id.hideCar);
        upgradePro = findViewById(R.id.upgradePro);
        logout = findViewById(R.id.logout);
        loader = findViewById(R.id.loader);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UserSetting.this, SettingActivity.class));
                finish();
                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
            }
        });

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonAnimationHelper.buttonAnimation(UserSetting.this, changePassword);
                // This screen is not finished here, so it stays under the opened screen on the
                // back stack.
                startActivity(new Intent(UserSetting.this, ChangePassword.class));
                // Animation pair for moving forward; the back paths use right_to_left for both
                // sides instead.
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        minOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonAnimationHelper.buttonAnimation(UserSetting.this, minOffer);
                startActivity(new Intent(UserSetting.this, MinOfferActivity.class));
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        hideCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonAnimationHelper.buttonAnimation(UserSetting.this, hideCar);
                startActivity(new Intent(UserSetting.this, StatusHideActivity.class));
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        upgradePro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonAnimationHelper.buttonAnimation(UserSetting.this, upgradePro);
                startActivity(new Intent(UserSetting.this, WhyUpgradePro.class));
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonAnimationHelper.buttonAnimation(UserSetting.this, logout);
                // No confirmation is asked; a tap sends the logout request at once.
                logoutUser();
            }
        });
    }

    /**
     * Tells the server the user logs out. On code "1" every stored preference is cleared and the
     * login screen becomes the only screen of the task. Otherwise the server message is shown and
     * the user stays logged in.
     */
    private void logoutUser() {
        // Shown before the call is enqueued; both onResponse and onFailure hide it again.
        loader.setVisibility(View.VISIBLE);

        // A new Retrofit client is built on every logout, with Gson parsing the reply into
        // SendEnquiry_response.
        RawPublicApis rawPublicApis = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(RawPublicApis.class);
        // enqueue returns at once and runs the request in the background; Retrofit on Android
        // delivers the callbacks below on the main thread, so they may touch views. The id is sent
        // as text, whatever type getUserId returns.
        rawPublicApis.logoutUser(String.valueOf(savePref.getUserId("user_id")), Utill.security_key).enqueue(new Callback<SendEnquiry_response>() {
            @Override
            public void onResponse(Call<SendEnquiry_response> call, Response<SendEnquiry_response> response) {
                loader.setVisibility(View.GONE);
                // The server message is shown whatever the code, so a refused logout still gives
                // feedback.
                Toast.makeText(UserSetting.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                // The code is compared as a string, so only the exact text "1" counts as success;
                // "01" or " 1" would leave the user logged in.
                if (response.body().getStatus().getCode().equals("1")) {
                    // Preferences are cleared before the login screen starts, so that screen finds
                    // no stored user id.
                    savePref.clear();
                    Intent intent = new Intent(UserSetting.this, LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes every activity of the task, so
                    // Back from the login screen cannot return to the logged-in screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<SendEnquiry_response> call, Throwable t) {
                // Reached when no reply arrives, for example on a network error; the throwable's
                // message is shown and the stored session is kept.
                loader.setVisibility(View.GONE);
                Toast.makeText(UserSetting.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Back behaves like the back icon: it returns to the settings menu.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(UserSetting.this, SettingActivity.class));
        finish();
        overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
    }
}
