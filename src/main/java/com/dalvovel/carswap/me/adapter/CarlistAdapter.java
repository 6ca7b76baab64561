/*
 * Fills a list with car search results. Each row shows the car's name, mileage, engine,
 * transmission and dealer label, with a Picasso image that falls back to the app logo on error.
 * The View button opens SingleSwapActivity. The Enquire button opens a form dialog. Its send icon
 * runs ValidateFields, which shows the first problem it finds or calls SendEnquiryApiCall to post
 * the enquiry through Retrofit. The dialog and its field and error views are instance fields
 * replaced on each Enquire tap, so validation and sending read the dialog opened last. A single
 * spinner dialog covers the request.
 */
package com.dalvovel.carswap.me.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.R;
import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.SingleSwapActivity;
import com.dalvovel.carswap.me.data.Search_response;
import com.dalvovel.carswap.me.data.SendEnquiry_response;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CarlistAdapter extends BaseAdapter {

    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+"
    );
    /**
     * The field is static but set through this.inflater in every constructor, so the adapter built
     * last decides it for all of them.
     */
    private static LayoutInflater inflater;
    Context context;
    LayoutInflater li;
    Dialog dialog;
    EditText enquiryName;
    EditText enquiryEmail;
    EditText enquiryPostCode;
    EditText enquiryPhone;
    EditText enquiryComment;
    TextView errorName;
    TextView errorEmail;
    TextView errorValidEmail;
    TextView errorPostcode;
    TextView errorPhone;
    TextView errorComment;
    SavePref savePref;
    ArrayList<Search_response.Body> carList;
    ProgressDialog progress;

    public CarlistAdapter(AppCompatActivity context, ArrayList<Search_response.Body> carList) {

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.carList = carList;
        savePref = new SavePref(context);

        // Built once per adapter and reused for every enquiry. It is an indeterminate spinner
        // shown only while a request runs.
        progress = new ProgressDialog(this.context);
        progress.setMessage(this.context.getResources().getString(R.string.loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

    }

    @Override
    public int getCount() {
        return carList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Each call inflates a new row and ignores convertView, so no views are recycled.
        Holder holder = new Holder();
        View rowView = inflater.inflate(R.layout.adapter_carlist, null);

        holder.txtCarName = (TextView) rowView.findViewById(R.id.txt_aboutcar);
        holder.txtCarDealer = (TextView) rowView.findViewById(R.id.txt_dealer);
        holder.txtMiles = (TextView) rowView.findViewById(R.id.value_miles);
        holder.txtEngine = (TextView) rowView.findViewById(R.id.value_engine);
        holder.txtCarDistance = (TextView) rowView.findViewById(R.id.txt_nsw);
        holder.txtCarTransmission = (TextView) rowView.findViewById(R.id.value_cartransmission);
        holder.imgcar = (ImageView) rowView.findViewById(R.id.img_car);
        holder.btnenquire = (Button) rowView.findViewById(R.id.btn_enqury);
        holder.btnview = (Button) rowView.findViewById(R.id.btn_view);

        Picasso.with(context).load(carList.get(position).getImage()).error(R.mipmap.logo).into(holder.imgcar);

        holder.txtCarName.setText(carList.get(position).getName());
        holder.txtMiles.setText(carList.get(position).getOdometer());

        // A dealer value of "0" is labelled a new car. Any other value is labelled a used car.
        if (carList.get(position).getDealer().equals("0")) {
            holder.txtCarDealer.setText("Dealer: New Car");
        } else {
            holder.txtCarDealer.setText("Dealer: Used Car");
        }

        holder.txtCarTransmission.setText(carList.get(position).getTransmission());
        holder.txtEngine.setText(carList.get(position).getEngin());

        holder.btnview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The intent carries no extras, so this row's car is not passed to the opened
                // activity.
                Intent nextIntent = new Intent(context, SingleSwapActivity.class);
                context.startActivity(nextIntent);
            }
        });

        holder.btnenquire.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                li = LayoutInflater.from(context);
                li.inflate(R.layout.enquire_dialog, null);

                // A new dialog is made on each tap and replaces the dialog and field references
                // the adapter holds.
                dialog = new Dialog(context);
                dialog.setContentView(R.layout.enquire_dialog);
                dialog.getWindow().setGravity(Gravity.CENTER);

                enquiryName = (EditText) dialog.findViewById(R.id.edt_name);
                enquiryEmail = (EditText) dialog.findViewById(R.id.edt_email);
                enquiryPostCode = (EditText) dialog.findViewById(R.id.edt__postcode);
                enquiryPhone = (EditText) dialog.findViewById(R.id.edt_phone);
                enquiryComment = (EditText) dialog.findViewById(R.id.edt_comment);
                ImageView sendEnquire = (ImageView) dialog.findViewById(R.id.img_sendenquire);

                errorName = (TextView) dialog.findViewById(R.id.errorName);
                errorEmail = (TextView) dialog.findViewById(R.id.errorEmail);
                errorValidEmail = (TextView) dialog.findViewById(R.id.errorValidEmail);
                errorPostcode = (TextView) dialog.findViewById(R.id.errorPostCode);
                errorPhone = (TextView) dialog.findViewById(R.id.errorPhone);
                errorComment = (TextView) dialog.findViewById(R.id.errorComment);

                // Only validation runs on tap. Sending happens from ValidateFields once every
                // check passes.
                sendEnquire.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ValidateFields();

                    }
                });
                dialog.show();
            }
        });
        return rowView;
    }

    /**
     * Checks run in this order: name, email empty, email format, postcode, phone, comment. The
     * first failing check shows only its own error, hides the rest and moves focus to that field.
     * Example: a filled name with email "abc" shows only errorValidEmail and focuses the email
     * field. If all checks pass, every error is hidden and the enquiry is sent.
     */
    private void ValidateFields() {

        if (enquiryName.getText().toString().length() == 0)
        {
            errorName.setVisibility(View.VISIBLE);
            errorEmail.setVisibility(View.GONE);
            errorValidEmail.setVisibility(View.GONE);
            errorPostcode.setVisibility(View.GONE);
            errorPhone.setVisibility(View.GONE);
            errorComment.setVisibility(View.GONE);

            enquiryName.requestFocus();
        }
        else if (enquiryEmail.getText().toString().length() == 0)
        {
            errorName.setVisibility(View.GONE);
            errorEmail.setVisibility(View.VISIBLE);
            errorValidEmail.setVisibility(View.GONE);
            errorPostcode.setVisibility(View.GONE);
            errorPhone.setVisibility(View.GONE);
            errorComment.setVisibility(View.GONE);

            enquiryEmail.requestFocus();

        }
        else if(!EMAIL_ADDRESS_PATTERN.matcher(enquiryEmail.getText().toString()).matches())
        {
            errorName.setVisibility(View.GONE);
            errorEmail.setVisibility(View.GONE);
            errorValidEmail.setVisibility(View.VISIBLE);
            errorPostcode.setVisibility(View.GONE);
            errorPhone.setVisibility(View.GONE);
            errorComment.setVisibility(View.GONE);

            enquiryEmail.requestFocus();
        }
        else if (enquiryPostCode.getText().toString().length() == 0)
        {
            errorName.setVisibility(View.GONE);
            errorEmail.setVisibility(View.GONE);
            errorValidEmail.setVisibility(View.GONE);
            errorPostcode.setVisibility(View.VISIBLE);
            errorPhone.setVisibility(View.GONE);
            errorComment.setVisibility(View.GONE);

            enquiryPostCode.requestFocus();
        }
        else if (enquiryPhone.getText().toString().length() == 0)
        {
            errorName.setVisibility(View.GONE);
            errorEmail.setVisibility(View.GONE);
            errorValidEmail.setVisibility(View.GONE);
            errorPostcode.setVisibility(View.GONE);
            errorPhone.setVisibility(View.VISIBLE);
            errorComment.setVisibility(View.GONE);

            enquiryPhone.requestFocus();

        }
        else if (enquiryComment.getText().toString().length() == 0)
        {
            errorName.setVisibility(View.GONE);
            errorEmail.setVisibility(View.GONE);
            errorValidEmail.setVisibility(View.GONE);
            errorPostcode.setVisibility(View.GONE);
            errorPhone.setVisibility(View.GONE);
            errorComment.setVisibility(View.VISIBLE);

            enquiryComment.requestFocus();

        }
        else
        {
            errorName.setVisibility(View.GONE);
            errorEmail.setVisibility(View.GONE);
            errorValidEmail.setVisibility(View.GONE);
            errorPostcode.setVisibility(View.GONE);
            errorPhone.setVisibility(View.GONE);
            errorComment.setVisibility(View.GONE);

            SendEnquiryApiCall();
        }

    }

    /**
     * A Retrofit client is built for each send and uses Gson to parse the reply.
     */
    private void SendEnquiryApiCall() {

        progress.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utill.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RawPublicApis publicApis = retrofit.create(RawPublicApis.class);

        // The five form values are sent as typed, together with the app's security key and the
        // user ID saved under "user_id".
        Call<SendEnquiry_response> call = publicApis.sendEnquiry(
                enquiryName.getText().toString(),
                enquiryEmail.getText().toString(),
                enquiryPostCode.getText().toString(),
                enquiryPhone.getText().toString(),
                enquiryComment.getText().toString(),
                Utill.security_key,
                savePref.getUserId("user_id"));

        // The call runs in the background, and on Android Retrofit delivers its callbacks on the
        // main thread, so toasts and dialog changes are made there.
        call.enqueue(new Callback<SendEnquiry_response>() {
            @Override
            public void onResponse(Call<SendEnquiry_response> call, Response<SendEnquiry_response> response) {
                // An empty body, as from an error status, is handled like a network failure. The
                // spinner closes, the connection message shows and the form stays open.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                // Both branches show the server's message. The form closes after either, whatever
                // the status code.
                if (response.body().getStatus().getCode().equals("1")) {
                    Toast.makeText(context, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(context, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();

                }

                dialog.dismiss();
                progress.dismiss();

            }

            @Override
            public void onFailure(Call<SendEnquiry_response> call, Throwable t) {
                // Only the spinner closes, so the form stays open with its input for another try.
                progress.dismiss();
                Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_LONG).show();

            }

        });
    }

    /**
     * Row view references, filled anew on every getView call.
     */
    public class Holder {
        TextView txtCarName, txtCarDealer, txtCarDistance, txtCarTransmission, txtMiles, txtEngine, txtcarprice;
        ImageView imgcar;
        Button btnenquire, btnview;

    }

}
