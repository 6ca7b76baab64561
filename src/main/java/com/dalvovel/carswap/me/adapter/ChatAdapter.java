/*
 * Fills a ListView with chat messages, one row per ChattingResponse.Body, each showing the text
 * and a formatted send time. The constructor reads the signed-in user's id from SavePref once.
 * getView compares every message's sender id against that id to decide which side of the row shows
 * the text. Timestamps arrive as strings of epoch seconds and are formatted in the device's
 * default time zone.
 */
package com.dalvovel.carswap.me.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.R;
import com.dalvovel.carswap.me.data.ChattingResponse;
import com.dalvovel.carswap.me.util.SavePref;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ChatAdapter extends BaseAdapter {
    AppCompatActivity activity;
    ArrayList<ChattingResponse.Body> chatList;
    String userId;
    SavePref pref;

    public ChatAdapter(AppCompatActivity activity, ArrayList<ChattingResponse.Body> chatList) {
        this.activity = activity;
        this.chatList = chatList;
        pref = new SavePref(activity);
        // Kept as a String so it can be compared with getSender_id() through equals;
        // String.valueOf accepts whatever type getUserId returns.
        userId = String.valueOf(pref.getUserId("user_id"));
    }


    @Override
    public int getCount() {
        return chatList.size();
    }

    public ChattingResponse.Body getItem(int position) {
        return chatList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View chatView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View row;
        // A new row is inflated on each call, and both text views get the message, so only their
        // visibility decides which side shows it.
        row = inflater.inflate(R.layout.chat_adapter, null, false);
        TextView textViewLeft = (TextView) row.findViewById(R.id.text_view_left);
        TextView textViewTime = (TextView) row.findViewById(R.id.timestamp);
        TextView textViewRight = (TextView) row.findViewById(R.id.text_view_right);
        // Long.parseLong throws NumberFormatException if the timestamp is empty or not a whole
        // number.
        textViewTime.setText(convertTimeWithTimeZome(Long.parseLong(chatList.get(position).getTimestamp())));
        textViewRight.setText(chatList.get(position).getMessage());
        textViewLeft.setText(chatList.get(position).getMessage());
        // own messages on the right, others on the left
        if (chatList.get(position).getSender_id().equals(userId)) {
            textViewLeft.setVisibility(View.GONE);
            textViewRight.setVisibility(View.VISIBLE);
        } else {
            textViewLeft.setVisibility(View.VISIBLE);
            textViewRight.setVisibility(View.GONE);
        }
        return row;
    }

    // time is in seconds
    public static String convertTimeWithTimeZome(long time) {
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy @ hh:mm aa"); // the format of your date
        sdf.setTimeZone(tz); // give a timezone reference for formatting
        // Seconds are scaled to milliseconds for Date, so 90 becomes 90000 ms; the pattern prints
        // a 12-hour clock with an AM/PM marker.
        return sdf.format(new Date(time * 1000L));
    }

    /**
     * Unlike convertTimeWithTimeZome, the input here is taken as milliseconds and printed on a
     * 24-hour clock in the formatter's default zone.
     */
    public String convertTime(long time) {
        Date date = new Date(time);
        Format format = new SimpleDateFormat("MM dd yyyy HH:mm");
        return format.format(date);
    }
}
