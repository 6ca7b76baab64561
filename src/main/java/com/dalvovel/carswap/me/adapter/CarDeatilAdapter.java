/*
 * Fills a list with cars, each given as a map with "year", "make", "model" and "active" values.
 * Each row shows the three text values and an on or off toggle image. A recycled row view is
 * reused, and its views are looked up again on every call.
 */
package com.dalvovel.carswap.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.R;
import com.dalvovel.carswap.me.util.SavePref;

import java.util.ArrayList;
import java.util.HashMap;

public class CarDeatilAdapter extends BaseAdapter {
    private static LayoutInflater inflater;
    AppCompatActivity activity;
    ArrayList<HashMap<String, String>> cardetail;
    SavePref savePref;
    String year;

    public class Holder {
        TextView year,make,model;
        ImageView carimage;
    }

    public CarDeatilAdapter(AppCompatActivity activity,
                            ArrayList<HashMap<String, String>> cardetail) {
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cardetail=cardetail;

        savePref= new SavePref(activity);

    }

    @Override
    public int getCount() {
        return cardetail.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        // Only a missing convertView is inflated. A recycled row is refilled in place.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adaptercarsdeatil, null);
        }

        // The holder is not kept as the view's tag, so findViewById runs on every bind.
        holder = new Holder();

        holder.year = (TextView) convertView.findViewById(R.id.year);
        holder.make = (TextView) convertView.findViewById(R.id.make);
        holder.model = (TextView) convertView.findViewById(R.id.model);
        holder.carimage=(ImageView)convertView.findViewById(R.id.carimage);

        HashMap<String, String> map =new HashMap<>();

        map=cardetail.get(position);

        // A key missing from the map sets null, which shows as empty text.
        holder.year.setText(map.get("year"));
        holder.make.setText(map.get("make"));
        holder.model.setText(map.get("model"));

        // The map must hold an "active" value, since equals is called on it. "1" shows toggle_on;
        // any other value, such as "0", shows toggle_off.
        if (map.get("active").equals("1"))
        {
            holder.carimage.setBackgroundResource(R.mipmap.toggle_on);
        }
        else
        {
            holder.carimage.setBackgroundResource(R.mipmap.toggle_off);
        }


        return convertView;
    }
}
