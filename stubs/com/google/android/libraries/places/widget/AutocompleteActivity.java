// Stand-in for the Google Places SDK (com.google.android.libraries.places:places, not served): search through the platform Geocoder.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A search box; the places the Geocoder finds for the typed text are listed, and a tap returns
 * one. A lookup failure returns result code 2 (error) with its message.
 */
public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;

    private final List<Address> found = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setHint("Search");
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString());
            return true;
        });
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> pick(position));
        layout.addView(query);
        layout.addView(list);
        setContentView(layout);
    }

    void search(String text) {
        found.clear();
        adapter.clear();
        try {
            // Lookups go through the platform Geocoder, with at most five results, and only when
            // the search key is pressed. The SDK instead suggests places as the user types.
            List<Address> addresses = new Geocoder(this).getFromLocationName(text, 5);
            if (addresses != null) {
                for (Address address : addresses) {
                    if (address.hasLatitude() && address.hasLongitude()) {
                        found.add(address);
                        adapter.add(name(address));
                    }
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS, String.valueOf(e.getMessage())));
            finish();
        }
    }

    void pick(int position) {
        Address address = found.get(position);
        // The id here is the position as "lat,lng", not a place id from the Places service.
        Intent data = new Intent()
                .putExtra(Autocomplete.EXTRA_ID, address.getLatitude() + "," + address.getLongitude())
                .putExtra(Autocomplete.EXTRA_NAME, name(address))
                .putExtra(Autocomplete.EXTRA_LAT, address.getLatitude())
                .putExtra(Autocomplete.EXTRA_LNG, address.getLongitude());
        setResult(RESULT_OK, data);
        finish();
    }

    private static String name(Address address) {
        if (address.getFeatureName() != null) {
            return address.getFeatureName();
        }
        return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getLatitude() + "," + address.getLongitude();
    }
}
