/*
 * Adapter for an autocomplete field whose filter geocodes the typed text and replaces the list
 * with the matches. Filtering runs on the Filter's worker thread, where the blocking geocoder call
 * is allowed. Results are published back on the UI thread.
 */
package de.priritro.android.location;

import android.content.Context;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public final class GeocoderAdapter extends AddressAdapter {
    public GeocoderAdapter(Context context) {
        super(context, new ArrayList<FormattedAddress>());
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                if (constraint != null) {
                    // A new Geocoder is created per query. The one-argument lookup never goes
                    // online, so without a platform geocoder no suggestions appear.
                    Geocoder geocoder = new Geocoder(getContext());
                    List<FormattedAddress> formattedAddresses =
                            geocoder.getFromLocationName(constraint.toString());

                    filterResults.values = formattedAddresses;
                    filterResults.count = formattedAddresses.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                // Clearing first means a null constraint or zero matches leaves the list empty.
                clear();
                if (filterResults.count > 0) {
                    @SuppressWarnings("unchecked")
                    List<FormattedAddress> addresses = (List<FormattedAddress>) filterResults.values;
                    for (FormattedAddress address : addresses) {
                        add(address);
                    }
                }
            }
        };
    }
}
