/*
 * Lets the current user edit their settings. onCreate fills the spinners and the checkbox from
 * UserSettings, with each spinner's selected position serving as the stored value. The Update menu
 * item calls saveChanges, which writes the positions back, saves them through Parser.saveXml and
 * then finishes. The home button finishes without saving. If the home screen changed, saveChanges
 * also returns to Home, clearing the activities above it.
 */
package com.selriria.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.selriria.R;
import com.selriria.library.AppOrderApplication;
import com.selriria.library.activity.common.FieldOfficerCore;
import com.selriria.library.domain.UserSettings;
import com.selriria.library.xml.Parser;

public class Settings extends SherlockFragmentActivity {
    private FieldOfficerCore fieldOfficerCore = new FieldOfficerCore(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppOrderApplication app = (AppOrderApplication) getApplication();
        if (!app.wasKilled(this)) {
            setContentView(R.layout.settings);
            fieldOfficerCore.styleActionBar("Settings");

            // The settings object belongs to the logged-in user named in the startup data, and
            // saveChanges fetches the same object again.
            UserSettings settings = app.getSettings(app.getStartupData().getUser());

            View view = findViewById(R.id.userProfile);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.this, EditUserProfile.class);
                    startActivity(intent);
                }
            });

            Spinner spinner = (Spinner) findViewById(R.id.mapTypeSpinner);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, UserSettings.MAP_TYPES);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // The stored map type is used directly as an index into MAP_TYPES, so it has to fall
            // within that array.
            spinner.setSelection(settings.getMapType());

            spinner = (Spinner) findViewById(R.id.revGeocodeSpinner);
            adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, UserSettings.REVERSE_GEOCODER);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setSelection(settings.getReverseGeocoder());

            // The home-screen spinner is filled only when the app_id resource is "-1"; otherwise
            // its whole layout is hidden. saveChanges repeats this test so that it never reads the
            // hidden spinner.
            if(getString(R.string.app_id).equals("-1")) {
                spinner = (Spinner) findViewById(R.id.homeScreen);
                adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, UserSettings.HOME_SCREEN);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setSelection(settings.getHomeScreen());
            } else {
                View v = findViewById(R.id.homeScreenLayout);
                v.setVisibility(View.GONE);
            }

            CheckBox stayLoggedIn = (CheckBox) findViewById(R.id.stayLoggedIn);
            stayLoggedIn.setChecked(settings.isStayLoggedIn());

            view = findViewById(R.id.system);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.this, System.class);
                    startActivity(intent);

                }
            });
        }
    }

    /**
     * Copies each control's current state into the user's settings and persists it with
     * Parser.saveXml.
     */
    private void saveChanges() {
        AppOrderApplication app = (AppOrderApplication) getApplication();
        UserSettings settings = app.getSettings(app.getStartupData().getUser());

        Spinner spinner = (Spinner) findViewById(R.id.mapTypeSpinner);
        settings.setMapType(spinner.getSelectedItemPosition());

        spinner = (Spinner) findViewById(R.id.revGeocodeSpinner);
        settings.setReverseGeocoder(spinner.getSelectedItemPosition());

        boolean homeScreenChanged = false;
        if(getString(R.string.app_id).equals("-1")) {
            spinner = (Spinner) findViewById(R.id.homeScreen);

            // The change is detected before setHomeScreen overwrites the old value; reversing
            // these two lines would always give false.
            homeScreenChanged = (spinner.getSelectedItemPosition() != settings.getHomeScreen());
            settings.setHomeScreen(spinner.getSelectedItemPosition());
        }

        CheckBox stayLoggedIn = (CheckBox) findViewById(R.id.stayLoggedIn);
        settings.setStayLoggedIn(stayLoggedIn.isChecked());

        Parser.saveXml(this, settings);

        if(homeScreenChanged) {
            // CLEAR_TOP with SINGLE_TOP brings an existing Home activity to the front and drops
            // the activities above it, so the new home screen takes effect.
            Intent intent = new Intent(this, Home.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            // The toast names the new screen by indexing HOME_SCREEN with the value just saved.
            String name = UserSettings.HOME_SCREEN[settings.getHomeScreen()];
            Toast.makeText(this, String.format("Changing to \"%s\".", name), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.update, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only Update saves; the home button finishes and discards the edits. Every item reports
        // as handled because true is returned for all of them.
        if (itemId == R.id.update) {

            saveChanges();
            finish();
        } else if(itemId == android.R.id.home) {
            finish();
        }

        return true;
    }
}
