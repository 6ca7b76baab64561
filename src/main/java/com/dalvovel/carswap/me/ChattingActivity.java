/*
 * Runs one chat screen between the signed-in user and one other user about a car, loading the
 * thread, sending messages and offering actions from a spinner menu. The screen is set up either
 * from intent extras or, when opened from a push, by fetching the chat details with get_pushdata
 * and then loading messages. Every server call builds its own Retrofit client on Utill.BASE_URL
 * and reports results through Toasts and a shared ProgressDialog. The static getAllChat reloads
 * the thread and depends on static fields (chattingActivity, listViewChat, the four time labels,
 * savePref) that onCreate must fill first. onResume, onPause and onStop keep the user's online
 * flag in SavePref in step with the screen's visibility.
 */
package com.dalvovel.carswap.me;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.adapter.ChatAdapter;
import com.dalvovel.carswap.me.data.ChatPushResponse;
import com.dalvovel.carswap.me.data.ChattingResponse;
import com.dalvovel.carswap.me.data.EnableProresponse;
import com.dalvovel.carswap.me.data.Simple_Response;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChattingActivity extends AppCompatActivity {
    LinearLayout layoutSend;
    EditText edtmessage;
    TextView txtUsername;
    /**
     * Static so the static getAllChat can swap in a fresh ChatAdapter; it points at the list of
     * the most recently created instance.
     */
    public static ListView listViewChat;
    String car_id;
    /**
     * Set in onCreate and used by the static getAllChat and the email_chat callbacks as the
     * Context for adapters and Toasts, so it must be assigned before any of them run.
     */
    public static ChattingActivity chattingActivity;
    public static String user_id;
    public static String phone;
    public static ArrayList<ChattingResponse.Body> chatList;
    public static String car_image =  "";
    /**
     * Static and never cleared, so once any instance has run onCreate it stays non-null;
     * getAllChat relies on this to decide where the car id comes from.
     */
    static SavePref savePref;
    Spinner spinner;
    RelativeLayout deatil_lay;
    ImageView image_user,spinner1;
    /**
     * Offer-sent and offer-matched labels: timeText and timeText2 hold formatted times, timeText1
     * and timeText3 the matching messages, all filled by getAllChat.
     */
    public static TextView timeText,timeText1,timeText2,timeText3;
    public static String status = "";
    public static  String un_car_id = "";
    private static final String TAG = "ChattingActivity";
    /**
     * receiver_id starts empty; onResume uses the empty value to skip loading the chat until it is
     * known.
     */
    String receiver_id = "", username;
    /**
     * Spinner menu labels; their order fixes the position numbers tested in the spinner listener.
     */
    ArrayList<String> list = null;
    /**
     * myblock decides whether menu position 5 reads "Unblock " or "Block "; both values are only
     * passed on to other screens.
     */
    String myblock = "", userblock = "";
    ProgressDialog progress;
    /**
     * Set true once spinner1 is tapped and never reset; it gates only the "View Car" position.
     */
    boolean isOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);
        chattingActivity = this;
        savePref = new SavePref(ChattingActivity.this);
        deatil_lay = findViewById(R.id.deatil_lay);
        spinner = findViewById(R.id.spinner);
        image_user = findViewById(R.id.img_chat);
        spinner1 = findViewById(R.id.spinner1);
        timeText = findViewById(R.id.timeText);
        timeText1 = findViewById(R.id.timeText1);
        timeText2 = findViewById(R.id.timeText2);
        timeText3 = findViewById(R.id.timeText3);

        // Registered here and unregistered in onDestroy, so the receiver lives for the whole life
        // of this instance.
        LocalBroadcastManager.getInstance(chattingActivity).registerReceiver(mMessageReceiver,
                new IntentFilter("com.dalvovel.carswap.me.util.service_message.Message_Handle_Brodcast_Reciever.DISPLAY_MESSAGE"));

        ImageView img_bck = findViewById(R.id.img_bck);
        img_bck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChattingActivity.this.finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        // spinner1 is the visible icon; tapping it opens the real Spinner by performing a click on
        // it.
        spinner1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isOpen = true;
                spinner.performClick();
            }
        });
        // One dialog shared by every network call in this class; each callback dismisses it on
        // both success and failure.
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        // The "from" extra must be present, since equals is called on it directly; "other" means
        // every chat detail arrives as an extra, while any other value means only a chat_id is
        // known and the rest is fetched.
        if (getIntent().getStringExtra("from").equals("other")) {
            username = getIntent().getStringExtra("username");
            receiver_id = getIntent().getStringExtra("receiver_id");
            phone = getIntent().getStringExtra("phone");
            savePref.setreceiver_id(receiver_id);
            car_id = getIntent().getStringExtra("car_id");
            un_car_id = getIntent().getStringExtra("un_car_id");
            car_image = getIntent().getStringExtra("car_image");
            status = getIntent().getStringExtra("status");
            userblock = getIntent().getStringExtra("user_block");
            myblock = getIntent().getStringExtra("my_block");
            list = new ArrayList<String>();

            list.add("CarSwap");
            list.add("View Car");
            list.add("Call User");
            list.add("Unmatch ");
            list.add("Report ");
            // myblock must not be null here, or equals throws; "1" shows "Unblock ", anything else
            // shows "Block ".
            if (myblock.equals("1"))
                list.add("Unblock ");
            else
                list.add("Block ");
            list.add("CarSwap ");
            list.add("Save Conversation");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ChattingActivity.this, R.layout.adapter_spinner_new, list);
            dataAdapter.setDropDownViewResource(R.layout.spinner_layout1);
            spinner.setAdapter(dataAdapter);
            // Position 0 holds the title-like "CarSwap" entry, which onItemSelected ignores, so
            // the initial selection triggers no action.
            spinner.setSelection(0);
        } else {
            // On the push path no chat data exists yet; get_pushdata fills the fields and the menu
            // when its response arrives.
            savePref.setUserOnline(true);
            get_pushdata(getIntent().getStringExtra("chat_id"));
        }

        listViewChat = findViewById(R.id.list_view_chat);
        // On the push path car_image still holds whatever the static field had before, and
        // get_pushdata loads the image again once the real value is known.
        try {
            Glide.with(getApplicationContext())
                    .load(car_image)
                    .fitCenter()
                    .into(image_user);
        } catch (Exception e) {
            e.printStackTrace();
        }
        txtUsername = findViewById(R.id.txt_username);
        // On the push path username is still null here, so the title stays blank until
        // get_pushdata sets it.
        txtUsername.setText(username);
        edtmessage = findViewById(R.id.edtmessage);
        layoutSend = findViewById(R.id.send);
        layoutSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blank check uses the trimmed text, but sendMessageTask sends the text as
                // typed, including spaces at either end.
                if (!edtmessage.getText().toString().trim().equals("")) {
                    sendMessageTask();
                } else {
                    Toast.makeText(ChattingActivity.this,
                            "Please enter a message.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Tapping the car details bar opens CarDetailsActivity with status "4" and the current
        // chat's ids, the same screen as menu position 1.
        deatil_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChattingActivity.this, CarDetailsActivity.class);
                intent.putExtra("status", "4");
                intent.putExtra("receiver_id", receiver_id);
                intent.putExtra("user_block", userblock);
                intent.putExtra("my_block", myblock);
                intent.putExtra("car_id",car_id);
                intent.putExtra("un_car_id",un_car_id);
                intent.putExtra("username", username);
                intent.putExtra("car_id", car_id);
                intent.putExtra("car_image", car_image);
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 1 needs isOpen, so "View Car" only fires after the user has opened the
                // menu through spinner1.
                if (i == 1 && isOpen) {
                    Intent intent = new Intent(ChattingActivity.this, CarDetailsActivity.class);
                    intent.putExtra("status", "4");
                    intent.putExtra("receiver_id", receiver_id);
                    intent.putExtra("username", username);
                    intent.putExtra("car_id", car_id);
                    intent.putExtra("un_car_id", un_car_id);
                    intent.putExtra("car_image", car_image);
                    intent.putExtra("user_block", userblock);
                    intent.putExtra("my_block", myblock);
                    startActivity(intent);

                }
                // Position 2 places a call to phone; on the push path get_pushdata sets phone to
                // an empty string, so the dialled URI is just "tel:".
                if (i == 2) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phone));
                    // Without CALL_PHONE the permission is requested with request code 101 and no
                    // call is placed; the user has to pick the item again after granting it.
                    if (ContextCompat.checkSelfPermission(ChattingActivity.this,
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ChattingActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 101);
                    } else {
                        try {
                            startActivity(intent);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Position 3 asks for confirmation before unmatchTask runs.
                if (i == 3) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(ChattingActivity.this);
                    alert.setTitle("CarSwap");
                    alert.setMessage("Are you sure you want to unmatch the car?");
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // For this one fixed receiver_id the unmatch request is never sent; a
                            // refusal dialog appears instead.
                            if (receiver_id.equalsIgnoreCase("36929")) {
                                AlertDialog alertDialog = new AlertDialog.Builder(ChattingActivity.this).create();
                                alertDialog.setTitle("CarSwap");
                                alertDialog.setMessage("Sorry, CarSwapSupport cannot be unmatched! We're here to help.");
                                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            } else {
                                unmatchTask();
                            }
                        }
                    });
                    alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialog = alert.create();
                    dialog.show();
                }
                // Position 4 opens SendEmail with status "1" and the chat's ids, then closes this
                // screen.
                if (i == 4) {
                    Intent intent = new Intent(ChattingActivity.this, SendEmail.class);
                    intent.putExtra("status", "1");
                    intent.putExtra("receiver_id", receiver_id);
                    intent.putExtra("username", username);
                    intent.putExtra("car_id", car_id);
                    intent.putExtra("un_car_id", un_car_id);
                    intent.putExtra("car_image", car_image);
                    intent.putExtra("user_block", userblock);
                    intent.putExtra("my_block", myblock);
                    startActivity(intent);

                    finish();
                }
                // Position 5 shows a "Block <username>?" confirmation whose Yes button runs
                // unmatchTask; No does nothing.
                if (i == 5) {
                    new AlertDialog.Builder(ChattingActivity.this)
                            .setTitle("Carswap")
                            .setMessage("Block " + username + "?")
                            .setPositiveButton(getResources().getString(R.string.Yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            unmatchTask();
                                        }
                                    })
                            .setNegativeButton(getResources().getString(R.string.No),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                }
                // Position 6 opens CarSwapActivity with the chat's ids and phone number, then
                // closes this screen.
                if (i == 6) {
                    Intent intent = new Intent(ChattingActivity.this, CarSwapActivity.class);
                    intent.putExtra("status", "1");
                    intent.putExtra("receiver_id", receiver_id);
                    intent.putExtra("car_image", car_image);
                    intent.putExtra("username", username);
                    intent.putExtra("car_id", car_id);
                    intent.putExtra("un_car_id", un_car_id);
                    intent.putExtra("user_block", userblock);
                    intent.putExtra("my_block", myblock);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                    finish();
                }

                // Position 7 asks the server to email the conversation between the current user
                // and receiver_id.
                if (i == 7) {
                    email_chat(receiver_id, String.valueOf(savePref.getUserId("user_id")));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Formats the given epoch milliseconds in the device's default time zone with the pattern "MMM
     * dd, yyyy @ hh:mm aa"; the Calendar built first plays no part in the returned text.
     */
    public static String convertTimeWithTimeZome(long timeInMilliseconds) {
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy @ hh:mm aa");
        sdf.setTimeZone(tz);
        return sdf.format(new Date(timeInMilliseconds));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening the chat cancels every notification of the app and sets the launcher badge and
        // the stored notify count to zero.
        clearBadge(this, 0);
        savePref.setNotifyCount(0);
        savePref.setUserOnline(true);
        // receiver_id is still empty on the push path until get_pushdata answers, so the first
        // resume skips the load and get_pushdata runs it instead.
        if (!receiver_id.equals("")) {
            getAllChat(receiver_id, String.valueOf(savePref.getUserId("user_id")), "");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both onPause and onStop clear the online flag, and onResume sets it again, so the flag
        // is true only while the screen is in the foreground.
        savePref.setUserOnline(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        savePref.setUserOnline(false);
    }

    /**
     * Parses a JSON string into a map and reloads the chat, passing sender_id as getAllChat's
     * receiver argument and receiver_id as its user argument; both keys must be present, or
     * toString on the missing value throws.
     */
    public static void publishResults(String result, String receiver_id) {
        HashMap<String, Object> retMap = new Gson().fromJson(
                result, new TypeToken<HashMap<String, Object>>() {
                }.getType()
        );
        Log.e("Service", "retMap==" + retMap);
        Log.e("Service", "retMap size==" + retMap.size());
        Log.e("Service", "retMap size==" + retMap.get("receiver_id"));
        // The receiver_id parameter goes in as firstOpen, which getAllChat uses only when savePref
        // is null.
        getAllChat(retMap.get("sender_id").toString(), retMap.get("receiver_id").toString(), receiver_id);
    }

    @Override
    public void onDestroy() {
        // LocalBroadcastManager.getInstance returns the one app-wide manager whatever Context is
        // passed, so this removes the receiver registered in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Parses the "result" extra of each DISPLAY_MESSAGE broadcast into a map and logs it; nothing
     * on screen changes.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            Log.e("ChattingActivity", "result==" + intent.getStringExtra("result"));
            // A missing "result" extra makes Gson return null, so retMap.size() throws in that
            // case.
            HashMap<String, Object> retMap = new Gson().fromJson(
                    result, new TypeToken<HashMap<String, Object>>() {
                    }.getType()
            );
            Log.e("Service", "retMap==" + retMap);
            Log.e("Service", "retMap size==" + retMap.size());
        }

    };


    /**
     * Posts the typed message to receiver_id with the user's id, Utill.security_key, un_car_id and
     * Utill.ContactVersion, then reloads the whole thread on success.
     */
    public void sendMessageTask() {
        progress.setMessage("Sending message, please wait..");
        progress.show();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Utill.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        RawPublicApis api = retrofit.create(RawPublicApis.class);
        Log.e("ChattingActivity", "receiver_id==" + receiver_id);
        Log.e("ChattingActivity", "user_id==" + savePref.getUserId("user_id"));
        Log.e("ChattingActivity", "Message==" + edtmessage.getText().toString());
        Call<Simple_Response> call = api.send_message(edtmessage.getText().toString(), receiver_id, String.valueOf(savePref.getUserId("user_id")), Utill.security_key, un_car_id, Utill.ContactVersion);
        call.enqueue(new Callback<Simple_Response>() {
            @Override
            public void onResponse(Call<Simple_Response> call, Response<Simple_Response> response) {
                // A response with no body, such as an HTTP error, goes through onFailure, so the
                // user sees the same connection Toast as for a network error.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // Code "1" counts as success; only then is the input cleared, so a failed send
                // keeps the text for another try.
                if (response.body().getStatus().getCode().equals("1")) {
                    edtmessage.setText("");
                    getAllChat(receiver_id, String.valueOf(savePref.getUserId("user_id")), "");
                } else {
                    Toast.makeText(ChattingActivity.this, response.body().getStatus().getMessage(),
                            Toast.LENGTH_LONG).show();
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<Simple_Response> call, Throwable t) {
                Toast.makeText(ChattingActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                Log.e("ChattingActivity", "Exception=" + t.getLocalizedMessage());
                progress.dismiss();
            }
        });
    }

    /**
     * Loads the full message list between the two ids and rebuilds the list adapter;
     * sendMessageTask, onResume, publishResults and get_pushdata all call it.
     */
    public static void getAllChat(String receiver_id, String user_id, String firstOpen) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Utill.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        RawPublicApis api = retrofit.create(RawPublicApis.class);
        Log.e("ChattingActivity", "receiver_id==" + receiver_id);
        Log.e("ChattingActivity", "user_id==" + user_id);
        String CarId = "";
        // Since savePref is set in onCreate and never cleared, after any instance has been created
        // the car id always comes from SavePref's active id and firstOpen is ignored.
        if (savePref != null)
            CarId = savePref.getactiveid();
        else
            CarId = firstOpen;
        Call<ChattingResponse> call = api.get_chat(receiver_id, user_id, Utill.security_key, CarId);
        call.enqueue(new Callback<ChattingResponse>() {
            @Override
            public void onResponse(Call<ChattingResponse> call, Response<ChattingResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String status = response.body().getStatus().getCode();
                // Any exception in this block, such as a null offer time or text that does not
                // match the server pattern, hides all four labels at once.
                try {
                    if (!response.body().getStatus().getOffer_send_time().isEmpty()) {
                        // Server times are read as "yyyy-MM-dd HH:mm:ss" in the device's default
                        // zone and then reformatted by convertTimeWithTimeZome.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date result = simpleDateFormat.parse(response.body().getStatus().getOffer_send_time());
                        timeText.setText(convertTimeWithTimeZome(result.getTime()));
                        timeText1.setText(response.body().getStatus().getSender_message());
                        timeText.setVisibility(View.VISIBLE);
                        timeText1.setVisibility(View.VISIBLE);
                    } else {
                        timeText.setVisibility(View.GONE);
                        timeText1.setVisibility(View.GONE);
                    }
                    // The matched time is handled on its own, so a thread can show the sent offer
                    // without the match.
                    if (!response.body().getStatus().getOffer_match_time().isEmpty()) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date result = simpleDateFormat.parse(response.body().getStatus().getOffer_match_time());
                        timeText2.setText(convertTimeWithTimeZome(result.getTime()));
                        timeText3.setText(response.body().getStatus().getMatcher_message());
                        timeText2.setVisibility(View.VISIBLE);
                        timeText3.setVisibility(View.VISIBLE);
                    } else {
                        timeText2.setVisibility(View.GONE);
                        timeText3.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    timeText.setVisibility(View.GONE);
                    timeText1.setVisibility(View.GONE);
                    timeText2.setVisibility(View.GONE);
                    timeText3.setVisibility(View.GONE);
                }
                // status was read before the try block, so a failure while formatting the times
                // does not stop the list from updating.
                if (status.equals("1")) {
                    // A new list and a new ChatAdapter are built on every load, replacing the
                    // previous messages instead of appending to them.
                    chatList = new ArrayList<ChattingResponse.Body>();
                    chatList.addAll(response.body().getBody());
                    ChatAdapter chatAdapter1 = new ChatAdapter(chattingActivity, chatList);
                    listViewChat.setAdapter(chatAdapter1);
                } else {
                    Toast.makeText(chattingActivity, response.body().getStatus().getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ChattingResponse> call, Throwable t) {
                // This static callback shows its Toast through chattingActivity, the latest
                // created instance.
                Toast.makeText(chattingActivity, "Please check your internet connection", Toast.LENGTH_LONG).show();
                Log.e("ChattingActivity", "Exception=" + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Asks the server to email a copy of the conversation between the two ids for the active car
     * from SavePref.
     */
    public void email_chat(String receiver_id, String user_id) {
        progress.show();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Utill.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        RawPublicApis api = retrofit.create(RawPublicApis.class);
        Log.e("ChattingActivity", "receiver_id==" + receiver_id);
        Log.e("ChattingActivity", "user_id==" + user_id);
        String activeCarId = "";
        // savePref is non-null once onCreate has run, so activeCarId is always the stored active
        // id here.
        if (savePref != null)
            activeCarId = savePref.getactiveid();
        Call<EnableProresponse> call = api.send_email(receiver_id, user_id,activeCarId);
        call.enqueue(new Callback<EnableProresponse>() {
            @Override
            public void onResponse(Call<EnableProresponse> call, Response<EnableProresponse> response) {
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // On code "1" a fixed success message is shown, and the server's own message is
                // only logged.
                if (response.body().getStatus().getCode().equals("1")) {
                    Log.e("message", response.body().getStatus().getMessage());
                    Toast.makeText(chattingActivity, "Conversation backup sent successfully!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(chattingActivity, response.body().getStatus().getMessage(),
                            Toast.LENGTH_LONG).show();
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<EnableProresponse> call, Throwable t) {
                Toast.makeText(chattingActivity, "Please check your internet connection", Toast.LENGTH_LONG).show();
                Log.e("ChattingActivity", "Exception=" + t.getLocalizedMessage());
                progress.dismiss();
            }
        });
    }

    /**
     * Sends an unmatch request for receiver_id and un_car_id, then on success leaves this chat for
     * OfferMatchesActivity.
     */
    public void unmatchTask() {
        progress.show();
        // This call alone parses with a lenient Gson, so slightly malformed JSON in the unmatch
        // response is still accepted.
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Utill.BASE_URL).addConverterFactory(GsonConverterFactory.create(gson)).build();
        RawPublicApis api = retrofit.create(RawPublicApis.class);
        Log.e("ChattingActivity", "receiver_id==" + receiver_id);
        Log.e("ChattingActivity", "user_id==" + savePref.getUserId("user_id"));

        Call<Simple_Response> call = api.unmatch(receiver_id, String.valueOf(savePref.getUserId("user_id")), Utill.security_key,un_car_id);
        call.enqueue(new Callback<Simple_Response>() {
            @Override
            public void onResponse(Call<Simple_Response> call, Response<Simple_Response> response) {
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                if (response.body().getStatus().getCode().equals("1")) {
                    // On success the matches screen opens and this screen finishes; the progress
                    // dialog is dismissed afterwards.
                    Intent intent = new Intent(ChattingActivity.this, OfferMatchesActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(ChattingActivity.this, response.body().getStatus().getMessage(),
                            Toast.LENGTH_LONG).show();
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<Simple_Response> call, Throwable t) {
                Toast.makeText(ChattingActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                Log.e("ChattingActivity", "Exception=" + t.getLocalizedMessage());
                progress.dismiss();
            }
        });
    }

    /**
     * Fetches the chat details for a push-opened chat by contact id, fills the fields the "other"
     * path takes from extras, rebuilds the menu and then loads the messages.
     */
    public void get_pushdata(String contact_id) {
        progress.show();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(Utill.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        RawPublicApis api = retrofit.create(RawPublicApis.class);
        Call<ChatPushResponse> call = api.chat_push(String.valueOf(savePref.getUserId("user_id")), contact_id);
        call.enqueue(new Callback<ChatPushResponse>() {
            @Override
            public void onResponse(Call<ChatPushResponse> call, Response<ChatPushResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                if (response.body().getStatus().getCode().equals("1")) {

                    // The other party's id is read from getDealer_id and also saved in SavePref,
                    // as the "other" path in onCreate does.
                    receiver_id = response.body().getBody().getChat().getDealer_id();
                    savePref.setreceiver_id(receiver_id);
                    username = response.body().getBody().getChat().getUsername();
                    car_id = response.body().getBody().getChat().getC_id();
                    un_car_id = response.body().getBody().getChat().getUn_car_id();
                    car_image = response.body().getBody().getChat().getC_image();
                    // No phone number comes with push data, so phone is set to an empty string and
                    // status is fixed at "1".
                    phone = "";
                    status = "1";
                    userblock = response.body().getBody().getChat().getUser_block();
                    myblock = response.body().getBody().getChat().getMy_block();
                    list = new ArrayList<String>();

                    // This list must stay identical to the one in onCreate, since the spinner
                    // listener acts on positions alone.
                    list.add("CarSwap");
                    list.add("View Car");
                    list.add("Call User");

                    list.add("Unmatch ");
                    list.add("Report ");
                    // myblock comes from the server here; a null value would make equals throw
                    // inside the callback.
                    if (myblock.equals("1"))
                        list.add("Unblock ");
                    else
                        list.add("Block ");

                    list.add("CarSwap ");
                    list.add("Save Conversation");
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ChattingActivity.this, R.layout.adapter_spinner_new, list);
                    dataAdapter.setDropDownViewResource(R.layout.spinner_layout1);
                    spinner.setAdapter(dataAdapter);
                    spinner.setSelection(0);
                    // Runs on the main thread after onCreate has returned, so txtUsername, spinner
                    // and image_user are already assigned.
                    txtUsername.setText(username);
                    try {
                        Glide.with(getApplicationContext())
                                .load(car_image)
                                .fitCenter()
                                .into(image_user);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // car_id goes in as firstOpen, but getAllChat uses the active id from SavePref
                    // since savePref is already set.
                    getAllChat(receiver_id, String.valueOf(savePref.getUserId("user_id")), car_id);
                } else {
                    Toast.makeText(ChattingActivity.this, response.body().getStatus().getMessage(),
                            Toast.LENGTH_LONG).show();
                }
                // The dialog closes after getAllChat has only been queued, so the message list may
                // still be loading.
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<ChatPushResponse> call, Throwable t) {
                Toast.makeText(ChattingActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                Log.e("ChattingActivity", "Exception=" + t.getLocalizedMessage());
                progress.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the explicit finish only adds the
        // slide-out animation.
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Every notification this app posted is cancelled, not only chat ones, then the badge count is
     * sent to the launcher.
     */
    public void clearBadge(Context context, int count) {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        // Uses the Context passed in for the launcher badge, while the notifications are cancelled
        // through this activity; onResume passes 0.
        Utill.sendBadgeCount(context, count);
    }

}
