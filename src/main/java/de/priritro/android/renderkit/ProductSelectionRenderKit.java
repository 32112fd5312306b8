/*
 * Collects parsed products into a list of maps and, once parsing ends, shows them in a selectable
 * list. newProduct appends an empty map, and every setter writes into the last map, so newProduct
 * must run before any setter or mList.get(-1) throws. init shows a waiting layout. finish hides
 * that layout's progress views, gives every map to the adapter from getListAdapter and attaches
 * the adapter to the list view. A click either opens a web link in a browser or starts the product
 * result screen from the stored pi and pins values.
 */
package de.priritro.android.renderkit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.priritro.android.R;
import de.priritro.android.misc.AppSettings;
import de.priritro.android.scan.Intents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

import timber.log.Timber;

/** A special {@link RenderKit} that is used to display multiple products on one activity to be selected. */
public abstract class ProductSelectionRenderKit extends RenderKit {

	/**
	 * These keys are shared with the list adapters, which read "title", "subtitle", "newprice" and
	 * "usedprice" by the same strings.
	 */
	public static final String NEWPRICE_KEY = "newprice";

	public static final String USEDPRICE_KEY = "usedprice";
	public static final String TITLE_KEY = "title";
	public static final String SUBTITLE_KEY = "subtitle";
	public static final String LINK_KEY = "link";
	public static final String PI_KEY = "pi";
	public static final String PINS_KEY = "pins";
	protected AbstractListAdapter mAdapter;
	protected ListView listView;

	/** all products */
	private final ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();

	/** @see RenderKit#RenderKit(Activity) */
	public ProductSelectionRenderKit(final Activity context) {
		super(context);
	}

	public ArrayList<HashMap<String, Object>> getList() {
		return mList;
	}

	@Override
	public void setTitle(@Nullable String title) {
		// A null title leaves TITLE_KEY unset, so the adapter later hides the title view.
		if (title != null)
			mList.get(mList.size() - 1).put(TITLE_KEY,
					Html.fromHtml("<b>" + title + "</b>"));
	}

	public void setPi(String pi) {
		mList.get(mList.size() - 1).put(PI_KEY, pi);
	}

	public void setPins(String pins) {
		mList.get(mList.size() - 1).put(PINS_KEY, pins);
	}

	@Override
	public void setSubtitle(String subtitle) {
		mList.get(mList.size() - 1).put(SUBTITLE_KEY,
				Html.fromHtml("<b>" + subtitle + "</b>"));
	}

	@Override
	public void setInternalLinkToProductSummary(String relativeLink) {
		mList.get(mList.size() - 1).put(LINK_KEY, relativeLink);
	}

	@Override
	public void setImage(BitmapDrawable productImage) {
	}

	@Override
	public void setImage(String imageUrl) {
		// FIXME: implement ProductSelectionRenderKit.setImage
	}

	/**
	 * Stored under "imagelink", which the adapters shown here do not read.
	 */
	public void setLinkToProductImage(String imageLink) {
		mList.get(mList.size() - 1).put("imagelink", imageLink);
	}

	@Override
	public void addNewPrice(Spanned analysis, String analysisTitle,
			boolean overwriteIfExists) {
		// analysisTitle and overwriteIfExists are ignored; a second call for the same product
		// replaces the earlier price.
		mList.get(mList.size() - 1).put(NEWPRICE_KEY, analysis);
	}

	@Override
	public void addUsedPrice(Spanned analysis, String analysisTitle,
			boolean overwriteIfExists) {
		mList.get(mList.size() - 1).put(USEDPRICE_KEY, analysis);
	}

	@Override
	public void addSubResult(Element element, Image iconUri) {
		// TODO: How to handle sub-results?
	}

	@Override
	public HashMap<String, Object> addListItem(Spanned text, String url,
			Image iconUri, String itemSpecifier, String color) {
		// TODO: How to handle sub-results?
		throw new RuntimeException("Not implemented");
	}

	@Override
	public HashMap<String, Object> addListItem(Spanned text, String url,
			Image iconUri, String itemSpecifier) {
		// TODO: How to handle sub-results?
		throw new RuntimeException("Not implemented");
	}

	@Override
	public void init() {
		// finish looks up views from this layout, so init must have run before finish.
		context.setContentView(R.layout.history_product_selection_wait);

	}

