/*
 * Lists country names from CountryModel objects in a RecyclerView for the login screen. A tap on a
 * row is passed to LoginActivity through onCountrySelect with that row's index, and the activity
 * looks up the chosen country itself.
 */
package com.dalvovel.carswap.me.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvovel.carswap.me.LoginActivity;
import com.dalvovel.carswap.me.R;
import com.dalvovel.carswap.me.data.CountryModel;

import java.util.ArrayList;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.MyViewHolder> {
    ArrayList<CountryModel> countryList;
    AppCompatActivity activity;
    LoginActivity loginActivity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView text1;

        public MyViewHolder(View view) {
            super(view);
            text1 = (TextView) view.findViewById(R.id.spinText);
        }
    }

    public CountryAdapter(AppCompatActivity activity, ArrayList<CountryModel> dataList, LoginActivity loginActivity) {
        countryList = dataList;
        this.activity = activity;
        this.loginActivity = loginActivity;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adpater_new_spin, parent, false));
    }

    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.text1.setText(countryList.get(position).getCountry_name());
        // The whole row is clickable, not only the text.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position is an index into countryList as it was when the row was bound.
                loginActivity.onCountrySelect(position);
            }
        });
    }

    public int getItemCount() {
        return countryList.size();
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView never reuses a
     * holder bound at one position for another and creates a holder per position instead.
     */
    public int getItemViewType(int position) {
        return position;
    }
}
