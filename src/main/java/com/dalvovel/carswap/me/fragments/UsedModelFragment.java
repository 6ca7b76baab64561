/*
 * Shows a used-car search form. On first view creation it fetches the filter options from the
 * server, puts a placeholder label at the top of each list, and binds the lists to spinners. Each
 * spinner choice is stored in a string field, and the placeholder maps to an empty string. Tapping
 * the search icon reads the two price boxes, sends every filter in one request, stores the results
 * in the static search_list, and opens CarListActivity with filter "2". The All and New buttons
 * swap in sibling fragments and add the change to the back stack.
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
import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.Utill;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UsedModelFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    Button btnallcar,btnnewcar,btnusedcar;
    ImageView imgsearch;
    /**
     * Static, so one list is shared by every instance and outlives this fragment. Each successful
     * search clears it and refills it before CarListActivity starts.
     */
    public static ArrayList<Search_response.Body> search_list = new ArrayList<>();
    ProgressDialog progress;
    /**
     * Current filter values sent by SearchUsedCarApi. Each one starts empty, and onItemSelected
     * resets it to empty whenever the placeholder at position 0 is chosen. selectedFrom and
     * selectedTo come from the price EditTexts, not from spinners.
     */
    String selectedMake="",selectedModel="",selectedFrom="",selectedTo="",selectedLoc="",selectedKeyword="",selectedDoor="",selectedSeat="";

    Spinner spinnermake,spinnermodel,spinnerloc,spinnerkeyword,spinnerdoor,spinnerseats;
    EditText edtpricefrom,edtpriceto;
    /**
     * Spinner contents: index 0 is a placeholder label and the server values follow from index 1.
     * They belong to the fragment instance, so they survive a view rebuild such as returning from
     * the back stack.
     */
    ArrayList<String> makeList=new ArrayList<>();
    ArrayList<String> modelList=new ArrayList<>();
    ArrayList<String> priceFromList=new ArrayList<>();
    ArrayList<String> priceToList=new ArrayList<>();
    ArrayList<String> locList=new ArrayList<>();
    ArrayList<String> keywordList=new ArrayList<>();
    ArrayList<String> doorsList=new ArrayList<>();
    ArrayList<String> seatsList=new ArrayList<>();

    //temp
    ArrayList<String> tempmakeList=new ArrayList<>();
    /**
     * Hold the raw lists from the options response. The response's own list objects are assigned
     * here rather than copied, and they are only read when AddListData builds the display lists.
     */
    ArrayList<String> tempmodelList=new ArrayList<>();
    ArrayList<String> temppriceFromList=new ArrayList<>();
    ArrayList<String> temppriceToList=new ArrayList<>();
    ArrayList<String> templocList=new ArrayList<>();
    ArrayList<String> tempkeywordList=new ArrayList<>();
    ArrayList<String> tempdoorsList=new ArrayList<>();
    ArrayList<String> tempseatsList=new ArrayList<>();


    public UsedModelFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_usedmodel, container, false);
        // The same dialog is shared by both requests. Each callback path dismisses it, except when
        // the activity is already gone.
        progress=new ProgressDialog(getActivity());
        progress.setMessage(getResources().getString(R.string.loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        btnallcar=(Button)view.findViewById(R.id.btn_all);
        btnnewcar=(Button)view.findViewById(R.id.btn_new);
        btnusedcar=(Button)view.findViewById(R.id.btn_used);
        imgsearch=(ImageView)view.findViewById(R.id.img_search);

        spinnermake=(Spinner)view.findViewById(R.id.spinner_make);
        spinnermodel=(Spinner)view.findViewById(R.id.spinner_model);
        edtpricefrom=(EditText)view.findViewById(R.id.spinner_pricefrom);
        edtpriceto=(EditText)view.findViewById(R.id.spinner_to);
        spinnerloc=(Spinner)view.findViewById(R.id.spinner_loc);
        spinnerkeyword=(Spinner)view.findViewById(R.id.spinner_keyword);
        spinnerdoor=(Spinner)view.findViewById(R.id.spinner_door);
        spinnerseats=(Spinner)view.findViewById(R.id.spinner_seat);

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

        // An empty makeList means the options have not loaded yet, which is true on first creation
        // or after a failed fetch. Otherwise the view is being rebuilt on the same instance, so
        // the spinners are rebound from the lists already held, with no network call. AddListData
        // is reached only from the fetch, which keeps the placeholders from being added twice.
        if(makeList.size()==0){
            showUsedCarData();
        }else{
            InitializeSpinner();
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        // btn_used has a listener but no case here, so tapping it does nothing.
        switch (id){
            case R.id.btn_all:
                AllmodelFragment fragmap = new AllmodelFragment();
                // Each transaction replaces whatever is in container_framelayout and is added to
                // the back stack. Pressing back restores this fragment, and its onCreateView runs
                // again.
                FragmentTransaction transmap = getParentFragmentManager().beginTransaction();
                transmap.replace(R.id.container_framelayout, fragmap);
                transmap.addToBackStack(null);
                transmap.commit();
                break;

            case R.id.btn_new:
                NewModelFragment fraglist = new NewModelFragment();
                FragmentTransaction translist = getParentFragmentManager().beginTransaction();
                translist.replace(R.id.container_framelayout, fraglist);
                translist.addToBackStack(null);
                translist.commit();
                break;

            case R.id.img_search:
                // A failure in the animation is caught and logged, so the search still goes ahead.
                try {
                    ButtonAnimationHelper.buttonAnimation(requireActivity(), imgsearch);
                }catch (Exception e){
                    e.printStackTrace();
                }
                selectedFrom = edtpricefrom.getText().toString();
                selectedTo = edtpriceto.getText().toString();

                // The min/max check runs only when both price boxes are filled. With from "3000"
                // and to empty, the request is sent with selectedTo "". With from "5000" and to
                // "3000", the toast is shown and no request is made.
                if (selectedFrom.length() == 0 || selectedTo.length() == 0){
                    SearchUsedCarApi();
                }else{
                    if (Double.parseDouble(selectedFrom) > Double.parseDouble(selectedTo)){
                        Toast.makeText(getActivity(), "Min. price cannot be greater than max price", Toast.LENGTH_LONG).show();
                    }else{
                        SearchUsedCarApi();
                    }
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int ids=parent.getId();
        // Every spinner shows a placeholder at position 0. So position p > 0 picks a server value,
        // and position 0 clears that filter. For example, with makeList [Make by, A, B], position
        // 2 sets selectedMake to "B".
        switch (ids){
            case R.id.spinner_make:
                if (position > 0){
                    selectedMake = parent.getItemAtPosition(position).toString();
                }else{
                    selectedMake = "";
                }
                break;

            case R.id.spinner_model:
                if (position > 0){
                    selectedModel = parent.getItemAtPosition(position).toString();
                }else{
                    selectedModel = "";
                }
                break;

            case R.id.spinner_loc:
                if (position > 0){
                    selectedLoc = parent.getItemAtPosition(position).toString();
                }else{
                    selectedLoc = "";
                }
                break;

            case R.id.spinner_keyword:
                if (position > 0){
                    selectedKeyword = parent.getItemAtPosition(position).toString();
                }else{
                    selectedKeyword = "";
                }
                break;

            case R.id.spinner_door:
                if (position > 0){
                    selectedDoor = parent.getItemAtPosition(position).toString();
                }else{
                    selectedDoor = "";
                }
                break;

            case R.id.spinner_seat:
                if (position > 0){
                    selectedSeat = parent.getItemAtPosition(position).toString();
                }else{
                    selectedSeat = "";
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sends the current filter fields as one search request. It builds a new Retrofit instance for
     * each call, and the result is delivered asynchronously on the callbacks below.
     */
    public void SearchUsedCarApi(){
        progress.show();
        Retrofit retrofit=new Retrofit.Builder().baseUrl(Utill.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        Log.e("url", "url "+Utill.BASE_URL + selectedMake + selectedModel + selectedFrom + selectedTo + selectedLoc + selectedKeyword + selectedDoor + selectedSeat);
        RawPublicApis raw=retrofit.create(RawPublicApis.class);
        Call<Search_response> call=raw.searchUsedCar(Utill.security_key,selectedMake,selectedModel,selectedFrom,selectedTo,selectedLoc,selectedKeyword,selectedDoor,selectedSeat,"0");
        call.enqueue(new Callback<Search_response>() {
            @Override
            public void onResponse(Call<Search_response> call, Response<Search_response> response) {
                // The fragment may have been detached while the request was in flight. Without an
                // activity there is no context for the toast or the Intent, so the response is
                // dropped.
                if (getActivity() == null) {
                    return;
                }
                // Retrofit gives a null body when the response is not successful. That case is
                // routed to onFailure, which shows the generic connection message rather than the
                // HTTP code.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // Status code "1" is treated as success. Any other code shows the server's own
                // message and keeps the user on this screen.
                if(response.body().getStatus().getCode().equals("1")){
                    // Clearing before addAll means search_list holds only the latest results. The
                    // list is filled before startActivity, so it is complete when the new activity
                    // launches.
                    if(search_list.size()>0){
                        search_list.clear();
                    }
                    search_list.addAll(response.body().getBody());
                    progress.dismiss();
                    Intent it=new Intent(getActivity(), CarListActivity.class);
                    it.putExtra("filter", "2");
                    startActivity(it);
                }else{
                    progress.dismiss();
                    Toast.makeText(getActivity(),response.body().getStatus().getMessage(),Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<Search_response> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                progress.dismiss();
                Toast.makeText(getActivity(),"Please check your internet connection",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches every spinner's options in a single request. On success it hands off to AddListData,
     * which in turn binds the spinners, so the spinners are empty until this returns.
     */
    private void showUsedCarData(){
        progress.show();
        Retrofit retrofit=new Retrofit.Builder().baseUrl(Utill.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        RawPublicApis raw=retrofit.create(RawPublicApis.class);
        Call<ShowAllModelResponse> call=raw.showAllModel(Utill.security_key);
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
                if(response.body().getStatus().getCode().equals("1")){
                    tempmakeList=response.body().getBody().getMake();
                    tempmodelList=response.body().getBody().getModel();
                    templocList=response.body().getBody().getLocation();
                    // The keyword spinner lists the response's color values.
                    tempkeywordList=response.body().getBody().getColor();
                    tempdoorsList=response.body().getBody().getDoors();
                    tempseatsList=response.body().getBody().getSeats();
                    progress.dismiss();
                    // The dialog is dismissed before the spinners are built. Building them is
                    // synchronous and runs on the callback thread.
                    AddListData();
                }else{
                    progress.dismiss();
                    Toast.makeText(getActivity(),response.body().getStatus().getMessage(),Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<ShowAllModelResponse> call, Throwable t) {
                // Same detached-fragment guard as in the search callback. A failed fetch leaves
                // makeList empty, so the next view creation retries the request.
                if (getActivity() == null) {
                    return;
                }
                progress.dismiss();
                Toast.makeText(getActivity(),"Please check your internet connection",Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Builds each display list as the placeholder followed by the server values. With tempmakeList
     * [A, B], makeList becomes [Make by, A, B]. Because of this layout, onItemSelected can treat
     * position 0 as "no filter".
     */
    private void AddListData(){
        makeList.add(0,"Make by");
        modelList.add(0,"Model by");
        // Both price lists get only their placeholder. The search reads prices from the EditTexts
        // instead.
        priceFromList.add("Price From");
        priceToList.add(0,"Price To");
        locList.add(0,"Location");
        keywordList.add(0,"Keyword");
        doorsList.add(0,"Doors");
        seatsList.add(0,"Seats");

        // Inserting at i+1 on a list that holds only the placeholder simply appends in order. The
        // result is the same as addAll after index 0.
        for(int i=0;i<tempmakeList.size();i++) {
            makeList.add(i+1, tempmakeList.get(i));
        }
        for(int i=0;i<tempmodelList.size();i++) {
            modelList.add(i+1, tempmodelList.get(i));
        }
        for(int i=0;i<templocList.size();i++) {
            locList.add(i+1, templocList.get(i));
        }
        for(int i=0;i<tempkeywordList.size();i++) {
            keywordList.add(i+1, tempkeywordList.get(i));
        }
        for(int i=0;i<tempdoorsList.size();i++) {
            doorsList.add(i+1, tempdoorsList.get(i));
        }
        for(int i=0;i<tempseatsList.size();i++) {
            seatsList.add(i+1, tempseatsList.get(i));
        }
        InitializeSpinner();
    }


    /**
     * Creates a fresh adapter for each list, using the same layout for the closed spinner and its
     * drop-down. It is called both after a fetch and on a view rebuild, since each inflated view
     * has new spinners with no adapter.
     */
    private void InitializeSpinner(){

        ArrayAdapter spinnermakeAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item,makeList);
        spinnermakeAdapter.setDropDownViewResource(R.layout.spinner_item);

        ArrayAdapter spinnermodelAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item,modelList);
        spinnermodelAdapter.setDropDownViewResource(R.layout.spinner_item);

        // These two price adapters are created but never attached. The price inputs are EditTexts,
        // not spinners.
        ArrayAdapter spinnerpricefromAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item,priceFromList);
        spinnerpricefromAdapter.setDropDownViewResource(R.layout.spinner_item);

        ArrayAdapter spinnertoAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, priceToList);
        spinnertoAdapter.setDropDownViewResource(R.layout.spinner_item);

        ArrayAdapter spinnerlocAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item,locList);
        spinnerlocAdapter.setDropDownViewResource(R.layout.spinner_item);

        ArrayAdapter spinnerkeywordAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item,keywordList);
        spinnerkeywordAdapter.setDropDownViewResource(R.layout.spinner_item);

        ArrayAdapter spinnerdoorAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item,doorsList);
        spinnerdoorAdapter.setDropDownViewResource(R.layout.spinner_item);

        ArrayAdapter spinnerseatAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item,seatsList);
        spinnerseatAdapter.setDropDownViewResource(R.layout.spinner_item);

        // Setting an adapter makes the spinner show its first entry, the placeholder. The filter
        // fields therefore match an unselected form once onItemSelected reports position 0.
        spinnermake.setAdapter(spinnermakeAdapter);
        spinnermodel.setAdapter(spinnermodelAdapter);
        spinnerloc.setAdapter(spinnerlocAdapter);
        spinnerkeyword.setAdapter(spinnerkeywordAdapter);
        spinnerdoor.setAdapter(spinnerdoorAdapter);
        spinnerseats.setAdapter(spinnerseatAdapter);
    }

}
