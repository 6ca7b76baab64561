package com.dalvovel.carswap.me.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * POSTs a form to a url off the main thread. The reply body then goes to getValueParse, or a
 * failed request calls retry; both run on the main thread.
 */
public abstract class GetAsync {
    private static final OkHttpClient client = new OkHttpClient();

    Context context;
    String url;
    FormBody formBody;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GetAsync(Context context, String url, FormBody formBody) {
        this.context = context;
        this.url = url;
        this.formBody = formBody;
    }

    public abstract void getValueParse(String response);

    /**
     * Called when no reply came back; nothing is re-sent by this class.
     */
    public abstract void retry();

    public void execute() {
        Request request = new Request.Builder().url(url).post(formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        retry();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                final String value = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getValueParse(value);
                    }
                });
            }
        });
    }
}
