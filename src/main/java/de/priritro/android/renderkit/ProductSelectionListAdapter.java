/*
 * Builds one product-selection row per item, filling title, subtitle, new-price and used-price
 * fields from the item's map. Fields with no value are hidden by fillView.
 */
package de.priritro.android.renderkit;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import de.priritro.android.R;

import java.util.HashMap;

public class ProductSelectionListAdapter extends AbstractListAdapter {

	public ProductSelectionListAdapter(Activity context) {
		super(context);
	}

	public void addItem(HashMap<String, Object> item) {

		// Uses the full width limit, unlike the remembered-product rows, which subtract another 50
		// px.
		int textWidth = getMaxTextWidth();

		LinearLayout entryLayout;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		entryLayout = (LinearLayout) inflater.inflate(
				R.layout.history_product_selection_list_entry, null);

		fillView(item, "title", R.id.productSelectionTitle, textWidth,
				entryLayout);

		fillView(item, "subtitle", R.id.productSelectionSubtitle, textWidth,
				entryLayout);

		fillView(item, "newprice", R.id.productSelectionNewPrice, textWidth,
				entryLayout);

		fillView(item, "usedprice", R.id.productSelectionUsedPrice, textWidth,
				entryLayout);

		// Every row is stored with type 0.
		listEntries.add(new ListEntry(entryLayout, item, 0));

	}

}
