/*
 * Shows ads as pages of a ViewPager, one page per ad body. Each page is a row_ad view whose image
 * is loaded with Glide from the body's slide image. Tapping the image opens the body's slide URL
 * through an ACTION_VIEW intent. The page's position is stored as the image's tag so the click
 * handler can find its body later. The inflated view itself is the key object the pager passes
 * back to isViewFromObject and destroyItem.
 */
package com.dalvovel.carswap.me.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.dalvovel.carswap.me.R;
import com.dalvovel.carswap.me.data.AdsData;

import java.util.ArrayList;

public class AdsAdapter  extends PagerAdapter {


    AppCompatActivity context;

    LayoutInflater layoutInflater;

    ArrayList<AdsData.Body> arrayList;

    public AdsAdapter(AppCompatActivity context, ArrayList<AdsData.Body> arrayList)
    {

        this.context = context;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        this.arrayList = arrayList;

    }

    @Override
    public int getCount() {

        // A null list gives the pager zero pages instead of failing.
        if (arrayList != null)
        {
            return arrayList.size();
        }
        else
            return 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key returned by instantiateItem is the page view itself, so a view matches only its
        // own key.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        View itemView = layoutInflater.inflate(R.layout.row_ad, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.viewPagerItem_image);

        // A null or empty image string leaves the image as the layout inflated it.
        if (arrayList.get(position).getSlide_image() != null && !arrayList.get(position).getSlide_image().equalsIgnoreCase(""))
        {
            String slide_image = arrayList.get(position).getSlide_image();

            Glide.with(context).load(slide_image).into(imageView);
        }

        // The click listener reads this tag to get the position back, instead of capturing the
        // method argument.
        imageView.setTag(Integer.valueOf(position));

        // The view was inflated without being attached, and the pager needs each page added to the
        // container here.
        container.addView(itemView);

        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                int position = (int) view.getTag();

                openWebBrowser(arrayList.get(position).getSlide_url());
            }
        });


        return itemView;

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object)
    {
        container.removeView((LinearLayout)object);
    }

    /**
     * If no app handles the URI, a toast tells the user. Any other exception is only logged, so a
     * tap never crashes the pager.
     */
    private void openWebBrowser(String webUrl_) {

        try {
            Intent adintent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl_));
            context.startActivity(adintent);
        }catch (ActivityNotFoundException anfe){
            Toast.makeText(context, "Not a valid Url for this Ad", Toast.LENGTH_SHORT).show();
            anfe.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
