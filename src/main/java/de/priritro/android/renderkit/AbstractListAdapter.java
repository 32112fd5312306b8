/*
 * Keeps one fully built view per row, so each entry is laid out once when a subclass's addItem
 * runs and is then served unchanged. Subclasses inflate a layout, fill its text fields with
 * fillView and append a ListEntry; the base class answers the adapter queries from that list and
 * removes entries by data identity.
 */
package de.priritro.android.renderkit;

import android.app.Activity;
import android.text.Spannable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractListAdapter extends BaseAdapter {

	/** Remember our context so we can use it when constructing views. */
	protected Activity context;

	protected ArrayList<ListEntry> listEntries = new ArrayList<ListEntry>();

	public AbstractListAdapter(Activity context) {
		this.context = context;
	}

	/**
	 * The value must be a Spannable or null; any other type throws ClassCastException. A missing
	 * key hides the TextView instead of leaving it empty.
	 */
	public static void fillView(HashMap<String, Object> item, String itemKey,
			int viewId, int textWidth, LinearLayout entryLayout) {
		Spannable title = (Spannable) item.get(itemKey);
		TextView tv = (TextView) entryLayout.findViewById(viewId);
		tv.setMaxWidth(textWidth);
		if (title != null) {
			tv.setText(title, TextView.BufferType.SPANNABLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	public int getCount() {
		return listEntries.size();
	}

	public Object getItem(int position) {
		return listEntries.get(position).data;
	}

	public long getItemId(int position) {
		// Ids are positions, so they shift when an earlier item is removed.
		return position;
	}

	/**
	 * convertView is not reused; each row returns the view built for it in addItem.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ListEntry listEntry = listEntries.get(position);
		return listEntry.view;
	}

	public void removeItem(Map<String, ?> newPriceItemToOverwrite) {
		int indexToRemove = -1;
		for (int i = 0; i < listEntries.size(); i++) {
			// Matches by reference, so only the exact map passed to addItem is found; an equal
			// copy is not.
			if (listEntries.get(i).data == newPriceItemToOverwrite) {
				indexToRemove = i;
				break;
			}
		}
		// indexToRemove stays -1 when nothing matched, and then nothing is removed, though
		// observers are still notified.
		if (indexToRemove >= 0 && indexToRemove < listEntries.size()) {
			listEntries.remove(indexToRemove);
		}
		notifyDataSetChanged();
	}

	protected int getMaxTextWidth() {
		WindowManager w = context.getWindowManager();
		Display d = w.getDefaultDisplay();
		// Leaves a 30 px margin; on a 720 px wide display the limit is 690.
		int width = d.getWidth() - 30;
		return width;
	}

	public abstract void addItem(HashMap<String, Object> item);

	static class ListEntry {

		View view;
		Map<String, ?> data;
		int type;

		public ListEntry(View view, Map<String, ?> data, int type) {
			this.view = view;
			this.data = data;
			this.type = type;
		}
	}
}
