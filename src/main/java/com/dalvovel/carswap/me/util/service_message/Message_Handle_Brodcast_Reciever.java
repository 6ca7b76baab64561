package com.dalvovel.carswap.me.util.service_message;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvovel.carswap.me.ChattingActivity;
import com.dalvovel.carswap.me.OfferMatchesActivity;
import com.dalvovel.carswap.me.R;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import java.util.Map;

/**
 * Push message handler. Each message's data, as one JSON object string, is broadcast under
 * DISPLAY_MESSAGE with the extra "result", and handed to the publishResults hook of the offers
 * screen when it is open. A chat message (sender_id, receiver_id, chat_id) goes to the chat screen
 * when that chat is in front with its sender; otherwise it is posted as a notification.
 */
public class Message_Handle_Brodcast_Reciever extends FirebaseMessagingService {

    /**
     * The action ChattingActivity and OfferMatchesActivity register for with LocalBroadcastManager.
     */
    public static final String DISPLAY_MESSAGE =
            "com.dalvovel.carswap.me.util.service_message.Message_Handle_Brodcast_Reciever.DISPLAY_MESSAGE";

    private static final String TAG = "Message_Handle";
    private static final String CHANNEL = "chat";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        final Map<String, String> data = remoteMessage.getData();
        final String result = new JSONObject(data).toString();
        Log.e(TAG, "result==" + result);

        Intent intent = new Intent(DISPLAY_MESSAGE);
        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data.containsKey("sender_id") && data.containsKey("receiver_id")) {
                    SavePref savePref = new SavePref(Message_Handle_Brodcast_Reciever.this);
                    if (ChattingActivity.chattingActivity != null && !ChattingActivity.chattingActivity.isDestroyed()
                            && savePref.getUserOnline() && data.get("sender_id").equals(savePref.getreceiver_id())) {
                        ChattingActivity.publishResults(result, data.get("receiver_id"));
                    } else {
                        notifyChat(data, savePref);
                    }
                }
                if (OfferMatchesActivity.offerMatchesActivity != null
                        && !OfferMatchesActivity.offerMatchesActivity.isDestroyed()) {
                    OfferMatchesActivity.publishResults(result);
                }
            }
        });
    }

    /**
     * Counts the message in the notify count, posts it with a tap that opens its chat by chat_id,
     * and sends the launcher the new badge count.
     */
    private void notifyChat(Map<String, String> data, SavePref savePref) {
        int count = savePref.getNotifyCount() + 1;
        savePref.setNotifyCount(count);
        Intent open = new Intent(this, ChattingActivity.class);
        open.putExtra("from", "push");
        open.putExtra("chat_id", data.get("chat_id"));
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent tap = PendingIntent.getActivity(this, count, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    "Chat", NotificationManager.IMPORTANCE_DEFAULT));
        }
        notificationManager.notify(count, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(data.get("message"))
                .setAutoCancel(true)
                .setContentIntent(tap)
                .build());
        Utill.sendBadgeCount(this, count);
    }

    @Override
    public void onNewToken(String token) {
        new SavePref(this).setDeviceToken(token);
    }
}
