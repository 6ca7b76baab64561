/*
 * Sells the Pro upgrade through in-app billing and, once paid, enables it on the server. onCreate
 * starts the billing helper. Tapping confirm either reports an existing purchase from the saved
 * paid flag or launches the purchase flow, whose result returns through onActivityResult into the
 * helper. A successful purchase of ITEM_SKU is looked up again in the inventory and consumed; only
 * a successful consume calls Enablepro, which posts enable_pro.php, stores the paid flag and opens
 * UserSetting. mHelper is shared by all these steps and is released in onDestroy.
 */
package com.dalvovel.carswap.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.data.EnableProresponse;
import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.IabHelper;
import com.dalvovel.carswap.me.util.IabResult;
import com.dalvovel.carswap.me.util.Inventory;
import com.dalvovel.carswap.me.util.Purchase;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WhyUpgradePro extends AppCompatActivity
{
    TextView text_cancel,text_confirm;
    ImageView back;
    SavePref savePref;
    ProgressDialog pd;
    ProgressDialog progress;
    MixpanelAPI mixpanel;

    /**
     * Passed to MixpanelAPI.getInstance in onCreate; that instance records the plan event after
     * the server enables Pro.
     */
    String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    private static final String TAG = "InAppBiling";
    IabHelper mHelper;
    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Product id used at three points: launching the purchase, checking the finished purchase, and
     * picking the purchase out of the inventory to consume.
     */
    static final String ITEM_SKU = "carswap.pro";

    /**
     * A failed result stops here, and a purchase of any other SKU is left alone, so only ITEM_SKU
     * moves on to consumption.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                return;
            }

            if(purchase.getSku().equals(ITEM_SKU)) {
                consumeItem();
            }
        }
    };

    /**
     * Re-reads the owned items instead of consuming the Purchase passed to the finish listener.
     * The inventory listener then consumes whatever purchase of ITEM_SKU the inventory holds.
     */
    public void consumeItem() {
        mHelper.queryInventoryAsync(mReceivedInventoryListener);
    }

    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // If the inventory query fails, nothing is consumed and Enablepro is never called.
            if (!result.isFailure()) {
                mHelper.consumeAsync(inventory.getPurchase(ITEM_SKU), mConsumeFinishedListener);
            }
        }

    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            // Once the purchase is consumed, the pro plan is enabled on the server
            if (result.isSuccess()) {
                Enablepro();
                // The toast appears as soon as the server call is queued, before its reply
                // arrives.
                Toast.makeText(getApplicationContext(), "Purchased Successfully", Toast.LENGTH_LONG).show();

            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pro_lay);

        text_cancel = (TextView) findViewById(R.id.text_cancel);
        text_confirm = (TextView) findViewById(R.id.text_confirm);
        back = (ImageView) findViewById(R.id.back);
        savePref = new SavePref(this);
        progress = new ProgressDialog(this);
        mixpanel = MixpanelAPI.getInstance(this, MIXPANEL_TOKEN);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.right_to_left,R.anim.right_to_left);
            }
        });

        text_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                ButtonAnimationHelper.buttonAnimation(WhyUpgradePro.this,text_confirm);
                // On this screen the paid flag becomes "1" only after Enablepro's server reply
                // succeeds. A purchase whose consume or server call did not succeed therefore
                // still gets the purchase dialog.
                if (savePref.getpaid().equals("1")) {
                    new AlertDialog.Builder(WhyUpgradePro.this)
                            .setTitle("Message")
                            .setMessage("Already Purchased")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WhyUpgradePro.this);
                    builder.setTitle("CarSwap");
                    builder.setMessage("Would you like to purchase the CarSwap Pro upgrade?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                // 10001 is the request code that onActivityResult hands back to
                                // mHelper to match the result to this flow. The last argument is
                                // passed through to the helper with the purchase.
                                mHelper.launchPurchaseFlow(WhyUpgradePro.this, ITEM_SKU, 10001,
                                        mPurchaseFinishedListener, "mypurchasetoken");
                            } catch (Exception e) {
                            }

                        }
                    });

                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();

                }

            }
        });
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ButtonAnimationHelper.buttonAnimation(WhyUpgradePro.this,text_cancel);
                finish();
            }
        });
        // Setup finishes asynchronously and its result is only logged; nothing here waits for it
        // before the confirm button can be used.
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "In-app Billing setup failed: " +
                            result);
                } else {
                    Log.d(TAG, "In-app Billing is set up OK");
                }
            }
        });

    }
    /**
     * Builds a separate Retrofit client for this single call. The progress dialog shown first is
     * dismissed on both the response and the failure path.
     */
    private void Enablepro()
    {
        progress.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RawPublicApis api = retrofit.create(RawPublicApis.class);
        Call<EnableProresponse> call = api.enablepro(String.valueOf(savePref.getUserId("user_id")));
        call.enqueue(new Callback<EnableProresponse>() {
            @Override
            public void onResponse(Call<EnableProresponse> call, Response<EnableProresponse> response)
            {
                // Status code "1" means success. Any other code shows the server's message and
                // leaves the paid flag unchanged.
                if(response.body().getStatus().getCode().equals("1"))
                {
                    // Setting paid to "1" makes the confirm button report Already Purchased from
                    // now on.
                    savePref.setpaid("1");

                    try
                    {
                        JSONObject props = new JSONObject();
                        props.put("Plan", "Premium");
                        mixpanel.track("Plan selected", props);
                    } catch (JSONException e) {
                        Log.e("MYAPP", "Unable to add properties to JSONObject", e);
                    }
                    Intent i = new Intent(WhyUpgradePro.this,UserSetting.class);
                    startActivity(i);
                    // Finishing this activity removes it from the back stack, so Back from
                    // UserSetting does not return to the upgrade offer.
                    finish();
                    Log.e("response",""+String.valueOf(response.body()));
                }
                else
                    {
                    Toast.makeText(WhyUpgradePro.this,response.body().getStatus().getMessage(),Toast.LENGTH_LONG).show();
                    }
              progress.dismiss();
            }

            @Override
            public void onFailure(Call<EnableProresponse> call, Throwable t)
            {
                progress.dismiss();
                Toast.makeText(WhyUpgradePro.this,t.getMessage(),Toast.LENGTH_LONG).show();
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the billing helper when the screen is destroyed; nulling it means any later use
        // sees null.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper gets the first chance at each result, so the flow launched with code
        // 10001 can complete. Only results it does not handle reach the superclass.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
