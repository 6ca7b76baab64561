/*
 * Shows a search form for new cars. On first display it downloads the option lists for make,
 * model, location, keyword, doors and seats, puts a placeholder at the front of each and binds
 * them to spinners. Spinner choices are stored in the selected* fields as they change, while the
 * two price bounds are read from text fields only when the search icon is tapped. A search sends
 * all stored filters; on success the results replace the contents of the static search_list and
 * CarListActivity is started. The All and Used buttons swap this fragment for sibling fragments on
 * the back stack.
 */
package com.dalvovel.carswap.me.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalvovel.carswap.me.CarListActivity;
import com.dalvovel.carswap.me.R;
import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.data.Search_response;
import com.dalvovel.carswap.me.data.ShowAllModelResponse;
import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.Utill;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NewModelFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Static, so the results outlive this fragment and are shared by every instance; each
     * successful search clears it and refills it before CarListActivity is started.
     */
    public static ArrayList<Search_response.Body> search_list = new ArrayList<>();
    /**
     * Built in onCreateView and shown while each request runs; every callback path that reaches
     * the UI dismisses it before showing a toast or starting an activity.
     */
    ProgressDialog progress;

    Button btnallcar, btnnewcar, btnusedcar;
    ImageView imgsearch;
    Spinner spinnermake, spinnermodel, spinnerloc, spinnerkeyword, spinnerdoor, spinnerseats;
    EditText edtpricefrom, edtpriceto;

    /**
     * An empty string means no filter for that field; each value is passed unchanged as a search
     * parameter.
     */
    String selectedMake = "", selectedModel = "", selectedFrom = "",selectedTo ="", selectedLoc = "", selectedKeyword = "", selectedDoor = "", selectedSeat = "";


    /**
     * Display lists bound to the spinners. After AddListData, index 0 holds a placeholder label,
     * so spinner position n maps to server item n - 1.
     */
    ArrayList<String> makeList = new ArrayList<>();
    ArrayList<String> modelList = new ArrayList<>();
    ArrayList<String> priceFromList = new ArrayList<>();
    ArrayList<String> priceToList = new ArrayList<>();
    ArrayList<String> locList = new ArrayList<>();
    ArrayList<String> keywordList = new ArrayList<>();
    ArrayList<String> doorsList = new ArrayList<>();
    ArrayList<String> seatsList = new ArrayList<>();

    /**
     * Raw lists from the options response; showNewCarData replaces these references, and
     * AddListData copies their items into the display lists.
     */
    ArrayList<String> tempmakeList = new ArrayList<>();
    ArrayList<String> tempmodelList = new ArrayList<>();
    ArrayList<String> temppriceFromList = new ArrayList<>();
    ArrayList<String> temppriceToList = new ArrayList<>();
    ArrayList<String> templocList = new ArrayList<>();
    ArrayList<String> tempkeywordList = new ArrayList<>();
    ArrayList<String> tempdoorsList = new ArrayList<>();
    ArrayList<String> tempseatsList = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_newmodel, container, false);

        progress = new ProgressDialog(getActivity());
        progress.setMessage(getResources().getString(R.string.loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        btnallcar = (Button) root.findViewById(R.id.btn_all);
        btnnewcar = (Button) root.findViewById(R.id.btn_new);
        btnusedcar = (Button) root.findViewById(R.id.btn_used);

        imgsearch = (ImageView) root.findViewById(R.id.img_search);

        spinnermake = (Spinner) root.findViewById(R.id.spinner_make);
        spinnermodel = (Spinner) root.findViewById(R.id.spinner_model);
        edtpricefrom = (EditText) root.findViewById(R.id.spinner_pricefrom);
        edtpriceto = (EditText) root.findViewById(R.id.spinner_to);
        spinnerloc = (Spinner) root.findViewById(R.id.spinner_loc);
        spinnerkeyword = (Spinner) root.findViewById(R.id.spinner_keyword);
        spinnerdoor = (Spinner) root.findViewById(R.id.spinner_door);
        spinnerseats = (Spinner) root.findViewById(R.id.spinner_seat);

        btnallcar.setOnClickListener(this);
        btnnewcar.setOnClickListener(this);
        btnusedcar.setOnClickListener(this);

        imgsearch.setOnClickListener(this);

        spinnermake.setOnItemSelectedListener(this);
        spinnermodel.setOnItemSelectedListener(this);
        spinnerloc.setOnItemSelectedListener(this);
        spinnerkeyword.setOnItemSelectedListener(this);
        spinnerdoor.setOnItemSelectedListener(this);
        spinnerseats.setOnItemSelectedListener(this);

        // The lists are instance fields, so when the view is recreated (for example after coming
        // back from the back stack) the loaded options are rebound without a new request. makeList
        // is non-empty after any successful load because AddListData adds its placeholder even
        // when the server sends no makes.
        if (makeList.size() == 0) {
            showNewCarData();
        } else {
            InitializeSpinner();
        }

        return root;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Replacing the fragment and adding the transaction to the back stack lets Back return
            // to this same instance with its loaded lists and selections kept.
            case R.id.btn_all:
                Fragment fragment = new AllmodelFragment();
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.container_framelayout, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;

            case R.id.btn_new:

                break;

            case R.id.btn_used:

                Fragment f2 = new UsedModelFragment();
                FragmentTransaction t2 = getParentFragmentManager().beginTransaction();
                t2.replace(R.id.container_framelayout, f2);
                t2.addToBackStack(null);
                t2.commit();
                break;

            case R.id.img_search:

                try {
                    // Any exception from the animation is swallowed, so the search below still
                    // runs.
                    ButtonAnimationHelper.buttonAnimation(requireActivity(), imgsearch);

                } catch (Exception e) {

                }

                // Price bounds are read only at search time, unlike spinner choices, which are
                // stored as they change. Example: from "5000" and to "3000" shows the toast and
                // sends nothing; from "3000" with an empty to searches with only the lower bound.
                selectedFrom = edtpricefrom.getText().toString();
                selectedTo = edtpriceto.getText().toString();
                if (selectedFrom.length() == 0 && selectedTo.length() == 0) {
                    SearchNewCarApiCall();
                } else {
                    // Only compare the range when both bounds are given
                    if(selectedFrom.length() > 0 && selectedTo.length() > 0 && Double.parseDouble(selectedFrom)>Double.parseDouble(selectedTo)){
                        Toast.makeText(getActivity(),"Min. price cannot be greater than max price",Toast.LENGTH_LONG).show();
                    }else {
                        SearchNewCarApiCall();
                    }
                }
                break;
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is the placeholder added by AddListData, so it clears the filter to an empty
        // string; any other position stores the item text. A spinner also reports position 0 once
        // its adapter is set, which resets the matching field to empty.
        switch (parent.getId()) {

            case R.id.spinner_make:

                if (position > 0) {
                    selectedMake = parent.getItemAtPosition(position).toString();
                } else {
                    selectedMake = "";
                }
                break;

            case R.id.spinner_model:

                if (position > 0) {
                    selectedModel = parent.getItemAtPosition(position).toString();
                } else {
                    selectedModel = "";
                }
                break;

            case R.id.spinner_loc:

                if (position > 0) {
                    selectedLoc = parent.getItemAtPosition(position).toString();
                } else {
                    selectedLoc = "";
                }
                break;

            case R.id.spinner_keyword:

                if (position > 0) {
                    selectedKeyword = parent.getItemAtPosition(position).toString();
                } else {
                    selectedKeyword = "";
                }

                break;

            case R.id.spinner_door:

                if (position > 0) {
                    selectedDoor = parent.getItemAtPosition(position).toString();
                } else {
                    selectedDoor = "";
                }
                break;

            case R.id.spinner_seat:

                if (position > 0) {
                    selectedSeat = parent.getItemAtPosition(position).toString();
                } else {
                    selectedSeat = "";
                }
                break;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Builds a new Retrofit client for each call and sends the security key plus every stored
     * filter. The argument values are fixed when the call is created, so filters changed after
     * enqueue do not affect this request.
     */
    public void SearchNewCarApiCall() {
        progress.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Log.e("url", "url " + Utill.BASE_URL + selectedMake
                + selectedModel + selectedFrom + selectedTo + selectedLoc + selectedKeyword + selectedDoor + selectedSeat );

        RawPublicApis searchapi = retrofit.create(RawPublicApis.class);
        Call<Search_response> call = searchapi.searchNewCar(Utill.security_key, selectedMake,
                selectedModel, selectedFrom, selectedTo, selectedLoc, selectedKeyword, selectedDoor, selectedSeat, "1");
        call.enqueue(new Callback<Search_response>() {
            @Override
            public void onResponse(Call<Search_response> call, Response<Search_response> response) {
                // The callback can arrive after the fragment has been detached; returning early
                // avoids using a missing activity for the toast or intent.
                if (getActivity() == null) {
                    return;
                }
                // A response without a body, such as an HTTP error, is routed to onFailure so the
                // dialog is still dismissed and the connection message is shown.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                // Status code "1" marks success; any other code shows the server's own message
                // instead.
                if (response.body().getStatus().getCode().equals("1")) {

                    // Clearing first means the list holds only the latest results rather than
                    // piling up results from earlier searches.
                    if (search_list.size() > 0) {
                        search_list.clear();
                    }
                    search_list.addAll(response.body().getBody());

                    progress.dismiss();

                    // The intent carries only the filter extra; the results themselves stay in the
                    // static search_list.
                    Intent sct = new Intent(getActivity(), CarListActivity.class);
                    sct.putExtra("filter", "1");
                    startActivity(sct);


                } else {

                    progress.dismiss();
                    Toast.makeText(getActivity(), response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Search_response> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                progress.dismiss();
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Loads every filter option list in a single request; on success it stores the raw lists and
     * hands off to AddListData, which builds the display lists and binds the spinners.
     */
    private void showNewCarData() {


        progress.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RawPublicApis getallmodel = retrofit.create(RawPublicApis.class);
        Call<ShowAllModelResponse> call = getallmodel.showAllModel(Utill.security_key);
        call.enqueue(new Callback<ShowAllModelResponse>() {
            @Override
            public void onResponse(Call<ShowAllModelResponse> call, Response<ShowAllModelResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                if (response.body().getStatus().getCode().equals("1")) {

                    // The color values feed the keyword spinner; no price lists are taken from the
                    // response.
                    tempmakeList = response.body().getBody().getMake();
                    tempmodelList = response.body().getBody().getModel();
                    templocList = response.body().getBody().getLocation();
                    tempkeywordList = response.body().getBody().getColor();
                    tempdoorsList = response.body().getBody().getDoors();
                    tempseatsList = response.body().getBody().getSeats();

                    progress.dismiss();

                    AddListData();

                } else {

                    progress.dismiss();
                    Toast.makeText(getActivity(), response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ShowAllModelResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                progress.dismiss();
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Inserts the placeholder at index 0, then each server item at i + 1, keeping server order.
     * Example: a make response with two items gives a three-entry makeList, and picking spinner
     * position 2 stores the second item. A second run would put another placeholder in front and
     * duplicate the items; onCreateView only requests data while makeList is empty.
     */
    private void AddListData() {

        makeList.add(0, "Make by");
        modelList.add(0, "Model by");
        priceFromList.add("Price From");
        priceToList.add(0, "Price To");
        locList.add(0, "Location");
        keywordList.add(0, "Keyword");
        doorsList.add(0, "Doors");
        seatsList.add(0, "Seats");

        for (int i = 0; i < tempmakeList.size(); i++) {
            makeList.add(i + 1, tempmakeList.get(i));
        }

        for (int i = 0; i < tempmodelList.size(); i++) {
            modelList.add(i + 1, tempmodelList.get(i));
        }

        for (int i = 0; i < templocList.size(); i++) {
            locList.add(i + 1, templocList.get(i));
        }

        for (int i = 0; i < tempkeywordList.size(); i++) {
            keywordList.add(i + 1, tempkeywordList.get(i));
        }

        for (int i = 0; i < tempdoorsList.size(); i++) {
            doorsList.add(i + 1, tempdoorsList.get(i));
        }

        for (int i = 0; i < tempseatsList.size(); i++) {
            seatsList.add(i + 1, tempseatsList.get(i));
        }

        InitializeSpinner();

    }

    /**
     * Each adapter wraps the display list itself, so the spinner shows whatever that list holds.
     * getActivity must be non-null here: callers are onCreateView and a callback that has already
     * checked for a detached fragment. Only the six spinners get adapters; the price bounds come
     * from text fields.
     */
    private void InitializeSpinner() {

        ArrayAdapter<String> makeArrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, makeList);
        makeArrayAdapter.setDropDownViewResource(R.layout.spinner_item);

        ArrayAdapter<String> modelArrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, modelList);
        modelArrayAdapter.setDropDownViewResource(R.layout.spinner_item);

        ArrayAdapter<String> priceFromArrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, priceFromList);
        priceFromArrayAdapter.setDropDownViewResource(R.layout.spinner_item);

        ArrayAdapter<String> priceToArrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, priceToList);
        priceToArrayAdapter.setDropDownViewResource(R.layout.spinner_item);

        ArrayAdapter<String> locArrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, locList);
        locArrayAdapter.setDropDownViewResource(R.layout.spinner_item);

        ArrayAdapter<String> keywordArrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, keywordList);
        keywordArrayAdapter.setDropDownViewResource(R.layout.spinner_item);

        ArrayAdapter<String> doorsArrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, doorsList);
        doorsArrayAdapter.setDropDownViewResource(R.layout.spinner_item);

        ArrayAdapter<String> seatsArrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, seatsList);
        seatsArrayAdapter.setDropDownViewResource(R.layout.spinner_item);

        spinnermake.setAdapter(makeArrayAdapter);
        spinnermodel.setAdapter(modelArrayAdapter);
        spinnerloc.setAdapter(locArrayAdapter);
        spinnerkeyword.setAdapter(keywordArrayAdapter);
        spinnerdoor.setAdapter(doorsArrayAdapter);
        spinnerseats.setAdapter(seatsArrayAdapter);

    }
}
