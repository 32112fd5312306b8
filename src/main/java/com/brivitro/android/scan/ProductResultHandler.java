/*
 * Turns a scanned product or ISBN code into a launch of the product summary screen rather than a
 * set of action buttons. The button list is empty, and the action intent carries the scanned text.
 */
package com.brivitro.android.scan;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.brivitro.android.R;
import com.brivitro.android.product_summary.ProductSummaryActivity;

public final class ProductResultHandler extends ResultHandler {
	// Buttons are intentionally empty and the click logic will bring the user to the ProductSummary.
	private static final int[] buttons = {};

	public ProductResultHandler(Activity activity, ParsedResult result, Result rawResult) {
		super(activity, result, rawResult);
	}

	@Override
	public int getButtonCount() {
		return buttons.length;
	}

	@Override
	public int getButtonText(int index) {
		// With an empty array, any index throws. Callers must stay below getButtonCount, which
		// returns zero here.
		return buttons[index];
	}

	@Override
	public Intent getActionIntent() {
		String contents = getResult().getDisplayResult();
		final Intent productSummaryIntent = new Intent(getActivity(), ProductSummaryActivity.class);

		productSummaryIntent.setAction("com.brivitro.android.PRODUCTSUMMARY");
		// The display text of the parsed result is sent unchanged, next to the two fixed extras
		// below.
		productSummaryIntent.putExtra("PI", contents);
		productSummaryIntent.putExtra("PINS", "EAN");
		productSummaryIntent.putExtra("COUNTRY", "DE");
		// CLEAR_TOP reuses a product summary already in the task and closes the activities above
		// it, instead of stacking a new one.
		productSummaryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return productSummaryIntent;
	}

	@Override
	public void handleButtonPress(int index) {
		// Intentionally empty.
	}

	@Override
	public int getDisplayTitle() {
		return R.string.result_product;
	}
}
