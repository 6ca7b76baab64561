package com.dalvovel.carswap.me;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the web page named by the String extra "url". Some callers pass the address with a
 * leading space, so it is trimmed. Back closes the screen and returns to the caller.
 */
public class WebViewScreen extends AppCompatActivity {
    ImageView back;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        back = findViewById(R.id.back);
        webView = findViewById(R.id.webView);

        // Links followed on the page open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url").trim());

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
            }
        });
    }

    /**
     * Back behaves like the back icon and uses the same exit animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
    }
}
