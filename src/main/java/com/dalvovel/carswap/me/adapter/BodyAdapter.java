package com.dalvovel.carswap.me.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.R;
import com.dalvovel.carswap.me.util.SavePref;

import java.util.ArrayList;

/**
 * Lists body names with a checkbox each. The checked state is read from the saved preference, and
 * the saved names with the later toggles are collected in the static listAdapterDummy.
 */
public class BodyAdapter extends BaseAdapter {
	private static LayoutInflater inflater;
	AppCompatActivity activity;
    ArrayList<String> listValue;
    public static ArrayList<String> listAdapterDummy;

    SavePref savePref;

    public class Holder {
        CheckBox checkBox;
        TextView textName;
    }

    public BodyAdapter(AppCompatActivity activity, ArrayList<String> listValue) {

        this.listValue = listValue;

        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each new adapter replaces the shared static list. It starts with the saved types, which
        // the rows show ticked, and then follows the toggles.
        listAdapterDummy = new ArrayList<String>();

        savePref = new SavePref(activity);
        for (String name : listValue)
            if (savePref.getBody().contains(name))
                listAdapterDummy.add(name);

    }

    @Override
    public int getCount() {
        return listValue.size();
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

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.body_item_layout, null);
        }
        holder = new Holder();
        holder.textName = (TextView) convertView.findViewById(R.id.body_name);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox01);
        holder.textName.setText(listValue.get(position));

        final String codevaule = listValue.get(position);


        // The initial state always comes from the saved body value, not from listAdapterDummy. A
        // reused row's listener belongs to the row it showed before, so it is removed first.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (savePref.getBody().contains(codevaule))
        {
            holder.checkBox.setChecked(true);
        }
        else
        {
            holder.checkBox.setChecked(false);
        }

        // The listener is set after setChecked, so the state applied while binding is not reported
        // through this row's listener.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (holder.checkBox.isChecked()) {

                    // This guard keeps each body name in the selection list at most once.
                    if (listAdapterDummy.contains(codevaule)) {

                    }
                    else
                        listAdapterDummy.add(codevaule);
                } else {

                    // Unchecking a name that was never added changes nothing.
                    if (listAdapterDummy.contains(codevaule)) {

                        listAdapterDummy.remove(codevaule);
                    }
                }

                Log.e("listAdapter", "SIZE==" + listAdapterDummy.size());

            }
        });


        return convertView;
    }
}
