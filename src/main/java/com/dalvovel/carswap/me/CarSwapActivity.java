/*
 * Shows the swap agreement between the signed-in user and another user about one car, as two
 * columns of check icons for five steps: buy/sell intent, temporary swap, permanent swap,
 * financing and feedback. onCreate copies the chat's extras into static fields and lays out both
 * car pictures, and onResume then calls getCheck, which fetches the step list and passes it to
 * setData to draw the icons. Tapping a step's text sets the type field and then either asks for
 * confirmation in AlertDialog or calls setCheck directly. setCheck posts the answer, refreshes
 * through getCheck and may go on to giveRating or sendFinanceRequset. All requests share one
 * ProgressDialog, and both back paths return to ChattingActivity with the same extras.
 */
package com.dalvovel.carswap.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.data.CheckResponse;
import com.dalvovel.carswap.me.data.Simple_Response;
import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CarSwapActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "CarSwapActivity";
    /**
     * Check icons for the signed-in user's side; setData sets them from each entry's dealer
     * status.
     */
    ImageView imgMyFdbck, imgMyIntnt, imgMyTemp, imgMyPrmnt, imgMyFnc, img_logo;
    /**
     * Check icons for the other user's side, set from each entry's receiver status.
     */
    ImageView imgThFdbck, imgThIntnt, imgThTemp, imgThPrmnt, imgThFnc;
    /**
     * These fields and the static strings below are copied from the launching intent in onCreate
     * and sent back to ChattingActivity on back; being static, they keep their values after this
     * screen closes until the next onCreate replaces them.
     */
    public static String receiver_id, username, car_id, phone;
    public static String car_image = "";
    public static String status = "";
    public static String un_car_id = "";
    public static String user_id;
    int phone_width;
    double double_height;
    TextView textCarFdbck, textCarIntent, textCarTemp, textCarPrmnt, textCarFinance;
    /**
     * Current step code: "0" intent, "1" temporary, "2" permanent, "3" finance, "4" feedback,
     * matching the list positions setData reads. setCheck's callback reads it when the response
     * arrives, so a later tap changes what that callback acts on.
     */
    String type;
    /**
     * Single non-cancelable spinner shared by all four requests; every callback dismisses it,
     * whichever request finishes.
     */
    ProgressDialog progress;
    SavePref savePref;
    /**
     * Latest step list received by getCheck.
     */
    ArrayList<CheckResponse.Body> checkList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_swap);
        // Extras are copied once here; getCheck, setCheck and giveRating read receiver_id and
        // car_id from the intent again rather than from these fields.
        receiver_id = getIntent().getStringExtra("receiver_id");
        username = getIntent().getStringExtra("username");
        car_id = getIntent().getStringExtra("car_id");
        un_car_id = getIntent().getStringExtra("un_car_id");
        phone = getIntent().getStringExtra("phone");
        car_image = getIntent().getStringExtra("car_image");
        status = getIntent().getStringExtra("status");


        imgMyFdbck = findViewById(R.id.chk_my_fbck);
        imgMyIntnt = findViewById(R.id.chk_my_intnt);
        imgMyTemp = findViewById(R.id.chk_my_temp);
        imgMyPrmnt = findViewById(R.id.chk_my_prmnt);
        imgMyFnc = findViewById(R.id.chk_my_fnc);
        img_logo = findViewById(R.id.img_logo);

        imgThFdbck = findViewById(R.id.chk_th_fbck);
        imgThIntnt = findViewById(R.id.chk_th_intnt);
        imgThTemp = findViewById(R.id.chk_th_temp);
        imgThPrmnt = findViewById(R.id.chk_th_prmnt);
        imgThFnc = findViewById(R.id.chk_th_fnc);

        textCarIntent = findViewById(R.id.txt_car_intnt);
        textCarTemp = findViewById(R.id.txt_car_tmp);
        textCarPrmnt = findViewById(R.id.txt_car_prmnt);
        textCarFinance = findViewById(R.id.txt_car_fnc);
        textCarFdbck = findViewById(R.id.txt_car_fdbck);

        textCarIntent.setOnClickListener(this);
        textCarTemp.setOnClickListener(this);
        textCarPrmnt.setOnClickListener(this);
        textCarFinance.setOnClickListener(this);
        textCarFdbck.setOnClickListener(this);

        // The logo opens SingleSwapActivity and finishes this screen, so going back from there
        // does not return here.
        img_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CarSwapActivity.this, SingleSwapActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        // setCancelable(false) stops the user from dismissing the spinner with back while a
        // request runs; only the callbacks close it.
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        savePref = new SavePref(this);
        ImageView imageSender = findViewById(R.id.image_sender);
        ImageView imageReceiver = findViewById(R.id.image_reciever);

        // Car images take half the screen width, with a 3:2 aspect ratio
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        phone_width = displaymetrics.widthPixels;
        // Worked example: a 1080-pixel-wide screen gives 540 here and (540 * 2) / 3 = 360 below,
        // so both car images get a height of 360 pixels.
        phone_width = phone_width / 2;
        double_height = (phone_width * 2) / 3;
        // The value is already whole after the integer division, so the cast only converts the
        // type.
        int images_height = (int) double_height;
        // The heights are set on the existing layout params during onCreate, before the first
        // layout pass, which is when they take effect.
        imageSender.getLayoutParams().height = images_height;
        imageReceiver.getLayoutParams().height = images_height;


        TextView textSender = findViewById(R.id.text_sender);
        TextView textReciever = findViewById(R.id.text_reciever);

        ImageView back = findViewById(R.id.back);
        // Sends the same extras as onBackPressed, with "from" set to "other"; user_block and
        // my_block are passed through unchanged from the intent that opened this screen.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CarSwapActivity.this, ChattingActivity.class);
                intent.putExtra("receiver_id", receiver_id);
                intent.putExtra("from", "other");
                intent.putExtra("username", username);
                intent.putExtra("car_id", car_id);
                intent.putExtra("un_car_id", un_car_id);
                intent.putExtra("car_image", car_image);
                intent.putExtra("status", status);
                intent.putExtra("user_block", getIntent().getStringExtra("user_block"));
                intent.putExtra("my_block", getIntent().getStringExtra("my_block"));
                intent.putExtra("phone", phone);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
        // The own car picture is the first image of the first entry in Utill.ownCarDeatilsSave; if
        // that list or its image list is empty or null, the exception is printed and the sender
        // view keeps whatever it showed.
        try {

            Picasso.with(this).load(Utill.ownCarDeatilsSave.get(0).getImageDatas().get(0).getImage())
                    .placeholder(R.mipmap.placeholder)
                    .fit()
                    .into(imageSender);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The other car's picture URL comes straight from the car_image extra.
        try {
            Picasso.with(this).load(getIntent().getStringExtra("car_image"))
                    .placeholder(R.mipmap.placeholder)
                    .fit()
                    .into(imageReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The sender label is the stored user name; the receiver label is the username extra.
        textSender.setText(savePref.getUser());
        textReciever.setText(getIntent().getStringExtra("username"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start right after onCreate and again each time the screen comes back to
        // the front, so the icons are refetched after leaving and returning.
        getCheck();
    }

    /**
     * Fetches the five step states for this receiver, the signed-in user and the car, building a
     * new Retrofit client on each call.
     */
    public void getCheck() {
        progress.show();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Utill.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        RawPublicApis swaps = retrofit.create(RawPublicApis.class);
        Log.e(TAG, "receiver_id==" + getIntent().getStringExtra("receiver_id"));
        Log.e(TAG, "user_id==" + savePref.getUserId("user_id"));
        String userId = String.valueOf(savePref.getUserId("user_id"));
        swaps.get_check(getIntent().getStringExtra("receiver_id"), userId, getIntent().getStringExtra("car_id")).enqueue(new Callback<CheckResponse>() {
            @Override
            public void onResponse(Call<CheckResponse> call, Response<CheckResponse> response) {
                // A missing body, which Retrofit gives for an unsuccessful HTTP status, is passed
                // to onFailure, so the user sees the connection toast and the spinner is still
                // dismissed.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String status = response.body().getStatus().getCode();
                // Status code "1" means success; any other code shows the server's message and
                // leaves the icons as they were.
                if (status.equals("1")) {
                    checkList = new ArrayList<>();
                    checkList = response.body().getBody();
                    setData(checkList);
                } else {
                    Toast.makeText(CarSwapActivity.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<CheckResponse> call, Throwable t) {
                Toast.makeText(CarSwapActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                Log.e(TAG, "Exception=" + t.getLocalizedMessage());
                progress.dismiss();
            }
        });
    }

    /**
     * Entries are read by position: 0 intent, 1 temporary swap, 2 permanent swap, 3 finance, 4
     * feedback. A status of "0" shows the unchecked icon and any other value shows the checked
     * one, so "1" and "2" both appear as checked.
     */
    public void setData(ArrayList<CheckResponse.Body> checkList) {
        // Everything runs in one try whose catch does nothing: if the list has fewer than five
        // entries or a status is null, the icons before the failing entry are updated and the rest
        // keep their previous state.
        try {
            if (checkList.get(0).getDealer_status().equals("0")) {
                imgMyIntnt.setImageResource(R.mipmap.uncheck);
            } else {
                imgMyIntnt.setImageResource(R.mipmap.check);
            }
            if (checkList.get(1).getDealer_status().equals("0")) {
                imgMyTemp.setImageResource(R.mipmap.uncheck);
            } else {
                imgMyTemp.setImageResource(R.mipmap.check);
            }
            if (checkList.get(2).getDealer_status().equals("0")) {
                imgMyPrmnt.setImageResource(R.mipmap.uncheck);
            } else {
                imgMyPrmnt.setImageResource(R.mipmap.check);
            }
            if (checkList.get(3).getDealer_status().equals("0")) {
                imgMyFnc.setImageResource(R.mipmap.uncheck);
            } else {
                imgMyFnc.setImageResource(R.mipmap.check);
            }
            if (checkList.get(4).getDealer_status().equals("0")) {
                imgMyFdbck.setImageResource(R.mipmap.uncheck);
            } else {
                imgMyFdbck.setImageResource(R.mipmap.check);
            }

            // Receiver statuses fill the other user's column in the same order.
            if (checkList.get(0).getReceiver_status().equals("0")) {
                imgThIntnt.setImageResource(R.mipmap.uncheck);
            } else {
                imgThIntnt.setImageResource(R.mipmap.check);
            }
            if (checkList.get(1).getReceiver_status().equals("0")) {
                imgThTemp.setImageResource(R.mipmap.uncheck);
            } else {
                imgThTemp.setImageResource(R.mipmap.check);
            }
            if (checkList.get(2).getReceiver_status().equals("0")) {
                imgThPrmnt.setImageResource(R.mipmap.uncheck);
            } else {
                imgThPrmnt.setImageResource(R.mipmap.check);
            }
            if (checkList.get(3).getReceiver_status().equals("0")) {
                imgThFnc.setImageResource(R.mipmap.uncheck);
            } else {
                imgThFnc.setImageResource(R.mipmap.check);
            }
            if (checkList.get(4).getReceiver_status().equals("0")) {
                imgThFdbck.setImageResource(R.mipmap.uncheck);
            } else {
                imgThFdbck.setImageResource(R.mipmap.check);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Builds the confirmation for the current type. Ok sends "1" and Cancel sends "0" through
     * setCheck, so a cancel is still reported to the server. Closing the dialog with back or an
     * outside touch triggers neither button, so nothing is sent. type must already be set, as
     * onClick does before calling this.
     */
    private void AlertDialog() {

        String message = "";
        // A type outside "0" to "4" leaves the message empty.
        if (type.equals("0")) {
            message = "I verify that I would like to buy/sell a vehicle with this user at my own risk.";
        } else if (type.equals("1")) {
            message = " I verify that I would like to temporarily car swap at my own risk.";
        } else if (type.equals("2")) {
            message = "I verify that I would like to permanently car swap at my own risk.";
        } else if (type.equals("3")) {
            message = "Would you like us to contact you regarding financing?";
        } else if (type.equals("4")) {
            message = "Support CarSwap By Leaving Feedback :-)";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("CarSwap");
        builder.setMessage(message);
        if (type.equals("1")) {
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    setCheck("1");
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    setCheck("0");
                }
            });

            builder.show();
        } else {
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    setCheck("1");
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    setCheck("0");
                }
            });

            builder.show();
        }


    }

    /**
     * Each text view sets its step code before acting, because AlertDialog and setCheck read the
     * type field. Feedback skips the confirmation and sends "1" at once, which opens the rating
     * dialog once the server accepts it.
     */
    @Override
    public void onClick(View view) {
        if (view == textCarIntent) {
            ButtonAnimationHelper.buttonAnimation(this, textCarIntent);
            type = "0";
            AlertDialog();
        }
        if (view == textCarFinance) {
            ButtonAnimationHelper.buttonAnimation(this, textCarFinance);
            type = "3";
            AlertDialog();
        }
        if (view == textCarFdbck) {
            ButtonAnimationHelper.buttonAnimation(this, textCarFdbck);
            type = "4";
            setCheck("1");
        }
        if (view == textCarPrmnt) {
            ButtonAnimationHelper.buttonAnimation(this, textCarPrmnt);
            type = "2";
            AlertDialog();
        }
        if (view == textCarTemp) {
            ButtonAnimationHelper.buttonAnimation(this, textCarTemp);
            type = "1";
            AlertDialog();
        }
    }

    /**
     * Posts the answer for the current type: check_val is "1" for Ok or feedback and "0" for
     * Cancel.
     */
    public void setCheck(String check_val) {

        progress.show();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Utill.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        RawPublicApis swaps = retrofit.create(RawPublicApis.class);
        swaps.set_check(getIntent().getStringExtra("receiver_id"), String.valueOf(savePref.getUserId("user_id")), type, check_val, getIntent().getStringExtra("car_id")).enqueue(new Callback<Simple_Response>() {
            @Override
            public void onResponse(Call<Simple_Response> call, Response<Simple_Response> response) {
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String status = response.body().getStatus().getCode();
                // On success the icons are refreshed through getCheck, which shows the same
                // spinner again; the dismiss at the end of this callback can hide it before that
                // refresh returns.
                if (status.equals("1")) {
                    getCheck();
                    // Only an accepted feedback step opens the rating dialog; a cancel sends "0"
                    // and shows nothing. The single & evaluates both conditions, which gives the
                    // same result as && here.
                    if (type.equals("4") & check_val.equals("1")) {
                        final Dialog dialogRating = new Dialog(CarSwapActivity.this, R.style.Theme_Dialog);
                        dialogRating.setContentView(R.layout.dialog_rating);
                        dialogRating.show();
                        TextView submit = (TextView) dialogRating.findViewById(R.id.btn_submit);
                        TextView cancel = (TextView) dialogRating.findViewById(R.id.btn_cancel);
                        final RatingBar ratingBar = (RatingBar) dialogRating.findViewById(R.id.rating);
                        final EditText edtReview = (EditText) dialogRating.findViewById(R.id.edt_review);
                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A zero rating only shows a toast, and the dialog still closes
                                // below, so the user must tap feedback again to rate. Otherwise
                                // the float rating becomes text; for example 4.0f gives "4.0".
                                if (ratingBar.getRating() == 0) {
                                    Toast.makeText(CarSwapActivity.this, "Please give rating", Toast.LENGTH_LONG).show();
                                } else {
                                    giveRating(edtReview.getText().toString(), String.valueOf(ratingBar.getRating()));
                                }
                                dialogRating.dismiss();
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogRating.dismiss();
                            }
                        });

                    }
                    // An accepted finance step also sends the finance request, after the getCheck
                    // refresh has been started.
                    if (type.equals("3") && check_val.equals("1")) {
                        sendFinanceRequset();
                    }
                } else {
                    Toast.makeText(CarSwapActivity.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<Simple_Response> call, Throwable t) {

                Toast.makeText(CarSwapActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                Log.e(TAG, "Exception=" + t.getLocalizedMessage());
                progress.dismiss();
            }
        });
    }

    /**
     * Sends the star rating and review text for the car, along with the stored user id, the stored
     * user name and Utill.security_key.
     */
    public void giveRating(String feed_back, String rating) {
        progress.show();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Utill.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        RawPublicApis apis = retrofit.create(RawPublicApis.class);
        apis.give_rating(savePref.getUserId("user_id"), getIntent().getStringExtra("car_id"), rating, feed_back, savePref.getUser(), Utill.security_key).enqueue(new Callback<Simple_Response>() {
            @Override
            public void onResponse(Call<Simple_Response> call, Response<Simple_Response> response) {
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String status = response.body().getStatus().getCode();
                // On success the screen finishes without opening ChattingActivity, unlike the two
                // back paths.
                if (status.equals("1")) {
                    finish();
                } else {
                    Toast.makeText(CarSwapActivity.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                }

                progress.dismiss();
            }

            @Override
            public void onFailure(Call<Simple_Response> call, Throwable t) {

                Toast.makeText(CarSwapActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                Log.e(TAG, "Exception=" + t.getLocalizedMessage());
                progress.dismiss();
            }
        });
    }


    /**
     * Asks the server to send a finance contact request for the signed-in user to the fixed
     * address passed in the call.
     */
    public void sendFinanceRequset() {
        progress.show();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Utill.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        RawPublicApis apis = retrofit.create(RawPublicApis.class);
        apis.send_finance_request(Utill.security_key, savePref.getUserId("user_id"), "finance@company.example").enqueue(new Callback<Simple_Response>() {
            @Override
            public void onResponse(Call<Simple_Response> call, Response<Simple_Response> response) {
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                String status = response.body().getStatus().getCode();
                // Success shows nothing; only a code other than "1" shows the server's message.
                if (!status.equals("1")) {
                    Toast.makeText(CarSwapActivity.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<Simple_Response> call, Throwable t) {

                Toast.makeText(CarSwapActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                Log.e(TAG, "Exception=" + t.getLocalizedMessage());
                progress.dismiss();
            }
        });
    }

    /**
     * super.onBackPressed finishes this activity by default, and ChattingActivity is then started
     * with the same extras the back icon sends.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(CarSwapActivity.this, ChattingActivity.class);
        intent.putExtra("receiver_id", receiver_id);
        intent.putExtra("username", username);
        intent.putExtra("from", "other");
        intent.putExtra("car_id", car_id);
        intent.putExtra("un_car_id", un_car_id);
        intent.putExtra("car_image", car_image);
        intent.putExtra("status", status);
        intent.putExtra("user_block", getIntent().getStringExtra("user_block"));
        intent.putExtra("my_block", getIntent().getStringExtra("my_block"));
        intent.putExtra("phone", phone);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
