/*
 * Binds the user's conversations to a RecyclerView, one row per Chat_Response.chat showing the car
 * image, an unread marker, the other user's name, the last message and the offer price. Nothing
 * happens until a row is tapped; the tap opens ChattingActivity and hands it the row's dealer id,
 * car ids, image and block flags as Intent extras. The adapter reads the caller's list by
 * reference, so after that list changes the adapter's notify methods must be called before rows
 * show it.
 */
package com.dalvovel.carswap.me.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvovel.carswap.me.ChattingActivity;
import com.dalvovel.carswap.me.OfferMatchesActivity;
import com.dalvovel.carswap.me.R;
import com.dalvovel.carswap.me.data.Chat_Response;
import com.dalvovel.carswap.me.util.SavePref;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.MyViewHolder> {
    ArrayList<Chat_Response.chat> chatList;
    AppCompatActivity activity;
    SavePref pref;
    /**
     * Groups thousands with commas and prints no decimals, so 12500 becomes "12,500".
     */
    DecimalFormat formatter;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtViewUsername, textViewLastMsg, price;
        public ImageView imageCar, readImage;
        public LinearLayout main_layout;


        public MyViewHolder(View view) {
            super(view);
            txtViewUsername = (TextView) view.findViewById(R.id.text_username);
            textViewLastMsg = (TextView) view.findViewById(R.id.text_msg);
            price = (TextView) view.findViewById(R.id.price);
            imageCar = (ImageView) view.findViewById(R.id.image_car);
            readImage = (ImageView) view.findViewById(R.id.readImage);
            main_layout = (LinearLayout) view.findViewById(R.id.main_layout);
        }
    }

    public ChatListAdapter(OfferMatchesActivity activity, ArrayList<Chat_Response.chat> chatList) {
        this.chatList = chatList;
        this.activity = activity;
        pref = new SavePref(activity);
        formatter = new DecimalFormat("#,###,###");
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_chatlist, parent, false));
    }

    public void onBindViewHolder(MyViewHolder holder, final int position) {
        try {
            // A failure while starting the Glide load is only logged, so the rest of the row still
            // binds.
            Glide.with(activity).load(chatList.get(position).getC_image()).placeholder(R.mipmap.placeholder).into(holder.imageCar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The marker is shown only when is_read is exactly "0"; any other value hides it.
        if (chatList.get(position).getIs_read().equals("0")) {
            holder.readImage.setVisibility(View.VISIBLE);
        } else {
            holder.readImage.setVisibility(View.GONE);
        }
        holder.txtViewUsername.setText(chatList.get(position).getUsername());
        holder.textViewLastMsg.setText(chatList.get(position).getMessage());
        // An empty offer_price blanks the price.
        if (!chatList.get(position).getOffer_price().equals("")) {
            // Offer type "0" shows the amount as an addition with "+$", e.g. "2500" becomes
            // "+$2,500", and is blanked for "0.00"; every other type shows a plain "$" amount and
            // is blanked for "0". Double.parseDouble throws NumberFormatException on a value that
            // is not a number.
            if (chatList.get(position).getOffer_type().equalsIgnoreCase("0")) {
                if (chatList.get(position).getOffer_price().equals("0.00")) {
                    holder.price.setText("");
                } else {
                    // DecimalFormat rounds half to even, so "2500.50" prints "+$2,500".
                    holder.price.setText("+$" + formatter.format(Double.parseDouble(chatList.get(position).getOffer_price())));
                }
            } else if (chatList.get(position).getOffer_price().equals("0")) {
                holder.price.setText("");
            } else {
                holder.price.setText("$" + formatter.format(Double.parseDouble(chatList.get(position).getOffer_price())));
            }
        } else {
            holder.price.setText("");
        }
        // The listener captures position as it was at bind time, so the list must not change under
        // a bound row without a notify call.
        holder.main_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent_chat = new Intent(activity, ChattingActivity.class);
                intent_chat.putExtra("receiver_id", chatList.get(position).getDealer_id());
                intent_chat.putExtra("from", "other");
                intent_chat.putExtra("username", chatList.get(position).getUsername());
                intent_chat.putExtra("car_id", chatList.get(position).getC_id());
                intent_chat.putExtra("un_car_id", chatList.get(position).getUn_car_id());
                intent_chat.putExtra("car_image", chatList.get(position).getC_image());
                intent_chat.putExtra("user_block", chatList.get(position).getUser_block());
                intent_chat.putExtra("my_block", chatList.get(position).getMy_block());
                // "status" and "phone" carry fixed values here, the same for every row.
                intent_chat.putExtra("status", "4");
                intent_chat.putExtra("phone", "");
                activity.startActivity(intent_chat);
                // The same animation is used for the entering and the leaving screen.
                activity.overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
            }
        });
    }

    public int getItemCount() {
        return chatList.size();
    }
}
