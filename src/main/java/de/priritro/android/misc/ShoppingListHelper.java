/*
 * Maintains favourite-offer rows through the content provider at the favourite-offer URI, keyed by
 * an offer id plus a brochure page. Brochure pages use their page index and products use -1, so
 * the pair identifies one row across both kinds. Each public insert, delete and has overload maps
 * its entity to that pair and passes it to one of three private helpers. An insert can finish
 * asynchronously when the store title must first be fetched through the company link.
 */
package de.priritro.android.misc;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import de.priritro.android.api.Client;
import de.priritro.android.api.DefaultErrorListener;
import de.priritro.android.entity.Brochure;
import de.priritro.android.entity.Company;
import de.priritro.android.entity.Image;
import de.priritro.android.entity.Offer;
import de.priritro.android.entity.Product;
import de.priritro.android.entity.Store;
import de.priritro.android.provider.MarktjagdContract;
import de.priritro.android.storage.FavoriteOffer;

import java.util.List;

public final class ShoppingListHelper {

    private final ContentResolver mContentResolver;

    public ShoppingListHelper(final Context context) {
        mContentResolver = context.getContentResolver();
    }

    public void insert(final Brochure brochure, final int page) {
        final List<Brochure.PageList.Page> pages = brochure.getPages().getList();
        // When the page list is non-empty, page must be a valid index, or get throws
        // IndexOutOfBoundsException. A null list, an empty list or a null entry stores the row
        // without image columns.
        final Image image = pages != null && !pages.isEmpty() && pages.get(page) != null ? pages.get(page).getImage() : null;
        doInsert(brochure, image, page);
    }

    public void insert(final Product product) {
        final List<Image> images = product.getImages();
        // Only the first product image is stored.
        final Image image = images != null && !images.isEmpty() ? images.get(0) : null;

        doInsert(product, image, -1);
    }

    public void delete(final Brochure brochure, final int page) {
        doDelete(brochure.getId(), page);
    }

    public void delete(final Product product) {
        doDelete(product.getId(), -1);
    }

    public void delete(final FavoriteOffer favoriteOffer) {
        // Using the stored page lets one call remove either a brochure-page row or a product row,
        // whose page is -1.
        doDelete(favoriteOffer.getId(), favoriteOffer.getBrochurePage());
    }

    public boolean has(final Brochure brochure, final int page) {
        return doHas(brochure, page);
    }

    public boolean has(final Product product) {
        return doHas(product, -1);
    }

    private void doInsert(final Offer offer, @Nullable final Image image, final int page) {
        final Uri uri = MarktjagdContract.FavoriteOffer.CONTENT_URI;
        final ContentValues values = new ContentValues();
        values.put("id", offer.getId());
        values.put("title", offer.getTitle());
        values.put("brochure_page", page);
        if (image != null) {
            values.put("image_url", image.getUrl());
            values.put("image_id", image.getId());
            values.put("image_width", image.getWidth());
            values.put("image_height", image.getHeight());
            values.put("image_type", image.getType());
        }

        // With a store present, the row is inserted at once. Otherwise the company is fetched and
        // the insert runs only in its success callback, so has() can still return false right
        // after insert returns.
        final Store store = offer.getStore();
        if (store != null) {
            values.put("store_title", store.getTitle());
            mContentResolver.insert(uri, values);
        } else {
            offer.getCompanyLink().get(new Client.Listener<Company>() {
                @Override
                public void onResponse(final Company company) {
                    values.put("store_title", company.getTitle());
                    mContentResolver.insert(uri, values);
                }
            }, new DefaultErrorListener(getClass()));
        }
    }

    private void doDelete(final long id, final int page) {
        final Uri uri = MarktjagdContract.FavoriteOffer.CONTENT_URI;
        // This builds the selection "id = ? AND brochure_page = ?", with both values bound as
        // strings.
        final String where = String.format("%s = ? AND %s = ?", "id", "brochure_page");
        final String[] selectionArgs = new String[]{String.valueOf((id)), String.valueOf(page)};
        mContentResolver.delete(uri, where, selectionArgs);
    }

    private boolean doHas(final Offer offer, final int page) {
        final Uri uri = MarktjagdContract.FavoriteOffer.CONTENT_URI;
        final String[] projection = new String[]{"id"};
        final String selection = String.format("%s = ? AND %s = ?", "id", "brochure_page");
        final String[] selectionArgs = new String[]{String.valueOf(offer.getId()), String.valueOf(page)};
        // A null cursor counts as absent, and the finally block closes the cursor even if getCount
        // throws.
        final Cursor cursor = mContentResolver.query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        } else {
            return false;
        }
    }
}
