/*
 * Final tutorial screen. Both of its exits, the left swipe and Next, run the same steps in the
 * same order. They store an empty verification code, mark the tutorial as visited in SavePref, and
 * then pick the next activity from the static flag on InformationActivity. Going back with a right
 * swipe changes no stored values.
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
import com.dalvovel.carswap.me.util.SavePref;

/**
 * Last step of the tutorial chain. Swipe right returns to Tutorial4Fragment. Swipe left or Next
 * leaves the tutorial, going to InformationActivity when InformationActivity.tutorialFromInfo is "1" and to
 * LoginActivity otherwise. This screen always finishes itself.
 */
public class Tutorial5Fragment extends AppCompatActivity {

    private TextView next;
    RelativeLayout tutorial_lay;
    /**
     * Created once in onCreate and shared by the swipe handler and the Next button.
     */
    SavePref savePref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial5);
        savePref = new SavePref(this);
        next = (TextView) findViewById(R.id.next);

        tutorial_lay = (RelativeLayout) findViewById(R.id.tutorial_lay);
        tutorial_lay.setOnTouchListener(new OnSwipeTouchListener(Tutorial5Fragment.this) {
            @Override
            public void onSwipeRight() {
                Intent objIntent = new Intent(Tutorial5Fragment.this, Tutorial4Fragment.class);
                startActivity(objIntent);
                finish();
            }

            @Override
            public void onSwipeLeft() {
                // Both stored values are written before the next activity starts, so that screen
                // already sees the tutorial marked as visited.
                savePref.SaveVerificationCode("");
                savePref.setTutorialVisit(true);
                // A static string compared with equals, so it must not be null here. "1" returns
                // to InformationActivity, and any other value leads to LoginActivity.
                if (InformationActivity.tutorialFromInfo.equals("1")) {
                    Intent objIntent = new Intent(Tutorial5Fragment.this, InformationActivity.class);
                    startActivity(objIntent);
                    finish();
                } else {
                    Intent objIntent = new Intent(Tutorial5Fragment.this, LoginActivity.class);
                    startActivity(objIntent);
                    finish();
                }
            }

            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeBottom() {
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the left-swipe exit step for step, with the button animation played
                // first.
                ButtonAnimationHelper.buttonAnimation(Tutorial5Fragment.this, next);
                savePref.SaveVerificationCode("");
                savePref.setTutorialVisit(true);
                if (InformationActivity.tutorialFromInfo.equals("1")) {
                    Intent objIntent = new Intent(Tutorial5Fragment.this, InformationActivity.class);
                    startActivity(objIntent);
                    finish();
                } else {
                    Intent objIntent = new Intent(Tutorial5Fragment.this, LoginActivity.class);
                    startActivity(objIntent);
                    finish();
                }
            }
        });
    }
}
