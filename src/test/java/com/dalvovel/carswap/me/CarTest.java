/*
 * Drives the add-car and edit-car forms, with photos fed in through Robolectric's content resolver
 * and a faked picker result. pick() answers the picker with one content URI per photo, each
 * reading a distinct five-byte body, and the touch helpers drag a photo within the list before
 * removePhoto() deletes one. After a save the tests read the car back from the server and download
 * its photos with storedPhotos(), so the order and content of the uploaded pictures are compared
 * byte for byte.
 */
package com.dalvovel.carswap.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvovel.carswap.stub.AppHost;
import com.dalvovel.carswap.stub.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarTest extends AppCase {

    /**
     * The last byte is n, so each photo can be told apart after upload.
     */
    private static byte[] photo(int n) {
        return new byte[]{(byte) 0x89, 'P', 'N', 'G', (byte) n};
    }

    /** Picks the photos in the device's picker that the form opens. */
    private static void pick(AddCarActivity add, int... photos) {
        click(add, R.id.txt_add_photo);
        // The form's picker intent is taken so that a result can be delivered to it as the device
        // would.
        Intent picker = shadowOf(add).getNextStartedActivity();
        ClipData clip = null;
        for (int n : photos) {
            Uri uri = Uri.parse("content://media/external/images/" + n);
            shadowOf(add.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(photo(n)));
            // The first URI creates the ClipData and the others are added to it, keeping the order
            // given.
            if (clip == null) {
                clip = ClipData.newRawUri("", uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, data);
        // The form loads the photos after the result, and advancing the clock lets that finish
        // before the list is read.
        AppHost.elapse(100);
    }

    private static void touch(View view, long down, int action, float x) {
        // Each event reuses the gesture's down time so the list sees one continuous gesture, and
        // the clock moves 50 ms after each.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 40, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        AppHost.elapse(50);
    }

    /** A finger on the first photo, moved one photo to the right and lifted. */
    private static void dragFirstPhotoRight(RecyclerView list) {
        int width = list.getChildAt(0).getWidth();
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, 40);
        // A two-pixel move comes first, then the finger moves one item width, so with photos 1, 2,
        // 3 the order becomes 2, 1, 3.
        touch(list, down, MotionEvent.ACTION_MOVE, 42);
        touch(list, down, MotionEvent.ACTION_MOVE, 40 + width);
        touch(list, down, MotionEvent.ACTION_MOVE, 45 + width);
        touch(list, down, MotionEvent.ACTION_UP, 45 + width);
        AppHost.elapse(500);
    }

    private static AlertDialog removePhoto(RecyclerView list, int position) {
        // Returns the alert that the remove button opens; the caller picks its button.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.remove_image).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The photos of the user's first car as the server sends them back. */
    static List<byte[]> storedPhotos(String userId) throws Exception {
        List<byte[]> photos = new ArrayList<>();
        // Each "image" value in the reply is a URL, and its bytes are downloaded in reply order.
        Matcher m = Pattern.compile("\"image\":\"([^\"]+)\"").matcher(Backend.post("dealer_car.php", "dealer_id", userId));
        while (m.find()) {
            try (InputStream in = new URL(m.group(1)).openStream()) {
                photos.add(in.readAllBytes());
            }
        }
        return photos;
    }

    @Test
    public void addCarWithPhotosDraggedAndOneDeleted() throws Exception {
        String ann = Backend.user("ann");
        loginAs(ann, "ann");
        AddCarActivity add = launch(AddCarActivity.class);
        pick(add, 1, 2, 3);
        RecyclerView list = add.findViewById(R.id.recycle_images);
        dragFirstPhotoRight(list);
        // photo 1, now second, is deleted
        removePhoto(list, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.elapse(100);
        type(add, R.id.edt_make, "Mazda");
        type(add, R.id.edt_model, "3");
        type(add, R.id.edt_year, "2019");
        type(add, R.id.edt_price, "18500");
        type(add, R.id.edt_odometer, "42000");
        type(add, R.id.edt_doors, "5");
        // Ticking the warranty box sets under_warranty to 1 on the server.
        click(add, R.id.chk_warranty);
        click(add, R.id.txt_save);
        awaitReply(add);
        next(SingleSwapActivity.class);

        String stored = Backend.post("dealer_car.php", "dealer_id", ann);
        // The odometer entry is stored in the fuel_economy_combined field.
        for (String field : new String[]{"\"make\":\"Mazda\"", "\"price\":\"18500\"", "\"fuel_economy_combined\":\"42000\"",
                "\"doors\":\"5\"", "\"under_warranty\":\"1\"", "\"dealer\":\"1\""}) {
            assertTrue(field, stored.contains(field));
        }
        List<byte[]> photos = storedPhotos(ann);
        // After the drag gave 2, 1, 3 and photo 1 was removed, the stored photos are 2 and then 3.
        assertEquals(2, photos.size());
        assertArrayEquals(photo(2), photos.get(0));
        assertArrayEquals(photo(3), photos.get(1));
    }

    @Test
    public void theFormRefusesWhatItChecks() {
        String ann = Backend.user("ann");
        loginAs(ann, "ann");
        AddCarActivity add = launch(AddCarActivity.class);
        int[] fields = {R.id.edt_make, R.id.edt_model, R.id.edt_year, R.id.edt_price, R.id.edt_odometer};
        // All five checked fields hold "1", so the first refusal can only be for the missing
        // photo.
        for (int id : fields) {
            type(add, id, "1");
        }
        click(add, R.id.txt_save);
        assertEquals("Please add at least one picture of your car.", toast());

        pick(add, 1);
        RecyclerView list = add.findViewById(R.id.recycle_images);
        // Removing the only photo is refused with a notice, and the list keeps its item.
        AlertDialog notice = removePhoto(list, 0);
        assertTrue(shadowOf(notice).getMessage().toString().startsWith("Sorry, at least 1 pic is required!"));
        assertEquals(1, list.getAdapter().getItemCount());

        String[] refusals = {"Please enter the make.", "Please enter the model.", "Please enter the year.",
                "Please enter the price.", "Please enter the odometer reading."};
        // Each field in turn becomes a single space, which the form refuses with its message, and
        // is then refilled so that the next refusal belongs to the next field.
        for (int i = 0; i < fields.length; i++) {
            type(add, fields[i], " ");
            click(add, R.id.txt_save);
            assertEquals(refusals[i], toast());
            type(add, fields[i], "1");
        }
        // None of the refused saves reached the server.
        assertTrue(Backend.post("dealer_car.php", "dealer_id", ann).contains("No car found"));
    }

    @Test
    public void editedCarShowsInSettingsAndOnAnotherUsersHome() throws Exception {
        String ann = Backend.user("ann"), bob = Backend.user("bob");
        String car = Backend.car(ann, "Mazda", "3", "18500");
        // Fields that the edit form leaves alone are set first, so the check after saving shows
        // that the edit keeps them.
        Backend.post("add_car.php", "dealer_id", ann, "key", car, "doors", "5", "seats", "4", "gare", "6",
                "under_warranty", "1", "under_financing", "1", "dealer", "0");
        Backend.car(bob, "Kia", "Rio", "9000");
        loginAs(ann, "ann");
        click(HomeTest.home(), R.id.btn_settings);
        click(next(SettingActivity.class), R.id.edit);
        EditCarActivity1 edit = next(EditCarActivity1.class);
        assertEquals("Mazda", text(edit, R.id.edt_make));
        assertEquals("5", text(edit, R.id.edt_doors));
        assertTrue(((CheckBox) edit.findViewById(R.id.chk_new)).isChecked());
        // The edit form loads the car's one stored photo.
        assertEquals(1, ((RecyclerView) edit.findViewById(R.id.recycle_images)).getAdapter().getItemCount());
        type(edit, R.id.edt_model, "6");
        type(edit, R.id.edt_price, "17900");
        click(edit, R.id.txt_save);
        awaitReply(edit);

        SingleSwapActivity home = next(SingleSwapActivity.class);
        HomeTest.await(home);
        click(home, R.id.btn_settings);
        SettingActivity settings = next(SettingActivity.class);
        // Settings pairs the user name with the edited price, grouped in thousands.
        assertEquals("ann @ $17,900", text(settings, R.id.username));
        String stored = Backend.post("dealer_car.php", "dealer_id", ann);
        for (String field : new String[]{"\"model\":\"6\"", "\"doors\":\"5\"", "\"seats\":\"4\"", "\"gare\":\"6\"",
                "\"under_warranty\":\"1\"", "\"under_financing\":\"1\"", "\"dealer\":\"0\""}) {
            assertTrue(field, stored.contains(field));
        }
        assertEquals(1, storedPhotos(ann).size());

        loginAs(bob, "bob");
        // bob's home screen lists ann's car with the edited model and price.
        assertTrue(AppHost.screen(HomeTest.home()).contains("Mazda 6 | $ 17,900"));
    }
}