	@Override
	public void newProduct() {
		mList.add(new HashMap<String, Object>());
	}

	@Override
	public void finish() {
		// Hides the wait text and progress indicator before the list is filled.
		this.context.findViewById(R.id.productSelectWaitText).setVisibility(
				TextView.GONE);
		this.context.findViewById(R.id.productSelectWaitProgress)
				.setVisibility(TextView.GONE);

		listView = (ListView) this.context
				.findViewById(R.id.productSelectListView);

		((LinearLayout) listView.getParent()).setGravity(Gravity.TOP);

		listView.setOnItemClickListener(getOnItemClickListener());

		mAdapter = getListAdapter();

		// Rows are built here in mList order, so the list positions match the product order.
		for (HashMap<String, Object> item : mList) {

			mAdapter.addItem(item);

		}

		// The adapter is attached only after all items were added, so the first layout already
		// shows every row.
		listView.setAdapter(mAdapter);
	}

	private ProductSelectionOnItemClickListener getOnItemClickListener() {
		return new ProductSelectionOnItemClickListener();
	}

	class ProductSelectionOnItemClickListener implements
			AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Get the item that was clicked
			Object o = listView.getItemAtPosition(position);
			if (o instanceof Map<?, ?>) {

				Map<?, ?> mapEntry = (Map<?, ?>) o;

				// Full web view URL, only logged
				final String url = AppSettings.getInstance().getBaseUrl()
						+ mapEntry.get("link");
				// Appends web-view parameters and the app version; this URL is only logged and
				// never opened.
				final String titledUrl = url
						+ "&web_view=1&format=html&r="
						+ AppSettings.getInstance().getAppVersionNumber();
				Timber.d(titledUrl);
				if (mapEntry.get("link").toString().startsWith("http://")
						|| mapEntry.get("link").toString().startsWith("www.")) {
					String link = mapEntry.get("link").toString();
					if (link.startsWith("www."))
						link = "http://" + link;
					Intent linkIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(link));
					context.startActivity(linkIntent);
				} else if (mapEntry.containsKey(PI_KEY)
						&& mapEntry.containsKey(PINS_KEY)) {

					// The pi value is what gets passed to the result intent here, together with
					// pins and the value stored under "C".
					String relativeLink = (String) mapEntry.get(PI_KEY);
					String pins = (String) mapEntry.get(PINS_KEY);
					String c = (String) mapEntry.get("C");

					Intent resultIntent = Intents.ResultDisplayIntent
							.getInstanceForProduct(context, relativeLink, pins,
									c);

					context.startActivity(resultIntent);

				}

			} else {

				// Reached only if a row's data is not a map; rows built by the adapters always
				// carry the stored maps.
				throw new ClassCastException("Item is not a map");
			}
		}

	}

	/**
	 * Subclasses can override this to supply a different row layout; finish calls it once per run.
	 */
	protected AbstractListAdapter getListAdapter() {
		return new ProductSelectionListAdapter(this.context);
	}

	@Override
	public Spanned getPriceString(Element sourceHtmlElement, boolean asSubView) {
		// Reads the price as an integer from the element's first child, which must be a text node
		// holding a number; otherwise a cast or NumberFormatException is thrown.
		int vkValue = Integer.parseInt(((Text) sourceHtmlElement
				.getChildNodes().item(0)).getData());
		String vkCurrency = sourceHtmlElement.getAttribute("currency");

		String vkCondition;
		// The comparison ignores case, so "used" and "USED" both give "Gebraucht ab ", and any
		// other value gives "Ab ".
		if (sourceHtmlElement.getAttribute("condition").toUpperCase()
				.equals("NEW")) {
			vkCondition = "Neu ab ";
		} else if (sourceHtmlElement.getAttribute("condition").toUpperCase()
				.equals("USED")) {
			vkCondition = "Gebraucht ab ";
		} else {
			vkCondition = "Ab ";
		}

		// The prefix comes before the formatted price; for a condition of "new" the text begins
		// with "Neu ab ".
		SpannableString pString = new SpannableString(vkCondition
				+ RenderKit.formatPrice(vkValue, vkCurrency));
		return pString;
	}

	@Override
	public void setBranding(String brandingUrl) {
		// TODO Implement this here
	}

}
