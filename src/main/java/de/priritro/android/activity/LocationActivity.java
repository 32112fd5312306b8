/*
 * The search field suggests geocoded addresses and the list shows the stored location history, and
 * both report clicks to the one onItemClick. A click on either one adds that address to the
 * history and restarts the start screen in a fresh task.
 */
package de.priritro.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.location.AddressAdapter;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.location.GeocoderAdapter;
import de.priritro.android.location.LocationHistory;

import java.util.ArrayList;

/**
 * Lets the user pick the location by address, or one of the recent locations. The picked address
 * becomes the current location and the start screen opens with it.
 */
public final class LocationActivity extends NavigationDrawerActivity implements AdapterView.OnItemClickListener {

    /**
     * Read in onCreate to fill the list and written in onItemClick with the picked address.
     */
    private LocationHistory mLocationHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_location, (ViewGroup) findViewById(R.id.content));
        setActionBarTitle(getString(R.string.header_location_manually), null);

        mLocationHistory = Marktjagd.getContext().getLocationHistory();

        final AutoCompleteTextView search = (AutoCompleteTextView) findViewById(R.id.location_search);
        search.setAdapter(new GeocoderAdapter(this));
        search.setOnItemClickListener(this);

        final ListView history = (ListView) findViewById(R.id.location_history);
        // The list gets a copy of the history, so adding to the history in onItemClick does not
        // change the list being shown.
        history.setAdapter(new AddressAdapter(this, new ArrayList<>(mLocationHistory.getAll())));
        history.setOnItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Serves both the search field and the history list, so both adapters must yield
        // FormattedAddress items for this cast.
        mLocationHistory.add((FormattedAddress) parent.getItemAtPosition(position));

        final Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the current task before the start
        // screen opens, so back does not return to screens shown for the old location.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(INTENT_EXTRA_NEW_LOCATION, true);
        startActivity(intent);
        finish();
    }
}
