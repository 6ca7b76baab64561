/*
 * Shows each Make_data entry's make as a list row with a checkbox, and keeps every item's ischeck
 * flag in step with what the user taps. Tapping the row or ticking the box flips the flag on the
 * item in the backing list and adds it to or removes it from arrayList_selected. A fresh row is
 * inflated on every getView call. The checkbox's tag carries the row position so its listener can
 * find the item again. The constructor also copies the initial entries into search_list.
 */
package com.dalvovel.carswap.me.adapter;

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

public class ModelAdapter extends BaseAdapter {
    
    ArrayList<Make_data> list ;
    AppCompatActivity activity;

    ArrayList<Make_data> search_list  = new ArrayList<>();

    /**
     * Grows and shrinks with the ticks, so it tracks the items picked during this adapter's life;
     * remove uses equals, so it drops the first matching entry.
     */
    ArrayList<Make_data> arrayList_selected = new ArrayList<>();

    public ModelAdapter(AppCompatActivity activity, ArrayList<Make_data> list ){

        this.activity = activity;
        this.list = list;
        this.search_list.addAll(list);
    }


    @Override
    public int getCount() {
        return list.size();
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
     * Returns the whole backing list rather than arrayList_selected, so a caller must check each
     * item's ischeck flag to find the picked makes.
     */
    public ArrayList<Make_data> getSelectedArraylist() {
        return list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // convertView is ignored and the row is inflated with no parent, so rows are never
        // recycled and each call builds new views and listeners.
        convertView = layoutInflater.inflate(R.layout.body_item_layout, null, false);
        MyHolder myHolder = new MyHolder();
        myHolder.tv_name = (TextView) convertView.findViewById(R.id.body_name);
        myHolder.main_lay = (LinearLayout) convertView.findViewById(R.id.main_lay);
        myHolder.checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox01);
        Make_data model = list.get(position);
        // The position is read back in onCheckedChanged, because that listener gets only the
        // button and not the row index.
        myHolder.checkBox.setTag(position);
        convertView.setTag(myHolder.checkBox);
        myHolder.main_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Make_data model = list.get(position);
                // A row tap toggles the flag and then calls notifyDataSetChanged so the list
                // redraws and the checkbox shows the new state.
                if (list.get(position).ischeck()) {
                    arrayList_selected.remove(model);
                    model.setIscheck(false);
                } else {
                    arrayList_selected.add(model);
                    model.setIscheck(true);
                }
                list.set(position, model);
                notifyDataSetChanged();
            }
        });

        // The checked state is set before the change listener is attached below, so restoring it
        // here does not fire that listener and add the item to arrayList_selected again.
        if (model.ischeck())
            myHolder.checkBox.setChecked(true);
        else
            myHolder.checkBox.setChecked(false);

        myHolder.tv_name.setText(model.getMake());
        myHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int position = (Integer) buttonView.getTag();
                Make_data model = list.get(position);

                if(isChecked){

                    arrayList_selected.add(model);
                    model.setIscheck(true);
                }
                else{

                    arrayList_selected.remove(model);
                    model.setIscheck(false);
                }

                // No notifyDataSetChanged here, since the box already shows the state the user
                // just set.
                list.set(position,model);
            }
        });



        return convertView;
    }

    class MyHolder {
        TextView tv_name;
        CheckBox checkBox;
        LinearLayout main_lay;
    }
}
