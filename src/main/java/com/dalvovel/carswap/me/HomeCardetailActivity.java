/*
 * Shows one car listing passed in the launching intent as a serialized CarDetailsResponse.Body
 * under "car_data", and lets the user pass on it, make a cash offer, or offer their active car
 * plus cash. onCreate wires the views and touch handlers, fills them through setDataParceleable,
 * then reports the view to the server with tap_cars, while onMapReady drops a marker at the
 * listing's coordinates. The offer dialogs check the typed amount against thresholds taken from
 * the listing price, its lead_filetr percentage and the active car's price from SavePref, and only
 * an amount that passes reaches acceptCarExist. That method sends the shared fields status and
 * receiver_id, which its callers set beforehand, and reads the one-shot flags progressShow and
 * pageFinish.
 */
package com.dalvovel.carswap.me;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.adapter.ViewPagerAdapter;
import com.dalvovel.carswap.me.data.CarDetailsResponse;
import com.dalvovel.carswap.me.data.SendEnquiry_response;
import com.dalvovel.carswap.me.network.GetAsync;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.luseen.autolinklibrary.AutoLinkTextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Random;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as the map callback: getMapAsync in onCreate hands the ready GoogleMap to onMapReady. The
 * listing's paid code ("2", "3" or any other value) decides which rows, buttons and map are shown
 * and which offer checks apply.
 */
public class  HomeCardetailActivity  extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Supplies the user id, the active car id, the active car price and its trade price, all read
     * at the moment each request or dialog needs them.
     */
    SavePref savePref;
    /**
     * Request code matched in onRequestPermissionsResult, which then starts the call intent kept
     * in the intent field.
     */
    private static final int PERMISSION_CALL_PHONE = 101;

    ImageView img_logo, img_cancel, img_like, back, img_refresh, img_call;
    String username;
    TextView textCarName, textCarCost, textOdometer, textState, textGear, textBody, textColor, textWarenty, textCountry, textSeat,
            textDoors, textCylinders, textTrans, textPostcode,finance_Text,financeText;
    AutoLinkTextView textCarDesc;
    RelativeLayout financeLayout;
    ViewPager viewPager;
    /**
     * status and receiver_id are request fields for acceptCarExist: offer paths set status "1",
     * pass and dialog-cancel paths set "2", and receiver_id is always the listing id. is_email
     * comes from the launching intent and is forwarded as is, so it is null when that extra is
     * absent.
     */
    String car_id, status = "", receiver_id = "", un_car_id, is_email = "";
    /**
     * Threshold chosen in likeClicked from the listing's trade price and lead_filetr; the first
     * offer path opens only when it is above the estimated trade-in of the user's car.
     */
    Double newfilterprice = 0.0;

    ProgressDialog progress;
    /**
     * position only serves as the default for the "position" extra, which is 0. phone_width and
     * height start from the screen width in onCreate and are overwritten by each dialog image's
     * pre-draw listener.
     */
    int position, phone_width, height;

    TextView phn_no, lcn_no, text_phn, text_lcn_no;

    TextView state, odometer, gear, postcode, trans, engine, website, username_text,userText;


    LinearLayout layout_like, shareLay,userLay;

    /**
     * The same listing as the "car_data" extra, assigned in onCreate; sharing, calling, the
     * website link, tap_cars, the finance request and onMapReady all read it.
     */
    CarDetailsResponse.Body carDetailsList;
    /**
     * Replies for a cash offer under half of the reference amount; the paid "2" cash path in
     * refreshClicked uses its own local six-message array instead.
     */
    String[] array1 = {"Sorry, the seller cannot accept your offer, please make a better offer:", "Sorry, the seller cannot accept this offer, please make a better offer:", "Sorry, the seller cannot accept that offer, please make a better offer"};
    /**
     * Replies for an offer between half and 70 percent of the reference amount; one message is
     * picked at random each time.
     */
    String[] array = {"Your offer is close, but too low.. Please make a better offer:", "This offer is okay, but too low.. Please make a better offer:", "This car is worth a little more.. Please make a better offer:"};
    // Google Map
    private GoogleMap mMap;
    SupportMapFragment mapFragment;
    String car_image;
    double double_height;

/**
 * Groups thousands and drops decimals with half-even rounding, so 12345.6 becomes "12,346" and 7.5
 * becomes "8".
 */
