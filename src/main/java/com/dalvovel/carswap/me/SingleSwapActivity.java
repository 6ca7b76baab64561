/*
 * Shows a logged-in user one car on offer at a time, with buttons to the other screens and an ad
 * pager. Start-up chains two requests: checkCarExist stores the user's cars in the shared static
 * Utill.ownCarDeatilsSave and the first car's id, prices, image and country in SavePref, and only
 * then does checkCarExistSearch fetch candidates with the saved filters. getAds runs alongside the
 * chain and fills the pager on its own. The loader shown by the first request is hidden by
 * whichever branch ends the chain.
 */
package com.dalvovel.carswap.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.adapter.AdsAdapter;
import com.dalvovel.carswap.me.data.AdsData;
import com.dalvovel.carswap.me.data.CarDetailsResponse;
import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Home screen of a logged-in user. It loads the user's own cars (the first is the active car), then
 * the cars on offer under the saved search filters, and shows the first of them; a tap opens it in
 * HomeCardetailActivity, which starts this screen anew after an offer or a decline, so the next car
 * shows. A user with no car is sent to AddCarActivity.
 */
public class SingleSwapActivity extends AppCompatActivity implements View.OnClickListener {

    Button btnProfile, btnSettings, btnOffers, btnSearch;
    LinearLayout carLay;
    ImageView carImage;
    TextView textCarName, textCarPrice, noCars;
    ViewPager adsPager;
    AVLoadingIndicatorView loader;
    SavePref savePref;
    /**
     * Groups digits in thousands and drops decimals; used only for the price label.
     */
    DecimalFormat formatter;
    /**
     * The cars on offer; the first is the one shown.
     */
    ArrayList<CarDetailsResponse.Body> carList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_swap);
        savePref = new SavePref(this);
        formatter = new DecimalFormat("#,###,###");

        btnProfile = findViewById(R.id.btn_profile);
        btnSettings = findViewById(R.id.btn_settings);
        btnOffers = findViewById(R.id.btn_offers);
        btnSearch = findViewById(R.id.btn_search);
        carLay = findViewById(R.id.car_lay);
        carImage = findViewById(R.id.car_image);
        textCarName = findViewById(R.id.text_car_name);
        textCarPrice = findViewById(R.id.text_car_price);
        noCars = findViewById(R.id.no_cars);
        adsPager = findViewById(R.id.ads_pager);
        loader = findViewById(R.id.loader);

        btnProfile.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        btnOffers.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        carLay.setOnClickListener(this);

        // Both requests are enqueued together, so the ads do not wait for the car requests.
        checkCarExist();
        getAds();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Profile and the settings menu come back by starting this screen anew, so this one
            // finishes; the others come back by finishing, so this one stays beneath them.
            case R.id.btn_profile:
                ButtonAnimationHelper.buttonAnimation(this, btnProfile);
                startActivity(new Intent(this, ProfileActivity.class));
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                break;
            case R.id.btn_settings:
                ButtonAnimationHelper.buttonAnimation(this, btnSettings);
                startActivity(new Intent(this, SettingActivity.class));
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                break;
            case R.id.btn_offers:
                ButtonAnimationHelper.buttonAnimation(this, btnOffers);
                startActivity(new Intent(this, OfferMatchesActivity.class));
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                break;
            case R.id.btn_search:
                ButtonAnimationHelper.buttonAnimation(this, btnSearch);
                startActivity(new Intent(this, HomeActivity.class));
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                break;
            // "status" "0" is the mode of a car passed whole in "car_data".
            case R.id.car_lay:
                Intent intent = new Intent(this, HomeCardetailActivity.class);
                // Only the first car is opened, matching the one on screen, so position is always
                // 0.
                intent.putExtra("car_data", carList.get(0));
                intent.putExtra("status", "0");
                intent.putExtra("position", 0);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                break;
        }
    }

    /**
     * Loads the user's own cars into Utill.ownCarDeatilsSave and stores the first one as the active
     * car, then loads the cars on offer. With no car the user goes to AddCarActivity.
     */
    private void checkCarExist() {
        // Stays visible through both chained requests until checkCarExistSearch answers or the
        // no-car branch runs.
        loader.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RawPublicApis myService1 = retrofit.create(RawPublicApis.class);
        Call<CarDetailsResponse> call = myService1.checkCarExist(String.valueOf(savePref.getUserId("user_id")), Utill.security_key);
        call.enqueue(new Callback<CarDetailsResponse>() {
            @Override
            public void onResponse(Call<CarDetailsResponse> call, Response<CarDetailsResponse> response) {
                // A success code with a null or empty list is handled like having no car.
                if (response.body().getStatus().getCode().equals("1") && response.body().getBody() != null
                        && response.body().getBody().size() > 0) {
                    // A fresh list replaces the shared one, so EditCarActivity1 reads the cars
                    // from the latest load.
                    Utill.ownCarDeatilsSave = new ArrayList<>();
                    Utill.ownCarDeatilsSave.addAll(response.body().getBody());

                    CarDetailsResponse.Body car = Utill.ownCarDeatilsSave.get(0);
                    // The first car becomes the active one; its id, prices and country are saved
                    // for use by other screens.
                    savePref.setactiveid(car.getId());
                    savePref.setactivecar_price(car.getPrice());
                    savePref.settrade_price(car.getTrade_price());
                    // An empty string is saved when the car has no picture, so an earlier car's
                    // image is not left behind.
                    if (car.getImageDatas() != null && car.getImageDatas().size() > 0) {
                        savePref.setImage(car.getImageDatas().get(0).getImage());
                    } else {
                        savePref.setImage("");
                    }
                    savePref.setCountry(car.getCountry());

                    // Started only here, so candidates are never fetched before the active car is
                    // saved.
                    checkCarExistSearch();
                } else {
                    loader.setVisibility(View.GONE);
                    // This screen finishes, so it is not left beneath the form.
                    startActivity(new Intent(SingleSwapActivity.this, AddCarActivity.class));
                    finish();
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                }
            }

            @Override
            public void onFailure(Call<CarDetailsResponse> call, Throwable t) {
                // No car is shown and no retry is made; the message comes straight from the
                // exception.
                loader.setVisibility(View.GONE);
                Toast.makeText(SingleSwapActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Loads the cars on offer with the filters saved by SettingScreen (the sort goes as "filter")
     * and shows the first, or the "no cars" text.
     */
    private void checkCarExistSearch() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RawPublicApis myService1 = retrofit.create(RawPublicApis.class);
        Call<CarDetailsResponse> call = myService1.checkCarExistSearch(String.valueOf(savePref.getUserId("user_id")),
                Utill.security_key, savePref.getBody(), savePref.getTrans(), savePref.getmake(), savePref.getminprice(),
                savePref.getmaxprice(), savePref.getRange(), savePref.getSort(), savePref.getmodel());
        call.enqueue(new Callback<CarDetailsResponse>() {
            @Override
            public void onResponse(Call<CarDetailsResponse> call, Response<CarDetailsResponse> response) {
                loader.setVisibility(View.GONE);
                // Replaced on each response so the list never mixes results from an earlier
                // search.
                carList = new ArrayList<>();
                if (response.body().getStatus().getCode().equals("1") && response.body().getBody() != null) {
                    carList.addAll(response.body().getBody());
                }
                if (carList.size() > 0) {
                    setCar(carList.get(0));
                } else {
                    // INVISIBLE rather than GONE keeps the card's space in the layout while the
                    // message shows.
                    carLay.setVisibility(View.INVISIBLE);
                    noCars.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<CarDetailsResponse> call, Throwable t) {
                loader.setVisibility(View.GONE);
                Toast.makeText(SingleSwapActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows a car: its first picture, make and model, and price.
     */
    private void setCar(CarDetailsResponse.Body car) {
        // Without pictures the image view keeps its current content.
        if (car.getImageDatas() != null && car.getImageDatas().size() > 0) {
            Glide.with(this).load(car.getImageDatas().get(0).getImage()).placeholder(R.mipmap.placeholder).into(carImage);
        }
        textCarName.setText(car.getMake() + " " + car.getModel());
        // Commas are stripped before parsing, so "12,500" and "12500" both show as "$ 12,500", and
        // decimals are dropped, e.g. "9999.4" shows "$ 9,999". An empty price leaves the label's
        // previous text.
        if (!car.getPrice().equals("")) {
            textCarPrice.setText("$ " + formatter.format(Double.parseDouble(car.getPrice().replace(",", ""))));
        }
        noCars.setVisibility(View.GONE);
        carLay.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the ads into the pager.
     */
    private void getAds() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RawPublicApis myService1 = retrofit.create(RawPublicApis.class);
        Call<AdsData> call = myService1.ads();
        call.enqueue(new Callback<AdsData>() {
            @Override
            public void onResponse(Call<AdsData> call, Response<AdsData> response) {
                // Any other code leaves the pager without an adapter, so no ads show.
                if (response.body().getStatus().getCode().equals("1")) {
                    adsPager.setAdapter(new AdsAdapter(SingleSwapActivity.this, response.body().getBody()));
                }
            }

            @Override
            public void onFailure(Call<AdsData> call, Throwable t) {
                Toast.makeText(SingleSwapActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
