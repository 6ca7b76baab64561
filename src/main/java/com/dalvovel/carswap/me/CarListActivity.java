/*
 * Shows search results from one of three fragments in a list: the "filter" extra chooses which
 * static search_list to display, "0" for AllmodelFragment, "1" for NewModelFragment and any other
 * value for UsedModelFragment, and that list goes straight to a CarlistAdapter.
 */
package com.dalvovel.carswap.me;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.adapter.CarlistAdapter;
import com.dalvovel.carswap.me.data.Search_response;
import com.dalvovel.carswap.me.fragments.AllmodelFragment;
import com.dalvovel.carswap.me.fragments.NewModelFragment;
import com.dalvovel.carswap.me.fragments.UsedModelFragment;

import java.util.ArrayList;

public class CarListActivity extends AppCompatActivity {



    ArrayList<Search_response.Body> carList ;
    ListView listcar;
    String filter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_carlist);


        // This empty list is replaced below by one of the fragment lists, so the adapter shows
        // that fragment's list object itself.
        carList = new ArrayList<>();

         filter = getIntent().getStringExtra("filter");

        if(filter.equals("0")){
            carList = AllmodelFragment.search_list;
        }else if(filter.equals("1")){
            carList = NewModelFragment.search_list;
        }else{
            carList = UsedModelFragment.search_list;
        }


        listcar = (ListView) findViewById(R.id.list_car);

        CarlistAdapter carlistAdapter=new CarlistAdapter(this,carList);
        listcar.setAdapter(carlistAdapter);
    }
}
