/*
 * Second tutorial screen, run as its own activity. A right swipe on the layout goes back to
 * Tutorial1Fragment. A left swipe or Next goes to Tutorial3Fragment. Every move finishes this
 * screen, so it is not left beneath the next one.
 */
package com.dalvovel.carswap.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.OnSwipeTouchListener;

public class Tutorial2Fragment extends AppCompatActivity {

    private TextView next;
    RelativeLayout tutorial_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial2);
        next = (TextView) findViewById(R.id.next);
        tutorial_lay = (RelativeLayout) findViewById(R.id.tutorial_lay);
        // OnSwipeTouchListener reports the swipe direction. Only horizontal swipes navigate, and
        // the empty top and bottom handlers ignore vertical ones.
        tutorial_lay.setOnTouchListener(new OnSwipeTouchListener(Tutorial2Fragment.this) {
            @Override
            public void onSwipeRight() {
                Intent objIntent = new Intent(Tutorial2Fragment.this, Tutorial1Fragment.class);
                startActivity(objIntent);
                finish();
            }

            @Override
            public void onSwipeLeft() {
                Intent objIntent = new Intent(Tutorial2Fragment.this, Tutorial3Fragment.class);
                startActivity(objIntent);
                finish();
            }

            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeBottom() {
            }
        });
        // Same destination as a left swipe, with the button animation played first.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonAnimationHelper.buttonAnimation(Tutorial2Fragment.this, next);
                Intent objIntent = new Intent(Tutorial2Fragment.this, Tutorial3Fragment.class);
                startActivity(objIntent);
                finish();
            }
        });
    }

}
