/*
 * Fills a list with one row for each RatingResponse.rating entry, showing the reviewer's image
 * through Picasso, their username and comment, and the star count on a RatingBar. A new row is
 * inflated on every getView call. The image load and the star setting are each wrapped in a try,
 * so an error in either is printed and the rest of the row is still filled in.
 */
package com.dalvovel.carswap.me.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalvovel.carswap.me.R;
import com.dalvovel.carswap.me.RatingActivity;
import com.dalvovel.carswap.me.data.RatingResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RatingAdapter extends BaseAdapter {

    ArrayList<RatingResponse.rating> ratingList;
    RatingActivity activity;

    public RatingAdapter(RatingActivity activity, ArrayList<RatingResponse.rating> ratingList) {

        this.ratingList = ratingList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return ratingList.size();
    }

    @Override
    public Object getItem(int position) {
        return ratingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        // convertView is replaced each time and inflated without a parent, so rows are not reused.
        convertView = inflater.inflate(R.layout.rating_adapter, null, false);
        TextView text_name = (TextView) convertView.findViewById(R.id.text_name);
        TextView text_review = (TextView) convertView.findViewById(R.id.text_review);
        RatingBar rating_bar = (RatingBar) convertView.findViewById(R.id.rating_bar);
        ImageView image_car = (ImageView) convertView.findViewById(R.id.image_car);

        try {
            Picasso.with(activity)
                    .load(ratingList.get(position).getImage())
                    .placeholder(R.mipmap.placeholder)
                    .into(image_car);
        } catch (Exception e) {
            e.printStackTrace();
        }


        text_name.setText(ratingList.get(position).getUsername());
        text_review.setText(ratingList.get(position).getComment());
        try {
            // If reading or setting the star value throws, the bar keeps its default rating from
            // the layout.
            rating_bar.setRating(ratingList.get(position).getStar());
        }catch (Exception e){
            e.printStackTrace();
        }

        return convertView;
    }
}
