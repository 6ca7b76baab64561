/*
 * Profile screen whose image taps all go through one onClick. Back opens SingleSwapActivity, while
 * the chat and message images open OfferMatchesActivity, and each of these closes this screen.
 */
package com.dalvovel.carswap.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.util.ButtonAnimationHelper;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView imgchat, imgbck, imgprofile, imgmessage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        imgchat = findViewById(R.id.img_chat);
        imgbck = findViewById(R.id.img_bck);
        imgprofile = findViewById(R.id.img_profile);
        imgmessage = findViewById(R.id.img_mesg);

        imgbck.setOnClickListener(this);
        imgchat.setOnClickListener(this);
        imgprofile.setOnClickListener(this);
        imgmessage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The message image plays its ButtonAnimationHelper animation before navigating.
        // img_profile has no case, so tapping it leaves this screen as it is.
        switch (view.getId())
        {
            case R.id.img_bck:
                startActivity(new Intent(this,SingleSwapActivity.class));
                finish();
                break;
            case R.id.img_chat:
                startActivity(new Intent(this, OfferMatchesActivity.class));
                finish();
                break;
            case R.id.img_mesg:
                ButtonAnimationHelper.buttonAnimation(this,imgmessage);
                startActivity(new Intent(this, OfferMatchesActivity.class));
                finish();
                break;

        }
    }
}
