/*
 * Builds one history row per remembered product and shows only its title, which fillView hides
 * when the item has none.
 */
package de.priritro.android.renderkit;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import de.priritro.android.R;

import java.util.HashMap;

public class RememberedProductListAdapter extends AbstractListAdapter {

	public RememberedProductListAdapter(Activity context) {
		super(context);
	}

	public void addItem(HashMap<String, Object> item) {

		// Uses 50 px less than the shared limit, so on a 720 px display the title may span 640 px.
		int textWidth = getMaxTextWidth() - 50;

		LinearLayout entryLayout;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		entryLayout = (LinearLayout) inflater.inflate(
				R.layout.history_list_entry, null);

		fillView(item, "title", R.id.rememberProductTitle, textWidth,
				entryLayout);

		// Every row is stored with type 0.
		listEntries.add(new ListEntry(entryLayout, item, 0));
	}

}
