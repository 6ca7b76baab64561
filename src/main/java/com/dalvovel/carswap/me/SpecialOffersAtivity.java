package com.dalvovel.carswap.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.fragments.SpecialOfferFragment;

/**
 * The special offers page of the settings menu. It hosts SpecialOfferFragment, the same page the
 * special offers tab shows. SettingActivity finishes when it opens this screen, so back starts it
 * again.
 */
public class SpecialOffersAtivity extends AppCompatActivity {
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_offers_ativity);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.special_offers_container, new SpecialOfferFragment())
                .commit();

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SpecialOffersAtivity.this, SettingActivity.class));
                finish();
                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
            }
        });
    }

    /**
     * Back behaves like the back icon: it returns to the settings menu.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(SpecialOffersAtivity.this, SettingActivity.class));
        finish();
        overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
    }
}
