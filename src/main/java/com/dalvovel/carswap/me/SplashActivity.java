package com.dalvovel.carswap.me;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;
import com.google.android.material.snackbar.Snackbar;
import com.uxcam.UXCam;
import com.wang.avi.AVLoadingIndicatorView;

public class SplashActivity extends AppCompatActivity {
    AVLoadingIndicatorView material_design_ball_scale_ripple_loader;
    TextView version;
    SavePref savePref;
    private static final int REQUEST_PERMISSIONS =20;
    /**
     * Records, for each request code passed to requestAppPermissions, the string resource id given
     * with it.
     */
    private SparseIntArray mErrorString;
    /**
     * Read once in onCreate, before the delayed routing runs; 0 is treated as no logged-in user.
     */
    int user_id;
    TextView textBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        savePref= new SavePref(this);
        material_design_ball_scale_ripple_loader=(AVLoadingIndicatorView)findViewById(R.id.material_design_ball_scale_ripple_loader);
        version=(TextView)findViewById(R.id.version);
        textBottom =(TextView)findViewById(R.id.bottom_text);

        version.setText("V "+Utill.Version);
        textBottom.setText(Html.fromHtml("Copyright @ 2016 CarSwap<sup><small>TM</small></sup>"));
        textBottom.append("\n"+" Patents Pending");

        // Reset the VM policy to an empty one
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // An empty policy detects nothing, so any VM checks set earlier in this process stop
        // applying.
        StrictMode.setVmPolicy(builder.build());
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");

         user_id = savePref.getUserId("user_id");

        mErrorString=new SparseIntArray();


        material_design_ball_scale_ripple_loader.setVisibility(View.VISIBLE);


      Handler handler= new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The tutorial check comes before the login check, so a stored user id is ignored
                // until the tutorial has been visited; every branch finishes the splash so back
                // does not return to it.
                if (savePref.getTutorialVisit()){

                    if (user_id==0){
                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }else {


                        Intent intent = new Intent(SplashActivity.this, SingleSwapActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(intent);
                        finish();
                    }



                }else{
                    Intent intentCustom=new Intent(SplashActivity.this, Tutorial1Fragment.class);
                    startActivity(intentCustom);
                    finish();
                }

            }
        }, 1100);



    }


    /**
     * Adds up the checkSelfPermission results: PERMISSION_GRANTED is 0 and PERMISSION_DENIED is
     * -1, so the sum stays 0 only when every permission is granted; two permissions with one
     * denied give -1. If any permission needs a rationale, a snackbar with a GRANT action asks
     * first, otherwise the system request is made at once.
     */
    public void requestAppPermissions(final String[] requestedPermissions,
                                      final int stringId, final int requestCode) {
        mErrorString.put(requestCode, stringId);

        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        boolean shouldShowRequestPermissionRationale = false;
        for (String permission : requestedPermissions) {
            permissionCheck = permissionCheck + ContextCompat.checkSelfPermission(this, permission);
            shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale) {
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), stringId,
                        Snackbar.LENGTH_INDEFINITE);
                View snackbarView = snackbar.getView();
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);

                snackbar.setAction("GRANT", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(SplashActivity.this, requestedPermissions, requestCode);
                    }
                }).show();

            } else {
                ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
            }
        } else {
            onPermissionsGranted(requestCode);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        int permissionCheck = 0;
        for (int permission : grantResults) {
            permissionCheck = permissionCheck + permission;
        }

        // Same summing rule as requestAppPermissions; an empty grantResults array means the
        // request was interrupted, so nothing happens then.
        if ((grantResults.length > 0) && (permissionCheck == PackageManager.PERMISSION_GRANTED)) {
            onPermissionsGranted(requestCode);
        }
    }


    /**
     * Ignores requestCode: it always opens the tutorial and finishes the splash.
     */
    private void onPermissionsGranted(int requestCode) {
        startActivity(new Intent(this,Tutorial1Fragment.class));
        finish();

    }

}
