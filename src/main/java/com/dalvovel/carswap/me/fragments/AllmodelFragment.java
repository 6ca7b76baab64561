/*
 * Runs the all-cars search form. On view creation it fetches option lists once through
 * showCarData, which stores them in the temp lists; AddListData puts a label in front, and
 * InitializeSpinner binds them to the spinners. Spinner choices land in the selected strings via
 * onItemSelected, and the price bounds are read from the two text fields when the search icon is
 * tapped. SearchCarApiCall sends all filters, fills the static search_list and opens
 * CarListActivity. The New and Used buttons swap this fragment for others inside
 * container_framelayout.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalvovel.carswap.me.CarListActivity;
import com.dalvovel.carswap.me.R;
import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.data.Search_response;
import com.dalvovel.carswap.me.data.ShowAllModelResponse;
import com.dalvovel.carswap.me.items.CarlistItems;
import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.Utill;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AllmodelFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    View viewTabNew, viewTabUsed, viewTabAll;


    Button btnallcar, btnnewcar, btnusedcar;
    Spinner spinnermake, spinnermodel, spinnerloc, spinnerkeyword, spinnerdoor, spinnerseats;
    EditText edtpricefrom, edtpriceto;
    /**
     * Current filter values sent to searchCar; an empty string leaves that field unrestricted,
     * because choosing a spinner's label at position 0 resets its value to empty.
     */
    String selectedMake = "", selectedModel = "", selectedFrom = "", selectedTo = "", selectedLoc = "", selectedKeyword = "", selectedDoor = "", selectedSeat = "";

    ImageView imgsearch;

    /**
     * Spinner contents, each with its label at index 0 and the server's options from index 1; they
     * belong to the fragment instance, so when the same instance rebuilds its view they survive
     * and onCreateView binds them again without another request.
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
     * Raw option lists from the last successful showAllModel reply; showCarData replaces six of
     * them with the response's own list objects before AddListData copies them.
     */
    ArrayList<String> tempmakeList = new ArrayList<>();
    ArrayList<String> tempmodelList = new ArrayList<>();
    ArrayList<String> temppriceFromList = new ArrayList<>();
    ArrayList<String> temppriceToList = new ArrayList<>();
    ArrayList<String> templocList = new ArrayList<>();
    ArrayList<String> tempkeywordList = new ArrayList<>();
    ArrayList<String> tempdoorsList = new ArrayList<>();
    ArrayList<String> tempseatsList = new ArrayList<>();


    public static ArrayList<CarlistItems> carList;
    ProgressDialog progress;

    /**
     * Static, so the results outlive this fragment and can be reached from other classes without
     * going through the Intent; SearchCarApiCall empties it before each successful fill.
     */
    public static ArrayList<Search_response.Body> search_list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_make_nd_model, container, false);
        // One dialog per view, shown at the start of both network calls and dismissed on every
        // callback path except the early return for a detached fragment.
        progress = new ProgressDialog(getActivity());
        progress.setMessage(getResources().getString(R.string.loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        Log.e("size","size " +     makeList.size());
        btnallcar = (Button) rootView.findViewById(R.id.btn_all);
        btnnewcar = (Button) rootView.findViewById(R.id.btn_new);
        btnusedcar = (Button) rootView.findViewById(R.id.btn_used);
        imgsearch = (ImageView) rootView.findViewById(R.id.img_search);
        spinnermake = (Spinner) rootView.findViewById(R.id.spinner_make);
        spinnermodel = (Spinner) rootView.findViewById(R.id.spinner_model);
        edtpricefrom = (EditText) rootView.findViewById(R.id.spinner_pricefrom);
        edtpriceto = (EditText) rootView.findViewById(R.id.spinner_to);
        spinnerloc = (Spinner) rootView.findViewById(R.id.spinner_loc);
        spinnerkeyword = (Spinner) rootView.findViewById(R.id.spinner_keyword);
        spinnerdoor = (Spinner) rootView.findViewById(R.id.spinner_door);
        spinnerseats = (Spinner) rootView.findViewById(R.id.spinner_seat);
        viewTabNew = rootView.findViewById(R.id.tab_view_new);
        viewTabAll = rootView.findViewById(R.id.tab_view_all);
        viewTabUsed = rootView.findViewById(R.id.tab_view_used);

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

        // An empty makeList means the options were never loaded, so they are fetched; if that
        // request fails nothing is added and the next view creation tries again. Otherwise the
        // lists kept from before are rebound with no network call.
        if(makeList.size()==0){
            showCarData();
        }else{
            InitializeSpinner();
        }

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The click is dispatched by view id; New and Used each replace the fragment in
        // container_framelayout with a fresh instance.
        switch (view.getId()) {


            case R.id.btn_new:

                NewModelFragment fragment = new NewModelFragment();
                // Added to the back stack so Back restores what the tab showed before.
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.container_framelayout, fragment);
                transaction.addToBackStack(null);
                transaction.commit();

                break;

            case R.id.btn_used:

                UsedModelFragment fragment1 = new UsedModelFragment();
                FragmentTransaction transaction1 = getParentFragmentManager().beginTransaction();
                transaction1.replace(R.id.container_framelayout, fragment1);
                transaction1.addToBackStack(null);
                transaction1.commit();

                break;

            case R.id.img_search:
                // Any exception from the click animation is swallowed so that it cannot stop the
                // search.
                try {
                    ButtonAnimationHelper.buttonAnimation(requireActivity(), imgsearch);
                }catch (Exception e){

                }
                // Price bounds are taken from the text fields at tap time rather than from a
                // listener.
                selectedFrom = edtpricefrom.getText().toString();
                selectedTo = edtpriceto.getText().toString();
                // Prices are only compared when both bounds are given
                if (selectedFrom.length() == 0 || selectedTo.length() == 0) {
                    SearchCarApiCall();
                } else {
                    // Both values must parse as numbers; any other text makes parseDouble throw
                    // NumberFormatException. For example, from "5000" and to "3000" shows the
                    // toast and sends no request.
                    if (Double.parseDouble(selectedFrom) > Double.parseDouble(selectedTo)) {
                        Toast.makeText(getActivity(), "Min. price cannot be greater than max price", Toast.LENGTH_LONG).show();
                    } else {
                        SearchCarApiCall();
                    }
                }
                break;

        }
    }

    /**
     * Builds a Retrofit client on each call and sends the security key plus the eight filter
     * strings, empty ones included. On status code "1" it replaces search_list with the reply's
     * items and starts CarListActivity; otherwise it shows the server's message.
     */
    public void SearchCarApiCall() {
        progress.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Log.e("url", "url " + Utill.BASE_URL + selectedMake + selectedModel + selectedFrom + selectedTo + selectedLoc + selectedKeyword + selectedDoor + selectedSeat);

        RawPublicApis apiInterface = retrofit.create(RawPublicApis.class); //Creating an object of our api interface
        Call<Search_response> call = apiInterface.searchCar(Utill.security_key, selectedMake, selectedModel, selectedFrom, selectedTo, selectedLoc, selectedKeyword, selectedDoor, selectedSeat);

        call.enqueue(new Callback<Search_response>() {
            @Override
            public void onResponse(Call<Search_response> call, Response<Search_response> response) {
                // A null activity means the fragment was detached before the reply came; returning
                // avoids building a toast or Intent without a context.
                if (getActivity() == null) {
                    return;
                }
                // Retrofit leaves the body null for an unsuccessful HTTP code, so that case is
                // routed through onFailure and gets the same dismiss and connection toast.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // The reply's own status code decides the outcome: only the string "1" counts as
                // success.
                if (response.body().getStatus().getCode().equals("1")) {
                    // Clearing first means the list holds only this search's results, not ones
                    // appended after an earlier search.
                    if (search_list.size() > 0) {
                        search_list.clear();
                    }

                    search_list.addAll(response.body().getBody());
                    progress.dismiss();
                    Intent in = new Intent(getActivity(), CarListActivity.class);
                    in.putExtra("filter", "0");
                    startActivity(in);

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
     * Position 0 of each spinner is its label, so it maps to an empty filter. For example, with
     * makeList ["Make by", "A", "B"], choosing position 2 sets selectedMake to "B", and going back
     * to position 0 sets it to "". A spinner also reports its starting position 0 once an adapter
     * is set, which resets that field after InitializeSpinner.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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
     * Fetches the make, model, location, colour, doors and seats options in one request; on
     * success it stores them in the temp lists and builds the spinners, on any other status it
     * shows the server's message.
     */
    private void showCarData() {
        progress.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RawPublicApis api = retrofit.create(RawPublicApis.class);
        Call<ShowAllModelResponse> call = api.showAllModel(Utill.security_key);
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

                    tempmakeList = response.body().getBody().getMake();
                    tempmodelList = response.body().getBody().getModel();
                    templocList = response.body().getBody().getLocation();
                    // The colour list from the reply feeds the keyword spinner.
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
     * Puts each spinner's label at index 0 and then the reply's items, so reply index k lands at
     * list index k + 1; for example temp ["A", "B"] gives ["Make by", "A", "B"]. It is reached
     * only through showCarData, which onCreateView calls only while makeList is empty.
     */
    private void AddListData() {
        makeList.add(0, "Make by");
        modelList.add(0, "Model by");
        // priceFromList is empty here, so appending puts the label at index 0 just as the indexed
        // calls do.
        priceFromList.add("Price From");
        priceToList.add(0, "Price To");
        locList.add(0, "Location");
        keywordList.add(0, "Keyword");
        doorsList.add(0, "Doors");
        seatsList.add(0, "Seats");


        // When item i is inserted the list holds exactly i + 1 entries, so add(i + 1, …) appends
        // and keeps the reply's order.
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
     * Wraps each list in an ArrayAdapter that uses spinner_item for both the closed view and the
     * dropdown. Its callers run it only with a non-null activity: from onCreateView, or from
     * AddListData after onResponse has checked getActivity.
     */
    private void InitializeSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, makeList);
        adapter.setDropDownViewResource(R.layout.spinner_item);

        ArrayAdapter<String> adapter1 = new ArrayAdapter(getActivity(), R.layout.spinner_item, modelList);
        adapter1.setDropDownViewResource(R.layout.spinner_item);

        ArrayAdapter<String> adapter2 = new ArrayAdapter(getActivity(), R.layout.spinner_item, priceFromList);
        adapter2.setDropDownViewResource(R.layout.spinner_item);

        ArrayAdapter<String> adapter3 = new ArrayAdapter(getActivity(), R.layout.spinner_item, priceToList);
        adapter3.setDropDownViewResource(R.layout.spinner_item);

        ArrayAdapter<String> adapter4 = new ArrayAdapter(getActivity(), R.layout.spinner_item, locList);
        adapter4.setDropDownViewResource(R.layout.spinner_item);

        ArrayAdapter<String> adapter5 = new ArrayAdapter(getActivity(), R.layout.spinner_item, keywordList);
        adapter5.setDropDownViewResource(R.layout.spinner_item);

        ArrayAdapter<String> adapter6 = new ArrayAdapter(getActivity(), R.layout.spinner_item, doorsList);
        adapter6.setDropDownViewResource(R.layout.spinner_item);

        ArrayAdapter<String> adapter7 = new ArrayAdapter(getActivity(), R.layout.spinner_item, seatsList);
        adapter7.setDropDownViewResource(R.layout.spinner_item);

        spinnermake.setAdapter(adapter);
        spinnermodel.setAdapter(adapter1);

        spinnerloc.setAdapter(adapter4);
        spinnerkeyword.setAdapter(adapter5);
        spinnerdoor.setAdapter(adapter6);
        spinnerseats.setAdapter(adapter7);
    }


}
