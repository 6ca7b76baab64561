/*
 * Builds one ViewPager page for each ImageData, loading its image URL with Glide into the
 * car_image view of adapter_pager. Tapping a page's image passes that page's URL to
 * Utill.open_dialog. The page root is both the key returned by instantiateItem and the object cast
 * to LinearLayout in isViewFromObject and destroyItem, so the layout's root must be a
 * LinearLayout. The constructor reads the screen width and works out a height of two thirds of it.
 */
package com.dalvovel.carswap.me.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.dalvovel.carswap.me.R;
import com.dalvovel.carswap.me.data.ImageData;
import com.dalvovel.carswap.me.util.Utill;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    AppCompatActivity activity;
    ArrayList<ImageData> imageDatas;
    LayoutInflater mLayoutInflater;
    String status;
    int phone_width,height;
    String receiver_id;
    /**
     * Overwritten on every instantiateItem, so it refers to the image view of the page built most
     * recently, not the one currently shown.
     */
    ImageView imageCar;

    public ViewPagerAdapter( AppCompatActivity activity,ArrayList<ImageData> imageDatas,String status,String receiver_id ){

        this.activity = activity;
        this.imageDatas = imageDatas;
        this.status =status;
        this.receiver_id = receiver_id;
        mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        phone_width = metrics.widthPixels;
        // Integer arithmetic with the multiplication done first, e.g. 1080 px wide gives 2160 / 3
        // = 720, and 1000 gives 666 because the remainder is dropped.
        height = (phone_width * 2)/3;
    }

    @Override
    public int getCount() {
        return imageDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object is the inflated page root itself, so a page matches only its own view.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.adapter_pager, container, false);

        imageCar = (ImageView) itemView.findViewById(R.id.car_image);
        // getImage() must not be null here, since the log call takes it as the message text.
        Log.e("view_pager",imageDatas.get(position).getImage());

        // The time-based signature forces a fresh load each time a page is created, so paging back
        // to a destroyed page loads its image again.
        Glide.with(activity)
                .load(imageDatas.get(position).getImage())
                .dontAnimate()
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.placeholder)
                .into(imageCar);


        imageCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every branch makes the same call, so any status value opens the dialog with the
                // tapped page's image.
                if (status.equals("0")){
                    Utill.open_dialog(activity,imageDatas.get(position).getImage());
                }
                else if(status.equals("2")){
                    Utill.open_dialog(activity,imageDatas.get(position).getImage());
                }
                else if(status.equals("3")){
                    Utill.open_dialog(activity,imageDatas.get(position).getImage());
                }
                else{

                    Utill.open_dialog(activity,imageDatas.get(position).getImage());
                }
            }
        });
        // The page must be added to the container before it is returned, because the pager only
        // matches pages already attached.
        container.addView(itemView);
        return itemView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the root view that instantiateItem added for this position.
        container.removeView((LinearLayout) object);
    }
}
