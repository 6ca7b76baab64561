/*
 * Shows one car's average rating, its image and its list of individual ratings, fetched by the
 * car_id extra. The other extras are kept only to rebuild the intent for ChattingActivity. The
 * back arrow and system back follow the same rule: a status of "0" just closes the screen, and any
 * other status opens ChattingActivity with the same extras and from set to "other".
 */
package com.dalvovel.carswap.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.adapter.RatingAdapter;
import com.dalvovel.carswap.me.data.RatingResponse;
import com.dalvovel.carswap.me.util.Utill;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RatingActivity extends AppCompatActivity {
    ImageView imageCar, img_logo;
    RatingBar ratingBar;
    ListView listViewRatings;
    ArrayList<RatingResponse.rating> ratingList;
    /**
     * The initial values are replaced in onCreate by whatever the launching intent carries.
     */
    String receiver_id, username, car_id, un_car_id = "", car_image = "", status = "", phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        imageCar = (ImageView) findViewById(R.id.image_car);
        img_logo = (ImageView) findViewById(R.id.img_logo);
        listViewRatings = findViewById(R.id.rating_listView);

        receiver_id = getIntent().getStringExtra("receiver_id");
        username = getIntent().getStringExtra("username");
        car_id = getIntent().getStringExtra("car_id");
        un_car_id = getIntent().getStringExtra("un_car_id");
        car_image = getIntent().getStringExtra("car_image");
        status = getIntent().getStringExtra("status");
        phone = getIntent().getStringExtra("phone");

        // Reads the same extra as car_id, and it is the only value sent to the ratings request.
        String rating_car_id = getIntent().getStringExtra("car_id");
        getRating(rating_car_id);

        ImageView back = (ImageView) findViewById(R.id.back);

        img_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent back = new Intent(RatingActivity.this, SingleSwapActivity.class);
                startActivity(back);
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A status of "0" returns to the previous screen. Otherwise the chat screen is
                // reopened with every stored extra, plus user_block and my_block read again from
                // this screen's intent.
                if (status.equals("0")) {
                    finish();
                } else {

                    Intent in = new Intent(RatingActivity.this, ChattingActivity.class);
                    in.putExtra("receiver_id", receiver_id);
                    in.putExtra("from", "other");
                    in.putExtra("username", username);
                    in.putExtra("car_id", car_id);
                    in.putExtra("un_car_id", un_car_id);
                    in.putExtra("car_image", car_image);
                    in.putExtra("status", status);
                    in.putExtra("user_block", getIntent().getStringExtra("user_block"));
                    in.putExtra("my_block", getIntent().getStringExtra("my_block"));
                    in.putExtra("phone", phone);
                    startActivity(in);
                    finish();
                }
                // The transition is applied in both branches.
                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);

            }
        });

    }

    /**
     * Runs the default back handling first, then the same status rule as the back arrow. The two
     * copies must change together.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (status.equals("0")) {
            finish();
        } else {

            Intent in = new Intent(RatingActivity.this, ChattingActivity.class);
            in.putExtra("receiver_id", receiver_id);
            in.putExtra("from", "other");
            in.putExtra("username", username);
            in.putExtra("car_id", car_id);
            in.putExtra("un_car_id", un_car_id);
            in.putExtra("car_image", car_image);
            in.putExtra("status", status);
            in.putExtra("user_block", getIntent().getStringExtra("user_block"));
            in.putExtra("my_block", getIntent().getStringExtra("my_block"));
            in.putExtra("phone", phone);
            startActivity(in);
            finish();
        }
        overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
    }


    /**
     * Builds a new Retrofit client and fetches ratings for the given car. The callback runs on the
     * main thread. Status "1" fills the bar, image and list, any other code shows the server's
     * message, and a missing body goes to onFailure.
     */
    public void getRating(String car_id) {

        RawPublicApis apiService = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RawPublicApis.class);

        Call<RatingResponse> get_Response = apiService.get_rating(car_id);
        get_Response.enqueue(new Callback<RatingResponse>() {
            @Override
            public void onResponse(Call<RatingResponse> call, Response<RatingResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String success = response.body().getStatus().getCode();


                if (success.equals("1")) {
                    // The average sets the bar here and is set again below inside a try.
                    float avg = response.body().getBody().getAvg();
                    ratingBar.setRating(avg);
                    ratingList = new ArrayList<RatingResponse.rating>();
                    ratingList.addAll(response.body().getBody().getRating());

                    // Wrapped so that a failure while reading or loading the image, such as a null
                    // image object in the body, is printed and the list below is still filled.
                    try {
                        Picasso.with(RatingActivity.this)
                                .load(response.body().getBody().getImage().getImage())
                                .into(imageCar);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        ratingBar.setRating(response.body().getBody().getAvg());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    RatingAdapter ratingAdapter = new RatingAdapter(RatingActivity.this, ratingList);
                    listViewRatings.setAdapter(ratingAdapter);
                } else {

                    // Any code other than "1" shows the server-supplied message and leaves the
                    // list empty.
                    String message = response.body().getStatus().getMessage();
                    Toast.makeText(RatingActivity.this, message, Toast.LENGTH_LONG).show();
                }


            }

            @Override
            public void onFailure(Call<RatingResponse> call, Throwable t) {
                // Also reached for responses with no body, so HTTP errors show this connection
                // message too.
                Toast.makeText(RatingActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        });
    }
}
