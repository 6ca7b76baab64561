/*
 * Lets the signed-in user request a sticker by entering a postcode, name and street and choosing a
 * country and state, then posts these to the server. onCreate creates the lists and helpers and
 * then calls init. init reads the saved car details, fills the country spinner through getCountry
 * from the bundled countries.json asset, and wires the listeners. Choosing a country in
 * onItemSelected rebuilds the state spinner from countrylist, and choosing a state sets the state
 * field. The send button checks the fields and calls Sticker, which closes the screen when the
 * server replies with code "1".
 */
package com.dalvovel.carswap.me;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.adapter.SpinnerAdapter;
import com.dalvovel.carswap.me.data.CountryArray;
import com.dalvovel.carswap.me.data.SendEnquiry_response;
import com.dalvovel.carswap.me.data.State;
import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CarswapSticker extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    ImageView back;
    Spinner country_spinner, state_spinner ;
    /**
     * countryarray holds the country names shown in the country spinner; statespinnerarray holds
     * the state names of the country currently chosen.
     */
    ArrayList<String> countryarray,statespinnerarray;
    ArrayList<State> stateArrayList;
    /**
     * Each entry pairs a country with its own state list, added in the same order as the names in
     * countryarray.
     */
    ArrayList<CountryArray> countrylist;
    /**
     * car_country and state hold the current spinner choices and are "" when "--" is chosen; the
     * old values come from the saved car details and only serve to preselect the postcode and the
     * spinners.
     */
    String car_country="",state="",oldPostCode="",oldState,oldCountry;
    SavePref savePref;
    Context context;
    ProgressDialog progress;
    TextView send;
    EditText postcode,street,name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carswap_sticker);

        context = this;
        progress = new ProgressDialog(context);
        savePref = new SavePref(context);

        countrylist = new ArrayList<>();
        countryarray = new ArrayList<>();
        stateArrayList = new ArrayList<>();
        statespinnerarray = new ArrayList<>();

        // init must run after the lists above exist, because getCountry adds to them and the
        // spinner listener reads them.
        init();
    }

    public void init() {

        back = findViewById(R.id.back);
        send = findViewById(R.id.send);
        street = findViewById(R.id.street);
        name = findViewById(R.id.name);
        postcode = findViewById(R.id.postcode_spinner);
        country_spinner = findViewById(R.id.country_spinner);
        state_spinner = findViewById(R.id.state_spinner);

        try {
            // Each pass overwrites the old values, so with several saved entries the last one
            // wins. An empty list leaves oldPostCode "" and oldState and oldCountry null, and any
            // exception here just keeps those defaults.
            for (int i = 0; i < Utill.ownCarDeatilsSave.size(); i++) {
                oldState = Utill.ownCarDeatilsSave.get(i).getState();
                oldPostCode = Utill.ownCarDeatilsSave.get(i).getPost_code();

                oldCountry = Utill.ownCarDeatilsSave.get(i).getCountry();
            }
        } catch (Exception e) {

        }

        // Runs after the saved values are read, because it uses oldCountry to preselect the
        // country spinner.
        getCountry();

        country_spinner.setOnItemSelectedListener(this);
        state_spinner.setOnItemSelectedListener(this);

        postcode.setText(oldPostCode);


        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ButtonAnimationHelper.buttonAnimation(CarswapSticker.this,send);

                // Checks run in order and only the first missing field is reported; country is not
                // checked directly, but state only becomes non-empty after a country's states are
                // shown and a real state is picked.
                if(postcode.getText().toString().equals("")) {
                    Toast.makeText(context, "Please enter postcode", Toast.LENGTH_SHORT).show();
                } else if(name.getText().toString().equals("")) {
                    Toast.makeText(context, "Please enter Name", Toast.LENGTH_SHORT).show();
                } else if(street.getText().toString().equals("")) {
                    Toast.makeText(context, "Please enter Street", Toast.LENGTH_SHORT).show();
                } else if(state.equals("")) {
                    Toast.makeText(context, "Please Select State", Toast.LENGTH_SHORT).show();
                } else {
                    Sticker();
                }
            }
        });


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
            }
        });

    }



    /**
     * Parses the "countries" array of the asset into countrylist and countryarray, then shows the
     * names in the country spinner with the saved country selected; a JSONException is only
     * printed, so whatever was parsed before it stays.
     */
    public void getCountry() {
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset(this));
            JSONArray m_jArry = obj.getJSONArray("countries");
            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                String country = jo_inside.getString("country");
                CountryArray array = new CountryArray();
                array.setCountry(jo_inside.getString("country"));
                JSONArray states = jo_inside.getJSONArray("states");
                // A fresh list per country so that each CountryArray keeps its own states instead
                // of sharing one list.
                stateArrayList = new ArrayList<>();
                for (int j = 0; j < states.length(); j++) {
                    State state = new State();
                    state.setName(states.get(j).toString());
                    stateArrayList.add(state);
                }
                array.setStateArrayList(stateArrayList);
                countrylist.add(array);
                countryarray.add(jo_inside.getString("country"));
            }

            SpinnerAdapter adapter = new SpinnerAdapter(context, R.layout.adapter_spinner);
            adapter.addAll(countryarray);
            country_spinner.setAdapter(adapter);
            country_spinner.setSelection(adapter.getPosition(oldCountry));


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8; when
     * opening or reading throws IOException it returns null.
     */
    public static String loadJSONFromAsset(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("countries.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // One listener serves both spinners, told apart by the view id.
        int id = adapterView.getId();
            switch (id) {
                case R.id.country_spinner:
                    // "--" maps to "", which matches no country, so the state spinner keeps its
                    // current items.
                    if (country_spinner.getSelectedItem().toString().equals("--")) {
                        car_country = "";
                    }
                    else {
                        car_country = country_spinner.getSelectedItem().toString();
                    }
                    for (int j = 0; j < countrylist.size(); j++) {
                        if (countrylist.get(j).getCountry().equals(car_country)) {
                            statespinnerarray = new ArrayList<>();
                            for (int k = 0; k < countrylist.get(j).getStateArrayList().size(); k++) {
                                statespinnerarray.add(countrylist.get(j).getStateArrayList().get(k).getName());
                                // Sorting after every add still leaves the list sorted at the end,
                                // e.g. states B, A become A, B.
                                Collections.sort(statespinnerarray);
                            }
                            SpinnerAdapter adapter = new SpinnerAdapter(context, R.layout.adapter_spinner);
                            adapter.addAll(statespinnerarray);
                            // "--" is added after sorting so it always sits last, e.g. A, B, --.
                            adapter.add("--");
                            state_spinner.setAdapter(adapter);
                            // Preselects the saved state in the rebuilt list.
                            state_spinner.setSelection(adapter.getPosition(oldState));

                        }
                    }
                    break;
                case R.id.state_spinner:
                    state = state_spinner.getSelectedItem().toString();
                    // "--" maps to "" so that the send check asks for a state.
                    if (state.equals("--")) {
                        state = "";
                    } else {
                        state = state_spinner.getSelectedItem().toString();
                    }
                    break;
            }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Shows the dialog, builds a Retrofit client on Utill.BASE_URL with Gson, and sends the stored
     * user id as a string together with the country, state, postcode, name and street.
     */
    private void Sticker() {
        progress.show();

        RawPublicApis rawPublicApis = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(RawPublicApis.class);
        rawPublicApis.Sticker(String.valueOf(savePref.getUserId("user_id")),car_country,state,postcode.getText().toString(),name.getText().toString(),street.getText().toString()).enqueue(new Callback<SendEnquiry_response>() {
            @Override
            public void onResponse(Call<SendEnquiry_response> call, Response<SendEnquiry_response> response) {
                // A missing body goes to onFailure, so the dialog closes and the same connection
                // toast appears.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                // Only code "1" counts as success and closes the screen; any other code shows the
                // server's message and keeps the form open for editing.
                if (response.body().getStatus().getCode().equals("1")) {

                    Toast.makeText(CarswapSticker.this, "Email Sent Successfully.", Toast.LENGTH_SHORT).show();
                   finish();

                } else {
                    Toast.makeText(context, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                }

                // Reached on both branches, so the dialog is dismissed even after finish().
                progress.dismiss();

            }

            @Override
            public void onFailure(Call<SendEnquiry_response> call, Throwable t) {
                progress.dismiss();
                Toast.makeText(context, "No internet Connection", Toast.LENGTH_LONG).show();

            }
        });
    }

}