DecimalFormat formatter;
   /**
    * Holds the last call intent so onRequestPermissionsResult can start it once CALL_PHONE is
    * granted.
    */
   Intent intent =  null;
    /**
     * Set by setDataParceleable from the car's age and price and sent by send_finance_request;
     * both stay 0 when the listing has no year.
     */
    double weeklyPrice = 0,rate = 0;

    /**
     * When "1", the next successful acceptCarExist response keeps this screen open and resets the
     * flag to "0"; otherwise success opens SingleSwapActivity and finishes this screen.
     */
    String pageFinish = "0";
    TextView websiteText;
    /**
     * Tells acceptCarExist to show the spinner; it is cleared as soon as the spinner is shown, so
     * each request that wants one must set it again.
     */
    boolean progressShow = false;


    /**
     * Shared by the four touch handlers: ACTION_DOWN arms it and ACTION_UP runs the button's
     * action only if it is still armed, clearing it so one press triggers one action.
     */
    boolean buttonClick = false;
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the map fragment and the views below can be looked
        // up.
        setContentView(R.layout.activity_home_cardetail);



        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The ready map arrives in onMapReady, which places a marker from carDetailsList.
        mapFragment.getMapAsync(this);

        // One spinner, not cancelable by the user, is shared by tap_cars, send_finance_request and
        // acceptCarExist, so each of them dismisses it in its own callbacks.
        progress=  new ProgressDialog(HomeCardetailActivity.this);
        progress.setMessage(getResources().getString(R.string.loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        // May be null; acceptCarExist passes it on unchanged.
        is_email =  getIntent().getStringExtra("is_email");


        savePref = new SavePref(getApplicationContext());
        img_refresh = findViewById(R.id.img_refresh);
        img_logo = findViewById(R.id.img_logo);
        layout_like = findViewById(R.id.layout_like);

        shareLay = findViewById(R.id.shareLay);
        img_cancel = findViewById(R.id.img_cancel);
        img_like = findViewById(R.id.img_like);
        img_call = findViewById(R.id.img_call);
        back = findViewById(R.id.back);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        phone_width = metrics.widthPixels;
        // The photo area keeps a 3:2 ratio using integer division, so a 1080 px wide screen gives
        // 720 px.
        height = (phone_width * 2) / 3;


        // The logo leaves for the home page through Utill.home_page.
        img_logo.setOnClickListener(v -> Utill.home_page(HomeCardetailActivity.this));

        back.setOnClickListener(v -> {
            HomeCardetailActivity.this.finish();
            // The back icon and the back key both finish with the same down animation.
            overridePendingTransition(R.anim.down, R.anim.down);
        });


        viewPager = findViewById(R.id.pager);

        // Gives the photo pager the 3:2 height computed above.
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.height = height;
        viewPager.getLayoutParams().height = height;
        formatter = new DecimalFormat("#,###,###");

        // Shares a plain-text message whose link ends with the listing's username, through the
        // system chooser.
        shareLay.setOnClickListener(v -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent
                    .putExtra(
                            Intent.EXTRA_TEXT,
                            "Hey, check out this listing on CarSwap: www.listings.example/"+carDetailsList.getUsername());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share Link"));
        });

        // set on click for cancel button
        img_cancel.setOnTouchListener((v, event) -> {
            // Shrinks the icon to 80 percent over 160 ms on press and restores it on release;
            // returning true consumes every event, so only this handler reacts to touches on the
            // icon.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    buttonClick = true;
                    ObjectAnimator scaleDownX = ObjectAnimator.ofFloat( img_cancel, "scaleX", 0.8f );
                    ObjectAnimator scaleDownY = ObjectAnimator.ofFloat( img_cancel, "scaleY", 0.8f );
                    scaleDownX.setDuration(160);
                    scaleDownY.setDuration(160);

                    AnimatorSet scaleDown = new AnimatorSet();
                    scaleDown.play(scaleDownX).with(scaleDownY);

                    scaleDown.start();
                    break;

                case MotionEvent.ACTION_UP:
                    ObjectAnimator scaleDownX2 = ObjectAnimator.ofFloat( img_cancel, "scaleX", 1f );
                    ObjectAnimator scaleDownY2 = ObjectAnimator.ofFloat( img_cancel, "scaleY", 1f );
                    scaleDownX2.setDuration(160);
                    scaleDownY2.setDuration(160);

                    AnimatorSet scaleDown2 = new AnimatorSet();
                    scaleDown2.play(scaleDownX2).with(scaleDownY2);
                    scaleDown2.start();

                    if(buttonClick){
                        buttonClick = false;
                        progressShow = false;
                        // A pass: status "2" with price "0", like_value "0" and buyMethod "1",
                        // sent without a spinner; on success the screen moves to
                        // SingleSwapActivity unless pageFinish is "1".
                        status = "2";

                        receiver_id = ((CarDetailsResponse.Body) getIntent()
                                .getSerializableExtra("car_data")).getId();
                        acceptCarExist("0","0", "", "1");
                    }

                    break;
            }
            return true;

        });


        // set on click for like button
        img_like.setOnTouchListener((v, event) -> {
            // Same press animation as the cancel button; a completed press opens the trade offer
            // flow in likeClicked.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    buttonClick = true;
                    ObjectAnimator scaleDownX = ObjectAnimator.ofFloat( img_like, "scaleX", 0.8f );
                    ObjectAnimator scaleDownY = ObjectAnimator.ofFloat( img_like, "scaleY", 0.8f );
                    scaleDownX.setDuration(160);
                    scaleDownY.setDuration(160);

                    AnimatorSet scaleDown = new AnimatorSet();
                    scaleDown.play(scaleDownX).with(scaleDownY);

                    scaleDown.start();
                    break;

                case MotionEvent.ACTION_UP:
                    ObjectAnimator scaleDownX2 = ObjectAnimator.ofFloat( img_like, "scaleX", 1f );
                    ObjectAnimator scaleDownY2 = ObjectAnimator.ofFloat( img_like, "scaleY", 1f );
                    scaleDownX2.setDuration(160);
                    scaleDownY2.setDuration(160);

                    AnimatorSet scaleDown2 = new AnimatorSet();
                    scaleDown2.play(scaleDownX2).with(scaleDownY2);
                    scaleDown2.start();

                    if(buttonClick){
                        buttonClick = false;
                        likeClicked();
                    }

                    break;
            }
            return true;

        });

        // set on click for refresh button
        img_refresh.setOnTouchListener((v, event) -> {
            // Same press animation; a completed press opens the cash offer dialog in
            // refreshClicked.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    buttonClick = true;
                    ObjectAnimator scaleDownX = ObjectAnimator.ofFloat( img_refresh, "scaleX", 0.8f );
                    ObjectAnimator scaleDownY = ObjectAnimator.ofFloat( img_refresh, "scaleY", 0.8f );
                    scaleDownX.setDuration(160);
                    scaleDownY.setDuration(160);

                    AnimatorSet scaleDown = new AnimatorSet();
                    scaleDown.play(scaleDownX).with(scaleDownY);

                    scaleDown.start();
                    break;

                case MotionEvent.ACTION_UP:
                    ObjectAnimator scaleDownX2 = ObjectAnimator.ofFloat( img_refresh, "scaleX", 1f );
                    ObjectAnimator scaleDownY2 = ObjectAnimator.ofFloat( img_refresh, "scaleY", 1f );
                    scaleDownX2.setDuration(160);
                    scaleDownY2.setDuration(160);

                    AnimatorSet scaleDown2 = new AnimatorSet();
                    scaleDown2.play(scaleDownX2).with(scaleDownY2);
                    scaleDown2.start();

                    if(buttonClick){
                        buttonClick = false;
                        refreshClicked();
                    }

                    break;
            }
            return true;

        });

        // Label and value views for the spec rows; setDataParceleable fills them and the paid
        // check below hides several of them.
        odometer = findViewById(R.id.odometer);
        textOdometer = findViewById(R.id.text_odometer);
        textCountry = findViewById(R.id.text_country);
        engine = findViewById(R.id.engine);
        textCylinders = findViewById(R.id.text_cylndr);
        trans = findViewById(R.id.trans);
        textTrans = findViewById(R.id.text_trans);
        state = findViewById(R.id.state);
        textState = findViewById(R.id.text_state);
        website = findViewById(R.id.website);
        websiteText = findViewById(R.id.websiteText);
        gear = findViewById(R.id.gear);
        textGear = findViewById(R.id.textgear);
        postcode = findViewById(R.id.postcode);
        textPostcode = findViewById(R.id.text_postcode);
        textCarDesc = findViewById(R.id.text_car_desc);
        textCarName = findViewById(R.id.text_car_name);
        textCarCost = findViewById(R.id.text_car_cost);
        text_phn = findViewById(R.id.text_phn);

        phn_no = findViewById(R.id.phn_no);
        text_lcn_no = findViewById(R.id.text_lcn_no);
        lcn_no = findViewById(R.id.lcn_no);
        username_text = findViewById(R.id.usernameText);
        userLay = findViewById(R.id.userLay);
        userText = findViewById(R.id.userText);
        financeText = findViewById(R.id.financeText);
        finance_Text = findViewById(R.id.finance_Text);
        financeLayout = findViewById(R.id.financeLayout);


        // Opens the description from its first "http" to its end as the URL; with no link there
        // is nothing to open.
        websiteText.setOnClickListener(view -> {
                        if (carDetailsList.getDescription().contains("http")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(carDetailsList.getDescription().substring(carDetailsList.getDescription().indexOf("http"), carDetailsList.getDescription().length())));
                            startActivity(intent);
                        }



            });
        // Same call flow as callClicked: the intent is stored in the field before the permission
        // check so the grant callback can start it.
        text_phn.setOnClickListener(view -> {
            intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:"+carDetailsList.getPhone()));
            if (ContextCompat.checkSelfPermission(HomeCardetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(HomeCardetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_CALL_PHONE);
            } else {
                try {
                    startActivity(intent);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        });

        // Read here, before tap_cars at the end of onCreate and before any click handler can run,
        // since all of them use this field.
        carDetailsList = (CarDetailsResponse.Body) getIntent().getSerializableExtra("car_data");
        // The position extra defaults to the field's initial 0; setDataParceleable fills every
        // detail view from the listing.
        setDataParceleable((CarDetailsResponse.Body) getIntent().getSerializableExtra("car_data"),
                getIntent().getIntExtra("position", position));

        // Paid "3" listings hide the pass, like and refresh buttons and most spec rows, and show
        // the website row instead.
        if (((CarDetailsResponse.Body) getIntent()
                .getSerializableExtra("car_data")).getPaid().equals("3"))  {

            img_cancel.setVisibility(View.GONE);
            img_like.setVisibility(View.GONE);
            img_refresh.setVisibility(View.GONE);
            odometer.setVisibility(View.GONE);
            textOdometer.setVisibility(View.GONE);
            state.setVisibility(View.GONE);
            textState.setVisibility(View.GONE);
            engine.setVisibility(View.GONE);
            textCylinders.setVisibility(View.GONE);
            postcode.setVisibility(View.GONE);
            textPostcode.setVisibility(View.GONE);
            trans.setVisibility(View.GONE);
            textTrans.setVisibility(View.GONE);
            lcn_no.setVisibility(View.GONE);
            text_lcn_no.setVisibility(View.GONE);
            website.setVisibility(View.VISIBLE);
            websiteText.setVisibility(View.VISIBLE);

        } else {

            // Any other paid code keeps the three action buttons visible.
            img_cancel.setVisibility(View.VISIBLE);
            img_like.setVisibility(View.VISIBLE);
            img_refresh.setVisibility(View.VISIBLE);
        }

        if (((CarDetailsResponse.Body) getIntent()
                .getSerializableExtra("car_data")).getPaid().equals("2")) {
            // Only paid "2" listings offer the direct call button.
            img_call.setVisibility(View.VISIBLE);
        } else {
            img_call.setVisibility(View.GONE);
        }

        // set on click for call button
        img_call.setOnTouchListener((v, event) -> {
            // Unlike the other buttons, the call action runs before the restore animation starts.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    buttonClick = true;
                    ObjectAnimator scaleDownX = ObjectAnimator.ofFloat( img_call, "scaleX", 0.8f );
                    ObjectAnimator scaleDownY = ObjectAnimator.ofFloat( img_call, "scaleY", 0.8f );
                    scaleDownX.setDuration(160);
                    scaleDownY.setDuration(160);

                    AnimatorSet scaleDown = new AnimatorSet();
                    scaleDown.play(scaleDownX).with(scaleDownY);

                    scaleDown.start();
                    break;

                case MotionEvent.ACTION_UP:

                    if(buttonClick){
                        buttonClick = false;

                        callClicked();

                    }


                    ObjectAnimator scaleDownX2 = ObjectAnimator.ofFloat( img_call, "scaleX", 1f );
                    ObjectAnimator scaleDownY2 = ObjectAnimator.ofFloat( img_call, "scaleY", 1f );
                    scaleDownX2.setDuration(160);
                    scaleDownY2.setDuration(160);

                    AnimatorSet scaleDown2 = new AnimatorSet();
                    scaleDown2.play(scaleDownX2).with(scaleDownY2);
                    scaleDown2.start();

                    break;
            }
            return true;

        });
        // Reports this view to the server; paid "3" listings are sent with a different type and id
        // key.
        tap_cars(carDetailsList.getPaid());
    }

    /**
     * Builds a tel: ACTION_CALL intent for the listing phone and keeps it in the intent field;
     * without CALL_PHONE it only requests the permission, and onRequestPermissionsResult places
     * the call if it is granted. A SecurityException from starting the call is printed and
     * ignored.
     */
    public void callClicked(){

        intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+carDetailsList.getPhone()));
        if (ContextCompat.checkSelfPermission(HomeCardetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(HomeCardetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_CALL_PHONE);
        } else {
            try {
                startActivity(intent);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Opens the cash offer dialog, where no car is traded. It reads price, paid and lead_filetr
     * from the launching intent, builds and shows dialog_buy, and leaves all checking to the buy
     * button; any exception during setup is caught at the end and printed.
     */
    public void refreshClicked(){
        try {
            status = "1";
            receiver_id = ((CarDetailsResponse.Body) getIntent()
                    .getSerializableExtra("car_data")).getId();
            String price = ((CarDetailsResponse.Body) getIntent()
                    .getSerializableExtra("car_data")).getPrice();

            String paid = ((CarDetailsResponse.Body) getIntent()
                    .getSerializableExtra("car_data")).getPaid();

            String lead_filetr = ((CarDetailsResponse.Body) getIntent()
                    .getSerializableExtra("car_data")).getLead_filetr();
            // Integer math with the multiply first: price 20000 and lead_filetr 80 give
            // 80*20000/100 = 16000. A non-numeric price or lead_filetr throws here, before any
            // dialog exists.
            int reserve_price = Integer.parseInt(lead_filetr) * Integer.parseInt(price) / 100;

            // Borderless dialog with a transparent window, so only the dialog_buy layout's own
            // background shows.
            final Dialog buy_dialog = new Dialog(HomeCardetailActivity.this, R.style.Theme_Dialog);
            buy_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            buy_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            buy_dialog.setContentView(R.layout.dialog_buy);
            // isDestroyed exists from API 17 on; there the dialog is skipped when the activity is
            // already destroyed, while older systems always show it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                if (!isDestroyed())
                    buy_dialog.show();
            }else {
                buy_dialog.show();
            }
            buy_dialog.setCancelable(false);
            final EditText edt_amount = (EditText) buy_dialog.findViewById(R.id.edt_amount);

            TextView sign = (TextView) buy_dialog.findViewById(R.id.sign);
            edt_amount.setSelection(1);

            sign.setText("$");
            // Regroups the digits with commas on each change: "1234567" is reversed to "7654321",
            // gets a comma after every third digit except at the end ("765,432,1") and is reversed
            // back to "1,234,567". isManualChange makes the nested callback caused by setText
            // return at once. Any exception inside is swallowed.
            edt_amount.addTextChangedListener(new TextWatcher() {
                boolean isManualChange = false;
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (isManualChange) {
                        isManualChange = false;
                        return;
                    }

                    try {
                        String userInput = s.toString().replace(",", "");

                        String reverse = new StringBuilder(userInput).reverse().toString();

                        StringBuilder finalString = new StringBuilder();
                        for (int i = 1; i <= reverse.length(); i++) {
                            finalString.append(reverse.charAt(i - 1));
                            if (i % 3 == 0 && i != reverse.length() && i > 0) {
                                finalString.append(",");
                            }
                        }

                        isManualChange = true;
                        edt_amount.setText(finalString.reverse());
                        // Keeps the cursor after the last digit once the text is regrouped.
                        edt_amount.setSelection(finalString.length());
                    }catch (Exception e){}
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void afterTextChanged(Editable s) {
                }
            });
            TextView text = (TextView) buy_dialog.findViewById(R.id.text);
            // The asking price is shown with thousand separators.
            text.setText("This seller is asking $" +formatter.format(Double.parseDouble(price)) + "\n What's your best offer?");

            final ImageView carimage = (ImageView) buy_dialog.findViewById(R.id.image);
            // Runs once before the first draw, removing itself, and sets the image height to two
            // thirds of its measured width; it also overwrites the activity's phone_width and
            // height fields.
            carimage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {

                    carimage.getViewTreeObserver().removeOnPreDrawListener(this);
                    phone_width = carimage.getMeasuredWidth();
                    double_height = (phone_width * 2) / 3;
                    height = (int) double_height;
                    carimage.getLayoutParams().height = height;
                    return true;

                }
            });
            try {
                // Loads the first listing photo with full disk caching; an empty image list throws
                // here and is only printed, leaving the image unset.
                Glide.with(HomeCardetailActivity.this).load(((CarDetailsResponse.Body) getIntent()
                        .getSerializableExtra("car_data")).getImageDatas().get(0).getImage())
                        .placeholder(R.mipmap.placeholder).dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(carimage);

                Log.e("imageee_urrlllll", ((CarDetailsResponse.Body) getIntent()
                        .getSerializableExtra("car_data")).getImageDatas().get(0).getImage());
            } catch (Exception e) {
                e.printStackTrace();
            }

            TextView btn_buy = (TextView) buy_dialog.findViewById(R.id.btn_buy);
            // Empty input is ignored. Offers that pass the checks are sent as like_value "1"
            // without a spinner and close the dialog; rejected ones show an alert and keep the
            // dialog open.
            btn_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (edt_amount.getText().toString().replace(",", "").isEmpty()) {
                        return;
                    }

                    // Paid "2" listings use the lead_filetr reserve; other listings fall to the
                    // fixed 70 and 50 percent thresholds further down. With lead_filetr "0" no
                    // bounds apply, so any amount, even above the asking price, is sent.
                    if(paid.equals("2")){
                        if(lead_filetr.equals("0")){

                            progressShow = false;
                            acceptCarExist(edt_amount.getText().toString().replace(",", ""),"1", "", "1");
                            buy_dialog.dismiss();
                        }
                        else if(Integer.parseInt(price) * 50 / 100 > Integer.parseInt(edt_amount.getText().toString().replace(",", ""))){
                            // For price 20000 and lead_filetr 80: 9999 is under half the price and
                            // gets a too-low message from this local array, 12000 is under
                            // reserve_price 16000 and gets a close message, 21000 exceeds the
                            // price, and 17000 is sent.
                            String[] array1 = { "Sorry, your offer is too low, please make a better offer:","Sorry, this offer is too low, please make a better offer:","Sorry, that offer is too low, please make a better offer:","Sorry, the seller cannot accept your offer, please make a better offer:","Sorry, the seller cannot accept this offer, please make a better offer:","Sorry, the seller cannot accept that offer, please make a better offer:"};
                            AlertDialog alertDialog = new AlertDialog.Builder(HomeCardetailActivity.this).create();
                            alertDialog.setTitle("Sorry,");
                            alertDialog.setMessage(array1[new Random().nextInt(array1.length)]);
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            alertDialog.show();
                        }
                        else if (Integer.parseInt(edt_amount.getText().toString().replace(",", "")) < reserve_price) {

                            String[] array = {"Your offer is close, but too low.. Please make a better offer:", "This offer is okay, but too low.. Please make a better offer:", "This car is worth a little more.. Please make a better offer:"};

                            AlertDialog alertDialog = new AlertDialog.Builder(HomeCardetailActivity.this).create();
                            alertDialog.setTitle("Sorry,");
                            alertDialog.setMessage(array[new Random().nextInt(array.length)]);
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            alertDialog.show();
                        }else if(Integer.parseInt(edt_amount.getText().toString().replace(",", "")) > Integer.parseInt(price)){

                            AlertDialog alertDialog = new AlertDialog.Builder(HomeCardetailActivity.this).create();
                            alertDialog.setTitle("Sorry,");
                            alertDialog.setMessage("Sorry, you cannot offer more than the asking price, please update your offer.");
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            alertDialog.show();
                        } else {

                            progressShow = false;
                            acceptCarExist(edt_amount.getText().toString().replace(",", ""), "1", "", "1");
                            buy_dialog.dismiss();

                        }
                    } else {

                        // Other listings use fixed thresholds of 70 and 50 percent: for price
                        // 10000, 4000 gets a too-low message from array1, 6000 a close message
                        // from array, 11000 exceeds the price, and 8000 is sent.
                        double reserve_priceNew = (Double.parseDouble(price) *70) / 100;

                        if(Double.parseDouble(edt_amount.getText().toString().replace(",", "")) < reserve_priceNew) {

                            double reserve_priceNew2 = (Double.parseDouble(price) *50) / 100;

                            if(Double.parseDouble(edt_amount.getText().toString().replace(",", "")) < reserve_priceNew2){
                                AlertDialog alertDialog = new AlertDialog.Builder(HomeCardetailActivity.this).create();
                                alertDialog.setTitle("Sorry,");
                                alertDialog.setMessage(array1[new Random().nextInt(array1.length)]);
                                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                alertDialog.show();
                            } else {
                                AlertDialog alertDialog = new AlertDialog.Builder(HomeCardetailActivity.this).create();
                                alertDialog.setTitle("Sorry,");
                                alertDialog.setMessage(array[new Random().nextInt(array.length)]);
                                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                alertDialog.show();
                            }
                        } else if(Double.parseDouble(edt_amount.getText().toString().replace(",", "")) > Double.parseDouble(price)){

                            AlertDialog alertDialog = new AlertDialog.Builder(HomeCardetailActivity.this).create();
                            alertDialog.setTitle("Sorry,");
                            alertDialog.setMessage("You cannot offer more than the asking price, please update your offer.");
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            alertDialog.show();
                        } else {
                            progressShow = false;
                            acceptCarExist(edt_amount.getText().toString().replace(",", ""),"1", "", "1");
                            buy_dialog.dismiss();
                        }
                    }

                }
            });

            TextView btn_cancel = (TextView) buy_dialog.findViewById(R.id.btn_cancel);
            // Closes the dialog without any request; status returns to "2" until the next action
            // sets it.
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    status = "2";
                    buy_dialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the trade offer: first newfilterprice from the listing, then an estimated trade-in
     * for the user's active car, then one of four paths: a trade-plus-cash dialog, a dialog when
     * the listing is worth much more, a confirm dialog when the user's car is worth over double,
     * or an immediate like.
     */
    public void likeClicked(){

        // Only the shared spinner's text changes here; it appears later if a request sets
        // progressShow.
        progress.setMessage("Sending offer, please wait..");


        // Active car price and trade price come from SavePref as strings; price1 must be a whole
        // number for the Integer.parseInt checks below.
        String price1 = savePref.getactivecar_price();
        String tarde_price = savePref.gettrade_price();

        Double calculated_amount = 0.0;

        // With both trade price and lead_filetr "0", the full price. With both set, the larger of
        // lead_filetr percent of the price and the trade price: price 30000, lead_filetr 80 and
        // trade 25000 give max(24000, 25000) = 25000. With only one set, that trade price or that
        // percentage of the price.
        if(((CarDetailsResponse.Body) getIntent()
                .getSerializableExtra("car_data")).getTrade_price().equals("0") && ((CarDetailsResponse.Body) getIntent()
                .getSerializableExtra("car_data")).getLead_filetr().equals("0")){
            newfilterprice = Double.parseDouble(((CarDetailsResponse.Body) getIntent()
                    .getSerializableExtra("car_data")).getPrice());
        } else if(!((CarDetailsResponse.Body) getIntent()
                .getSerializableExtra("car_data")).getTrade_price().equals("0") && !((CarDetailsResponse.Body) getIntent()
                .getSerializableExtra("car_data")).getLead_filetr().equals("0")){

            double val = (Double.parseDouble(((CarDetailsResponse.Body) getIntent()
                    .getSerializableExtra("car_data")).getPrice()) * Double.parseDouble(((CarDetailsResponse.Body) getIntent()
                    .getSerializableExtra("car_data")).getLead_filetr()))/100;

            if(val > Double.parseDouble(((CarDetailsResponse.Body) getIntent()
                    .getSerializableExtra("car_data")).getTrade_price())){
                newfilterprice = val;
            } else {
                newfilterprice = Double.parseDouble(((CarDetailsResponse.Body) getIntent()
                        .getSerializableExtra("car_data")).getTrade_price());
            }
        } else if(!((CarDetailsResponse.Body) getIntent()
                .getSerializableExtra("car_data")).getTrade_price().equals("0")){
            newfilterprice = Double.parseDouble(((CarDetailsResponse.Body) getIntent()
                    .getSerializableExtra("car_data")).getTrade_price());
        } else if(!((CarDetailsResponse.Body) getIntent()
                .getSerializableExtra("car_data")).getLead_filetr().equals("0")){
            newfilterprice = (Double.parseDouble(((CarDetailsResponse.Body) getIntent()
                    .getSerializableExtra("car_data")).getPrice()) * Double.parseDouble(((CarDetailsResponse.Body) getIntent()
                    .getSerializableExtra("car_data")).getLead_filetr()))/100;
        }

        // estimated trade-in value of the user's active car
        if(tarde_price.equals("0") ){
            // With no stored trade price, a share of the active car's price by band: under 20000
            // takes 65 percent, 20000 to 49999 takes 75, and 50000 or more takes 85, so 30000
            // becomes 22500.
            if(Integer.parseInt(price1) < 20000){
                calculated_amount = (Double.parseDouble(price1) * 65) / 100 ;
            }else if(Integer.parseInt(price1) < 50000 && Integer.parseInt(price1) >= 20000) {
                calculated_amount = (Double.parseDouble(price1) * 75) / 100 ;
            } else if(Integer.parseInt(price1)  >= 50000) {
                calculated_amount = (Double.parseDouble(price1) * 85) / 100 ;
            }
        }else {
            // A stored trade price replaces the estimate as it is.
            calculated_amount = Double.parseDouble(tarde_price);
        }


        try {

            // Offer fields for acceptCarExist; the dialogs below read them when their buttons are
            // pressed.
            status = "1";
            receiver_id = ((CarDetailsResponse.Body) getIntent()
                    .getSerializableExtra("car_data")).getId();
            String price = ((CarDetailsResponse.Body) getIntent()
                    .getSerializableExtra("car_data")).getPrice();
            Double referralPrice = 0.0;



            String paid = ((CarDetailsResponse.Body) getIntent()
                    .getSerializableExtra("car_data")).getPaid();
            String lead_filetr = ((CarDetailsResponse.Body) getIntent()
                    .getSerializableExtra("car_data")).getLead_filetr();
            Double dealerPrice = 0.0;
            Double Calculated_amount3 = 0.0;

            if(lead_filetr.equals("0")){
                Calculated_amount3 = Double.parseDouble(price);
            } else {
                Calculated_amount3 = (Double.parseDouble(price) * Double.parseDouble(lead_filetr)) / 100;
            }

            // 115 percent of the active car's price, so 20000 becomes 23000; the second path opens
            // only when the listing costs more than this.
            Double calculated_amount1 = (Double.parseDouble(price1) * 15 ) / 100;
            Double calculated_amount2 = Double.parseDouble(price1) + calculated_amount1;

            // The first path needs paid "2", a non-zero lead_filetr and newfilterprice above the
            // trade-in estimate.
            if(((CarDetailsResponse.Body) getIntent()
                    .getSerializableExtra("car_data")).getPaid().equals("2")  && newfilterprice > calculated_amount && !lead_filetr.equals("0")){

                // With price 30000, lead_filetr 80 and trade-in 15000: the lead_filetr share is
                // 24000, reserve_price is 9000 in cash, and Remaning_Price of 15000 is the gap
                // shown to the user.
                double remaingproduct_price = (Double.parseDouble(price) *Double.parseDouble(lead_filetr)) / 100;
                double reserve_price = remaingproduct_price - calculated_amount;
                double  lead_filetr_percent =   Double.parseDouble(lead_filetr);
                double  calculated_amount_new = calculated_amount;

                Double Remaning_Price = Double.parseDouble(price) - calculated_amount;

                final Dialog buy_dialog = new Dialog(HomeCardetailActivity.this, R.style.Theme_Dialog);
                buy_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                buy_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                buy_dialog.setContentView(R.layout.dialog_buy);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                    if (!isDestroyed())
                        buy_dialog.show();
                }else {
                    buy_dialog.show();
                }
                buy_dialog.setCancelable(false);
                final EditText edt_amount = (EditText) buy_dialog.findViewById(R.id.edt_amount);

                edt_amount.setSelection(1);


                edt_amount.addTextChangedListener(new TextWatcher() {
                    boolean isManualChange = false;
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        if (isManualChange) {
                            isManualChange = false;
                            return;
                        }

                        try {
                            String userInput = s.toString().replace(",", "");

                            String reverse = new StringBuilder(userInput).reverse().toString();

                            StringBuilder finalString = new StringBuilder();
                            for (int i = 1; i <= reverse.length(); i++) {
                                finalString.append(reverse.charAt(i - 1));
                                if (i % 3 == 0 && i != reverse.length() && i > 0) {
                                    finalString.append(",");
                                }
                            }

                            isManualChange = true;
                            edt_amount.setText(finalString.reverse());
                            edt_amount.setSelection(finalString.length());
                        }catch (Exception e){}
                    }
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    public void afterTextChanged(Editable s) {
                    }
                });
                TextView text = (TextView) buy_dialog.findViewById(R.id.text);
                // The prompt shows the trade-in estimate and the gap between the listing price and
                // that estimate.
                text.setText("Your estimated trade-in is: $"+formatter.format(calculated_amount) + " \n The dealer car is $" + formatter.format(Remaning_Price) + " more.\n Trade your car plus how much cash?");

                final ImageView carimage = (ImageView) buy_dialog.findViewById(R.id.image);
                carimage.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {

                                carimage.getViewTreeObserver()
                                        .removeOnPreDrawListener(this);
                                phone_width = carimage.getMeasuredWidth();
                                double_height = (phone_width * 2) / 3;
                                height = (int) double_height;
                                carimage.getLayoutParams().height = height;
                                return true;

                            }
                        });
                try {
                    Glide.with(HomeCardetailActivity.this).load(((CarDetailsResponse.Body) getIntent()
                            .getSerializableExtra("car_data")).getImageDatas().get(0).getImage())
                            .placeholder(R.mipmap.placeholder).dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(carimage);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TextView btn_buy = (TextView) buy_dialog.findViewById(R.id.btn_buy);
                // A copy of calculated_amount that is never reassigned, so the anonymous listener
                // below may capture it.
                Double finalCalculated_amount = calculated_amount;
                btn_buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (edt_amount.getText().toString().replace(",", "").isEmpty()) {
                            return;
                        }
                        // lead_filetr 91 to 100 only rejects cash above Remaning_Price; every
                        // other amount is sent as like_value "0" with the spinner.
                        if(!lead_filetr.equals("0") && (Integer.parseInt(lead_filetr) >= 91 && Integer.parseInt(lead_filetr) <= 100)){
                            if(Remaning_Price < Double.parseDouble(edt_amount.getText().toString().replace(",", ""))){

                                String[] array = {"Sorry, you cannot offer more than the asking price, please update your offer." };

                                AlertDialog alertDialog = new AlertDialog.Builder(HomeCardetailActivity.this).create();
                                alertDialog.setTitle("Sorry,");
                                alertDialog.setMessage(array[new Random().nextInt(array.length)]);
                                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                alertDialog.show();
                            } else {
                                progressShow = true;
                                acceptCarExist(edt_amount.getText().toString().replace(",", ""), "0", "", "1");
                            }
                        } else {
                            // Below reserve_price the message depends on trade-in plus cash
                            // against half the price: with the numbers above, cash 5000 gives
                            // 20000 over 15000 and a close message, while cash 0 gives exactly
                            // 15000 and a far-below message.
                            if (reserve_price > Double.parseDouble(edt_amount.getText().toString().replace(",", ""))) {

                                if ((finalCalculated_amount + Double.parseDouble(edt_amount.getText().toString().replace(",", ""))) > Double.parseDouble(price) / 2) {
                                    String[] array = {"Your offer is close, but too low.. Please make a better offer:", "This offer is okay, but too low.. Please make a better offer:", "This car is worth a little more.. Please make a better offer:","The seller wants a little more.. Please make a better offer:"};
                                    AlertDialog alertDialog = new AlertDialog.Builder(HomeCardetailActivity.this).create();
                                    alertDialog.setTitle("Sorry,");
                                    alertDialog.setMessage(array[new Random().nextInt(array.length)]);
                                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                } else {
                                    String[] array = {"Sorry, the seller is asking much more than your offer.. Please make a better offer:", "Sorry, the seller does not accept that offer.. Please make a better offer:", "Sorry, your offer is far below the seller's asking price.. Please make a better offer:"};
                                    AlertDialog alertDialog = new AlertDialog.Builder(HomeCardetailActivity.this).create();
                                    alertDialog.setTitle("Sorry,");
                                    alertDialog.setMessage(array[new Random().nextInt(array.length)]);
                                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                }

                            } else if (Double.parseDouble(lead_filetr) >= 60 && Double.parseDouble(lead_filetr) <= 90) {
                                // In the lead_filetr band 60 to 90, cash at or above reserve_price
                                // is still rejected when it exceeds Remaning_Price.
                                if(Double.parseDouble(edt_amount.getText().toString().replace(",", "")) > Remaning_Price) {

                                    String[] array = {"Sorry, you cannot offer more than the asking price, please update your offer." };

                                    AlertDialog alertDialog = new AlertDialog.Builder(HomeCardetailActivity.this).create();
                                    alertDialog.setTitle("Sorry,");
                                    alertDialog.setMessage(array[new Random().nextInt(array.length)]);
                                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                                    alertDialog.show();

                                } else {
                                    buy_dialog.dismiss();
                                    progressShow = true;
                                    acceptCarExist(edt_amount.getText().toString().replace(",", ""), "0", "", "1");
                                }
                            } else {
                                // Below 60, any cash at or above reserve_price is sent directly.
                                buy_dialog.dismiss();
                                progressShow = true;
                                acceptCarExist(edt_amount.getText().toString().replace(",", ""), "0", "", "1");
                            }
                        }
                    }
                });

                TextView btn_cancel = (TextView) buy_dialog.findViewById(R.id.btn_cancel);
                // Cancelling still records a pass: status "2" and price "0" are sent without a
                // spinner, and pageFinish "1" keeps this screen open after a successful response.
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        status = "2";
                        progressShow = false;
                        pageFinish = "1";
                        acceptCarExist("0","", "cancel","");
                        buy_dialog.dismiss();
                    }
                });

            } else if(calculated_amount2 < Double.parseDouble(price) && !((CarDetailsResponse.Body) getIntent()
                    .getSerializableExtra("car_data")).getPaid().equals("2")){

                // Second path: the listing costs over 115 percent of the active car and is not
                // paid "2". remaining_price1 is the plain price difference, so 30000 minus 20000
                // gives 10000.
                Double remaining_price1 = Double.parseDouble(price) - Double.parseDouble(price1);

                final Dialog buy_dialog = new Dialog(HomeCardetailActivity.this, R.style.Theme_Dialog);
                buy_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                buy_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                buy_dialog.setContentView(R.layout.dialog_buy);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                    if (!isDestroyed())
                        buy_dialog.show();
                }else {
                    buy_dialog.show();
                }
                buy_dialog.setCancelable(false);
                final EditText edt_amount = (EditText) buy_dialog.findViewById(R.id.edt_amount);
                edt_amount.setSelection(1);

                edt_amount.addTextChangedListener(new TextWatcher() {
                    boolean isManualChange = false;
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        if (isManualChange) {
                            isManualChange = false;
                            return;
                        }

                        try {
                            String userInput = s.toString().replace(",", "");

                            String reverse = new StringBuilder(userInput).reverse().toString();

                            StringBuilder finalString = new StringBuilder();
                            for (int i = 1; i <= reverse.length(); i++) {
                                finalString.append(reverse.charAt(i - 1));
                                if (i % 3 == 0 && i != reverse.length() && i > 0) {
                                    finalString.append(",");
                                }
                            }

                            isManualChange = true;
                            edt_amount.setText(finalString.reverse());
                            edt_amount.setSelection(finalString.length());
                        }catch (Exception e){}
                    }
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    public void afterTextChanged(Editable s) {
                    }
                });
                TextView text = (TextView) buy_dialog.findViewById(R.id.text);
                text.setText("The other car is worth $" + formatter.format(remaining_price1) + " more, \n Trade your car plus how much cash?");


                final ImageView carimage = (ImageView) buy_dialog.findViewById(R.id.image);
                carimage.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {

                                carimage.getViewTreeObserver()
                                        .removeOnPreDrawListener(this);
                                phone_width = carimage.getMeasuredWidth();
                                double_height = (phone_width * 2) / 3;
                                height = (int) double_height;
                                carimage.getLayoutParams().height = height;
                                return true;

                            }
                        });
                try {
                    Glide.with(HomeCardetailActivity.this).load(((CarDetailsResponse.Body) getIntent()
                            .getSerializableExtra("car_data")).getImageDatas().get(0).getImage())
                            .placeholder(R.mipmap.placeholder).dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(carimage);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TextView btn_buy = (TextView) buy_dialog.findViewById(R.id.btn_buy);
                btn_buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (edt_amount.getText().toString().replace(",", "").isEmpty()) {
                            return;
                        }

                        // Thresholds are 70 and 50 percent of remaining_price1: with 10000, 4000
                        // gets a too-low message, 6000 a close one, 11000 exceeds the gap, and
                        // 8000 is sent as like_value "0" with the spinner.
                        Double reserve_price = remaining_price1 * 70 / 100;

                        if(Double.parseDouble(edt_amount.getText().toString().replace(",", "")) < reserve_price) {

                            double reserve_price1 = remaining_price1 * 50 / 100;

                            if(Double.parseDouble(edt_amount.getText().toString().replace(",", "")) < reserve_price1){
                                AlertDialog alertDialog = new AlertDialog.Builder(HomeCardetailActivity.this).create();
                                alertDialog.setTitle("Sorry,");
                                alertDialog.setMessage(array1[new Random().nextInt(array1.length)]);
                                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                alertDialog.show();
                            } else {
                                AlertDialog alertDialog = new AlertDialog.Builder(HomeCardetailActivity.this).create();
                                alertDialog.setTitle("Sorry,");
                                alertDialog.setMessage(array[new Random().nextInt(array.length)]);
                                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                alertDialog.show();
                            }
                        } else if(Double.parseDouble(edt_amount.getText().toString().replace(",", "")) > remaining_price1){
                            AlertDialog alertDialog = new AlertDialog.Builder(HomeCardetailActivity.this).create();
                            alertDialog.setTitle("Sorry,");
                            alertDialog.setMessage("You cannot offer more than the asking price, please update your offer.");
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            alertDialog.show();
                        } else {
                            buy_dialog.dismiss();
                            progressShow = true;
                            acceptCarExist(edt_amount.getText().toString().replace(",", ""),"0","","1");
                        }

                    }
                });

                TextView btn_cancel = (TextView) buy_dialog.findViewById(R.id.btn_cancel);
                // Records the same pass as the first dialog's cancel.
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        status = "2";
                        progressShow = false;
                        pageFinish = "1";
                        acceptCarExist("0","","cancel","");
                        buy_dialog.dismiss();
                    }
                });

            } else if(Double.parseDouble(price) * 2 < Double.parseDouble(price1) ){

                // Third path: the active car is worth over twice the listing, such as 25000
                // against 10000, so a confirmation dialog asks before swapping.
                final Dialog buy_dialog = new Dialog(HomeCardetailActivity.this, R.style.Theme_Dialog);
                buy_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                buy_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // No amount is typed in this path; the offer is the listing price itself.
                buy_dialog.setContentView(R.layout.doublevalue_lay);
                TextView btn_cancel = (TextView) buy_dialog.findViewById(R.id.btn_cancel);


                TextView text = (TextView) buy_dialog.findViewById(R.id.text);

                // Both prices go through Integer.parseInt, so the dialog needs whole-number
                // strings.
                text.setText("Are you sure you wish to Swap Offer your estimated $"+formatter.format(Integer.parseInt(price1))+" value car for this $"+formatter.format(Integer.parseInt(price)) +" value car?");

                final ImageView carimage = (ImageView) buy_dialog.findViewById(R.id.image);
                carimage.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {

                                carimage.getViewTreeObserver()
                                        .removeOnPreDrawListener(this);
                                phone_width = carimage.getMeasuredWidth();
                                double_height = (phone_width * 2) / 3;
                                height = (int) double_height;
                                carimage.getLayoutParams().height = height;
                                return true;

                            }
                        });
                try {
                    Glide.with(HomeCardetailActivity.this).load(((CarDetailsResponse.Body) getIntent()
                            .getSerializableExtra("car_data")).getImageDatas().get(0).getImage())
                            .placeholder(R.mipmap.placeholder).dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(carimage);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TextView btn_buy = (TextView) buy_dialog.findViewById(R.id.btn_buy);
                btn_buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buy_dialog.dismiss();
                        progressShow = true;
                        // Confirming sends the full listing price with like_value "1" and the
                        // spinner.
                        acceptCarExist(price,"1","","1");
                    }
                });



                // Dismissing sends nothing and leaves status at "1".
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        buy_dialog.dismiss();
                    }
                });


                // Shown only after both buttons are wired, unlike the dialog_buy paths, which show
                // first.
                buy_dialog.show();
            }   else {
                // The fourth path sends the like at once with price and like_value "0"; img_like
                // stays unclickable until acceptCarExist's onResponse restores it.
                img_like.setClickable(false);
                progressShow = true;
                acceptCarExist("0","0", "", "1");
            }

        } catch (Exception e) {
            // Parse failures anywhere in the setup, such as a non-numeric stored price, end the
            // flow with only a printed trace.
            e.printStackTrace();
        }
    }

    /**
     * Posts a form with type "2" and add_id for paid "3" listings, or type "1" and car_id
     * otherwise, plus the security key, and shows the spinner until a reply or a retry.
     */
    private void tap_cars(String paid) {
        progress.show();
        progress.setCancelable(false);
        FormBody.Builder builder = new FormBody.Builder();
        if (paid.equals("3")) {
            builder.add("type", "2");
            builder.add("add_id", carDetailsList.getId());
        } else {
            builder.add("type", "1");
            builder.add("car_id", carDetailsList.getId());
        }
        builder.add("security_key", "YOUR_SECURITY_KEY");
        FormBody formBody = builder.build();
        // GetAsync takes the activity, the endpoint and the form; getValueParse receives the reply
        // text, and retry is overridden only to dismiss the spinner.
        new GetAsync(HomeCardetailActivity.this, "https://api.listings.example/tap_cars.php", formBody) {
            @Override
            public void getValueParse(String value) {
                progress.dismiss();
                // A null or empty reply is dropped silently after the spinner closes.
                if (value != null && !value.equalsIgnoreCase("")) {
                    Log.e("resultttt", value.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(value);

                        // Reads status.code from the reply; any code other than "1" shows the
                        // top-level message in a toast, and parse errors are only printed.
                        JSONObject status = jsonObject.getJSONObject("status");
                        String code = status.getString("code");
                        if (!code.equalsIgnoreCase("1")) {
                            Toast.makeText(HomeCardetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void retry() {
                if (progress.isShowing())
                    progress.dismiss();
            }
        }.execute();
    }

    /**
     * Handles only PERMISSION_CALL_PHONE; on a grant it starts the stored call intent, and a
     * denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case PERMISSION_CALL_PHONE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The stored intent comes from callClicked or the phone label handler,
                    // whichever ran last.
                    startActivity(intent);


                }
                break;
            }
        }
    }

    /**
     * Fills every detail view from body; the photo adapter gets the image list plus the "status"
     * and "receiver_id" intent extras, not the matching fields.
     */
    public void setDataParceleable(CarDetailsResponse.Body body, int position) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(this,body.getImageDatas(), getIntent().getStringExtra("status"), getIntent().getStringExtra("receiver_id"));
        viewPager.setAdapter(adapter);

        // The raw value shows first and is replaced by the formatted number when it is numeric, so
        // "7.8" becomes "8"; non-numeric text stays as it is.
        textOdometer.setText(body.getFuel_economy_combined());

        if(!body.getFuel_economy_combined().equals("")){
            try {

                textOdometer.setText(formatter.format(Double.parseDouble(body.getFuel_economy_combined())));
            }
            catch (NumberFormatException nfe) {

                nfe.printStackTrace();
            }
        }
        textCylinders.setText(body.getEngin());
        // Any transmission text containing "Auto", matched case-sensitively, shows "Auto";
        // everything else, including empty text, shows "Manual".
        if (body.getTransmission().contains("Auto"))
            textTrans.setText("Auto");
        else
            textTrans.setText("Manual");
        textState.setText(body.getState());
        // An empty body type hides the label but keeps its space, as INVISIBLE does.
        if (!body.getBody().isEmpty())
            textGear.setText(body.getBody());
        else
            gear.setVisibility(View.INVISIBLE);
        textPostcode.setText(body.getPost_code());
        textCountry.setText(body.getCountry());
        Log.d("getCountry", "=======" + body.getCountry());
        // The finance row shows only for Australia or New Zealand listings that are neither paid
        // "2" nor "3" and cost at least 5000.
        if ( body.getCountry().equals("Australia") || body.getCountry().equals("New Zealand")) {
            if ( body.getPaid().equals("3")  || body.getPaid().equals("2") ) {
                financeLayout.setVisibility(View.GONE);
            } else if (Integer.parseInt(body.getPrice()) < 5000){
                financeLayout.setVisibility(View.GONE);
            } else {
                financeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            financeLayout.setVisibility(View.GONE);
        }

        Calendar calendar = Calendar.getInstance();
        int current_year = calendar.get(Calendar.YEAR);
        Log.d("current_year","====="+current_year);
        Log.d("car_year","====="+body.getYear());
        if(!body.getYear().equals("")) {
            // Age in whole years from the model year to the device's current year.
            int year = current_year - Integer.parseInt(body.getYear());
            Log.d("year","====="+year);
            int carPrice = Integer.parseInt(body.getPrice());
            Log.d("carPrice","====="+carPrice);

            // Rate by age band (0, 1 to 3, 4 to 6, 7 or more years) and price band (under 10000,
            // 10000 to 29999, 30000 to 49999, 50000 or more); a 2-year-old car at 20000 gets 7.5.
            // A model year in the future gives a negative age that matches no band, leaving rate
            // unchanged.
            if (year == 0) {
                if (carPrice < 10000) {
                    rate = 8.9;
                } else if (carPrice > 9999 && carPrice < 30000) {
                    rate = 6.9;
                } else if (carPrice > 29999 && carPrice < 50000) {
                    rate = 6.5;
                } else if (carPrice > 49999) {
                    rate = 5.9;
                }

            } else if (year > 0 && year < 4) {
                if (carPrice < 10000) {
                    rate = 9.5;
                } else if (carPrice > 9999 && carPrice < 30000) {
                    rate = 7.5;
                } else if (carPrice > 29999 && carPrice < 50000) {
                    rate = 6.9;
                } else if (carPrice > 49999) {
                    rate = 6.5;
                }
            } else if (year > 3 && year < 7) {
                if (carPrice < 10000) {
                    rate = 9.9;
                } else if (carPrice > 9999 && carPrice < 30000) {
                    rate = 7.9;
                } else if (carPrice > 29999 && carPrice < 50000) {
                    rate = 7.5;
                } else if (carPrice > 49999) {
                    rate = 6.9;
                }
            } else if (year > 6) {
                if (carPrice < 10000) {
                    rate = 10.5;
                } else if (carPrice > 9999 && carPrice < 30000) {
                    rate = 8.5;
                } else if (carPrice > 29999 && carPrice < 50000) {
                    rate = 7.9;
                } else if (carPrice > 49999) {
                    rate = 7.5;
                }
            }
            // monthly rate and annuity factor over 5 years (60 months)
            double i = rate / 100 / 12;
            // FVA equals (1 - (1+i)^-60) / i, so the price divided by it is the monthly payment,
            // then scaled by 12/52 to weekly. For 20000 at 7.5 percent: i = 0.00625, FVA is about
            // 49.9, the monthly payment about 400.76 and the weekly about 92.48.
            double FVA = (Math.pow(i + 1, 5 * 12) - 1) / (i * Math.pow(i + 1, 5 * 12));
            weeklyPrice = carPrice / FVA * 12 / 52;
            // The int cast truncates, so 92.48 shows as 92.
            financeText.setText("Finance This Car From $" + (int) weeklyPrice + "/week");
            finance_Text.setText("(5 Years @ " + rate + "% PA)");

        }

        else{
            // Without a year the labels use whatever rate and weeklyPrice hold, which is 0 on a
            // fresh screen.
            financeText.setText("Finance This Car From $" + (int) weeklyPrice + "/week");
            finance_Text.setText("(5 Years @ " + rate + "% PA)");
        }

        // Asks before sending; only Yes calls send_finance_request.
        financeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeCardetailActivity.this);

                // Setting Dialog Title
                alertDialog.setTitle("CarSwap");

                // Setting Dialog Message
                alertDialog.setMessage("Would you like us to contact you about car financing?");


                // Setting Positive "Yes" Button
                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {

                        send_finance_request();

                    }
                });
                alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {

                    }
                });



                // Showing Alert Message
                alertDialog.show();


            }
        });
        // Paid "2" shows the phone number, paid "3" a "Call" label on the unselecttab color, and
        // other listings hide the phone row.
        if (body.getPaid().equals("2") || body.getPaid().equals("3")) {
            if (body.getPaid().equals("2")) {

                text_phn.setText(body.getPhone());
            } else if (body.getPaid().equals("3")) {
                text_phn.setText("Call");
                text_phn.setBackgroundColor(getResources().getColor(R.color.unselecttab));
            }

        } else {
            phn_no.setVisibility(View.GONE);
            text_phn.setVisibility(View.GONE);
        }
        // Paid "2" also shows the lcn_no row filled from getCdl, the username rows and the map;
        // other listings hide the lcn_no row and the map but still set the username text.
        if (body.getPaid().equals("2")) {

            text_lcn_no.setVisibility(View.VISIBLE);
            lcn_no.setVisibility(View.VISIBLE);
            username_text.setVisibility(View.VISIBLE);
            userLay.setVisibility(View.VISIBLE);

            text_lcn_no.setText(body.getCdl());
            username_text.setText(body.getUsername());
            mapFragment.getView().setVisibility(View.VISIBLE);

        } else {
            text_lcn_no.setVisibility(View.GONE);
            lcn_no.setVisibility(View.GONE);
            username_text.setText(body.getUsername());
            mapFragment.getView().setVisibility(View.GONE);
        }
        userText.setText(body.getUsername());
        // The description is parsed as HTML before display.
        textCarDesc.setText(Html.fromHtml(body.getDescription()));
        textCarName.setText(body.getYear() + " " + body.getMake() + " " + body.getModel() + " " + body.getModel_trim());
        // Commas are stripped before parsing, so "25,000" shows as "$ 25,000"; an empty price
        // leaves the cost text unchanged.
        if (!body.getPrice().equals("")) {
            textCarCost.setText("$ " + formatter.format(Double.parseDouble(body.getPrice().replace(",", ""))));
        }
    }

    /**
     * Sends the listing id, the active car id, the user id, rate and weeklyPrice, the last two as
     * decimal strings from String.valueOf, with the shared spinner shown until a reply.
     */
    private void send_finance_request() {

        progress.show();
        // A new Retrofit client with Utill.BASE_URL and the Gson converter is built for each
        // request.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();
        RawPublicApis api  = retrofit.create(RawPublicApis.class);
        Call<SendEnquiry_response> call = api.sendFinanceRequest(carDetailsList.getId(),savePref.getactiveid(),String.valueOf(savePref.getUserId("user_id")),String.valueOf(rate),String.valueOf(weeklyPrice));
        call.enqueue(new Callback<SendEnquiry_response>() {

            @Override
            public void onResponse(Call<SendEnquiry_response> call,
                                   Response<SendEnquiry_response> response) {
                // A reply without a body goes to onFailure, so the toast reads like "HTTP 500".
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                // Both status outcomes only toast the server's message and close the spinner.
                if(response.body().getStatus().getCode().equals("1")){

                    Toast.makeText(HomeCardetailActivity.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();


                } else {
                    Toast.makeText(HomeCardetailActivity.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                }

                progress.dismiss();
            }

            @Override
            public void onFailure(Call<SendEnquiry_response> call, Throwable t) {
                progress.dismiss();
                Toast.makeText(HomeCardetailActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * After the default back handling, sets the same down animation as the back icon.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HomeCardetailActivity.this.finish();
        overridePendingTransition(R.anim.down, R.anim.down);
    }

    /**
     * Sends a like, pass or offer for receiver_id with the offered price, like_value and
     * buyMethod; callers must set status and receiver_id first, and set progressShow if they want
     * the spinner.
     */
    private void acceptCarExist(String price, String like_value, String is_store, String buyMethod) {


        // progressShow is consumed here, so later requests show no spinner unless it is set again.
        if (progressShow == true ){
            progress.show();
            progressShow = false;
        }
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();
        Log.e("gdfhg",price);

        RawPublicApis api = retrofit.create(RawPublicApis.class);
        // The user id and active car id come from SavePref at call time, while status, receiver_id
        // and is_email are read from the fields.
        Call<SendEnquiry_response> call = api.likeunlikeCarSearch(String.valueOf(savePref.getUserId("user_id")),
                receiver_id,status, Utill.security_key, savePref.getactiveid(),price,like_value,buyMethod, is_email, Utill.LikeVersion);
        call.enqueue(new Callback<SendEnquiry_response>() {

            @Override
            public void onResponse(Call<SendEnquiry_response> call,
                                   Response<SendEnquiry_response> response) {

                // Restores the like button that the immediate-like path disabled.
                img_like.setClickable(true);
                try {
                    if (progress.isShowing())
                        progress.dismiss();
                } catch (Exception e) {
                }
                // A reply without a body goes to onFailure, which only closes the spinner.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                if(response.body().getStatus().getCode().equals("1")){


                    // pageFinish "1" comes from the dialog cancel paths: the screen stays and the
                    // flag resets; any other success opens SingleSwapActivity and finishes this
                    // screen.
                    if(pageFinish.equalsIgnoreCase("1")){

                        pageFinish = "0";

                    } else {
                        Intent i = new Intent(HomeCardetailActivity.this, SingleSwapActivity.class);
                        startActivity(i);
                        HomeCardetailActivity.this.finish();

                    }
                } else {



                   // Only this exact server message gets an alert titled "Wait"; every other
                   // failure message appears as a toast.
                   if(response.body().getStatus().getMessage().equals("Sorry!. This dealer daily limit is exceeded now.")){
                            AlertDialog alertDialog = new AlertDialog.Builder(HomeCardetailActivity.this).create();
                            alertDialog.setTitle("Wait");
                            alertDialog.setMessage("Sorry!. This dealer daily limit is exceeded now.");
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            alertDialog.show();
                    } else {
                       Toast.makeText(HomeCardetailActivity.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                   }


                }

            }

            @Override
            public void onFailure(Call<SendEnquiry_response> call, Throwable t) {


                // Failures close the spinner without any message; errors thrown by dismiss are
                // ignored.
                try {
                    if (progress.isShowing())
                        progress.dismiss();
                } catch (Exception e) {
                }
            }
        });

    }


    /**
     * Places a map_icon marker with an empty title at the listing's position, centers on it and
     * animates to zoom level 11.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        LocationManager locationManager = (LocationManager) HomeCardetailActivity.this.getSystemService(LOCATION_SERVICE);

        // lat and lng must be numeric strings, as both go through Double.parseDouble.
        double lat = Double.parseDouble(carDetailsList.getLat());
        double lnd = Double.parseDouble(carDetailsList.getLng());

        LatLng current = new LatLng(lat, lnd);

        mMap.addMarker(new MarkerOptions()
                .position(current)
                .title("")
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.map_icon)));


        // Centers at once, then animates the zoom.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(current));


        mMap.animateCamera(CameraUpdateFactory.zoomTo(11));


    }
}
