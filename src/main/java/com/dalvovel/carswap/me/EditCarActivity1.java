/*
 * Prefills the AddCarActivity form from the first entry of Utill.ownCarDeatilsSave, sets that
 * car's id as the key so saving updates it, and swaps in an adapter for stored photos.
 */
package com.dalvovel.carswap.me;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvovel.carswap.me.adapter.EditCarImageAdapter;
import com.dalvovel.carswap.me.data.CarDetailsResponse;
import com.dalvovel.carswap.me.data.ImageData;
import com.dalvovel.carswap.me.util.Utill;

/**
 * AddCarActivity's form filled with the user's first car. Saving sends addCar with that car's id
 * as "key", so the car is updated, and opens the home screen. Back returns to SettingActivity.
 */
public class EditCarActivity1 extends AddCarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate binds the views and creates the adapter, so the fields below exist
        // only after it returns.
        super.onCreate(savedInstanceState);

        // Index 0 is the car SingleSwapActivity saved as active; that list must hold at least one
        // car before this screen opens.
        CarDetailsResponse.Body car = Utill.ownCarDeatilsSave.get(0);
        // Setting key before any save is what turns addCar into an update of this car.
        key = car.getId();

        edt_make.setText(car.getMake());
        edt_model.setText(car.getModel());
        edt_year.setText(car.getYear());
        edt_price.setText(car.getPrice());
        edt_body.setText(car.getBody());
        edt_engine.setText(car.getEngin());
        edt_transmission.setText(car.getTransmission());
        edt_gear.setText(car.getGare());
        edt_doors.setText(car.getDoors());
        edt_seats.setText(car.getSeats());
        // Inverse of the save mapping: dealer "0" checks "new".
        chk_new.setChecked("0".equals(car.getDealer()));
        chk_warranty.setChecked("1".equals(car.getUnder_warranty()));
        chk_financing.setChecked("1".equals(car.getUnder_financing()));
        // The odometer field is filled from getFuel_economy_combined.
        edt_odometer.setText(car.getFuel_economy_combined());
        edt_phone.setText(car.getPhone());
        edt_country.setText(car.getCountry());
        edt_state.setText(car.getState());
        edt_postcode.setText(car.getPost_code());
        edt_description.setText(car.getDescription());

        // Stored photos are added as URLs, so photoParts sends them back as text parts rather than
        // as files.
        for (ImageData imageData : car.getImageDatas()) {
            images_list.add(imageData.getImage());
        }
        // Needed because the adapter was bound to the list while it was still empty.
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.Adapter createImageAdapter() {
        return new EditCarImageAdapter(this, images_list, this);
    }

    @Override
    protected void goBack() {
        // Started before finishing so the settings screen is already up when this one closes.
        startActivity(new Intent(EditCarActivity1.this, SettingActivity.class));
        super.goBack();
    }
}
