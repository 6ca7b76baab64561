/*
 * Sends, as soon as the screen opens, the user id from the intent extra "user_id" together with
 * Utill.security_key to the checkNumberCars endpoint through a Retrofit client built on
 * Utill.BASE_URL.
 */
package com.dalvovel.carswap.me;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.data.NumberCarsResponse;
import com.dalvovel.carswap.me.util.Utill;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CheckNumberCarsActivity extends AppCompatActivity {

    private String user_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_number_cars);
        // getStringExtra gives null when the starting intent has no "user_id" extra, and that null
        // is what the request then carries.
        user_id = getIntent().getStringExtra("user_id");
        CheckNumberCarApi();
    }


    private void CheckNumberCarApi(){

        RawPublicApis rawPublicApis = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(RawPublicApis.class);
        rawPublicApis.checkNumberCars(Utill.security_key,user_id).enqueue(new Callback<NumberCarsResponse>() {
            @Override
            public void onResponse(Call<NumberCarsResponse> call, Response<NumberCarsResponse> response) {

                response.body().getStatus().getCode().equals("1");

            }

            @Override
            public void onFailure(Call<NumberCarsResponse> call, Throwable t) {

            }
        });

    }
}
