/*
 * Shows the full details of one car listing and lets the user like, reject or withdraw a match,
 * share the listing, call the seller and ask about finance. onCreate wires the views and reads the
 * launch extras, and the "status" extra picks where the car comes from: a serialized car in the
 * intent, a server lookup by user or receiver id, or a static list held by OfferMatchesActivity.
 * One of four fill methods then writes the text views and stores carId, rate and weeklyPrice in
 * fields, which send_finance_request later sends. acceptCar and cancel_like post the user's choice
 * through Retrofit. On success they move on to ChattingActivity or to a fresh OfferMatchesActivity
 * task.
 */
package com.dalvovel.carswap.me;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.adapter.ViewPagerAdapter;
import com.dalvovel.carswap.me.data.AcceptCar_response;
import com.dalvovel.carswap.me.data.CarDetailsResponse;
import com.dalvovel.carswap.me.data.OffersResponse;
import com.dalvovel.carswap.me.data.SendEnquiry_response;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Screen state lives in package-private fields that the listeners, the Retrofit callbacks and the
 * fill methods all read and write. Every network method builds its own Retrofit instance against
 * Utill.BASE_URL with a Gson converter. On Android, Retrofit runs its callbacks on the main
 * thread, so they can touch views directly.
 */
public class CarDetailsActivity extends AppCompatActivity {
    ViewPager viewPager;
    ProgressDialog progress;
    SavePref savePref;
    /**
     * Starts as the launch extra. The cancel and like handlers overwrite it with "2" or "1" just
     * before acceptCar, which sends it. acceptCar's callback and onBackPressed then read the
     * changed value, while the other branches read the original through getIntent().
     */
    String status = "";
    /**
     * Id of the other party, taken from the launch extra and read again for statuses "3" and
     * "offer_sent". acceptCar passes this field on to ChattingActivity, but reads the extra itself
     * for the request.
     */
    String receiver_id = "";
    ImageView img_like, img_cancel;
    ImageView back, back1;
    /**
     * Request code sent with the CALL_PHONE permission request in the call button handler.
     */
    private static final int PERMISSION_CALL_PHONE = 101;
    /**
     * Both start at 0 and are set by whichever fill method runs last. send_finance_request sends
     * them as strings. When a car has no model year, the finance text shows whatever they already
     * hold.
     */
    double weeklyPrice = 0, rate = 0;
    /**
     * carId starts empty, and the fill methods set it from the car's id for send_finance_request.
     * The other strings hold launch extras as they arrived, or null when an extra is missing.
     */
    String username, car_id, un_car_id, car_image, carId = "";
    ImageView img_call;
    ImageView img_logo;
    /**
     * The three lists back the three kinds of car record. acceptCar takes the car id and first
     * image for the chat screen from whichever list matches the launch status.
     */
    ArrayList<CarDetailsResponse.Body> carDetailsList;
    ArrayList<OffersResponse.Body> offerArrayList;
    ArrayList<OffersResponse.send> sendArrayList;
    TextView textOdometer, textCountry, textCylinders, textTrans, textState, textGear, textPostcode, textCarDesc,
            textCarName, textColor, textSeat, textDoors, textCarCost, textWarenty, text_phn, textBody, finance_Text,
            usernameText, userText, dummyText, txt1, phn_no,financeText;
    LinearLayout shareLay, shareLay1, layout_like;
    RelativeLayout financeLayout, callLay;
    /**
     * Created in onCreate before any fill method runs. Its pattern "#,###,###" groups thousands
     * and keeps no fraction digits, so 12345.6 prints as 12,346.
     */
    DecimalFormat formatter;
    /**
     * Height of the image pager, derived from the screen width in onCreate.
     */
    double height;
    ImageView imageCar;
    /**
     * position stays 0. It only serves as the default when the "position" extra is missing.
     */
    int phone_width, position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_details);
        carDetailsList = new ArrayList<>();
        offerArrayList = new ArrayList<>();
        sendArrayList = new ArrayList<>();
        // The spinner can't be cancelled by the user. Each network method shows it first and
        // dismisses it on every path of its callback.
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        savePref = new SavePref(getApplicationContext());
        financeLayout = (RelativeLayout) findViewById(R.id.financeLayout);
        callLay = (RelativeLayout) findViewById(R.id.callLay);

        financeText = (TextView) findViewById(R.id.financeText);
        finance_Text = (TextView) findViewById(R.id.finance_Text);
        txt1 = (TextView) findViewById(R.id.txt1);
        dummyText = (TextView) findViewById(R.id.dummyText);

        usernameText = (TextView) findViewById(R.id.usernameText);
        userText = (TextView) findViewById(R.id.userText);
        img_logo = (ImageView) findViewById(R.id.img_logo);
        img_call = (ImageView) findViewById(R.id.img_call);
        layout_like = (LinearLayout) findViewById(R.id.layout_like);
        shareLay = (LinearLayout) findViewById(R.id.shareLay);
        shareLay1 = (LinearLayout) findViewById(R.id.shareLay1);

        // Places a direct call to the number held in text_phn. The fill methods load that number,
        // and its text is read even while the view is hidden.
        img_call.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent phone_intent = new Intent(Intent.ACTION_CALL);
                phone_intent.setData(Uri.parse("tel:" + text_phn.getText().toString()));
                // Without the permission, a tap only asks for it. The call is placed on a later
                // tap, once the permission has been granted.
                if (ContextCompat.checkSelfPermission(CarDetailsActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(CarDetailsActivity.this,
                            new String[]{android.Manifest.permission.CALL_PHONE},
                            PERMISSION_CALL_PHONE);
                } else {
                    // ACTION_CALL can still throw SecurityException if the permission is revoked
                    // between the check and the start. It is logged, and the tap then does
                    // nothing.
                    try {
                        startActivity(phone_intent);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        img_cancel = (ImageView) findViewById(R.id.img_cancel);
        img_like = (ImageView) findViewById(R.id.img_like);
        back = (ImageView) findViewById(R.id.back);
        back1 = (ImageView) findViewById(R.id.back1);
        // getStringExtra gives null for a missing extra. status is compared with equals right
        // away, so every launch has to supply it.
        receiver_id = getIntent().getStringExtra("receiver_id");
        username = getIntent().getStringExtra("username");
        car_id = getIntent().getStringExtra("car_id");
        un_car_id = getIntent().getStringExtra("un_car_id");
        car_image = getIntent().getStringExtra("car_image");
        status = getIntent().getStringExtra("status");
        usernameText.setText(username);
        userText.setText(username);
        // For status "2", the alternate back button and share row replace the normal ones. back1
        // leaves with a different transition.
        if (status.equals("2")) {
            back.setVisibility(View.GONE);
            back1.setVisibility(View.VISIBLE);
            shareLay.setVisibility(View.GONE);
            shareLay1.setVisibility(View.VISIBLE);
        }
        // The extra notice appears only on the two offer screens, "3" (received) and "offer_sent".
        if (status.equals("offer_sent") || status.equals("3")) {
            dummyText.setVisibility(View.VISIBLE);
        } else {
            dummyText.setVisibility(View.GONE);
        }

        // Reads the full display width so that the image area can be sized from it.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        phone_width = displayMetrics.widthPixels;
        // The arithmetic is done in int before the value widens to double. A width of 1080 gives
        // 720, and a width of 1081 also gives 720 because 2162 / 3 drops the remainder.
        height = phone_width * 2 / 3;

        int integer_height = (int) height;
        img_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utill.home_page(CarDetailsActivity.this);
            }
        });
        // Every status branch finishes the activity. Calling overridePendingTransition right after
        // finish() makes the slide-from-left transition apply to this exit.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().getStringExtra("status").equals("0")) {
                    finish();
                } else if (getIntent().getStringExtra("status").equals("2")) {
                    finish();
                } else if (getIntent().getStringExtra("status").equals("3")) {
                    finish();
                } else if (getIntent().getStringExtra("status").equals("offer_sent")) {
                    finish();
                } else {
                    finish();
                }
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
        // Visible only for status "2". It finishes with the right_to_left animation used for both
        // enter and exit.
        back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
            }
        });
        // Opens the system share chooser with a plain-text message built from the username extra.
        // shareLay1 below sends the same text.
        shareLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, check out this listing on CarSwap: www.listings.example/" + username);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share Link"));
            }
        });
        shareLay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, check out this listing on CarSwap: www.listings.example/" + username);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share Link"));

            }
        });
        viewPager = (ViewPager) findViewById(R.id.pager);

        // The pager's layout params are changed before the first layout pass. This makes the image
        // area a full-width box with 3:2 proportions without an extra layout request.
        viewPager.getLayoutParams().height = integer_height;
        formatter = new DecimalFormat("#,###,###");
        // A touch listener is used instead of a click listener so the icon can shrink to 80% while
        // pressed and spring back on release. Returning true consumes every event, so only this
        // code reacts to touches on the icon.
        img_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // buttonClick is shared with img_like's listener. It marks a press that
                        // started on a view and hasn't left it yet.
                        buttonClick = true;
                        Log.d("ACTION", "==ACTION_DOWN");
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(img_cancel, "scaleX", 0.80f);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(img_cancel, "scaleY", 0.80f);
                        scaleX.setDuration(160);
                        scaleY.setDuration(160);
                        AnimatorSet scalDown = new AnimatorSet();
                        scalDown.play(scaleX).with(scaleY);

                        scalDown.start();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (buttonClick) {
                            // Dragging out of the icon turns the press into a no-op. The release
                            // still plays the grow-back animation.
                            if (!isMotionEventInsideView(v, event))
                                buttonClick = false;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(img_cancel, "scaleX", 1f);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(img_cancel, "scaleY", 1f);
                        scaleX.setDuration(160);
                        scaleY.setDuration(160);
                        AnimatorSet scalDown = new AnimatorSet();
                        scalDown.play(scaleX).with(scaleY);

                        scalDown.start();
                        // The action runs only once, on the release of a press that stayed inside
                        // the icon. The flag is cleared before acting.
                        if (buttonClick) {
                            buttonClick = false;
                            // On an offer the user sent, cancel means withdrawing it, which needs
                            // a yes/no confirmation first. Elsewhere, cancel rejects the car by
                            // sending status "2" through acceptCar.
                            if (status.equals("offer_sent")) {
                                AlertDialog.Builder builder;
                                // On API 21 and later the dialog uses the Material alert theme.
                                // Older devices get the default dialog style.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    builder = new AlertDialog.Builder(CarDetailsActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                                } else {
                                    builder = new AlertDialog.Builder(CarDetailsActivity.this);
                                }
                                builder.setTitle("Message")
                                        .setMessage("Are you sure you'd like to withdraw this offer?")
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                cancel_like();
                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();
                            } else {
                                // The field is set before the call because acceptCar sends it to
                                // the server and reads it again in its callback to choose what to
                                // do next.
                                status = "2";
                                acceptCar();
                            }
                        }
                        break;
                    }
                }
                return true;
            }
        });
        img_like.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        buttonClick = true;
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(img_like, "scaleX", 0.80f);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(img_like, "scaleY", 0.80f);
                        scaleX.setDuration(160);
                        scaleY.setDuration(160);
                        AnimatorSet scalDown = new AnimatorSet();
                        scalDown.play(scaleX).with(scaleY);

                        scalDown.start();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (buttonClick) {
                            if (!isMotionEventInsideView(v, event))
                                buttonClick = false;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(img_like, "scaleX", 1f);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(img_like, "scaleY", 1f);
                        scaleX.setDuration(160);
                        scaleY.setDuration(160);
                        AnimatorSet scalDown = new AnimatorSet();
                        scalDown.play(scaleX).with(scaleY);

                        scalDown.start();
                        if (buttonClick) {
                            buttonClick = false;
                            // A like does nothing on a sent offer. On other screens it sends
                            // status "1", which on success opens the chat.
                            if (!status.equals("offer_sent")) {
                                status = "1";
                                acceptCar();
                            }
                        }
                        break;
                    }
                }
                return true;
            }
        });
        textOdometer = (TextView) findViewById(R.id.text_odometer);
        textCountry = (TextView) findViewById(R.id.text_country);
        textCylinders = (TextView) findViewById(R.id.text_cylndr);
        textTrans = (TextView) findViewById(R.id.text_trans);
        textState = (TextView) findViewById(R.id.text_state);
        textGear = (TextView) findViewById(R.id.textgear);
        textPostcode = (TextView) findViewById(R.id.text_postcode);
        textCarDesc = (TextView) findViewById(R.id.text_car_desc);
        textCarName = (TextView) findViewById(R.id.text_car_name);
        textCarCost = (TextView) findViewById(R.id.text_car_cost);
        text_phn = (TextView) findViewById(R.id.text_phn);
        phn_no = (TextView) findViewById(R.id.phn_no);

        // The status extra picks the data source. For "0", the car arrives serialized as car_data
        // in the intent and is shown without a network call.
        if (getIntent().getStringExtra("status").equals("0")) {
            carDetailsList = new ArrayList<>();
            CarDetailsResponse.Body data = (CarDetailsResponse.Body) getIntent().getSerializableExtra("car_data");
            setDataParceleable(data, getIntent().getIntExtra("position", position));
            layout_like.setVisibility(View.GONE);
        } else if (getIntent().getStringExtra("status").equals("1")) {
            carDetailsList = new ArrayList<>();
            carDetailsList = checkCarExist(String.valueOf(savePref.getUserId("user_id")));
            layout_like.setVisibility(View.GONE);
        } else if (getIntent().getStringExtra("status").equals("2")) {
            carDetailsList = new ArrayList<>();
            carDetailsList = checkCarExist(String.valueOf(savePref.getUserId("user_id")));
            layout_like.setVisibility(View.GONE);
        } else if (getIntent().getStringExtra("status").equals("3")) {
            // For "3", a received offer is copied from the static list that OfferMatchesActivity
            // holds, so that list must still be filled when this screen opens. The "position"
            // extra picks the entry.
            offerArrayList = new ArrayList<>();
            offerArrayList.addAll(OfferMatchesActivity.notiCarList);
            // setofferdata hides layout_like, and the next lines show it again. The like and
            // cancel buttons therefore stay visible on this screen.
            setofferdata(offerArrayList, getIntent().getIntExtra("position", position));
            receiver_id = getIntent().getStringExtra("receiver_id");
            layout_like.setVisibility(View.VISIBLE);
        } else if (getIntent().getStringExtra("status").equals("offer_sent")) {
            sendArrayList = new ArrayList<>();
            sendArrayList.addAll(OfferMatchesActivity.sendArrayList);
            setoffersentdata(sendArrayList, getIntent().getIntExtra("position", position));
            receiver_id = getIntent().getStringExtra("receiver_id");
            layout_like.setVisibility(View.VISIBLE);
            img_like.setVisibility(View.GONE);
            img_cancel.setVisibility(View.VISIBLE);
        } else if (getIntent().getStringExtra("status").equals("4")) {
            carDetailsList = new ArrayList<>();
            carDetailsList = checkCarExist(getIntent().getStringExtra("receiver_id"));
            layout_like.setVisibility(View.GONE);
            callLay.setVisibility(View.VISIBLE);
        }
        // Asks for confirmation before sending a finance enquiry for the car on screen. "No" just
        // closes the dialog.
        financeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CarDetailsActivity.this);
                builder.setTitle("CarSwap");
                builder.setMessage("Would you like us to contact you about car financing?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        send_finance_request();

                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();

            }
        });
    }
    /**
     * Set on ACTION_DOWN, cleared when a move leaves the view, and checked on ACTION_UP by both
     * touch listeners.
     */
    boolean buttonClick = false;
    /**
     * MotionEvent coordinates are relative to the view, so adding the view's left and top moves
     * them into the parent frame that viewRect uses. The test is the same as 0 <= x < width and 0
     * <= y < height. A view at left 100 with width 50 accepts x from 0 to 49.
     */
    private boolean isMotionEventInsideView(View view, MotionEvent event) {
        Rect viewRect = new Rect(view.getLeft(),view.getTop(),view.getRight(),view.getBottom());
        return viewRect.contains(view.getLeft()+(int) event.getX(), view.getTop()+(int) event.getY());
    }
    /**
     * Sends the finance enquiry with carId, the active id and user id from SavePref, and the rate
     * and weeklyPrice fields as strings. Those fields hold what the last fill method computed, or
     * "", 0.0 and 0.0 if none has run.
     */
    private void send_finance_request() {
        progress.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RawPublicApis myService1 = retrofit.create(RawPublicApis.class);
        Call<SendEnquiry_response> call = myService1.sendFinanceRequest(carId, savePref.getactiveid(), String.valueOf(savePref.getUserId("user_id")), String.valueOf(rate), String.valueOf(weeklyPrice));
        call.enqueue(new Callback<SendEnquiry_response>() {
            @Override
            public void onResponse(Call<SendEnquiry_response> call, Response<SendEnquiry_response> response) {
                // A response with no parsed body, such as an HTTP error, goes through onFailure.
                // That path dismisses the spinner and toasts a message like "HTTP 500".
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                // Success and a server refusal are handled alike: both show the server's status
                // message.
                if (response.body().getStatus().getCode().equals("1")) {
                    Toast.makeText(CarDetailsActivity.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(CarDetailsActivity.this, response.body().getStatus().getMessage(),Toast.LENGTH_LONG).show();
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<SendEnquiry_response> call, Throwable t) {
                progress.dismiss();
                Toast.makeText(CarDetailsActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Queues the car lookup for the given id along with Utill.security_key and shows the spinner.
     * enqueue returns at once, so the method returns before any response. The fetched cars reach
     * carDetailsList and the screen only inside onResponse.
     */
    private ArrayList<CarDetailsResponse.Body> checkCarExist(String value) {
        progress.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RawPublicApis myService1 = retrofit.create(RawPublicApis.class);
        Call<CarDetailsResponse> call = myService1.checkCarExist(value, Utill.security_key);
        call.enqueue(new Callback<CarDetailsResponse>() {
            @Override
            public void onResponse(Call<CarDetailsResponse> call, Response<CarDetailsResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // Status code "1" means the server found cars. Any other code just dismisses the
                // spinner and leaves the screen empty.
                if (response.body().getStatus().getCode().equals("1")) {
                    // setData parses price and year without its own guard. A
                    // malformed value from the server is caught here, and the screen is left
                    // partly filled.
                    try {
                        // Replaces the field instead of appending, so a repeated lookup doesn't
                        // mix old and new cars. The first car is the one shown.
                        carDetailsList = new ArrayList<>();
                        carDetailsList.addAll(response.body().getBody());

                        setData(carDetailsList, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<CarDetailsResponse> call, Throwable t) {
                progress.dismiss();
                Toast.makeText(CarDetailsActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        return carDetailsList;

    }

    /**
     * Posts a like or reject for the receiver named in the launch extras. It sends the user id,
     * the receiver id, the status field ("1" for like, "2" for reject), the security key and the
     * active id.
     */
    private void acceptCar() {
        progress.show();

        Log.e("Car Details", "user_id==" + savePref.getUserId("user_id"));
        Log.e("Car Details", "receiver_id==" + getIntent().getStringExtra("receiver_id"));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RawPublicApis myService1 = retrofit.create(RawPublicApis.class);
        Call<AcceptCar_response> call = myService1.acceptCar(String.valueOf(savePref.getUserId("user_id")), getIntent().getStringExtra("receiver_id"), status, Utill.security_key, savePref.getactiveid());
        call.enqueue(new Callback<AcceptCar_response>() {
            @Override
            public void onResponse(Call<AcceptCar_response> call, Response<AcceptCar_response> response) {
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // Server code "1" means the choice was saved. Any other code leaves the user on
                // this screen with the server's message.
                if (response.body().getStatus().getCode().equals("1")) {
                    // Only a like continues to the chat. The launch status decides which list
                    // supplies the car id and cover image, and each chosen record needs at least
                    // one entry in getImageDatas.
                    if (status.equals("1")) {
                        if (getIntent().getStringExtra("status").equals("3")) {
                            Intent intent = new Intent(CarDetailsActivity.this, ChattingActivity.class);
                            intent.putExtra("receiver_id", receiver_id);
                            intent.putExtra("from", "other");
                            intent.putExtra("username", getIntent().getStringExtra("username"));
                            // This reads the offer shown (the "position" extra) together with the
                            // un_car_id returned by the accept call.
                            intent.putExtra("car_id", offerArrayList.get(getIntent().getIntExtra("position", position)).getId());
                            intent.putExtra("un_car_id", response.body().getBody().getUn_car_id());
                            intent.putExtra("car_image", offerArrayList.get(getIntent().getIntExtra("position", position)).getImageDatas().get(0).getImage());
                            intent.putExtra("user_block", "");
                            intent.putExtra("my_block", "");
                            intent.putExtra("status", "1");
                            // The phone passed on is text_phn's text, which the fill method loaded
                            // from the car record, or is empty if it was never set.
                            intent.putExtra("phone", text_phn.getText());
                            startActivity(intent);
                            finish();
                        } else if (getIntent().getStringExtra("status").equals("offer_sent")) {
                            Intent in = new Intent(CarDetailsActivity.this, ChattingActivity.class);
                            in.putExtra("receiver_id", receiver_id);
                            in.putExtra("from", "other");
                            in.putExtra("username", getIntent().getStringExtra("username"));
                            in.putExtra("car_id", sendArrayList.get(0).getId());
                            in.putExtra("un_car_id", response.body().getBody().getUn_car_id());
                            in.putExtra("car_image", sendArrayList.get(0).getImageDatas().get(0).getImage());
                            in.putExtra("user_block", "");
                            in.putExtra("my_block", "");
                            in.putExtra("status", "1");
                            in.putExtra("phone", text_phn.getText());
                            startActivity(in);
                            finish();
                        } else {
                            Intent ini = new Intent(CarDetailsActivity.this, ChattingActivity.class);
                            ini.putExtra("receiver_id", receiver_id);
                            ini.putExtra("from", "other");
                            ini.putExtra("username", getIntent().getStringExtra("username"));
                            ini.putExtra("car_id", carDetailsList.get(0).getId());
                            ini.putExtra("un_car_id", response.body().getBody().getUn_car_id());
                            ini.putExtra("car_image", carDetailsList.get(0).getImageDatas().get(0).getImage());
                            ini.putExtra("user_block", "");
                            ini.putExtra("my_block", "");
                            ini.putExtra("status", "1");
                            ini.putExtra("phone", text_phn.getText());
                            startActivity(ini);
                            finish();
                        }
                    } else {
                        Intent intent = new Intent(CarDetailsActivity.this, OfferMatchesActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Toast.makeText(CarDetailsActivity.this, response.body().getStatus().getMessage(),Toast.LENGTH_LONG).show();
                }
                progress.dismiss();
            }

            // A network failure also lands on a fresh OfferMatchesActivity, with no toast
            // explaining the error.
            @Override
            public void onFailure(Call<AcceptCar_response> call, Throwable t) {
                progress.dismiss();
                Intent intent = new Intent(CarDetailsActivity.this, OfferMatchesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Withdraws a sent offer identified by the "cancel_id" launch extra. Success and network
     * failure both reset to a fresh OfferMatchesActivity task, while a server refusal only toasts
     * and keeps the screen open.
     */
    private void cancel_like() {
        progress.show();

        Log.e("Car Details", "user_id==" + savePref.getUserId("user_id"));
        Log.e("Car Details", "receiver_id==" + getIntent().getStringExtra("receiver_id"));
        Log.e("Car Details", "cancel_id==" + getIntent().getStringExtra("cancel_id"));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RawPublicApis myService1 = retrofit.create(RawPublicApis.class);
        Call<SendEnquiry_response> call = myService1.cancel_like(getIntent().getStringExtra("cancel_id"), Utill.security_key, String.valueOf(savePref.getUserId("user_id")));
        call.enqueue(new Callback<SendEnquiry_response>() {
            @Override
            public void onResponse(Call<SendEnquiry_response> call, Response<SendEnquiry_response> response) {
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                if (response.body().getStatus().getCode().equals("1")) {
                    Intent in = new Intent(CarDetailsActivity.this, OfferMatchesActivity.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(in);
                    finish();
                } else {
                    Toast.makeText(CarDetailsActivity.this, response.body().getStatus().getMessage(),Toast.LENGTH_LONG).show();
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<SendEnquiry_response> call, Throwable t) {
                progress.dismiss();
                Intent in = new Intent(CarDetailsActivity.this, OfferMatchesActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
                finish();
            }
        });
    }

    /**
     * Fills the screen from the server record at position and sets carId, rate and weeklyPrice.
     * The steps run in order: images, specs, price, the market label (txt1) for users whose saved
     * country is Australia, finance visibility, then the loan quote. Parsing the price throws on a
     * non-numeric value and stops the steps after it.
     */
    public void setData(ArrayList<CarDetailsResponse.Body> car_data, int position) {
        // The adapter gets the car's image list together with the status and receiver extras.
        ViewPagerAdapter adapter = new ViewPagerAdapter(CarDetailsActivity.this, car_data.get(position).getImageDatas(), getIntent().getStringExtra("status"), getIntent().getStringExtra("receiver_id"));
        viewPager.setAdapter(adapter);
        carId = car_data.get(position).getId();

        // The fuel economy figure is what goes into the odometer view. An unparsable value stays
        // as the raw string.
        textOdometer.setText(car_data.get(position).getFuel_economy_combined());
        // For example, "7.4" prints as 7, because formatter keeps no fraction digits.
        try {
            double parsed = Double.parseDouble(car_data.get(position).getFuel_economy_combined());
            String odometer = formatter.format(parsed);
            textOdometer.setText(odometer);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        textCylinders.setText(car_data.get(position).getEngin());

        // Any transmission containing "Auto" (case-sensitive) shows Auto. Anything else, including
        // an empty value, shows Manual.
        if (car_data.get(position).getTransmission().contains("Auto")) {
            textTrans.setText("Auto");
        } else {
            textTrans.setText("Manual");
        }
        textState.setText(car_data.get(position).getState());
        // An empty body keeps whatever textGear held before.
        if (!car_data.get(position).getBody().isEmpty()) {
            textGear.setText(car_data.get(position).getBody());
        }
        textPostcode.setText(car_data.get(position).getPost_code());
        textCountry.setText(car_data.get(position).getCountry());

        // Both branches hide the number views. The phone is loaded only for paid "2", where the
        // call button and the chat extras use it.
        if (car_data.get(position).getPaid().equals("2")) {
            phn_no.setVisibility(View.GONE);
            text_phn.setVisibility(View.GONE);
            text_phn.setText(car_data.get(position).getPhone());
        } else {
            phn_no.setVisibility(View.GONE);
            text_phn.setVisibility(View.GONE);
        }

        textCarDesc.setText(car_data.get(position).getDescription());
        textCarName.setText(car_data.get(position).getYear() + " " + car_data.get(position).getMake() + " " + car_data.get(position).getModel() + " " + car_data.get(position).getModel_trim());
        // The price is parsed as a double here but with Integer.parseInt further down. A decimal
        // price displays here but must be a whole number for the later steps.
        String value = formatter.format(Double.parseDouble(car_data.get(position).getPrice()));
        textCarCost.setText("$ " + value);

        // For statuses "3" and "offer_sent", onCreate shows layout_like again after the fill, so
        // this hide only sticks for the other screens.
        layout_like.setVisibility(View.GONE);

        // The market comparison depends on the user's saved country, not the listing's. Users
        // elsewhere get an empty label.
        if (savePref.getCountry().equals("Australia")) {
            double difference = 0.0;
            // An avg_price of "0" means there is no market average to compare with.
            if (!car_data.get(position).getAvg_price().equals("0")) {
                // For paid type "2", the average is raised by a price tier before the comparison:
                // 10% under 20000, 7% from 20000 to 49999, and 5% from 50000 up. A price of 18000
                // with an average of 16000 compares against 17600, giving a difference of +400.
                if (car_data.get(position).getPaid().equals("2")) {
                    if (Integer.parseInt(car_data.get(position).getPrice()) < 20000) {
                        double carPrice = Double.parseDouble(car_data.get(position).getPrice());
                        double avPrice = Double.parseDouble(car_data.get(position).getAvg_price()) * 1.10;
                        difference = carPrice - avPrice;
                    } else if ((Integer.parseInt(car_data.get(position).getPrice()) >= 20000) && Integer.parseInt(car_data.get(position).getPrice()) < 50000) {
                        double carPrice = Double.parseDouble(car_data.get(position).getPrice());
                        double avPrice = Double.parseDouble(car_data.get(position).getAvg_price()) * 1.07;
                        difference = carPrice - avPrice;
                    } else if (Integer.parseInt(car_data.get(position).getPrice()) < 50000) {
                    } else {
                        // Reached for prices of 50000 and above.
                        double carPrice = Double.parseDouble(car_data.get(position).getPrice());
                        double avPrice = Double.parseDouble(car_data.get(position).getAvg_price()) * 1.05;
                        difference = carPrice - avPrice;
                    }
                } else {
                    // Other paid types compare against the raw average. A price of 15000 with an
                    // average of 16000 gives a difference of -1000.
                    double carPrice = Double.parseDouble(car_data.get(position).getPrice());
                    double avPrice = Double.parseDouble(car_data.get(position).getAvg_price());
                    difference = carPrice - avPrice;
                }
            } else {
                // Without an average, paid type "3" gets a blank label. Every other type gets a
                // small gray "Uncertain".
                if (car_data.get(position).getPaid().equals("3")) {
                    txt1.setText("");
                } else {
                    txt1.setText("Uncertain");
                    Spannable spannable = new SpannableString(txt1.getText().toString());
                    spannable.setSpan(new RelativeSizeSpan(.7f), 0, txt1.getText().toString().length(), 0);
                    spannable.setSpan(new ForegroundColorSpan(Color.GRAY), 0, txt1.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txt1.setText(spannable);
                }
            }
            // The sign decides the wording and colour, and the absolute value is what gets
            // printed.
            double dAbs = 0;
            if (difference < 0) {
                dAbs = -difference;
            } else {
                dAbs = difference;
            }
            if (!car_data.get(position).getAvg_price().equals("0")) {
                // When the user's saved paid flag is "1", the amount is shown. A difference of
                // +400 reads "$400 Above MKT" in orange, and a difference of exactly 0 counts as
                // Under MKT in green.
                if (savePref.getpaid().equals("1")) {
                    if (difference > 0) {
                        txt1.setTextColor(getResources().getColor(R.color.orange));
                        if (car_data.get(position).getPaid().equals("1")) {
                            txt1.setText("$" + formatter.format(dAbs) + " Above MKT");
                        } else {
                            txt1.setText("$" + formatter.format(dAbs) + " Above MKT");
                        }
                    } else {
                        txt1.setTextColor(getResources().getColor(R.color.green));
                        if (car_data.get(position).getPaid().equals("1")) {
                            txt1.setText("$" + formatter.format(dAbs) + " Under MKT");
                        } else {
                            txt1.setText("$" + formatter.format(dAbs) + " Under MKT");
                        }
                    }
                    Log.e("size", ":" + difference + ",," + car_data.get(position).getAvg_price() + ",," + car_data.get(position).getPrice());
                    Spannable spannable = new SpannableString(txt1.getText().toString());
                    // The span start is the formatted amount's length plus 2, which skips the "$",
                    // the digits and the space. In "$400 Above MKT" it starts at index 5, and in
                    // "$1,200 Under MKT" at 7, so only the words are shrunk and grayed.
                    spannable.setSpan(new RelativeSizeSpan(.7f), (formatter.format(dAbs).length() + 2), txt1.getText().toString().length(), 0);
                    spannable.setSpan(new ForegroundColorSpan(Color.GRAY), (formatter.format(dAbs).length() + 2), txt1.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txt1.setText(spannable);
                } else {
                    // Other users see only the direction. Here the size and gray spans cover the
                    // whole label.
                    txt1.setTextColor(getResources().getColor(R.color.hint));
                    if (difference > 0) {
                        txt1.setTextColor(getResources().getColor(R.color.orange));
                        if (car_data.get(position).getPaid().equals("1")) {
                            txt1.setText("Above MKT");
                        } else {
                            txt1.setText("Above MKT");
                        }
                    } else {
                        txt1.setTextColor(getResources().getColor(R.color.green));
                        if (car_data.get(position).getPaid().equals("1")) {
                            txt1.setText("Under MKT");
                        } else {
                            txt1.setText("Under MKT");
                        }
                    }
                    Log.e("size", ":" + difference + ",," + car_data.get(position).getAvg_price() + ",," + car_data.get(position).getPrice());
                    Spannable spannable = new SpannableString(txt1.getText().toString());
                    spannable.setSpan(new RelativeSizeSpan(.7f), 0, txt1.getText().toString().length(), 0);
                    spannable.setSpan(new ForegroundColorSpan(Color.GRAY), 0, txt1.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txt1.setText(spannable);
                    Log.e("size", ":" + txt1.getText().toString().length());
                }
            }
        } else {
            txt1.setText("");
        }

        // The finance row depends on the listing's country. It is shown only for Australia or New
        // Zealand, paid type other than "3", and a whole-number price of at least 5000.
        if (car_data.get(position).getCountry().equals("Australia") || car_data.get(position).getCountry().equals("New Zealand")) {
            if (car_data.get(position).getPaid().equals("3")) {
                financeLayout.setVisibility(View.GONE);
            } else if (Integer.parseInt(car_data.get(position).getPrice()) < 5000) {
                financeLayout.setVisibility(View.GONE);
            } else {
                financeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            financeLayout.setVisibility(View.GONE);
        }

        // Car age is the current calendar year minus the model year, so a car whose model year is
        // this year has age 0.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        if (!car_data.get(position).getYear().equals("")) {
            int car_year = Integer.parseInt(car_data.get(position).getYear());
            int car_age = year - car_year;
            Log.d("year", "=====" + car_age);
            int price = Integer.parseInt(car_data.get(position).getPrice());
            Log.d("carPrice", "=====" + price);
            // Rate table by age (0, 1–3, 4–6, 7+) and price band (under 10000, 10000–29999,
            // 30000–49999, 50000 and up). A 2-year-old car at 20000 gets 7.5%. A model year later
            // than the current one gives a negative age, no band matches, and rate keeps its
            // previous value, which is 0 on the first fill.
            if (car_age == 0) {
                if (price < 10000) {
                    rate = 8.9;
                } else if (price > 9999 && price < 30000) {
                    rate = 6.9;
                } else if (price > 29999 && price < 50000) {
                    rate = 6.5;
                } else if (price > 49999) {
                    rate = 5.9;
                }
            } else if (car_age > 0 && car_age < 4) {
                if (price < 10000) {
                    rate = 9.5;
                } else if (price > 9999 && price < 30000) {
                    rate = 7.5;
                } else if (price > 29999 && price < 50000) {
                    rate = 6.9;
                } else if (price > 49999) {
                    rate = 6.5;
                }
            } else if (car_age > 3 && car_age < 7) {
                if (price < 10000) {
                    rate = 9.9;
                } else if (price > 9999 && price < 30000) {
                    rate = 7.9;
                } else if (price > 29999 && price < 50000) {
                    rate = 7.5;
                } else if (price > 49999) {
                    rate = 6.9;
                }
            } else if (car_age > 6) {
                if (price < 10000) {
                    rate = 10.5;
                } else if (price > 9999 && price < 30000) {
                    rate = 8.5;
                } else if (price > 29999 && price < 50000) {
                    rate = 7.9;
                } else if (price > 49999) {
                    rate = 7.5;
                }
            }

            //Loan calculation
            // Convert Rate to Monthly Rate
            double monthlyRate = (rate / 100) / 12;

            // The whole price is financed over 60 months as an amortised loan: price divided by
            // ((1+r)^n − 1) / (r(1+r)^n). For 20000 at 7.5%, r = 0.00625, (1+r)^60 ≈ 1.4533, the
            // factor is ≈ 49.90 and the monthly payment is ≈ 400.77.
            int loanValue = Integer.parseInt(car_data.get(position).getPrice());

            double loanTermMonths = 5 * 12;
            double monthlyPayments = loanValue / ((Math.pow(1 + monthlyRate, loanTermMonths) - 1) / (monthlyRate * Math.pow(1 + monthlyRate, loanTermMonths)));
            // The weekly figure is monthly × 12 / 52: 400.77 becomes about 92.48, shown as
            // $92/week after the int cast. With a rate of 0 the factor is 0/0, the payment becomes
            // NaN, and the cast shows $0.
            double weeklyPayments = monthlyPayments * 12 / 52;
            weeklyPrice = weeklyPayments;
            financeText.setText("Finance This Car From $" + String.valueOf((int) weeklyPrice) + "/week");
            finance_Text.setText("(5 Years @ " + rate + "% PA)");

        } else {
            financeText.setText("Finance This Car From $" + String.valueOf((int)weeklyPrice) + "/week");
            finance_Text.setText("(5 Years @ " + rate + "% PA)");
        }
    }

    /**
     * Fills the screen for a received offer from OffersResponse.Body records. It uses the same
     * steps, rate table and loan formula as setData but leaves the market label txt1 unchanged.
     */
    public void setofferdata(ArrayList<OffersResponse.Body> carDetailsList, int position) {

        ViewPagerAdapter adapter = new ViewPagerAdapter(CarDetailsActivity.this, carDetailsList.get(position).getImageDatas(), getIntent().getStringExtra("status"), getIntent().getStringExtra("receiver_id"));
        viewPager.setAdapter(adapter);
        carId = carDetailsList.get(position).getId();

        // Shows the raw fuel figure first, so an unparsable value still appears as it came.
        textOdometer.setText(carDetailsList.get(position).getFuel_economy_combined());
        try {
            double parsed = Double.parseDouble(carDetailsList.get(position).getFuel_economy_combined());
            String odometer = formatter.format(parsed);
            textOdometer.setText(odometer);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        textCylinders.setText(carDetailsList.get(position).getEngin());

        if (carDetailsList.get(position).getTransmission().contains("Auto")) {
            textTrans.setText("Auto");
        } else {
            textTrans.setText("Manual");
        }
        textState.setText(carDetailsList.get(position).getState());
        if (!carDetailsList.get(position).getBody().isEmpty()) {
            textGear.setText(carDetailsList.get(position).getBody());
        }
        textPostcode.setText(carDetailsList.get(position).getPost_code());
        textCountry.setText(carDetailsList.get(position).getCountry());

        // As in setData, the number views stay hidden, and the phone is loaded only for paid "2".
        if (carDetailsList.get(position).getPaid().equals("2")) {
            phn_no.setVisibility(View.GONE);
            text_phn.setVisibility(View.GONE);
            text_phn.setText(carDetailsList.get(position).getPhone());
        } else {
            phn_no.setVisibility(View.GONE);
            text_phn.setVisibility(View.GONE);
        }

        textCarDesc.setText(carDetailsList.get(position).getDescription());
        textCarName.setText(carDetailsList.get(position).getYear() + " " + carDetailsList.get(position).getMake() + " " + carDetailsList.get(position).getModel() + " " + carDetailsList.get(position).getModel_trim());
        // The display accepts a decimal price, but the finance check and rate bands below need a
        // whole number.
        String value = formatter.format(Double.parseDouble(carDetailsList.get(position).getPrice()));
        textCarCost.setText("$ " + value);

        layout_like.setVisibility(View.GONE);

        // Same finance row rule: Australia or New Zealand, paid type other than "3", and a price
        // of at least 5000.
        if (carDetailsList.get(position).getCountry().equals("Australia") || carDetailsList.get(position).getCountry().equals("New Zealand")) {
            if (carDetailsList.get(position).getPaid().equals("3")) {
                financeLayout.setVisibility(View.GONE);
            } else if (Integer.parseInt(carDetailsList.get(position).getPrice()) < 5000) {
                financeLayout.setVisibility(View.GONE);
            } else {
                financeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            financeLayout.setVisibility(View.GONE);
        }

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // An empty year skips the rate table and the loan maths, leaving the previous quote in the
        // text.
        if (!carDetailsList.get(position).getYear().equals("")) {
            int car_year = Integer.parseInt(carDetailsList.get(position).getYear());
            int car_age = year - car_year;
            Log.d("year", "=====" + car_age);
            int price = Integer.parseInt(carDetailsList.get(position).getPrice());
            Log.d("carPrice", "=====" + price);
            // Same age and price bands as in setData. For example, a 5-year-old car at 35000 gets
            // 7.5%.
            if (car_age == 0) {
                if (price < 10000) {
                    rate = 8.9;
                } else if (price > 9999 && price < 30000) {
                    rate = 6.9;
                } else if (price > 29999 && price < 50000) {
                    rate = 6.5;
                } else if (price > 49999) {
                    rate = 5.9;
                }
            } else if (car_age > 0 && car_age < 4) {
                if (price < 10000) {
                    rate = 9.5;
                } else if (price > 9999 && price < 30000) {
                    rate = 7.5;
                } else if (price > 29999 && price < 50000) {
                    rate = 6.9;
                } else if (price > 49999) {
                    rate = 6.5;
                }
            } else if (car_age > 3 && car_age < 7) {
                if (price < 10000) {
                    rate = 9.9;
                } else if (price > 9999 && price < 30000) {
                    rate = 7.9;
                } else if (price > 29999 && price < 50000) {
                    rate = 7.5;
                } else if (price > 49999) {
                    rate = 6.9;
                }
            } else if (car_age > 6) {
                if (price < 10000) {
                    rate = 10.5;
                } else if (price > 9999 && price < 30000) {
                    rate = 8.5;
                } else if (price > 29999 && price < 50000) {
                    rate = 7.9;
                } else if (price > 49999) {
                    rate = 7.5;
                }
            }

            //Loan calculation
            // Convert Rate to Monthly Rate
            double monthlyRate = (rate / 100) / 12;

            int loanValue = Integer.parseInt(carDetailsList.get(position).getPrice());

            double loanTermMonths = 5 * 12;
            // Standard 60-month annuity payment on the full price. At 35000 and 7.5%, it comes to
            // about 701 a month, or about $161/week.
            double monthlyPayments = loanValue / ((Math.pow(1 + monthlyRate, loanTermMonths) - 1) / (monthlyRate * Math.pow(1 + monthlyRate, loanTermMonths)));
            double weeklyPayments = monthlyPayments * 12 / 52;
            weeklyPrice = weeklyPayments;
            financeText.setText("Finance This Car From $" + String.valueOf((int) weeklyPrice) + "/week");
            finance_Text.setText("(5 Years @ " + rate + "% PA)");

        } else {
            financeText.setText("Finance This Car From $" + String.valueOf((int)weeklyPrice) + "/week");
            finance_Text.setText("(5 Years @ " + rate + "% PA)");
        }
    }

    /**
     * Fills the screen for an offer the user sent, from OffersResponse.send records, and also
     * leaves txt1 unchanged. Unlike the other fill methods, it skips an empty fuel figure and
     * retries a failed parse with commas changed to dots.
     */
    public void setoffersentdata(ArrayList<OffersResponse.send> carDetailsList, int position) {

        ViewPagerAdapter adapter = new ViewPagerAdapter(CarDetailsActivity.this, carDetailsList.get(position).getImageDatas(), getIntent().getStringExtra("status"), getIntent().getStringExtra("receiver_id"));
        viewPager.setAdapter(adapter);
        carId = carDetailsList.get(position).getId();

        textOdometer.setText(carDetailsList.get(position).getFuel_economy_combined());
        String odometer;
        // An empty fuel figure keeps the empty raw text and skips parsing.
        if (!carDetailsList.get(position).getFuel_economy_combined().isEmpty()) {
            try {
                double parsed = Double.parseDouble(carDetailsList.get(position).getFuel_economy_combined());
                odometer = formatter.format(parsed);
                textOdometer.setText(odometer);
            } catch (Exception e) {
                // retry with a comma decimal separator
                double parsed = Double.parseDouble(carDetailsList.get(position).getFuel_economy_combined().replace(",", "."));
                odometer = formatter.format(parsed);
                textOdometer.setText(odometer);
            }
        }
        textCylinders.setText(carDetailsList.get(position).getEngin());

        if (carDetailsList.get(position).getTransmission().contains("Auto")) {
            textTrans.setText("Auto");
        } else {
            textTrans.setText("Manual");
        }
        textState.setText(carDetailsList.get(position).getState());
        if (!carDetailsList.get(position).getBody().isEmpty()) {
            textGear.setText(carDetailsList.get(position).getBody());
        }
        textPostcode.setText(carDetailsList.get(position).getPost_code());
        textCountry.setText(carDetailsList.get(position).getCountry());

        // Phone handling matches the other fill methods: both views hidden, and the number loaded
        // only for paid "2".
        if (carDetailsList.get(position).getPaid().equals("2")) {
            phn_no.setVisibility(View.GONE);
            text_phn.setVisibility(View.GONE);
            text_phn.setText(carDetailsList.get(position).getPhone());
        } else {
            phn_no.setVisibility(View.GONE);
            text_phn.setVisibility(View.GONE);
        }

        textCarDesc.setText(carDetailsList.get(position).getDescription());
        textCarName.setText(carDetailsList.get(position).getYear() + " " + carDetailsList.get(position).getMake() + " " + carDetailsList.get(position).getModel() + " " + carDetailsList.get(position).getModel_trim());
        String value = formatter.format(Double.parseDouble(carDetailsList.get(position).getPrice()));
        textCarCost.setText("$ " + value);

        layout_like.setVisibility(View.GONE);

        // Same finance row rule as the other fill methods.
        if (carDetailsList.get(position).getCountry().equals("Australia") || carDetailsList.get(position).getCountry().equals("New Zealand")) {
            if (carDetailsList.get(position).getPaid().equals("3")) {
                financeLayout.setVisibility(View.GONE);
            } else if (Integer.parseInt(carDetailsList.get(position).getPrice()) < 5000) {
                financeLayout.setVisibility(View.GONE);
            } else {
                financeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            financeLayout.setVisibility(View.GONE);
        }

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Same rate table and loan maths as setData, based on this record's year and whole-number
        // price.
        if (!carDetailsList.get(position).getYear().equals("")) {
            int car_year = Integer.parseInt(carDetailsList.get(position).getYear());
            int car_age = year - car_year;
            Log.d("year", "=====" + car_age);
            int price = Integer.parseInt(carDetailsList.get(position).getPrice());
            Log.d("carPrice", "=====" + price);
            if (car_age == 0) {
                if (price < 10000) {
                    rate = 8.9;
                } else if (price > 9999 && price < 30000) {
                    rate = 6.9;
                } else if (price > 29999 && price < 50000) {
                    rate = 6.5;
                } else if (price > 49999) {
                    rate = 5.9;
                }
            } else if (car_age > 0 && car_age < 4) {
                if (price < 10000) {
                    rate = 9.5;
                } else if (price > 9999 && price < 30000) {
                    rate = 7.5;
                } else if (price > 29999 && price < 50000) {
                    rate = 6.9;
                } else if (price > 49999) {
                    rate = 6.5;
                }
            } else if (car_age > 3 && car_age < 7) {
                if (price < 10000) {
                    rate = 9.9;
                } else if (price > 9999 && price < 30000) {
                    rate = 7.9;
                } else if (price > 29999 && price < 50000) {
                    rate = 7.5;
                } else if (price > 49999) {
                    rate = 6.9;
                }
            } else if (car_age > 6) {
                if (price < 10000) {
                    rate = 10.5;
                } else if (price > 9999 && price < 30000) {
                    rate = 8.5;
                } else if (price > 29999 && price < 50000) {
                    rate = 7.9;
                } else if (price > 49999) {
                    rate = 7.5;
                }
            }


            //Loan calculation
            // Convert Rate to Monthly Rate
            double monthlyRate = (rate / 100) / 12;

            int loanValue = Integer.parseInt(carDetailsList.get(position).getPrice());

            double loanTermMonths = 5 * 12;
            // Monthly annuity payment over 5 × 12 months, converted to weekly below using 12 / 52.
            double monthlyPayments = loanValue / ((Math.pow(1 + monthlyRate, loanTermMonths) - 1) / (monthlyRate * Math.pow(1 + monthlyRate, loanTermMonths)));
            double weeklyPayments = monthlyPayments * 12 / 52;
            weeklyPrice = weeklyPayments;
            financeText.setText("Finance This Car From $" + String.valueOf((int)weeklyPrice) + "/week");
            finance_Text.setText("(5 Years @ " + rate + "% PA)");

        } else {
            financeText.setText("Finance This Car From $" + String.valueOf((int)weeklyPrice) + "/week");
            finance_Text.setText("(5 Years @ " + rate + "% PA)");
        }
    }

    /**
     * Fills the screen from the single record passed serialized in the intent for status "0". It
     * follows setData's steps, including the Australia-only market label.
     */
    public void setDataParceleable(CarDetailsResponse.Body car_data, int position) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(CarDetailsActivity.this, car_data.getImageDatas(), getIntent().getStringExtra("status"), getIntent().getStringExtra("receiver_id"));
        viewPager.setAdapter(adapter);


        textOdometer.setText(car_data.getFuel_economy_combined());
        try {
            double parsed = Double.parseDouble(car_data.getFuel_economy_combined());
            String odometer = formatter.format(parsed);
            textOdometer.setText(odometer);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // carId is set after the fuel parse. A parse failure there is caught, so carId is still
        // set.
        carId = car_data.getId();
        textCylinders.setText(car_data.getEngin());

        if (car_data.getTransmission().contains("Auto")) {
            textTrans.setText("Auto");
        } else {
            textTrans.setText("Manual");
        }
        textState.setText(car_data.getState());
        if (!car_data.getBody().isEmpty()) {
            textGear.setText(car_data.getBody());
        }
        textPostcode.setText(car_data.getPost_code());
        textCountry.setText(car_data.getCountry());

        // Here the phone is always loaded into text_phn and hidden unless paid is "2". phn_no
        // isn't changed by this method.
        if (!car_data.getPaid().equals("2")) {
            text_phn.setVisibility(View.GONE);
        }
        text_phn.setText(car_data.getPhone());
        textCarDesc.setText(car_data.getDescription());
        textCarName.setText(car_data.getYear() + " " + car_data.getMake() + " " + car_data.getModel() + " " + car_data.getModel_trim());
        String value = formatter.format(Double.parseDouble(car_data.getPrice()));
        textCarCost.setText("$ " + value);

        layout_like.setVisibility(View.GONE);

        // Market label rule as in setData: applied only when the user's saved country is
        // Australia, with tiers applied to the average for paid "2".
        if (savePref.getCountry().equals("Australia")) {
            double difference = 0.0;
            if (!car_data.getAvg_price().equals("0")) {
                if (car_data.getPaid().equals("2")) {
                    if (Integer.parseInt(car_data.getPrice()) < 20000) {
                        double carPrice = Double.parseDouble(car_data.getPrice());
                        double avPrice = Double.parseDouble(car_data.getAvg_price()) * 1.10;
                        difference = carPrice - avPrice;
                    } else if ((Integer.parseInt(car_data.getPrice()) >= 20000) && Integer.parseInt(car_data.getPrice()) < 50000) {
                        double carPrice = Double.parseDouble(car_data.getPrice());
                        double avPrice = Double.parseDouble(car_data.getAvg_price()) * 1.07;
                        difference = carPrice - avPrice;
                    } else if (Integer.parseInt(car_data.getPrice()) < 50000) {

                    } else {
                        double carPrice = Double.parseDouble(car_data.getPrice());
                        double avPrice = Double.parseDouble(car_data.getAvg_price()) * 1.05;
                        difference = carPrice - avPrice;
                    }
                } else {
                    double carPrice = Double.parseDouble(car_data.getPrice());
                    double avPrice = Double.parseDouble(car_data.getAvg_price());
                    difference = carPrice - avPrice;
                }
            } else {
                if (car_data.getPaid().equals("3")) {
                    txt1.setText("");
                } else {
                    txt1.setText("Uncertain");
                    Spannable spannable = new SpannableString(txt1.getText().toString());
                    spannable.setSpan(new RelativeSizeSpan(.7f), 0, txt1.getText().toString().length(), 0);
                    spannable.setSpan(new ForegroundColorSpan(Color.GRAY), 0, txt1.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txt1.setText(spannable);
                }
            }
            double dAbs = 0;
            if (difference < 0) {
                dAbs = -difference;
            } else {
                dAbs = difference;
            }
            // Same label formatting as setData. The amount is shown only when the user's paid flag
            // is "1", and the span starts after "$", the number and the space.
            if (!car_data.getAvg_price().equals("0")) {
                if (savePref.getpaid().equals("1")) {
                    if (difference > 0) {
                        txt1.setTextColor(getResources().getColor(R.color.orange));
                        if (car_data.getPaid().equals("1")) {
                            txt1.setText("$" + formatter.format(dAbs) + " Above MKT");
                        } else {
                            txt1.setText("$" + formatter.format(dAbs) + " Above MKT");
                        }
                    } else {
                        txt1.setTextColor(getResources().getColor(R.color.green));
                        if (car_data.getPaid().equals("1")) {
                            txt1.setText("$" + formatter.format(dAbs) + " Under MKT");
                        } else {
                            txt1.setText("$" + formatter.format(dAbs) + " Under MKT");
                        }
                    }
                    Log.e("size", ":" + difference + ",," + car_data.getAvg_price() + ",," + car_data.getPrice());
                    Spannable spannable = new SpannableString(txt1.getText().toString());
                    spannable.setSpan(new RelativeSizeSpan(.7f), (formatter.format(dAbs).length() + 2), txt1.getText().toString().length(), 0);
                    spannable.setSpan(new ForegroundColorSpan(Color.GRAY), (formatter.format(dAbs).length() + 2), txt1.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txt1.setText(spannable);
                } else {
                    txt1.setTextColor(getResources().getColor(R.color.hint));
                    if (difference > 0) {
                        txt1.setTextColor(getResources().getColor(R.color.orange));
                        if (car_data.getPaid().equals("1")) {
                            txt1.setText("Above MKT");
                        } else {
                            txt1.setText("Above MKT");
                        }
                    } else {
                        txt1.setTextColor(getResources().getColor(R.color.green));
                        if (car_data.getPaid().equals("1")) {
                            txt1.setText("Under MKT");
                        } else {
                            txt1.setText("Under MKT");
                        }
                    }
                    Log.e("size", ":" + difference + ",," + car_data.getAvg_price() + ",," + car_data.getPrice());
                    Spannable spannable = new SpannableString(txt1.getText().toString());
                    spannable.setSpan(new RelativeSizeSpan(.7f), 0, txt1.getText().toString().length(), 0);
                    spannable.setSpan(new ForegroundColorSpan(Color.GRAY), 0, txt1.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txt1.setText(spannable);
                    Log.e("size", ":" + txt1.getText().toString().length());
                }
            }
        } else {
            txt1.setText("");
        }

        // Finance row visibility follows the listing's country, its paid type and the 5000 price
        // floor.
        if (car_data.getCountry().equals("Australia") || car_data.getCountry().equals("New Zealand")) {
            if (car_data.getPaid().equals("3")) {
                financeLayout.setVisibility(View.GONE);
            } else if (Integer.parseInt(car_data.getPrice()) < 5000) {
                financeLayout.setVisibility(View.GONE);
            } else {
                financeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            financeLayout.setVisibility(View.GONE);
        }

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        Log.d("current_year", "=====" + year);
        Log.d("car_year", "=====" + car_data.getYear());
        // The rate bands, 60-month annuity and weekly conversion match setData. A 10-year-old car
        // at 8000 gets 10.5%.
        if (!car_data.getYear().equals("")) {
            int car_year = Integer.parseInt(car_data.getYear());
            int car_age = year - car_year;
            Log.d("year", "=====" + car_age);
            int price = Integer.parseInt(car_data.getPrice());
            Log.d("carPrice", "=====" + price);
            if (car_age == 0) {
                if (price < 10000) {
                    rate = 8.9;
                } else if (price > 9999 && price < 30000) {
                    rate = 6.9;
                } else if (price > 29999 && price < 50000) {
                    rate = 6.5;
                } else if (price > 49999) {
                    rate = 5.9;
                }
            } else if (car_age > 0 && car_age < 4) {
                if (price < 10000) {
                    rate = 9.5;
                } else if (price > 9999 && price < 30000) {
                    rate = 7.5;
                } else if (price > 29999 && price < 50000) {
                    rate = 6.9;
                } else if (price > 49999) {
                    rate = 6.5;
                }
            } else if (car_age > 3 && car_age < 7) {
                if (price < 10000) {
                    rate = 9.9;
                } else if (price > 9999 && price < 30000) {
                    rate = 7.9;
                } else if (price > 29999 && price < 50000) {
                    rate = 7.5;
                } else if (price > 49999) {
                    rate = 6.9;
                }
            } else if (car_age > 6) {
                if (price < 10000) { 
                    rate = 10.5;
                } else if (price > 9999 && price < 30000) {
                    rate = 8.5;
                } else if (price > 29999 && price < 50000) {
                    rate = 7.9;
                } else if (price > 49999) {
                    rate = 7.5;
                }
            }

            //Loan calculation
            // Convert Rate to Monthly Rate
            double monthlyRate = (rate / 100) / 12;

            int loanValue = Integer.parseInt(car_data.getPrice());

            double loanTermMonths = 5 * 12;
            double monthlyPayments = loanValue / ((Math.pow(1 + monthlyRate, loanTermMonths) - 1) / (monthlyRate * Math.pow(1 + monthlyRate, loanTermMonths)));
            double weeklyPayments = monthlyPayments * 12 / 52;
            weeklyPrice = weeklyPayments;
            financeText.setText("Finance This Car From $" + String.valueOf((int)weeklyPrice) + "/week");
            finance_Text.setText("(5 Years @ " + rate + "% PA)");

        } else {
            financeText.setText("Finance This Car From $" + String.valueOf((int)weeklyPrice) + "/week");
            finance_Text.setText("(5 Years @ " + rate + "% PA)");
        }
    }

    /**
     * Each status branch ends in finish(), so the screen exits whatever the status. The status
     * field, which the cancel handler may have changed to "2", chooses the exit animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (getIntent().getStringExtra("status").equals("0")) {
           finish();
        } else if (getIntent().getStringExtra("status").equals("2")) {
            finish();
        } else if (getIntent().getStringExtra("status").equals("3")) {
           finish();
        } else if (getIntent().getStringExtra("status").equals("offer_sent")) {
            finish();
        } else {
            finish();
        }
        // Status "2" uses the right_to_left animation, matching back1. Other statuses use the same
        // slide as the back button.
        if (status.equals("2")) {
            overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
        } else {
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
    }
}
