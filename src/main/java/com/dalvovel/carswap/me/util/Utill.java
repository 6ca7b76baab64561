package com.dalvovel.carswap.me.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalvovel.carswap.me.BuildConfig;
import com.dalvovel.carswap.me.R;
import com.dalvovel.carswap.me.SingleSwapActivity;
import com.dalvovel.carswap.me.data.CarDetailsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide settings and shared state, plus small screen helpers.
 */
public class Utill {

    /**
     * Server every Retrofit call goes to; the system property "carswap.server" overrides it. Must
     * end with "/".
     */
    public static String BASE_URL = System.getProperty("carswap.server", "http://localhost:8090/");

    public static String security_key = "YOUR_SECURITY_KEY";

    /**
     * Shown as "V " + Version and sent as the app version.
     */
    public static String Version = BuildConfig.VERSION_NAME;
    public static String ContactVersion = BuildConfig.VERSION_NAME;
    public static String LikeVersion = BuildConfig.VERSION_NAME;

    /**
     * Android; the same "0" that LoginActivity1 sends as device_type.
     */
    public static int DEVICE_TYPE = 0;

    /**
     * The user's own cars. Never null: readers call size() on it.
     */
    public static ArrayList<CarDetailsResponse.Body> ownCarDeatilsSave = new ArrayList<>();

    /**
     * Body types chosen on BodyScreen.
     */
    public static ArrayList<String> listAdapterSelect = new ArrayList<>();

    /**
     * Opens the home screen and closes the calling one.
     */
    public static void home_page(Activity activity) {
        Intent intent = new Intent(activity, SingleSwapActivity.class);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Shows the image full size in a dialog; a tap on it closes the dialog.
     */
    public static void open_dialog(Activity activity, String imageUrl) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Glide.with(activity).load(imageUrl).placeholder(R.mipmap.placeholder).into(imageView);
        dialog.show();
    }

    public static void Createdialog(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setTitle("CarSwap")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Hides the soft keyboard now and keeps it hidden when the screen opens.
     */
    public static void hideKeyboard(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The launcher activity of this app, or null if none is found.
     */
    public static String getLauncherClassName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos.isEmpty()) {
            return null;
        }
        return resolveInfos.get(0).activityInfo.name;
    }

    /**
     * Sends the launcher this app's badge count; 0 asks it to remove the badge. Only launchers that
     * listen for this action get it, and nothing is sent when no launcher class name is found.
     */
    public static void sendBadgeCount(Context context, int count) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }
}
