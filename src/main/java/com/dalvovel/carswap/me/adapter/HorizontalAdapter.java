/*
 * Shows offers in a RecyclerView, one OffersResponse.Body per row, built from one of two layouts
 * picked by offer_type. Type "0" shows main_layout with the make, the car image and a price
 * prefixed "+$". Any other type shows second_layout with the car image and a plain "$" price. Each
 * row loads its first image with Glide as a bitmap. A tap on the visible layout opens
 * CarDetailsActivity with the dealer id, username and row position as extras.
 */
package com.dalvovel.carswap.me.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvovel.carswap.me.CarDetailsActivity;
import com.dalvovel.carswap.me.R;
import com.dalvovel.carswap.me.data.OffersResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {
    ArrayList<OffersResponse.Body> notiCarList;
    AppCompatActivity activity;
    public static int pos = 0;
    boolean bool;
    /**
     * Prints whole numbers with comma groups, e.g. 15000 as "15,000".
     */
    DecimalFormat formatter;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtViewMake,offer_price,text_price;
        public ImageView imageCarNoti, car_image;
        public LinearLayout main_layout;
        public RelativeLayout second_layout;

        public MyViewHolder(View view) {
            super(view);
            txtViewMake = (TextView) view.findViewById(R.id.text_car);
            offer_price = (TextView) view.findViewById(R.id.offer_price);
            text_price = (TextView) view.findViewById(R.id.text_price);
            imageCarNoti = (ImageView) view.findViewById(R.id.image_car_noti);
            car_image = (ImageView) view.findViewById(R.id.car_image);
            main_layout = (LinearLayout) view.findViewById(R.id.main_layout);
            second_layout = (RelativeLayout) view.findViewById(R.id.second_layout);
        }
    }

    public HorizontalAdapter(AppCompatActivity activity, ArrayList<OffersResponse.Body> dataList, boolean bool) {
        notiCarList = dataList;
        this.activity = activity;
        this.bool = bool;
        formatter = new DecimalFormat("#,###,###");
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_horizontal, parent, false));
    }

    public void onBindViewHolder(MyViewHolder holder, final int position) {
        String image;
        // Only the first image is used; an empty image list yields an empty string instead of an
        // index error.
        if (notiCarList.get(position).getImageDatas().size() > 0) {
            image = notiCarList.get(position).getImageDatas().get(0).getImage();

        } else
            image = "";

        Log.e("ADAPTER", notiCarList.get(position).getOffer_type());
        // Both layouts live in one row view, so each branch sets both visibilities to show exactly
        // one.
        if (notiCarList.get(position).getOffer_type().equals("0")) {
            holder.main_layout.setVisibility(View.VISIBLE);
            holder.second_layout.setVisibility(View.GONE);
            try {
                // Glide failures are only logged, so binding goes on.
                Glide.with(activity).load(image).asBitmap().placeholder(R.mipmap.placeholder).into(holder.imageCarNoti);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            holder.txtViewMake.setText(notiCarList.get(position).getMake());
            Log.e("offer price", notiCarList.get(position).getOffer_price());
            // A price of exactly "0" leaves the text blank; other values are parsed, e.g. "3000"
            // prints "+$3,000", and a non-numeric string throws NumberFormatException.
            if (notiCarList.get(position).getOffer_price().equals("0")) {
                holder.text_price.setText("");

            } else {
                holder.text_price.setText("+$" + formatter.format(Double.parseDouble(notiCarList.get(position).getOffer_price())));
            }
            holder.main_layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CarDetailsActivity.class);
                    intent.putExtra("status", "3");
                    intent.putExtra("receiver_id", notiCarList.get(position).getDealer_id());
                    // The adapter index at bind time is passed as an int extra.
                    intent.putExtra("position", position);
                    intent.putExtra("username", notiCarList.get(position).getUsername());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
                }
            });
        } else {
            holder.main_layout.setVisibility(View.GONE);
            holder.second_layout.setVisibility(View.VISIBLE);
            // This branch has no blank case, so "0" prints "$0"; rounding is half to even, so
            // "15000.5" prints "$15,000".
            holder.offer_price.setText("$" + formatter.format(Double.parseDouble(notiCarList.get(position).getOffer_price())));
            try {
                Glide.with(activity).load(image).asBitmap().placeholder(R.mipmap.placeholder).into(holder.car_image);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Uses the same extras as the main_layout click, so both offer types open the details
            // screen the same way.
            holder.second_layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CarDetailsActivity.class);
                    intent.putExtra("status", "3");
                    intent.putExtra("receiver_id", notiCarList.get(position).getDealer_id());
                    intent.putExtra("position", position);
                    intent.putExtra("username", notiCarList.get(position).getUsername());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
                }
            });
        }
    }

    public int getItemCount() {
        return notiCarList.size();
    }

    /**
     * Each position is its own view type, so a holder is never rebound to a different position.
     */
    public int getItemViewType(int position) {
        return position;
    }
}
