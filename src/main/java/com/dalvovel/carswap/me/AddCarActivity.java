/*
 * Collects a car's details and photos and submits them in one addCar request. onCreate binds the
 * views, attaches the photo adapter to images_list and wires the drag helper. The pick button
 * appends chosen images to images_list, and save checks the required fields before addCarApiCall
 * turns that list into request parts through photoParts and readBytes. The key field, empty here,
 * is what a subclass sets so the same request updates a car, and createImageAdapter and goBack are
 * the hooks a subclass overrides. On a success status the next screen depends on whether an
 * "email" extra came in.
 */
package com.dalvovel.carswap.me;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.adapter.CarImageAdapter;
import com.dalvovel.carswap.me.data.Forgot_response;
import com.dalvovel.carswap.me.helper.ItemTouchHelperAdapter;
import com.dalvovel.carswap.me.helper.OnStartDragListener;
import com.dalvovel.carswap.me.helper.SimpleItemTouchHelperCallback;
import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The form for the user's car and its photos, sent with addCar. The photos are picked from the
 * device, shown in a list that can be reordered by dragging, and sent as file parts in list order.
 * With the "email" extra (just signed up) a saved car leads to the account verification, otherwise
 * to the home screen. EditCarActivity1 uses the same form for an existing car.
 */
public class AddCarActivity extends AppCompatActivity implements OnStartDragListener {

    /**
     * Request code matched in onActivityResult so only results from the photo picker are read.
     */
    static final int PICK_IMAGES = 1;

    EditText edt_make, edt_model, edt_year, edt_price, edt_body, edt_engine, edt_transmission, edt_gear,
            edt_doors, edt_seats, edt_odometer, edt_phone, edt_country, edt_state, edt_postcode, edt_description;
    CheckBox chk_new, chk_warranty, chk_financing;
    TextView txt_add_photo, txt_save;
    ImageView back;
    RecyclerView recycle_images;
    AVLoadingIndicatorView loader;
    SavePref savePref;
    /**
     * Non-null only when the caller passed the "email" extra; it decides where a saved car leads.
     */
    String email;

    // Photos in the order they are sent: picked ones as content Uris, the car's stored ones as URLs.
    ArrayList<String> images_list = new ArrayList<>();
    /**
     * Created through createImageAdapter so a subclass can swap the adapter while keeping the
     * shared list.
     */
    RecyclerView.Adapter imageAdapter;
    ItemTouchHelper itemTouchHelper;

