/*
 * Shows the signed-in user's received offers, sent offers and matches in three recycler views,
 * filled from two server requests. onResume, the swipe-to-refresh handler and the static
 * publishResults entry point all run notiList and then getChatList. Their callbacks write into
 * static lists and static view fields, and offerMatchesActivity holds the most recently created
 * instance, so static code always acts on the screen created last. The Offers Received and Offers
 * Sent labels act as tabs. Their text color records which tab is selected, and notiList reads that
 * color to re-show the selected tab after new data arrives.
 */
package com.dalvovel.carswap.me;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.adapter.ChatListAdapter;
import com.dalvovel.carswap.me.adapter.HorizontalAdapter;
import com.dalvovel.carswap.me.adapter.OffersSentAdapter;
import com.dalvovel.carswap.me.data.Chat_Response;
import com.dalvovel.carswap.me.data.OffersResponse;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OfferMatchesActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView img_logo, imgbck;
    /**
     * Adapters, preferences and views are static so the static request methods can reach them.
     * onCreate assigns them, and they keep pointing at the views of the latest instance.
     */
    static HorizontalAdapter horizontalAdapter;
    static OffersSentAdapter offersSentAdapter;
    static ChatListAdapter chatListAdapter;
    static SavePref savePref;
    static RecyclerView horizontal_recycler_view, offersent_recycler_view, vertical_recycler_view;
    static TextView nomatches, offers, offers_sent, matches, nooffer;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Received offers from the last successful notiList response. It stays null until the first
     * success, and the tab handlers skip all work while it is null.
     */
    public static ArrayList<OffersResponse.Body> notiCarList;
    /**
     * Sent offers from the same response as notiCarList. It is replaced together with notiCarList
     * and is also null until the first success.
     */
    public static ArrayList<OffersResponse.send> sendArrayList;
    /**
     * Matches from the last successful getChatList response, which are the rows shown in the
     * vertical list.
     */
    public static ArrayList<Chat_Response.chat> chatList;
    public static ArrayList<Chat_Response.chat> sortchatlist;
    /**
     * Set in onCreate and used as the context for adapters built inside static callbacks.
     */
    public static OfferMatchesActivity offerMatchesActivity;
    /**
     * Registered in onCreate for the DISPLAY_MESSAGE local broadcast and unregistered in
     * onDestroy. onReceive reads the intent's extras and does nothing else with them.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
        }
    };


    /**
     * Binds the views into the static fields and wires the tab, refresh, back and logo handlers.
     * It then sets the layout managers and selects the received-offers tab. The data itself is
     * loaded in onResume, which runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        savePref = new SavePref(getApplicationContext());

        img_logo = (ImageView) findViewById(R.id.img_logo);
        imgbck = (ImageView) findViewById(R.id.back);
        nomatches = (TextView) findViewById(R.id.nomatches);
        nooffer = (TextView) findViewById(R.id.nooffer);
        offers = (TextView) findViewById(R.id.offers);
        offers_sent = (TextView) findViewById(R.id.offers_sent);
        matches = (TextView) findViewById(R.id.matches);
        horizontal_recycler_view = (RecyclerView) findViewById(R.id.horizontal_recycler_view);
        offersent_recycler_view = (RecyclerView) findViewById(R.id.offersent_recycler_view);
        vertical_recycler_view = (RecyclerView) findViewById(R.id.vertical_recycler_view);

        imgbck.setOnClickListener(this);
        // Must be assigned before any request callback runs, because adapters created in static
        // code take it as their context.
        offerMatchesActivity = this;

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                notiList();
                getChatList();

                // This runs right after both requests are enqueued, so the spinner stops before
                // any response arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Tab handler for received offers. It marks this label selected and grays the other one.
        // Example: a list with 4 offers shows the horizontal list, while an empty list shows only
        // nooffer. A fresh adapter is built from the current list on every tap.
        offers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offers.setTextColor(getResources().getColor(R.color.selecttab));
                offers_sent.setTextColor(Color.GRAY);

                if (notiCarList != null) {

                    if (notiCarList.size() > 0) {
                        horizontal_recycler_view.setVisibility(View.VISIBLE);
                        offersent_recycler_view.setVisibility(View.GONE);
                        nooffer.setVisibility(View.GONE);
                    } else {
                        nooffer.setVisibility(View.VISIBLE);
                        horizontal_recycler_view.setVisibility(View.GONE);
                        offersent_recycler_view.setVisibility(View.GONE);
                    }
                    horizontalAdapter = new HorizontalAdapter(offerMatchesActivity, notiCarList, true);
                    horizontal_recycler_view.setAdapter(horizontalAdapter);
                }

            }
        });


        // Mirror of the received-offers handler for sent offers. It shows offersent_recycler_view,
        // or only nooffer when the list is empty, and does nothing while sendArrayList is null.
        offers_sent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offers_sent.setTextColor(getResources().getColor(R.color.selecttab));
                offers.setTextColor(Color.GRAY);

                if (sendArrayList != null) {

                    if (sendArrayList.size() > 0) {
                        horizontal_recycler_view.setVisibility(View.GONE);
                        offersent_recycler_view.setVisibility(View.VISIBLE);
                        nooffer.setVisibility(View.GONE);
                    } else {
                        nooffer.setVisibility(View.VISIBLE);
                        horizontal_recycler_view.setVisibility(View.GONE);
                        offersent_recycler_view.setVisibility(View.GONE);
                    }
                    offersSentAdapter = new OffersSentAdapter(offerMatchesActivity, sendArrayList, true);
                    offersent_recycler_view.setAdapter(offersSentAdapter);
                }

            }
        });

        // The logo opens SingleSwapActivity and closes this screen.
        img_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent back = new Intent(OfferMatchesActivity.this, SingleSwapActivity.class);
                startActivity(back);
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        // Both offer lists scroll horizontally, while the matches list is vertical.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        horizontal_recycler_view.setLayoutManager(layoutManager);

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        offersent_recycler_view.setLayoutManager(layoutManager1);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        vertical_recycler_view.setLayoutManager(layoutManager2);

        LinearLayout layout_matches = (LinearLayout) findViewById(R.id.layout_matches);

        LocalBroadcastManager.getInstance(offerMatchesActivity).
                registerReceiver(mMessageReceiver, new IntentFilter("com.dalvovel.carswap.me.util.service_message.Message_Handle_Brodcast_Reciever.DISPLAY_MESSAGE"));

        // Starting state is the received tab selected. notiList later checks whether offers_sent
        // is gray to decide which tab handler to re-run.
        offers.setTextColor(getResources().getColor(R.color.selecttab));
        offers_sent.setTextColor(Color.GRAY);
        horizontal_recycler_view.setVisibility(View.VISIBLE);
        offersent_recycler_view.setVisibility(View.GONE);

        Log.d("data", "====" + getIntent().getData());
    }

    /**
     * Reloads both lists every time the screen comes to the foreground. It also cancels this app's
     * notifications, sends a badge count of 0 and resets the stored notify count.
     */
    @Override
    protected void onResume() {
        super.onResume();
        notiList();
        getChatList();
        clearBadge(this, 0);
        savePref.setNotifyCount(0);

    }


    /**
     * Cancels every notification posted by this app, then sends the launcher the new badge count.
     */
    public void clearBadge(Context context, int count) {

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        // The count is passed through unchanged, and onResume passes 0.
        Utill.sendBadgeCount(context, count);
    }

    /**
     * Only the back image is handled here. The logo and the tabs have their own listeners.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.back) {
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }

    }


    /**
     * Builds a new Retrofit client on each call and asks for the offers of the stored user id and
     * active id. When savePref is null it sends 0 and an empty id. Retrofit delivers the callback
     * on the Android main thread, so views are updated directly. Only status code "1" changes
     * anything.
     */
    private static void notiList() {

        RawPublicApis apiService = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RawPublicApis.class);

        int loginid = 0;
        String activeid = "";
        if (savePref != null) {
            loginid = savePref.getUserId("user_id");
            activeid = savePref.getactiveid();
        }

        Call<OffersResponse> get_Response = apiService.chat_Noti(String.valueOf(loginid),
                Utill.security_key, activeid);

        get_Response.enqueue(new Callback<OffersResponse>() {
            @Override
            public void onResponse(Call<OffersResponse> call, Response<OffersResponse> response) {
                if (response.body() == null) {
                    // A missing body, for example on an HTTP error status, is sent to the empty
                    // onFailure. The lists and views then keep their previous contents.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String success = response.body().getStatus().getCode();

                if (success.equals("1")) {

                    // Fresh lists are created on each success. Adapters built earlier keep the old
                    // lists until a tab handler rebuilds them.
                    notiCarList = new ArrayList<>();
                    sendArrayList = new ArrayList<>();
                    Log.e("OfferMatchesActivity", "Size Noti list==" + response);
                    notiCarList.addAll(response.body().getBody());
                    sendArrayList.addAll(response.body().getBody1().getSend());

                    // Example: 3 received and 1 sent give the labels "Offers Received (3)" and
                    // "Offers Sent (1)".
                    offers.setText("Offers Received (" + notiCarList.size() + ")");
                    offers_sent.setText("Offers Sent (" + sendArrayList.size() + ")");

                    // The selected tab shows its new list, or the nooffer text, as its tab
                    // handler shows it.
                    (offers_sent.getCurrentTextColor() == Color.GRAY ? offers : offers_sent).callOnClick();
                }


            }

            @Override
            public void onFailure(Call<OffersResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Parses the buffer into a map only to log it, then reloads both lists. It needs no activity
     * reference because everything it touches is static.
     */
    public static void publishResults(String buffer) {

        Gson gson = new Gson();
        HashMap<String, Object> retMap = gson.fromJson(
                buffer, new TypeToken<HashMap<String, Object>>() {
                }.getType()
        );

        Log.e("Service", "retMap==" + retMap);
        Log.e("Service", "retMap size==" + retMap.size());

        Log.e("Service", "retMap size==" + retMap.get("receiver_id"));

        notiList();
        getChatList();

    }


    /**
     * Same request pattern as notiList, this time for matches. On status "1" it replaces chatList
     * and sets the Matches label; any other result leaves the screen unchanged.
     */
    public static void getChatList() {

        RawPublicApis apiService = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RawPublicApis.class);

        int loginid = 0;
        String activeid = "";
        if (savePref != null) {
            loginid = savePref.getUserId("user_id");
            activeid = savePref.getactiveid();
        }

        Call<Chat_Response> get_Response = apiService.chat_list(String.valueOf(loginid), Utill.security_key, activeid);

        get_Response.enqueue(new Callback<Chat_Response>() {
            @Override
            public void onResponse(Call<Chat_Response> call, Response<Chat_Response> response) {
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String success = response.body().getStatus().getCode();

                if (success.equals("1")) {


                    chatList = new ArrayList<>();
                    chatList.addAll(response.body().getBody().getChat());
                    // Example: two chats give the label "Matches (2)".
                    matches.setText("Matches (" + chatList.size() + ")");
                    Log.e("OfferMatchesActivity", "Chat list==" + chatList.size());

                    if (chatList.size() > 0) {

                        nomatches.setVisibility(View.GONE);
                        vertical_recycler_view.setVisibility(View.VISIBLE);
                        // A new adapter is made on each success so the list shows the new
                        // chatList.
                        chatListAdapter = new ChatListAdapter(offerMatchesActivity, chatList);
                        vertical_recycler_view.setAdapter(chatListAdapter);
                    } else {
                        // When empty, only the nomatches text is shown.
                        nomatches.setVisibility(View.VISIBLE);
                        vertical_recycler_view.setVisibility(View.GONE);
                    }

                }


            }

            @Override
            public void onFailure(Call<Chat_Response> call, Throwable t) {

            }
        });
    }

    /**
     * Clears the stored receiver id after the default back handling has already started finishing
     * the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        savePref.setreceiver_id("");
        finish();

    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive this screen.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

}
