/*
 * Shows FormattedAddress items as two-line rows. getView inflates a row only when it is given no
 * recycled view. It keeps the row's two text views in a ViewHolder stored as the view's tag, then
 * fills them from the item at that position. The second line is hidden when it has no text.
 */
package de.priritro.android.location;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.priritro.android.R;

import java.util.List;

public class AddressAdapter extends ArrayAdapter<FormattedAddress> {
    private final LayoutInflater mLayoutInflater;

    public AddressAdapter(Context context, List<FormattedAddress> addresses) {
        // The resource id -1 is never used for inflation, because getView is overridden and
        // inflates its own layout.
        super(context, -1, addresses);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, @Nullable View convertView, ViewGroup parent) {
        // Reuse existing view or inflate new one
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_address, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view always came from the branch above, so its tag is a ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Display address line 1 and 2
        FormattedAddress address = getItem(position);
        viewHolder.addressLine1.setText(address.getAddressLine1());
        String addressLine2 = address.getAddressLine2();
        if (!TextUtils.isEmpty(addressLine2)) {
            viewHolder.addressLine2.setText(addressLine2);
            viewHolder.addressLine2.setVisibility(View.VISIBLE);
        } else {
            // Visibility is set in both branches because a recycled row may still carry the other
            // state from a previous item.
            viewHolder.addressLine2.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        public final TextView addressLine1;
        public final TextView addressLine2;

        public ViewHolder(View view) {
            addressLine1 = (TextView) view.findViewById(R.id.address_line_1);
            addressLine2 = (TextView) view.findViewById(R.id.address_line_2);
        }
    }
}
