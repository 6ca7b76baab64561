/*
 * Lets the user pick car body types: onCreate fixes eight type names and empties the shared
 * selection in Utill.listAdapterSelect, and onResume binds a fresh BodyAdapter each time the
 * screen comes to the front. Done copies the adapter's static BodyAdapter.listAdapterDummy into
 * Utill.listAdapterSelect, saves it to SavePref as one comma-joined string and closes the screen.
 * Clear blanks the saved value and the shared list, then rebinds a new adapter.
 */
package com.dalvovel.carswap.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.adapter.BodyAdapter;
import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;

import java.util.ArrayList;

public class BodyScreen extends AppCompatActivity {

    private ListView mainListView ;
    private ArrayList<String> bodyTypes ;
    Button button;

    TextView clear;

    SavePref savePref;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.body_layout);

        ImageView back = findViewById(R.id.back_arrow);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Back opens SettingScreen explicitly and then finishes, rather than only
                 // finishing.
                 Intent intent=new Intent(BodyScreen.this,SettingScreen.class);
                 startActivity(intent);
                 finish();
            }
        });

        savePref = new SavePref(getApplicationContext());
        bodyTypes = new ArrayList<String>();
        bodyTypes.add("coupe");
        bodyTypes.add("convertible");
        bodyTypes.add("hatch");
        bodyTypes.add("sedan");
        bodyTypes.add("wagon");
        bodyTypes.add("suv");
        bodyTypes.add("ute");
        bodyTypes.add("bus");


        mainListView = (ListView) findViewById( R.id.body_list );
        button = (Button)findViewById(R.id.done);
        clear = (TextView)findViewById(R.id.clear);

        // Emptied on each creation so that picks from an earlier visit do not carry into this one.
        Utill.listAdapterSelect.clear();


    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter is bound on every resume, so the rows are rebuilt from bodyTypes each
        // time.
        BodyAdapter adapter = new BodyAdapter(this, bodyTypes);
        mainListView.setAdapter( adapter );


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ButtonAnimationHelper.buttonAnimation(BodyScreen.this,button);
                Utill.listAdapterSelect.clear();
                Log.e("listAdapterSelect",""+Utill.listAdapterSelect.size());
                // Clearing first keeps earlier entries from piling up; if listAdapterDummy holds
                // coupe and then suv, the saved string becomes "coupe,suv".
                Utill.listAdapterSelect.addAll(BodyAdapter.listAdapterDummy);
                savePref.setBody(TextUtils.join(",", Utill.listAdapterSelect));
                Log.e("listAdapterSelectAdd",""+Utill.listAdapterSelect.size());

                finish();

            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePref.setBody("");
                Utill.listAdapterSelect.clear();
                // Binding a new adapter redraws the rows from bodyTypes after the saved value is
                // blanked.
                BodyAdapter adapter = new BodyAdapter(BodyScreen.this, bodyTypes);
                mainListView.setAdapter( adapter );

            }
        });
    }


}
