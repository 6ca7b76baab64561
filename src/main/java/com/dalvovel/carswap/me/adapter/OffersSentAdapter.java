/*
 * Binds the user's sent offers to a RecyclerView, using two alternate layouts inside each row
 * picked by offer_type. Type "0" shows main_layout with the make, the first car image and an
 * optional "+$" extra price. Any other type shows second_layout with the price in green and the
 * first image loaded fresh. Tapping either layout opens CarDetailsActivity with status
 * "offer_sent" plus the dealer id, position, username and cancel id of that offer.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.dalvovel.carswap.me.CarDetailsActivity;
import com.dalvovel.carswap.me.R;
import com.dalvovel.carswap.me.data.OffersResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OffersSentAdapter extends RecyclerView.Adapter<OffersSentAdapter.MyViewHolder> {

    AppCompatActivity activity;
    ArrayList<OffersResponse.send> notiCarList;
    boolean flag;
    DecimalFormat formatter;
    public static int pos;

    public OffersSentAdapter(AppCompatActivity activity, ArrayList<OffersResponse.send> notiCarList, boolean flag){

        this.notiCarList = notiCarList;
        this.activity = activity;
        this.flag = flag;
        // The pattern has no decimal places and groups by thousands, e.g. "25000" parses to
        // 25000.0 and prints as "25,000", and "1234567" prints as "1,234,567".
        this.formatter  = new DecimalFormat("#,###,###");

    }

    @Override
    public OffersSentAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_offersent, parent, false);

        return new OffersSentAdapter.MyViewHolder(itemView);
    }

    // Each position gets its own view type, so holders are never shared between rows.
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(OffersSentAdapter.MyViewHolder holder, final int position) {

        Log.e("ADAPTER",notiCarList.get(position).getOffer_type());
        // Exactly "0" picks the first layout and any other string picks the second; the unused
        // layout is set to GONE so a row shows only one of them.
        if(notiCarList.get(position).getOffer_type().equals("0")) {

            holder.main_layout.setVisibility(View.VISIBLE);
            holder.second_layout.setVisibility(View.GONE);

            try {
                // An empty image list makes get(0) throw before into() is reached, and the catch
                // only prints it, so this call does not set the image view.
                Glide.with(activity)
                        .load(notiCarList.get(position).getImageDatas().get(0).getImage())
                        .asBitmap()
                        .placeholder(R.mipmap.placeholder)
                        .into(holder.imageCarNoti);

            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.txtViewMake.setText(notiCarList.get(position).getMake());

            Log.e("offer price",notiCarList.get(position).getOffer_price());
            // An extra price of "0" leaves the text blank; otherwise it is shown with a plus sign,
            // e.g. "5000" becomes "+$5,000". A non-numeric price makes parseDouble throw a
            // NumberFormatException that is not caught here.
            if(notiCarList.get(position).getOffer_price().equals("0")){

                holder.text_price.setText("");
            }
            else {
                holder.text_price.setText("+$" + formatter.format(Double.parseDouble(notiCarList.get(position).getOffer_price())));
            }

            // The listener captures the position from this bind, and CarDetailsActivity receives
            // the same position and the offer's ids as extras.
            holder.main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CarDetailsActivity.class);
                    intent.putExtra("status","offer_sent");
                    intent.putExtra("receiver_id",notiCarList.get(position).getDealer_id());
                    intent.putExtra("position",position);
                    intent.putExtra("username",notiCarList.get(position).getUsername());
                    intent.putExtra("cancel_id",notiCarList.get(position).getCancel_id());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
                }
            });
        }


        else{
            holder.main_layout.setVisibility(View.GONE);
            holder.second_layout.setVisibility(View.VISIBLE);

            // Here the price is always shown, with no plus sign, so "0" becomes "$0".
            holder.text_car1.setText("$" + formatter.format(Double.parseDouble(notiCarList.get(position).getOffer_price())));

            holder.text_car1.setTextColor(activity.getResources().getColor(R.color.greenNew));


            try {
                // The signature is the current time in milliseconds, so each bind uses a new cache
                // key and the image is loaded again instead of being served under an earlier key,
                // although DiskCacheStrategy.ALL still stores each copy.
                Glide.with(activity)
                        .load(notiCarList.get(position).getImageDatas().get(0).getImage())
                        .asBitmap()
                        .dontAnimate()
                        .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.mipmap.placeholder)
                        .into(holder.car_image);
            } catch (Exception e) {
                e.printStackTrace();
            }


            holder.second_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CarDetailsActivity.class);
                    intent.putExtra("status","offer_sent");
                    intent.putExtra("receiver_id",notiCarList.get(position).getDealer_id());
                    intent.putExtra("position",position);
                    intent.putExtra("cancel_id",notiCarList.get(position).getCancel_id());
                    intent.putExtra("username",notiCarList.get(position).getUsername());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return notiCarList.size();
    }

    /**
     * Looks up the views of both layouts in adapter_offersent once per holder; onBindViewHolder
     * decides which ones are filled in.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtViewMake;
        public TextView offer_price,text_car1,text_price;
        public ImageView imageCarNoti, car_image;
        public LinearLayout main_layout;
        public RelativeLayout second_layout;


        public MyViewHolder(View itemView) {
            super(itemView);
            txtViewMake = itemView.findViewById(R.id.text_car);
            offer_price = itemView.findViewById(R.id.offer_price);
            text_car1 = itemView.findViewById(R.id.text_car1);
            text_price = itemView.findViewById(R.id.text_price);
            imageCarNoti = itemView.findViewById(R.id.image_car_noti);
            car_image = itemView.findViewById(R.id.car_image);
            main_layout = itemView.findViewById(R.id.main_layout);
            second_layout = itemView.findViewById(R.id.second_layout);
        }
    }
}
