package com.dalvovel.carswap.me.util.service_message;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvovel.carswap.me.ChattingActivity;
import com.dalvovel.carswap.me.OfferMatchesActivity;
import com.dalvovel.carswap.me.util.SavePref;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import java.util.Map;

/**
 * Push message handler. Each message's data, as one JSON object string, is broadcast under
 * DISPLAY_MESSAGE with the extra "result", and handed to the publishResults hooks of the chat and
 * offers screens that are open.
 */
public class Message_Handle_Brodcast_Reciever extends FirebaseMessagingService {

    /**
     * The action ChattingActivity and OfferMatchesActivity register for with LocalBroadcastManager.
     */
    public static final String DISPLAY_MESSAGE =
            "com.dalvovel.carswap.me.util.service_message.Message_Handle_Brodcast_Reciever.DISPLAY_MESSAGE";

    private static final String TAG = "Message_Handle";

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
                // ChattingActivity reads the message's sender_id and receiver_id, so only a chat
                // message goes to it.
                if (ChattingActivity.chattingActivity != null && !ChattingActivity.chattingActivity.isDestroyed()
                        && data.containsKey("sender_id") && data.containsKey("receiver_id")) {
                    ChattingActivity.publishResults(result, data.get("receiver_id"));
                }
                if (OfferMatchesActivity.offerMatchesActivity != null
                        && !OfferMatchesActivity.offerMatchesActivity.isDestroyed()) {
                    OfferMatchesActivity.publishResults(result);
                }
            }
        });
    }

    @Override
    public void onNewToken(String token) {
        new SavePref(this).setDeviceToken(token);
    }
}
