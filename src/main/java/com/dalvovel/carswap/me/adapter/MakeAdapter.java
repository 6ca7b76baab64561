/*
 * Lists car makes in a ListView with a checkbox per row and filters them by a typed prefix. The
 * list passed to the constructor is the one shown. filter clears and refills that same list from
 * search_list, a copy of its contents taken at construction. Selection lives on each Make_data
 * through setIscheck, so it survives filtering, and selected items are also added to
 * arrayList_selected. Row clicks and checkbox changes both toggle the flag.
 */
package com.dalvovel.carswap.me.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.R;
import com.dalvovel.carswap.me.data.Make_data;

import java.util.ArrayList;
import java.util.Locale;

public class MakeAdapter extends BaseAdapter {
    ArrayList<Make_data> search_list=new ArrayList<>();
    AppCompatActivity activity;
    ArrayList<Make_data> list;
    ArrayList<Make_data> arrayList_selected=new ArrayList<>();

    public MakeAdapter(AppCompatActivity activity, ArrayList<Make_data> list){
        this.activity=activity;
        this.list=list;
        // The copy holds the same Make_data objects, so a flag set while filtered also shows in
        // the full list.
        search_list.addAll(list);
    }
    @Override
    public int getCount() {
        return  list.size();
    }

    @Override
    public Make_data getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Returns the shown list, not arrayList_selected, so after a filter it holds only the matching
     * makes, each with its ischeck flag.
     */
    public ArrayList<Make_data> getSelectedArraylist(){
        return list;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.body_item_layout, null, false);
        MyHolder holder;
         holder = new MyHolder();
        holder.tv_name = (TextView) rowView.findViewById(R.id.body_name);
        holder.main_lay=(LinearLayout)rowView.findViewById(R.id.main_lay);
        holder.checkBox = (CheckBox)rowView.findViewById(R.id.CheckBox01);
        // The checkbox listener reads its row index back from this tag.
        holder.checkBox.setTag(position);
        rowView.setTag(holder.checkBox);

        Make_data model=list.get(position);

        holder.main_lay.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Make_data model=list.get(position);
                if(list.get(position).ischeck()){
                    arrayList_selected.remove(model);
                    model.setIscheck(false);
                }
                else {
                    arrayList_selected.add(model);
                    model.setIscheck(true);
                }
                list.set(position, model);
                // Redrawing rebuilds the rows so the checkbox shows the new flag.
                notifyDataSetChanged();
            }
        });


        // setChecked runs before the listener below is attached, so setting the initial state
        // never fires it.
        if(model.ischeck()){
            holder.checkBox.setChecked(true);
        }
        else{
            holder.checkBox.setChecked(false);
        }
        holder.tv_name.setText(model.getMake());

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int getPosition = (Integer) buttonView.getTag();
                Make_data model=list.get(getPosition);
                if(isChecked){
                    arrayList_selected.add(model);
                    model.setIscheck(true);
                }
                else{
                    arrayList_selected.remove(model);
                    model.setIscheck(false);
                }
                list.set(getPosition, model);
            }
        });
        return rowView;
    }
    // keeps only the makes starting with the given text
    public void filter(String charText) {
        // Lowercasing both sides makes the match case-insensitive, e.g. "to" matches "Toyota".
        charText = charText.toLowerCase(Locale.getDefault());
        list.clear();
        Log.e("charText",charText.toLowerCase()+"///"+charText.length());
        // An empty query restores every make from search_list.
        if (charText.length() == 0) {
            list.addAll(search_list);
        } else {
            for (Make_data wp : search_list) {
                Log.e("nameee_outsidee",wp.getMake().toLowerCase());
                if (wp.getMake().toLowerCase().startsWith(charText)) {
                    Log.e("nameee_inside",wp.getMake().toLowerCase());
                    list.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    class MyHolder {
        TextView tv_name;
        CheckBox checkBox;
        LinearLayout main_lay;
    }
}