    // Empty for a new car; the id of the car being edited otherwise.
    String key = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);

        savePref = new SavePref(this);
        // Null when the extra is absent, which is the case tested after a successful save.
        email = getIntent().getStringExtra("email");

        back = findViewById(R.id.back);
        loader = findViewById(R.id.loader);
        edt_make = findViewById(R.id.edt_make);
        edt_model = findViewById(R.id.edt_model);
        edt_year = findViewById(R.id.edt_year);
        edt_price = findViewById(R.id.edt_price);
        edt_body = findViewById(R.id.edt_body);
        edt_engine = findViewById(R.id.edt_engine);
        edt_transmission = findViewById(R.id.edt_transmission);
        edt_gear = findViewById(R.id.edt_gear);
        edt_doors = findViewById(R.id.edt_doors);
        edt_seats = findViewById(R.id.edt_seats);
        edt_odometer = findViewById(R.id.edt_odometer);
        edt_phone = findViewById(R.id.edt_phone);
        edt_country = findViewById(R.id.edt_country);
        edt_state = findViewById(R.id.edt_state);
        edt_postcode = findViewById(R.id.edt_postcode);
        edt_description = findViewById(R.id.edt_description);
        chk_new = findViewById(R.id.chk_new);
        chk_warranty = findViewById(R.id.chk_warranty);
        chk_financing = findViewById(R.id.chk_financing);
        txt_add_photo = findViewById(R.id.txt_add_photo);
        txt_save = findViewById(R.id.txt_save);
        recycle_images = findViewById(R.id.recycle_images);

        recycle_images.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Called from onCreate, so an override runs before the subclass's own onCreate body and
        // must not depend on fields the subclass sets afterwards.
        imageAdapter = createImageAdapter();
        recycle_images.setAdapter(imageAdapter);
        // The callback gets the adapter cast to ItemTouchHelperAdapter, so any adapter returned by
        // createImageAdapter has to implement that interface or this cast throws.
        itemTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) imageAdapter));
        itemTouchHelper.attachToRecyclerView(recycle_images);

        txt_add_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonAnimationHelper.buttonAnimation(AddCarActivity.this, txt_add_photo);

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Lets the picker return several images at once; they then arrive as ClipData
                // rather than as a single data Uri.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(Intent.createChooser(intent, "Select pictures"), PICK_IMAGES);
            }
        });

        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonAnimationHelper.buttonAnimation(AddCarActivity.this, txt_save);

                // The checks run in order and stop at the first failure, so one message shows per
                // tap; body, engine, phone, location and the other fields may be left empty.
                if (images_list.size() == 0) {
                    Toast.makeText(AddCarActivity.this, "Please add at least one picture of your car.", Toast.LENGTH_SHORT).show();
                } else if (edt_make.getText().toString().trim().isEmpty()) {
                    Toast.makeText(AddCarActivity.this, "Please enter the make.", Toast.LENGTH_SHORT).show();
                } else if (edt_model.getText().toString().trim().isEmpty()) {
                    Toast.makeText(AddCarActivity.this, "Please enter the model.", Toast.LENGTH_SHORT).show();
                } else if (edt_year.getText().toString().trim().isEmpty()) {
                    Toast.makeText(AddCarActivity.this, "Please enter the year.", Toast.LENGTH_SHORT).show();
                } else if (edt_price.getText().toString().trim().isEmpty()) {
                    Toast.makeText(AddCarActivity.this, "Please enter the price.", Toast.LENGTH_SHORT).show();
                } else if (edt_odometer.getText().toString().trim().isEmpty()) {
                    Toast.makeText(AddCarActivity.this, "Please enter the odometer reading.", Toast.LENGTH_SHORT).show();
                } else {
                    addCarApiCall();
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }

    /**
     * The adapter of the photo list; it edits images_list in place.
     */
    protected RecyclerView.Adapter createImageAdapter() {
        // Passes this activity as the drag listener so a row can call onStartDrag.
        return new CarImageAdapter(this, images_list, this);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Hands the row to the ItemTouchHelper so the drag begins at once instead of waiting for a
        // long press.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns something other than RESULT_OK and adds nothing.
        if (requestCode == PICK_IMAGES && resultCode == RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            // With several selections the Uris come in clipData; e.g. picking three photos appends
            // three entries after those already listed, in the picker's order.
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    images_list.add(clipData.getItemAt(i).getUri().toString());
                }
            } else if (data.getData() != null) {
                images_list.add(data.getData().toString());
            }
            // The whole list is redrawn because the new items were appended in one batch.
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The photos as parts, in list order: a picked photo as the file part "image[i]" (photoi.jpg),
     * a photo already on the server as the text part "image[i]" holding its URL.
     */
    private Map<String, RequestBody> photoParts() throws IOException {
        // A LinkedHashMap keeps insertion order, so the parts go out in the same order as the list
        // on screen.
        Map<String, RequestBody> param = new LinkedHashMap<>();
        for (int i = 0; i < images_list.size(); i++) {
            String image = images_list.get(i);
            // Entries starting with "http" are stored photos and go back as their URL; anything
            // else is a content Uri whose bytes are read now.
            if (image.startsWith("http")) {
                param.put("image[" + i + "]", RequestBody.create(MediaType.parse("text/plain"), image));
            } else {
                // The key closes the quoted part name and adds a filename, so when placed in a
                // header of the form name="key" the first photo reads name="image[0]";
                // filename="photo0.jpg". The index follows list position, so dragging a photo to
                // the front makes it image[0].
                param.put("image[" + i + "]\"; filename=\"photo" + i + ".jpg",
                        RequestBody.create(MediaType.parse("image/*"), readBytes(Uri.parse(image))));
            }
        }
        return param;
    }

    /**
     * Copies all the content behind the Uri into memory in 8 KB chunks; an IOException from
     * opening or reading goes to the caller.
     */
    private byte[] readBytes(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at end of stream, and each pass writes only the n bytes actually read.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private void addCarApiCall() {
        Map<String, RequestBody> param;
        try {
            // Photos are read before the loader is shown, so a read failure returns with no
            // request sent and nothing left to hide.
            param = photoParts();
        } catch (IOException e) {
            Log.e("AddCarActivity", "photo: " + e);
            Toast.makeText(this, "A picture could not be read, please pick it again.", Toast.LENGTH_LONG).show();
            return;
        }

        loader.setVisibility(View.VISIBLE);

        RawPublicApis rawPublicApis = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(RawPublicApis.class);
        // The user id comes from saved preferences, text fields are trimmed, checkboxes become "1"
        // or "0" and an empty key makes this a new car. chk_new is the inverted one: checked sends
        // "0", and EditCarActivity1 reads it back from getDealer with the same inversion.
        rawPublicApis.addCar(Utill.security_key, String.valueOf(savePref.getUserId("user_id")),
                edt_phone.getText().toString().trim(), edt_make.getText().toString().trim(),
                edt_model.getText().toString().trim(), edt_price.getText().toString().trim(),
                edt_year.getText().toString().trim(), edt_body.getText().toString().trim(),
                edt_engine.getText().toString().trim(), edt_doors.getText().toString().trim(),
                edt_seats.getText().toString().trim(), edt_transmission.getText().toString().trim(),
                edt_gear.getText().toString().trim(), chk_warranty.isChecked() ? "1" : "0",
                chk_financing.isChecked() ? "1" : "0", edt_country.getText().toString().trim(),
                edt_state.getText().toString().trim(), edt_postcode.getText().toString().trim(),
                edt_description.getText().toString().trim(), edt_odometer.getText().toString().trim(),
                key, chk_new.isChecked() ? "0" : "1", param).enqueue(new Callback<Forgot_response>() {
            @Override
            public void onResponse(Call<Forgot_response> call, Response<Forgot_response> response) {
                // Hidden first so the loader goes away whatever the status is.
                loader.setVisibility(View.GONE);
                // Status code "1" means saved; any other code shows the server's message and keeps
                // the form open for another try.
                if (response.body().getStatus().getCode().equals("1")) {

                    Intent intent;
                    // A user arriving from sign-up still has to verify the account, so the e-mail
                    // is passed on; otherwise the home screen opens.
                    if (email != null) {
                        intent = new Intent(AddCarActivity.this, AccountVerifyActivity.class);
                        intent.putExtra("email", email);
                    } else {
                        intent = new Intent(AddCarActivity.this, SingleSwapActivity.class);
                    }
                    startActivity(intent);
                    // Finishing takes the form off the back stack, so back from the next screen
                    // does not return to it.
                    finish();
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

                } else {
                    Toast.makeText(AddCarActivity.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Forgot_response> call, Throwable t) {
                // A network or conversion failure leaves the form as it was, so the user can tap
                // save again.
                loader.setVisibility(View.GONE);
                Log.e("Throwable", "" + t.toString());
                Toast.makeText(AddCarActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The back arrow and the system back button both end here; EditCarActivity1 overrides it to
     * open its settings screen first.
     */
    protected void goBack() {
        finish();
        overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
