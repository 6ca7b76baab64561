/*
 * A menu screen for the signed-in user's own listing, with a banner showing the first photo of the
 * cached own car and the username with its price, plus rows that each open another screen.
 * onCreate sizes the banner to a 3:2 ratio of the screen width and wires the clicks. Most menu
 * rows, the back control and the logo finish this activity after starting their target, so
 * returning goes through a fresh screen rather than the back stack. onResume refreshes the banner
 * from Utill.ownCarDeatilsSave and the saved price each time the screen comes to the front.
 */
package com.dalvovel.carswap.me;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;

import java.text.DecimalFormat;

public class SettingActivity extends AppCompatActivity {
    ImageView fullImageView, img_logo;
    TextView textView;
    int phone_width, int_height;
    ActivityOptions options;
    SavePref savePref;
    LinearLayout editCar, searchSetting, specialOffers, shareLay, userSetting, information;
    /**
     * Groups thousands and has no fraction digits, so 25000 prints as "25,000" and fractional
     * prices are rounded to whole units.
     */
    DecimalFormat formatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo);
        formatter = new DecimalFormat("#,###,###");
        savePref = new SavePref(this);
        LinearLayout backLay = findViewById(R.id.back_lay);
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, SingleSwapActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
            }
        });
        img_logo = findViewById(R.id.img_logo);
        editCar = findViewById(R.id.edit);
        searchSetting = findViewById(R.id.search);
        specialOffers = findViewById(R.id.specialOffers);
        shareLay = findViewById(R.id.shareLay);
        userSetting = findViewById(R.id.user);
        information = findViewById(R.id.info);
        textView = findViewById(R.id.username);
        fullImageView = findViewById(R.id.full_image);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        phone_width = displayMetrics.widthPixels;
        // Integer arithmetic: a width of 1080 gives 720, and a width of 1000 gives 666 because the
        // remainder is dropped.
        int_height = (phone_width * 2) / 3;
        img_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, SingleSwapActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
            }
        });


        // Changes the existing layout params in place before the first layout pass, so the new
        // height applies when the view is first drawn.
        fullImageView.getLayoutParams().height = int_height;
        options = ActivityOptions.makeSceneTransitionAnimation(this);

        Log.e("TAG", "Car image==" + savePref.getImage());
        fullImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the car details with status "2" and the saved user, and does not finish,
                // so pressing back returns here.
                Intent intent = new Intent(SettingActivity.this, CarDetailsActivity.class);
                intent.putExtra("status", "2");
                intent.putExtra("username", savePref.getUser());
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        searchSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, SettingScreen.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

            }
        });
        specialOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, SpecialOffersAtivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
        information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, InformationActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
        editCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, EditCarActivity1.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
        userSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, UserSetting.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

            }
        });
        // Uses a system chooser for any app that accepts plain text, and this screen stays open
        // underneath.
        shareLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, check out my car listing on CarSwap: www.listing.example/" + savePref.getUser());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share Link"));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is updated only when the first cached car has a non-empty image list;
        // otherwise the image and caption keep whatever they showed before.
        if (Utill.ownCarDeatilsSave.size() > 0 && Utill.ownCarDeatilsSave.get(0).getImageDatas() != null && Utill.ownCarDeatilsSave.get(0).getImageDatas().size() > 0) {
            Glide.with(this).load(Utill.ownCarDeatilsSave.get(0).getImageDatas().get(0).getImage()).placeholder(R.mipmap.placeholder).into(fullImageView);
            // An empty saved price shows "$0"; any other value is parsed as a double, so it must
            // be numeric, and "25000" gives "name @ $25,000".
            if (!savePref.getactivecar_price().equals("")) {

                textView.setText(savePref.getUsername() + " @ $" + formatter.format(Double.parseDouble(savePref.getactivecar_price())));
            } else {
                textView.setText(savePref.getUsername() + " @ $0");
            }
            Log.e("SettingActivity", "username==" + savePref.getUsername());
            Log.e("SettingActivity", "Image==" + Utill.ownCarDeatilsSave.get(0).getImageDatas().get(0).getImage());

        }
    }

    @Override
    public void onBackPressed() {
        // The default handling closes this screen, and SingleSwapActivity is then started
        // explicitly, matching the back control and the logo.
        super.onBackPressed();
        startActivity(new Intent(SettingActivity.this, SingleSwapActivity.class));
        finish();
    }
}
