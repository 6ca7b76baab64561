/*
 * Shows the tutorial pictures as full-screen pages created by the inner adapter, with two ways out
 * of the last page. Both exits mark the tutorial as visited in SavePref, start the next activity
 * and finish this one. The scroll path counts scroll-state changes on the last page and fires only
 * once, guarded by screenOpen. Next advances one page at a time until index 4.
 */
package com.dalvovel.carswap.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.SavePref;

/**
 * Image tutorial built on a ViewPager over five pictures. It is left by Next on the last page or
 * by repeated scrolling there. The exit goes to InformationActivity when
 * InformationActivity.tutorialFromInfo is "1", otherwise to LoginActivity.
 */
public class Tutorial1Fragment extends AppCompatActivity {

    ViewPager viewpager;
    private TextView next;
    String in;
    RelativeLayout tutorial1_lay;
    /**
     * Page order. getCount returns this length, while Next treats index 4 as the last page, which
     * matches five entries.
     */
    int img[] = new int[]{R.mipmap.tut1, R.mipmap.tut2, R.mipmap.tut3, R.mipmap.tut4, R.mipmap.tut5};
    /**
     * Counts scroll-state callbacks, not whole swipes, while the last page is current. It resets
     * to 0 as soon as an earlier page is current.
     */
    int counter = 0;
    /**
     * Set on the first scroll exit, so the scroll path starts the next activity at most once for
     * this instance.
     */
    boolean screenOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial1);
        viewpager = (ViewPager) findViewById(R.id.viewPager);
        viewpager.setAdapter(new MyAdapter());
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            // Leaves the tutorial once the user keeps scrolling on the last page
            @Override
            public void onPageScrollStateChanged(int state) {
                int currentPosition = viewpager.getCurrentItem();
                int lastPosition = viewpager.getAdapter().getCount() - 1;
                // Moving back to any earlier page restarts the count, so only changes made while
                // staying on the last page add up to the exit.
                if (currentPosition < lastPosition) {
                    counter = 0;
                } else if (currentPosition == lastPosition) {
                    counter++;
                    // The exit fires only when the count is exactly 4. Later states that push it
                    // to 5 or more never trigger it again.
                    if (counter == 4 && !screenOpen) {
                        screenOpen = true;
                        new SavePref(Tutorial1Fragment.this).setTutorialVisit(true);
                        // InformationActivity.tutorialFromInfo is a static string read with
                        // equals, so it must not be null when this runs. "1" returns to
                        // InformationActivity.
                        if (InformationActivity.tutorialFromInfo.equals("1")) {
                            Intent oI = new Intent(Tutorial1Fragment.this, InformationActivity.class);
                            startActivity(oI);
                            Tutorial1Fragment.this.finish();
                        } else {
                            Intent oI = new Intent(Tutorial1Fragment.this, LoginActivity.class);
                            startActivity(oI);
                            Tutorial1Fragment.this.finish();
                        }
                    }
                }
                Log.d("counter", "==" + counter);
            }
        });
        next = (TextView) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonAnimationHelper.buttonAnimation(Tutorial1Fragment.this, next);
                Log.e("value", "" + viewpager.getCurrentItem());
                // On index 4, Next leaves the same way as the scroll path, without checking
                // screenOpen. On any other page, arrowScroll moves one page to the right.
                if (viewpager.getCurrentItem() == 4) {
                    new SavePref(Tutorial1Fragment.this).setTutorialVisit(true);
                    if (InformationActivity.tutorialFromInfo.equals("1")) {
                        Intent oI = new Intent(Tutorial1Fragment.this, InformationActivity.class);
                        startActivity(oI);
                        finish();
                    } else {
                        Intent oI = new Intent(Tutorial1Fragment.this, LoginActivity.class);
                        startActivity(oI);
                        finish();
                    }
                } else viewpager.arrowScroll(View.FOCUS_RIGHT);
            }
        });

    }

    /**
     * Builds one ImageView per page on demand and removes it when the pager discards it.
     */
    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return img.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check, which works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }


        // Creates the full-screen image page for the given position
        @Override
        public Object instantiateItem(View container, int position) {

            ImageView imageView = new ImageView(Tutorial1Fragment.this);

            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // FIT_XY stretches each picture to fill the page, whatever its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Log.e("position", String.valueOf(img[position]));
            imageView.setImageResource(img[position]);

            ((ViewPager) container).addView(imageView, 0);

            // The view is its own key, which isViewFromObject and destroyItem rely on.
            return imageView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
