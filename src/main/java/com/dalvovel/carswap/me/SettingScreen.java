/*
 * Edits the search filters (price range, makes, models, transmission, sort order and distance) and
 * stores each one through SavePref. onCreate reads the stored values back into the widgets and
 * attaches listeners that write changes back. Its last step is getmodel, which fetches the make
 * and model catalogue into makearraylist and new_makearraylist. The make dialog reads
 * makearraylist, and choosing makes builds modelList from new_makearraylist for the model dialog.
 * The logo, save, back-arrow and system-back paths run the same min/max check before they store
 * prices and leave.
 */
package com.dalvovel.carswap.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.adapter.MakeAdapter;
import com.dalvovel.carswap.me.adapter.ModelAdapter;
import com.dalvovel.carswap.me.data.Make_data;
import com.dalvovel.carswap.me.items.MakeArray;
import com.dalvovel.carswap.me.items.ModelArray;
import com.dalvovel.carswap.me.items.TrimArray;
import com.dalvovel.carswap.me.network.GetAsync;
import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingScreen extends AppCompatActivity {
    /**
     * Pattern "#,###,###" shows stored prices with grouping commas and no fraction digits, so
     * "15000" displays as "15,000" and 1234.56 as "1,235".
     */
    DecimalFormat formatter;
    EditText edt_min, edt_max;
    TextView distance_value, model, clear, saveData;
    /**
     * Rebuilt in onResume as a comma-joined list of the body types in Utill.listAdapterSelect.
     */
    String selectedBodies = "";
    ImageView img_logo;
    TextView save_button;
    /**
     * One MakeArray per make from the server, each holding that make's models sorted by name.
     * Stays null until getmodel's response is parsed; getSelectedmodel reads it to gather models
     * for the chosen makes.
     */
    ArrayList<MakeArray> new_makearraylist;
    SavePref savePref;
    LinearLayout modelLay;
    /**
     * Label of the last transmission spinner item picked: "All", "Auto" or "Manual".
     */
    String trans = "";
    Spinner spinnerTrans, sortText;
    ArrayAdapter adapter, adapter1;
    /**
     * Spinner items; their order matters because sort choices are restored by position, with index
     * 0 as "Best Deal First" and index 1 as "Default Mix".
     */
    ArrayList<String> trasnsArrayList, sortArrayList;

    LinearLayout searchLay;

    LinearLayout side_index;

    String[] makearray = new String[]{"Abarth", "AC", "Alpine", "Alpine-Renault", "Alvis", "AMC", "Acura", "Alfa Romeo", "Ariel", "Aston Martin", "Asia Motors", "Audi", "Austin", "Austin Healey", "Bedford", "BMW", "Bolwell", "Bond", "Bufori", "Bullet", "Bentley", "Bugatti", "Buick", "Caterham", "Chery", "Custom", "Cadillac", "Chevrolet", "Chrysler", "Citroen", "Cord", "Daimaler", "Daewoo", "Daihatsu", "Datsun", "De Tomsaso", "DeLorean", "DeSoto", "Dodge", "Eunos", "Eagle", "Edsel", "Ferrari", "Flat", "Fisker", "Ford", "Ford Performance Vehicles", "Foton", "Fuso", "GMC", "Geo", "Great Wall", "Haval", "HDT", "Hillman", "Hino", "Honda", "Holden", "Holden Special Vehicles", "Hudson", "Hummer", "Hyundai", "Infiniti", "International Harves", "Isuzu", "Iveco", "Jaguar", "JBA", "Jeep", "Kia", "Koenigsegg", "Lamborghini", "Lancia", "Land Rover", "LDV", "Lexus", "Lincoln", "Lotus", "MG", "Mahindra", "Maserati", "Maybach", "Mazda", "McLaren", "Mercedes-Benz", "Mercury", "Mini", "Mitsubishi", "Morgan", "Morris", "Nash", "Nissan", "Oldsmobile", "Opel", "Packard", "Panther", "Perentti", "Peugeot", "Plymouth", "Pontiac", "Porsche", "Proton", "Rambler", "Reliant", "Rover", "Ram", "Renault", "Rolls-Royce", "Saab", "Saturn", "Seat", "SsangYoung", "Scion", "Shelby", "Skoda", "Smart", "Studebaker", "Subaru", "Sunbeam", "Suzuki", "Tata", "TRD", "Tesla", "TVR", "Toyota", "Triumph", "Ultima", "Vauxhall", "Volkswagen", "Volvo", "Willys", "Replica/Kit Makes", "ZX Auto", "Others"};

    /**
     * Created anew on each tap of the make or model field; getSelectedmodel and getSelectedModel
     * dismiss them.
     */
    Dialog popup_make, popup_model;
    ArrayList<ModelArray> modelarraylist;
    ArrayList<TrimArray> trimarraylist;
    MakeAdapter makeAdapter;
    ModelAdapter modelAdapter;
    TextView make;
    ListView popuplist;
    SeekBar seek_bar;
    /**
     * Map each first letter to the first list position whose name starts with it, in insertion
     * order; mapIndex serves the make dialog and mapIndex1 the model dialog.
     */
    Map<String, Integer> mapIndex, mapIndex1;

    ArrayList<String> makespinnerarray;
    /**
     * makearraylist is the checkbox list of every make, filled once by getmodel. modelList is the
     * checkbox list of models, built from the stored model string or from the chosen makes; it
     * stays null until one of those runs, and the model tap does nothing while it is null.
     */
    ArrayList<Make_data> makearraylist, modelList;

    String current = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        save_button = findViewById(R.id.save_button);
        // "All" is stored as an empty transmission value; "Auto" and "Manual" are stored as
        // written.
        trasnsArrayList = new ArrayList<>();
        trasnsArrayList.add("All");
        trasnsArrayList.add("Auto");
        trasnsArrayList.add("Manual");
        formatter = new DecimalFormat("#,###,###");
        // The sort listener stores "1" for "Best Deal First" and "2" for "Default Mix".
        sortArrayList = new ArrayList<>();
        sortArrayList.add("Best Deal First");
        sortArrayList.add("Default Mix");

        makearraylist = new ArrayList<>();
        savePref = new SavePref(SettingScreen.this);
        ImageView back = (ImageView) findViewById(R.id.back);
        img_logo = (ImageView) findViewById(R.id.img_logo);

        // Stays on screen with an error when both price fields are filled and min exceeds max
        // after commas are removed, e.g. "30,000" against "20,000" gives 30000 > 20000. Otherwise
        // it stores both prices without commas and goes home. An empty field skips the comparison
        // and is stored as "".
        img_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!edt_min.getText().toString().equals("") && !edt_max.getText().toString().equals("")) {

                    // A non-numeric value left after removing commas makes parseDouble throw here,
                    // since nothing catches it.
                    if (Double.parseDouble(edt_min.getText().toString().replace(",", "")) > Double.parseDouble(edt_max.getText().toString().replace(",", ""))) {

                        AlertDialog alertDialog = new AlertDialog.Builder(SettingScreen.this).create();
                        alertDialog.setTitle("Error!");
                        alertDialog.setMessage("Please check your min and max values.");
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.show();
                    } else {

                        savePref.setminprice(edt_min.getText().toString().replace(",", ""));
                        savePref.setmaxprice(edt_max.getText().toString().replace(",", ""));
                        Toast.makeText(SettingScreen.this, "Saved", Toast.LENGTH_SHORT).show();
                        Utill.home_page(SettingScreen.this);
                    }
                } else {
                    savePref.setminprice(edt_min.getText().toString().replace(",", ""));
                    savePref.setmaxprice(edt_max.getText().toString().replace(",", ""));
                    Toast.makeText(SettingScreen.this, "Saved", Toast.LENGTH_SHORT).show();
                    Utill.home_page(SettingScreen.this);
                }
            }
        });

        // Same check and save as the logo tap, with a press animation first.
        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonAnimationHelper.buttonAnimation(SettingScreen.this, save_button);

                if (!edt_min.getText().toString().equals("") && !edt_max.getText().toString().equals("")) {

                    if (Double.parseDouble(edt_min.getText().toString().replace(",", "")) > Double.parseDouble(edt_max.getText().toString().replace(",", ""))) {

                        AlertDialog alertDialog = new AlertDialog.Builder(SettingScreen.this).create();
                        alertDialog.setTitle("Error!");
                        alertDialog.setMessage("Please check your min and max values.");
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.show();
                    } else {

                        savePref.setminprice(edt_min.getText().toString().replace(",", ""));
                        savePref.setmaxprice(edt_max.getText().toString().replace(",", ""));
                        Toast.makeText(SettingScreen.this, "Saved", Toast.LENGTH_SHORT).show();
                        Utill.home_page(SettingScreen.this);
                    }
                } else {
                    savePref.setminprice(edt_min.getText().toString().replace(",", ""));
                    savePref.setmaxprice(edt_max.getText().toString().replace(",", ""));
                    Toast.makeText(SettingScreen.this, "Saved", Toast.LENGTH_SHORT).show();
                    Utill.home_page(SettingScreen.this);
                }
            }
        });

        // The click handlers above read edt_min and edt_max only when they run, which happens
        // after these lookups.
        distance_value = (TextView) findViewById(R.id.distance_value);
        clear = (TextView) findViewById(R.id.clear);
        make = findViewById(R.id.make);
        model = findViewById(R.id.model);
        modelLay = findViewById(R.id.modelLay);
        edt_max = (EditText) findViewById(R.id.edt_max);
        edt_min = (EditText) findViewById(R.id.edt_min);
        Utill.hideKeyboard(SettingScreen.this);

        // Stored prices carry no commas and are reformatted for display. This runs before the text
        // watchers below are attached, so setting the text here does not go back through the
        // reformat-and-save path.
        if (!savePref.getminprice().equals("")) {
            edt_min.setText(formatter.format(Double.parseDouble(savePref.getminprice())));
        }
        if (!savePref.getmaxprice().equals("")) {
            edt_max.setText(formatter.format(Double.parseDouble(savePref.getmaxprice())));
        }
        make.setText(savePref.getmake());
        model.setText(savePref.getmodel());
        // The model row is shown only when some models were saved earlier.
        if (!savePref.getmodel().equalsIgnoreCase("")) {
            modelLay.setVisibility(View.VISIBLE);
        } else {
            modelLay.setVisibility(View.GONE);
        }

        // Resets every filter to its default. The stored range "250" matches progress 25, which
        // lies in the 21–35 bucket, and the stored sort "2" matches index 1. setProgress and
        // setSelection also fire their listeners, which write the same defaults again.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonAnimationHelper.buttonAnimation(SettingScreen.this, clear);
                savePref.setmake("");
                savePref.setmodel("");
                savePref.setTrans("");
                savePref.setmaxprice("");
                savePref.setminprice("");
                savePref.setRange("250");
                savePref.setSort("2");

                edt_min.setText("");
                edt_max.setText("");
                make.setText("");
                seek_bar.setProgress(25);
                distance_value.setText("250");
                spinnerTrans.setSelection(adapter.getPosition("All"));
                sortText.setSelection(1);
                modelLay.setVisibility(View.GONE);
            }
        });


        edt_max.addTextChangedListener(new TextWatcher() {
            // setText inside onTextChanged calls this watcher again. The flag makes that nested
            // call reset itself and return, so the text is formatted once per keystroke.
            boolean isManualChange = false;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (isManualChange) {
                    isManualChange = false;
                    return;
                }
                try {
                    // Re-insert thousands separators into the typed number
                    String cleanString = charSequence.toString().replace(",", "");
                    // Reversing lets commas go after every third digit counted from the right.
                    // Example: "1234567" reverses to "7654321", gets a comma after positions 3 and
                    // 6 but not after the last digit, giving "765,432,1", and reverses back to
                    // "1,234,567".
                    String reverseString = new StringBuilder(cleanString).reverse().toString();
                    StringBuilder formattedReverseString = new StringBuilder();
                    for (int j = 1; j <= reverseString.length(); j++) {
                        formattedReverseString.append(reverseString.charAt(j - 1));
                        if (j % 3 == 0 && j != reverseString.length() && j > 0) {
                            formattedReverseString.append(",");
                        }
                    }
                    isManualChange = true;
                    // reverse() flips the builder in place, so the length used for the cursor
                    // below is that of the text now shown.
                    edt_max.setText(formattedReverseString.reverse());
                    edt_max.setSelection(formattedReverseString.length());
                    // The maximum is stored on every keystroke without commas, so leaving the
                    // screen by any route keeps the latest value. Any exception while formatting
                    // is caught and ignored, leaving the field as typed.
                    savePref.setmaxprice(edt_max.getText().toString().replace(",", ""));

                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // Each saved range maps to a progress inside the bucket the listener uses: 100→0, 250→25,
        // 500→40, 1000→60, 2500→100. Any other value keeps the bar's layout default, and this runs
        // before the listener is attached, so nothing is rewritten.
        seek_bar = (SeekBar) findViewById(R.id.seek_bar);
        seek_bar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        seek_bar.getThumb().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        if (savePref.getRange().equals("100")) {
            seek_bar.setProgress(0);
        } else if (savePref.getRange().equals("250")) {

            seek_bar.setProgress(25);

        } else if (savePref.getRange().equals("500")) {
            seek_bar.setProgress(40);
        } else if (savePref.getRange().equals("1000")) {
            seek_bar.setProgress(60);
        } else if (savePref.getRange().equals("2500")) {
            seek_bar.setProgress(100);
        }

        // With no saved range the label shows 250, the same default that clear writes.
        if (savePref.getRange().equals("")) {
            distance_value.setText("250");
        } else {
            distance_value.setText(savePref.getRange());
        }
        // Progress is split into buckets 0–20→100, 21–35→250, 36–50→500, 51–75→1000 and
        // 76–100→2500. For example, progress 45 stores "500". The value is stored on every change,
        // not only on release, and a value outside 0–100 matches no branch and changes nothing.
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (i < 21 && i >= 0) {
                    distance_value.setText("100");
                    savePref.setRange("100");
                } else if (i < 36 && i > 20) {

                    distance_value.setText("250");
                    savePref.setRange("250");
                } else if (i < 51 && i > 35) {

                    distance_value.setText("500");
                    savePref.setRange("500");
                } else if (i < 76 && i > 50) {

                    distance_value.setText("1000");
                    savePref.setRange("1000");
                } else if (i <= 100 && i > 75) {

                    distance_value.setText("2500");
                    savePref.setRange("2500");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Replaces the white progress tint set above with red.
        seek_bar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);

        edt_min.addTextChangedListener(new TextWatcher() {
            // Works like the maximum watcher: the flag skips the nested call, commas are
            // re-inserted, and the minimum is stored without commas on every keystroke.
            boolean isManualChange = false;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (isManualChange) {
                    isManualChange = false;
                    return;
                }
                try {
                    // Re-insert thousands separators into the typed number
                    String cleanString = charSequence.toString().replace(",", "");
                    String reverseString = new StringBuilder(cleanString).reverse().toString();
                    StringBuilder formattedReverseString = new StringBuilder();
                    for (int j = 1; j <= reverseString.length(); j++) {
                        formattedReverseString.append(reverseString.charAt(j - 1));
                        if (j % 3 == 0 && j != reverseString.length() && j > 0) {
                            formattedReverseString.append(",");
                        }
                    }
                    isManualChange = true;
                    edt_min.setText(formattedReverseString.reverse());
                    edt_min.setSelection(formattedReverseString.length());
                    savePref.setminprice(edt_min.getText().toString().replace(",", ""));

                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // Same min/max check as the save paths. On success it opens SettingActivity and finishes
        // this screen with the slide animation.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!edt_min.getText().toString().equals("") && !edt_max.getText().toString().equals("")) {

                    if (Double.parseDouble(edt_min.getText().toString().replace(",", "")) > Double.parseDouble(edt_max.getText().toString().replace(",", ""))) {

                        AlertDialog alertDialog = new AlertDialog.Builder(SettingScreen.this).create();
                        alertDialog.setTitle("Error!");
                        alertDialog.setMessage("Please check your min and max values.");
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.show();
                    } else {

                        savePref.setminprice(edt_min.getText().toString().replace(",", ""));
                        savePref.setmaxprice(edt_max.getText().toString().replace(",", ""));
                        Toast.makeText(SettingScreen.this, "Saved", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(SettingScreen.this, SettingActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
                    }
                } else {
                    savePref.setminprice(edt_min.getText().toString().replace(",", ""));
                    savePref.setmaxprice(edt_max.getText().toString().replace(",", ""));
                    Toast.makeText(SettingScreen.this, "Saved", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(SettingScreen.this, SettingActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
                }
            }
        });


        // The dialog cannot be cancelled, so only the close and OK controls leave it, and both go
        // through getSelectedmodel, which dismisses it. makearraylist itself is reused on each
        // opening. If getmodel's response has not arrived, the list is still empty and shows
        // nothing.
        make.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_make = new Dialog(SettingScreen.this, R.style.Theme_Dialog);
                popup_make.requestWindowFeature(Window.FEATURE_NO_TITLE);
                popup_make.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popup_make.setContentView(R.layout.dialog_make);
                popup_make.setCancelable(false);

                popup_make.show();
                // popuplist is reassigned to the list of whichever dialog opened last; the letter
                // index uses that list for scrolling.
                popuplist = (ListView) popup_make.findViewById(R.id.popuplist);

                LinearLayout text_close = popup_make.findViewById(R.id.text_close);
                LinearLayout ok_lay = popup_make.findViewById(R.id.ok_lay);
                TextView all = popup_make.findViewById(R.id.all);
                TextView clear = popup_make.findViewById(R.id.clear);
                side_index = popup_make.findViewById(R.id.side_index);

                text_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getSelectedmodel();
                        popup_make.dismiss();
                    }
                });

                ok_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getSelectedmodel();
                    }
                });

                // Ticks or clears every make and redraws the list through makeAdapter, which is
                // created below before any of these buttons can be tapped.
                all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (int i = 0; i < makearraylist.size(); i++) {
                            makearraylist.get(i).setIscheck(true);
                        }
                        makeAdapter.notifyDataSetChanged();
                    }
                });
                clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (int i = 0; i < makearraylist.size(); i++) {
                            makearraylist.get(i).setIscheck(false);
                        }
                        makeAdapter.notifyDataSetChanged();
                    }
                });

                makeAdapter = new MakeAdapter(SettingScreen.this, makearraylist);

                popuplist.setAdapter(makeAdapter);

                // The index map must be built before displayIndex reads it.
                getIndexList();
                displayIndex();
            }
        });

        model.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // modelList is non-null only after a saved model string was parsed in getmodel or
                // after makes were chosen.
                if (modelList != null) {
                    popup_model = new Dialog(SettingScreen.this, R.style.Theme_Dialog);
                    popup_model.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    popup_model.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popup_model.setContentView(R.layout.dialog_model);
                    popup_model.setCancelable(false);

                    popup_model.show();
                    popuplist = (ListView) popup_model.findViewById(R.id.popuplist);

                    LinearLayout text_close = popup_model.findViewById(R.id.text_close);
                    LinearLayout ok_lay = popup_model.findViewById(R.id.ok_lay);
                    TextView all = popup_model.findViewById(R.id.all);
                    TextView clear = popup_model.findViewById(R.id.clear);
                    side_index = popup_model.findViewById(R.id.side_index);

                    // Both close and OK apply the model selection; getSelectedModel dismisses
                    // popup_model.
                    text_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            getSelectedModel();
                        }
                    });

                    ok_lay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getSelectedModel();
                        }
                    });

                    all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            for (int i = 0; i < modelList.size(); i++) {
                                modelList.get(i).setIscheck(true);
                            }
                            modelAdapter.notifyDataSetChanged();
                        }
                    });
                    clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            for (int i = 0; i < modelList.size(); i++) {
                                modelList.get(i).setIscheck(false);
                            }
                            modelAdapter.notifyDataSetChanged();
                        }
                    });

                    modelAdapter = new ModelAdapter(SettingScreen.this, modelList);

                    popuplist.setAdapter(modelAdapter);

                    // Builds the letter map for modelList before its letters are drawn.
                    getIndexList1();
                    displayIndex1();
                }
            }
        });


        // BodyScreen saves the chosen body types on Done and finishes back to this screen.
        findViewById(R.id.body).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingScreen.this, BodyScreen.class));
            }
        });

        spinnerTrans = findViewById(R.id.trans);
        saveData = findViewById(R.id.save_data);
        sortText = findViewById(R.id.sortText);
        searchLay = findViewById(R.id.searchLay);


        adapter = new ArrayAdapter(SettingScreen.this, android.R.layout.simple_spinner_item, trasnsArrayList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter1 = new ArrayAdapter(SettingScreen.this, android.R.layout.simple_spinner_item, sortArrayList);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerTrans.setAdapter(adapter);
        // The saved value is "Auto", "Manual" or empty for "All", and its position in
        // trasnsArrayList picks the item.
        spinnerTrans.setSelection(adapter.getPosition(savePref.getTrans()));

        sortText.setAdapter(adapter1);

        // An empty or "2" sort selects "Default Mix" at index 1; any other saved value selects
        // "Best Deal First".
        if (savePref.getSort().equalsIgnoreCase("") || savePref.getSort().equalsIgnoreCase("2")) {
            sortText.setSelection(1);
        } else {
            sortText.setSelection(0);

        }

        // Maps the label at the chosen position to the stored sort code. The empty-label branch
        // has no matching item in sortArrayList.
        sortText.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (sortArrayList.get(i).equals("")) {
                    savePref.setSort("2");
                } else if (sortArrayList.get(i).equals("Best Deal First")) {
                    savePref.setSort("1");
                } else if (sortArrayList.get(i).equals("Default Mix")) {
                    savePref.setSort("2");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // "All" is stored as an empty string so no transmission filter is saved; other labels are
        // stored as they read.
        spinnerTrans.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                trans = trasnsArrayList.get(i);

                if (trans.equals("All")) {
                    savePref.setTrans("");
                } else {
                    savePref.setTrans(trans);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Same min/max check and save as the other paths, but the screen stays open afterwards;
        // the stored prices are logged either way.
        saveData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!edt_min.getText().toString().equals("") && !edt_max.getText().toString().equals("")) {

                    if (Double.parseDouble(edt_min.getText().toString().replace(",", "")) > Double.parseDouble(edt_max.getText().toString().replace(",", ""))) {

                        AlertDialog alertDialog = new AlertDialog.Builder(SettingScreen.this).create();
                        alertDialog.setTitle("Error!");
                        alertDialog.setMessage("Please check your min and max values.");
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.show();
                    } else {

                        savePref.setminprice(edt_min.getText().toString().replace(",", ""));
                        savePref.setmaxprice(edt_max.getText().toString().replace(",", ""));
                        Toast.makeText(SettingScreen.this, "Saved", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    savePref.setminprice(edt_min.getText().toString().replace(",", ""));
                    savePref.setmaxprice(edt_max.getText().toString().replace(",", ""));
                    Toast.makeText(SettingScreen.this, "Saved", Toast.LENGTH_SHORT).show();
                }

                Log.e("price", savePref.getminprice() + "     " + savePref.getmaxprice());
            }
        });
        // Runs after every view and listener is set up, since the response handler fills lists
        // that the make and model dialogs read.
        getmodel();

    }

    /**
     * Runs after onCreate and again when BodyScreen finishes back here. It joins
     * Utill.listAdapterSelect with commas, e.g. ["A","B"] gives "A,B", and an empty list gives "".
     * If the list is null, isEmpty throws, the exception is printed, and selectedBodies stays "".
     */
    @Override
    protected void onResume() {
        super.onResume();

        selectedBodies = "";
        try {

            if (Utill.listAdapterSelect.isEmpty()) {
                selectedBodies = "";
            } else {
                for (int i = 0; i < Utill.listAdapterSelect.size(); i++) {

                    if (selectedBodies.equals("")) {
                        selectedBodies = Utill.listAdapterSelect.get(i);
                    } else {
                        selectedBodies = selectedBodies + "," + Utill.listAdapterSelect.get(i);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does not call super, so the screen closes only through finish after SettingActivity starts.
     * When both prices are filled and min exceeds max, the error dialog shows and the screen
     * stays.
     */
    @Override
    public void onBackPressed() {
        if (!edt_min.getText().toString().equals("") && !edt_max.getText().toString().equals("")) {

            if (Double.parseDouble(edt_min.getText().toString().replace(",", "")) > Double.parseDouble(edt_max.getText().toString().replace(",", ""))) {

                AlertDialog alertDialog = new AlertDialog.Builder(SettingScreen.this).create();
                alertDialog.setTitle("Error!");
                alertDialog.setMessage("Please check your min and max values.");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            } else {

                savePref.setminprice(edt_min.getText().toString().replace(",", ""));
                savePref.setmaxprice(edt_max.getText().toString().replace(",", ""));
                Toast.makeText(SettingScreen.this, "Saved", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(SettingScreen.this, SettingActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
            }
        } else {
            savePref.setminprice(edt_min.getText().toString().replace(",", ""));
            savePref.setmaxprice(edt_max.getText().toString().replace(",", ""));
            Toast.makeText(SettingScreen.this, "Saved", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(SettingScreen.this, SettingActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
        }
    }

    /**
     * Joins the checked model names, carried in each Make_data's make field, with commas, e.g.
     * checked "A" and "C" give "A,C". It stores the result and dismisses the model dialog. The row
     * is hidden when nothing was checked, so the field is reachable again only after choosing
     * makes.
     */
    private void getSelectedModel() {
        ArrayList<Make_data> varianst = modelAdapter.getSelectedArraylist();
        String selected_data = "";
        for (int i = 0; i < varianst.size(); i++) {
            if (varianst.get(i).ischeck()) {
                if (selected_data.equals("")) {
                    selected_data = varianst.get(i).getMake();
                } else {
                    selected_data = selected_data + "," + varianst.get(i).getMake();
                }
            }
        }
        model.setText(selected_data);
        savePref.setmodel(model.getText().toString());
        popup_model.dismiss();
        if (savePref.getmodel().equalsIgnoreCase("")) {
            modelLay.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the checked makes, stores them and dismisses the make dialog. When at least one make
     * is checked, it rebuilds modelList from new_makearraylist with every model unticked, so
     * earlier model ticks are not carried over. The stored model string is not changed here. Any
     * checked make means getmodel's response was parsed, because makearraylist and
     * new_makearraylist are filled in the same callback.
     */
    private void getSelectedmodel() {
        ArrayList<Make_data> varianst = makeAdapter.getSelectedArraylist();
        Log.e("selected values", varianst.size() + "");
        ArrayList<String> selectedMakeList = new ArrayList<>();

        String selected_data = "";
        for (int i = 0; i < varianst.size(); i++) {
            if (varianst.get(i).ischeck()) {
                if (selected_data.equals("")) {
                    selected_data = varianst.get(i).getMake();
                } else {
                    selected_data = selected_data + "," + varianst.get(i).getMake();
                }
                selectedMakeList.add(varianst.get(i).getMake());
            }
        }

        make.setText(selected_data);
        savePref.setmake(make.getText().toString());
        popup_make.dismiss();

        if (!selected_data.equalsIgnoreCase("")) {
            modelLay.setVisibility(View.VISIBLE);
            modelList = new ArrayList<>();

            // Models are added in the order the makes were checked, and within a make in that
            // make's sorted order. Example: makes X with models m1 and m2, then Y with m3, give
            // m1, m2, m3.
            for (int i = 0; i < selectedMakeList.size(); i++) {
                for (int j = 0; j < new_makearraylist.size(); j++) {

                    if (new_makearraylist.get(j).getMake().equals(selectedMakeList.get(i))) {

                        ArrayList<ModelArray> modelArrays = new_makearraylist.get(j).getModelArrays();
                        for (int k = 0; k < modelArrays.size(); k++) {

                            Make_data make_data = new Make_data();
                            make_data.setIscheck(false);
                            make_data.setMake(modelArrays.get(k).getModel());
                            modelList.add(make_data);
                        }
                    }
                }
            }

            Log.d("modelList", "==" + modelList);

        } else {
            modelLay.setVisibility(View.GONE);
        }

    }

    /**
     * Adds one letter view per key of mapIndex1 to the side strip of the dialog opened last.
     * Tapping a letter scrolls popuplist to the first model with that initial.
     */
    private void displayIndex1() {

        ArrayList<String> indexList1 = new ArrayList<String>(mapIndex1.keySet());
        for (String index : indexList1) {
            TextView textView = (TextView) getLayoutInflater().inflate(
                    R.layout.side_index_item, null);
            textView.setText(index);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView selectedIndex = (TextView) view;
                    popuplist.setSelection(mapIndex1.get(selectedIndex.getText()));
                }
            });
            side_index.addView(textView);
        }
    }

    /**
     * Records only the first position of each initial. Models from several makes are not sorted as
     * a whole, so in ["Alpha","Beta","Apex"] A maps to 0 and B to 1, and the later "Apex" adds
     * nothing. An empty name makes substring throw.
     */
    private void getIndexList1() {
        mapIndex1 = new LinkedHashMap<>();
        for (int i = 0; i < modelList.size(); i++) {
            String index = modelList.get(i).getMake().substring(0, 1);
            if (mapIndex1.get(index) == null)
                mapIndex1.put(index, i);
        }
    }

    /**
     * Same as displayIndex1 but for the make list, using mapIndex.
     */
    private void displayIndex() {

        ArrayList<String> indexList = new ArrayList<String>(mapIndex.keySet());
        for (String index : indexList) {
            TextView textView = (TextView) getLayoutInflater().inflate(
                    R.layout.side_index_item, null);
            textView.setText(index);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView selectedIndex = (TextView) view;
                    popuplist.setSelection(mapIndex.get(selectedIndex.getText()));
                }
            });
            side_index.addView(textView);
        }
    }

    /**
     * makearraylist is sorted case-insensitively before this runs, so initials arrive in
     * alphabetical order. Keys keep their case, so "a" and "A" would be separate entries.
     */
    private void getIndexList() {
        mapIndex = new LinkedHashMap<>();
        for (int i = 0; i < makearraylist.size(); i++) {
            String index = makearraylist.get(i).getMake().substring(0, 1);
            if (mapIndex.get(index) == null)
                mapIndex.put(index, i);
        }
    }

    /**
     * Shows a spinner that cannot be cancelled and posts car_id to the make/model endpoint. On
     * code "1" it turns body, shaped like {"X":[{"m1":["t1","t2"]}]}, into makearraylist (one
     * unticked entry per make) and new_makearraylist (each make with its models and their trims).
     */
    private void getmodel() {

        final ProgressDialog progress = new ProgressDialog(SettingScreen.this);
        progress.setMessage(getResources().getString(R.string.loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();

        String car_id_pass = "";
        // The loop overwrites car_id_pass each time, so the id of the last saved car is sent, or
        // "" when the list is empty.
        for (int i = 0; i < Utill.ownCarDeatilsSave.size(); i++) {
            car_id_pass = Utill.ownCarDeatilsSave.get(i).getId();
        }

        FormBody formBody;
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("car_id", car_id_pass);

        formBody = formBuilder.build();

        GetAsync makeModelRequest = new GetAsync(SettingScreen.this, "https://api.vehicle-exchange.example/get_make_model.php", formBody) {

            @Override
            public void getValueParse(String response) {
                // Dismissed before any parsing, so the spinner closes even when the response is
                // empty, reports another code or fails to parse; in those cases no lists are
                // built.
                progress.dismiss();
                if (response != null && !response.equalsIgnoreCase("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jsonObject2 = jsonObject.getJSONObject("status");
                        String code = jsonObject2.getString("code");
                        if (code.equalsIgnoreCase("1")) {
                            try {
                                makespinnerarray = new ArrayList<>();
                                modelarraylist = new ArrayList<>();
                                trimarraylist = new ArrayList<>();
                                new_makearraylist = new ArrayList<>();

                                JSONObject body_object = jsonObject.getJSONObject("body");
                                Iterator<String> makeKeys = body_object.keys();

                                while (makeKeys.hasNext()) {
                                    String key = makeKeys.next();
                                    MakeArray makeArray = new MakeArray();
                                    makeArray.setMake(key);
                                    makespinnerarray.add(key);
                                    // Sorting after each add leaves makespinnerarray fully sorted
                                    // once the loop ends.
                                    Collections.sort(makespinnerarray);
                                    // A new list per make is needed because each MakeArray keeps a
                                    // reference to its own model list.
                                    modelarraylist = new ArrayList<>();
                                    Make_data make_data = new Make_data();
                                    make_data.setIscheck(false);
                                    make_data.setMake(key);
                                    makearraylist.add(make_data);

                                    JSONArray modelArray = body_object.getJSONArray(key);
                                    for (int i = 0; i < modelArray.length(); i++) {

                                        JSONObject jsonObject1 = modelArray.getJSONObject(i);
                                        Iterator<String> modelKeys = jsonObject1.keys();
                                        while (modelKeys.hasNext()) {
                                            String modleKey = modelKeys.next();
                                            ModelArray modelarray = new ModelArray();
                                            modelarray.setModel(modleKey);
                                            // Each model gets its own trim list; the setter is
                                            // called inside the loop, so a model whose trim array
                                            // is empty never has it set.
                                            trimarraylist = new ArrayList<>();
                                            JSONArray trimArray = jsonObject1.getJSONArray(modleKey);
                                            for (int j = 0; j < trimArray.length(); j++) {
                                                TrimArray trimarray = new TrimArray();
                                                trimarray.setTrim(trimArray.get(j).toString());
                                                trimarraylist.add(trimarray);
                                                modelarray.setTrimArrayArrayList(trimarraylist);
                                            }
                                            modelarraylist.add(modelarray);
                                        }
                                    }
                                    // Models of each make are sorted case-insensitively before
                                    // being attached, which fixes the order getSelectedmodel
                                    // copies into modelList.
                                    Collections.sort(modelarraylist, new Comparator<ModelArray>() {
                                        @Override
                                        public int compare(ModelArray lhs, ModelArray rhs) {
                                            return lhs.getModel().compareToIgnoreCase(rhs.getModel());
                                        }
                                    });
                                    makeArray.setModelArrays(modelarraylist);
                                    new_makearraylist.add(makeArray);
                                }

                                // makearraylist is appended to rather than replaced, which fits
                                // getmodel being called once per onCreate; sorting here gives the
                                // make dialog its alphabetical order.
                                Collections.sort(makearraylist, new Comparator<Make_data>() {
                                    @Override
                                    public int compare(Make_data lhs, Make_data rhs) {
                                        return lhs.getMake().compareToIgnoreCase(rhs.getMake());
                                    }
                                });
                                // Rebuilds modelList from the stored comma-separated names, all
                                // unticked, so the model dialog can open on a return visit before
                                // any make is chosen again.
                                if (!savePref.getmodel().equalsIgnoreCase("")) {

                                    String[] modelArray = savePref.getmodel().split(",");

                                    modelList = new ArrayList<>();

                                    for (int k = 0; k < modelArray.length; k++) {

                                        Make_data make_data = new Make_data();
                                        make_data.setIscheck(false);
                                        make_data.setMake(modelArray[k]);
                                        modelList.add(make_data);
                                    }
                                }

                                Log.d("modelList", "==" + modelList);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void retry() {
            }

        };
        makeModelRequest.execute();
    }
}
