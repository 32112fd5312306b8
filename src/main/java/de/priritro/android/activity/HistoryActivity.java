/*
 * Shows the saved products as a grid with a banner ad below. onCreate reads every row from the
 * remembered-product provider into the render kit's list of maps. It then wraps that list in
 * URLImageAdapter, which shows locally stored images first. The adapter then downloads thumbnails
 * in a background task, saving each as a file and refreshing the grid as they arrive. A tap opens
 * a product summary, a callback intent or a web view. A long tap offers to delete the item from
 * both the list and the provider. Grid positions, list indexes and image indexes must stay in
 * step.
 */
package de.priritro.android.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mirinix.cimTracker.CimTrackerManager;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.ads.AdListener;
import de.priritro.android.misc.CallbackHelper;
import de.priritro.android.provider.RememberedProductProvider;
import de.priritro.android.renderkit.RememberedProductRenderKit;
import de.priritro.android.webview.ResultViewActivity;
import de.priritro.android.webview.ThirdPartyWebviewActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

/**
 * This activity shows a grid with the previously saved products.
 */
public final class HistoryActivity extends NavigationDrawerActivity {

    /**
     * Holds the list of product maps that the grid, the click handler and both delete paths index
     * by position.
     */
    private RememberedProductRenderKit mRenderKit;
    private CimTrackerManager mCimTrackerManager;

    @Bind(R.id.history_wrapper)
    ViewGroup mWrapper;

    @Bind(R.id.ad_unit)
    PublisherAdView mPublisherAdView;

    private File mCacheDir; // Cache directory
    /**
     * Decoded in the URLImageAdapter constructor; it stands in for items without an image and for
     * failed downloads.
     */
    private Bitmap mPlaceholder; //Default placeholder
    private URLImageAdapter mAdapter;

    @Bind(R.id.history_gridview)
    GridView mGridView;

    /**
     * Order matters: the cursor loop in onCreate reads these columns by index 0 to 5.
     */
    private static final String[] PROJECTION = new String[] {
        "_id",
        "Title",
        "RelativeLink",
        "Image",
        "Pi",
        "Pins"
    };

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // Inject our content into parent
        final ViewGroup content = (ViewGroup) findViewById(R.id.content);
        // The activity's layout is attached into the parent's content container rather than set as
        // the whole content view.
        getLayoutInflater().inflate(R.layout.activity_history, content, true);

        // Must follow the inflate, because the bound views only exist once activity_history has
        // been added.
        ButterKnife.bind(this);

        //Initialize needed variables
        final Marktjagd app = Marktjagd.getContext();
        final Toast toast = app.getToast();
        mCimTrackerManager = app.getCimTrackerManager();

        //Get the cache directory
        mCacheDir = getCacheDir();

        //Render Kit for Remembered products
        mRenderKit = new RememberedProductRenderKit(this);

        // Query a Contentresolver. If it fails, report it and finish.
        Cursor c;
        // A null cursor is turned into an exception so that it takes the same path as a failed
        // query: log, toast, finish. The return stops the rest of onCreate.
        try {
            final ContentResolver resolver = getContentResolver();
            c = resolver.query(RememberedProductProvider.CONTENT_URI, PROJECTION, null, null, null);
            if (c == null) {
                throw new RuntimeException("Cursor is null");
            }
        } catch (Exception e) {
            Timber.w(e, "Error while querying ContentResolver");
            toast.setText(getString(R.string.history_sqlite_error));
            toast.show();
            finish();
            return;
        }

        // If history is empty, report it.
        if (c.getCount() == 0 ) {
            toast.setText(getString(R.string.history_no_history_yet));
            toast.show();
        }

        // Add all to a render kit.
        while (c.moveToNext()) {
            final String id = c.getString(0);
            final String title = c.getString(1);
            final String url = c.getString(2);
            final String thumb = c.getString(3);
            final String pi = c.getString(4);
            final String pins = c.getString(5);

            // A row is skipped when its id is missing or when both title and pi are null, so it
            // never reaches the grid.
            if (id != null && (title != null || pi != null)) {
                mRenderKit.newProduct();
                mRenderKit.setDbId(id);
                mRenderKit.setTitle(title);
                mRenderKit.setPi(pi);
                mRenderKit.setInternalLinkToProductSummary(url);

                if (pins != null) {
                    mRenderKit.setPins(pins);
                }

                // A title that looks like a web address gets the qr_image marker, which the
                // adapter maps to a bundled icon. Otherwise the stored thumbnail is used, and a
                // missing or empty one becomes the empty marker, which shows the placeholder.
                if (title != null && (title.contains("http://") || title.contains("https://") || title.contains("www."))) {
                    mRenderKit.setLinkToProductImage("qr_image");
                } else if (thumb != null && thumb.length() > 0) {
                    mRenderKit.setLinkToProductImage(thumb);
                } else {
                    mRenderKit.setLinkToProductImage("empty");
                }
            }
        }

        // All rows are already copied into the render kit, so nothing later depends on the cursor.
        c.close();

        //Build a grid adapter
        mAdapter = new URLImageAdapter(mRenderKit.getList());
        // Building the adapter also starts the background thumbnail download.
        mGridView.setAdapter(mAdapter);


        //Register custom action on item click:
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onItemClicked(position);
            }
        });

        //Register custom action on item long click:
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                showDeleteDialogue(position);
                // Returning true consumes the long press, so the ordinary item click does not fire
                // as well.
                return true;
            }
        });

        //Get the ActionBar here to configure the way it behaves.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Set the title of the ActionBar
            actionBar.setTitle(R.string.action_history);
        }

        loadAdContent();
	}

    @Override
    protected void onDestroy() {
        // The ad view is released before the activity itself is torn down.
        mPublisherAdView.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        //Re-find the gridview
        mGridView = (GridView) findViewById(R.id.history_gridview);

        mAdapter.notifyDataSetChanged();
        mGridView.invalidate();
        mGridView.invalidateViews();

        // The ad view is resumed and paused in step with the activity.
        mPublisherAdView.resume();
    }

    @Override
    protected void onPause() {
        mPublisherAdView.pause();
        super.onPause();
    }

    private void loadAdContent() {
        // Configure AdListener
        final AdListener listener = new AdListener(mCimTrackerManager, "AD_BANNER_HISTORY", mPublisherAdView.getAdUnitId()) {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // On failure the banner is hidden, so no empty ad area remains.
                mPublisherAdView.setVisibility(View.GONE);
            }
        };
        mPublisherAdView.setAdListener(listener);

        // Load new content
        final PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
            .build();
        mPublisherAdView.loadAd(adRequest);
        // The request is tracked as soon as it is issued, whatever its outcome.
        listener.trackAdRequest();

        // Show the new ad
        mPublisherAdView.setVisibility(View.VISIBLE);
    }

    /**
     * Offer the user to click the remember-product popup in order
     * to remove the product from the list.
     * @param position The position of the product in the history (0-n)
     */
    private void showDeleteDialogue(final int position){
        //Get Title of chosen Product
        @SuppressWarnings("unchecked")
        final HashMap<String,Object> map = (HashMap<String,Object>) mRenderKit.getList().get(position);
        // The title comes from the map's title key, or is empty when absent.
        final String title = defaultIfNull(map.get("title"), "");

        //Offer the user to delete the chosen product
        final String msg = getString(R.string.history_should_product) + " \"" + title + "\" " + getString(R.string.history_removed_from_list);
        final AlertDialog.Builder confirmDeleteDialog = new AlertDialog.Builder(this);
        confirmDeleteDialog.setMessage(msg);

        // Prepare a delete button
        confirmDeleteDialog.setPositiveButton(getString(R.string.history_delete), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog's own click listener is passed through as the onClickListener
                // argument.
                deleteRememberedProduct(mAdapter, this, position);

            }
        });
        //Show abort button
        confirmDeleteDialog.setNegativeButton(getString(R.string.history_abort), null);

        //Show the dialogue to the user.
        confirmDeleteDialog.show();
    }

    /**
     * Delete a product of the remembered products list and from the database of the remembered product.
     * @param adapter the adapter for the list
     * @param onClickListener this should be the same onClickListener which was used for the popup dislague.
     * @param position The position of the product in the history (0-n)
     */
    private void deleteRememberedProduct(URLImageAdapter adapter, DialogInterface.OnClickListener onClickListener, int position){
        // Any exception, such as a position no longer in the list, is logged and the rest of the
        // deletion is skipped.
        try{
            //Get the existing list of the remembered products
            final ArrayList<HashMap<String,Object>> list = mRenderKit.getList();
            //Get the map with all information about the chosen list item
            @SuppressWarnings("unchecked")
            final HashMap<String,Object> map = (HashMap<String,Object>) list.get(position);
            // Delete the chosen item from the list and create a new adapted
            list.remove(position);
            mAdapter = new URLImageAdapter(mRenderKit.getList());
            mGridView.setAdapter(mAdapter);

            //Delete the product from the remembered product database
            final ContentResolver resolver = getContentResolver();
            // The provider row is selected by its id; for example, a dbId of 7 gives the selection
            // _id=7.
            resolver.delete(RememberedProductProvider.CONTENT_URI, "_id=" + map.get("dbId"), null);
        }catch(Exception e){
            Timber.e(e, "Cant delete selected item");
        }
    }

    /**
     * Opens either the product summary or the link of the chosen item.
     * @param position the position of the chosen item
     */
    private void onItemClicked(int position){
        //Find chosen item
        @SuppressWarnings("unchecked")
        final HashMap<String, Object> chosenItem = (HashMap<String, Object>) mRenderKit.getList().get(position);
        final String url = (String) chosenItem.get("link");
        final String pi = (String) chosenItem.get("pi");

        // A non-empty pi that differs from the link wins and opens the product summary. When pi is
        // empty or equal to the link, the link branch runs instead.
        if ((pi != null && pi.length() > 0) && !pi.equals(url)) {
            //Open Productsummary
            final Intent productDetailIntent = new Intent();
            productDetailIntent.setClassName(this, ResultViewActivity.class.getName());
            productDetailIntent.setAction("de.priritro.android.PRODUCTSUMMARY");
            // PINS falls back to EAN when the item has no pins value.
            productDetailIntent.putExtra("PI", chosenItem.get("pi").toString());
            productDetailIntent.putExtra("PINS", defaultIfNull(chosenItem.get("pins"), "EAN"));
            productDetailIntent.putExtra("de.priritro.android.SearchSource", "rememberedProduct");
            startActivity(productDetailIntent);
        } else if (url != null && url.length() > 0) {

            final Intent callbackIntent = new CallbackHelper(this).processRequest(url);

            if (callbackIntent != null) {
                startActivity(callbackIntent);
            } else if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("www.")) {
                //URL - Open WebkitSummary
                final Intent webkitSummaryIntent = new Intent();
                webkitSummaryIntent.setClassName(this, ThirdPartyWebviewActivity.class.getName());
                webkitSummaryIntent.setAction("de.priritro.android.PRODUCTSUMMARY");
                webkitSummaryIntent.putExtra("de.priritro.android.ResultHandlerUrl", url);
                startActivity(webkitSummaryIntent);
            }
        }
    }

    /**
     * Returns the toString of any non-null object, otherwise the given default.
     */
    private static String defaultIfNull(Object string, String defaultString) {
        return string != null ? string.toString() : defaultString;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        final MenuInflater inflater = getMenuInflater();
        // The history menu is inflated before the global one, so its items come first.
        inflater.inflate(R.menu.history, menu);

        inflater.inflate(R.menu.global, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

    	switch (item.getItemId()) {
    	    case R.id.menu_item_delete:
    	        // This path uses the render kit's selected position; a negative value means no
    	        // selection, and the user is told to long-click instead.
    	        final int position = mRenderKit.getSelectedPosition();
    	        if (position >= 0) {
    	            // Deletion here goes through the render kit's static method and its own list
    	            // adapter, not through the grid's URLImageAdapter.
    	            RememberedProductRenderKit.deleteRememberedProduct(mRenderKit.getListAdapter(), this, position);
    	            //Show info message
    	            final String thisProductWasDeleted = getString(R.string.history_product_was_deleted);
    	            new AlertDialog.Builder(this).setMessage(thisProductWasDeleted).setPositiveButton("Ok", null).show();
    	        }else{
    	            final String pleaseLongClickForDelete = getString(R.string.history_long_click_for_delete);
    	            new AlertDialog.Builder(this).setMessage(pleaseLongClickForDelete).setPositiveButton("Ok", null).show();
    	        }

    	    	// The delete item counts as handled in both branches; every other item goes to the
    	    	// parent.
    	    	handled = true;
    	    	break;

    	    default:
    	        handled = super.onOptionsItemSelected(item);
    	}

    	return handled;
	}

    /**
     * Adapter for the remembered product images
     */
    private class URLImageAdapter extends android.widget.BaseAdapter {

        /**
         * The item maps; onCreate and deleteRememberedProduct pass in the render kit's own list.
         */
        private final ArrayList<HashMap<String, Object>> list;
        /**
         * One entry per item, sized when the adapter is built; getView reads it by the same
         * position as list.
         */
        private final ListImage[] images;
        private final LoadThumbsTask thumbnailGen;

        public URLImageAdapter(ArrayList<HashMap<String, Object>> items){
            list=items;

            // Re-decoded for every new adapter and stored in the activity's field, which loadThumb
            // and loadBitmapLocallyFirst also return.
            mPlaceholder = BitmapFactory.decodeResource(getResources(), R.drawable.grid_placeholder);

            images=new ListImage[items.size()];
            for(int i=0;i<items.size();i++){
                ListImage img=new ListImage();
                img.url= (String) items.get(i).get("imagelink");

                Bitmap localLoaded;
                // Marker handling: null or empty shows the placeholder, qr_image shows the bundled
                // icon, and anything else is read from the locally stored file first.
                if(img.url==null || img.url.equals("empty")){
                    img.url="empty";
                    localLoaded=mPlaceholder; //No image available, show the placeholder
                }else if (img.url.equals("qr_image")) { //QR image
                    localLoaded = BitmapFactory.decodeResource(getResources(), R.drawable.qr_icon);
                }else{
                    localLoaded = loadBitmapLocallyFirst(img.url);
                }
                img.thumb= localLoaded;
                images[i]=img;
            }
            // Runs over all images off the UI thread; each download replaces the bitmap loaded
            // here.
            thumbnailGen=new LoadThumbsTask();
            thumbnailGen.execute(images);
        }

        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the image address string, not the product map.
            return images[position].url;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reached from onProgressUpdate on the UI thread, so the grid redraws as each thumbnail
         * arrives.
         */
        private void cacheUpdated() {
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v=convertView;
            final ListImage cached=images[position];

            // A recycled view is reused when given; otherwise a fresh view is inflated. Either
            // way it is filled.
            if(v==null) {
                // A recycled view is refilled; only when none is given is a new one inflated,
                // without a parent.
                v= getLayoutInflater().inflate(R.layout.history_grid_item, null);
            }
            final TextView tv =((TextView) v.findViewById(R.id.icon_text));
            tv.setText(cutString((CharSequence) list.get(position).get("title")));

            final ImageView iv=((ImageView) v.findViewById(R.id.icon_image));

            // A null bitmap, for example after a download that returned null, falls back to the
            // placeholder resource.
            if(cached.thumb==null){
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setImageResource(R.drawable.grid_placeholder);
            }else{
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setImageBitmap(cached.thumb);
            }

            return v;
        }

        /**
         * Cuts a given string to make sure only a certain amount of characters are used.
         * Always follows Word boundaries.
         * @param chars The original string.
         * @return The cut and shortened string.
         */
        private String cutString(CharSequence chars){
            // Titles up to 24 characters stay unchanged. Longer ones are rebuilt word by word
            // until the text exceeds 16 characters, and then "..." is added. For example, "Organic
            // whole milk fresh from farm" grows to "Organic whole milk " (19 characters), so the
            // result is "Organic whole milk ...".
            String s = chars == null ? "" : chars.toString();
            if(TextUtils.isEmpty(s)){
                return s;
            }else if(s.length()>24){
                final String[] splittedString = s.split(" ");
                s="";
                for(String splitted:splittedString){
                    if(s.length()>16){
                        s+="...";
                        break;
                    }
                    s+=splitted.trim() + " ";
                }
            }
            return s;
        }

        private class ListImage {
            String url;
            Bitmap thumb;
        }

        private class LoadThumbsTask extends AsyncTask<ListImage, Void, Void> {

            @Override
            protected Void doInBackground(ListImage... cache) {
                final BitmapFactory.Options opts=new BitmapFactory.Options();
                opts.inSampleSize = 4;
                for(ListImage i:cache) {
                    // Cancellation is checked before each image.
                    if (isCancelled())
                        break;
                    // The downloaded result overwrites the local one even when null. The grid is
                    // refreshed only for non-null results. For example, the empty marker is not a
                    // valid URL, so it yields null and shows the placeholder resource.
                    i.thumb=loadThumb(i.url);
                    if(i.thumb!=null)
                        publishProgress();
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Void... param) {
                cacheUpdated();
            }
        }

        /**
         * Downloads and decodes the image at full size, then stores it as a PNG in the app's
         * private files. The file name is the one loadBitmapLocallyFirst reads back. An invalid
         * URL yields null. An OutOfMemoryError is logged and whatever was decoded is returned. I/O
         * and other errors yield the placeholder.
         */
        @Nullable
        private Bitmap loadThumb(String url){
            // Check for qr image
            if (url.equals("qr_image")) {
                return BitmapFactory.decodeResource(getResources(), R.drawable.qr_icon);
            }

            Bitmap bitmapThumb = null;
            final BitmapFactory.Options opts=new BitmapFactory.Options();
            opts.inSampleSize = 1;

            try {
                final URL url_formatted=new URL(url);
                final URLConnection conn=url_formatted.openConnection();
                conn.connect();
                // Reads the connection through an 8000-byte buffer.
                final BufferedInputStream is = new BufferedInputStream(conn.getInputStream(), 8000);
                try {
                    bitmapThumb= BitmapFactory.decodeStream(is, null, opts);
                } finally {
                    is.close();
                }

                final String escaped_url = url.replace("/", "_");
                FileOutputStream fos=openFileOutput(escaped_url, Context.MODE_PRIVATE);
                try {
                    bitmapThumb.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } finally {
                    fos.close();
                }
            } catch (final MalformedURLException e) {
                bitmapThumb = null;
            } catch (final OutOfMemoryError e) {
                Log.e("Threads03", "OutOfMemoryError while decoding bitmap: "+url);
            } catch (final IOException e) {
                Log.e("Threads03", "An error has occurred downloading the image: " + url);
                bitmapThumb=mPlaceholder;
            } catch (final Exception e) {
                Log.e("Threads03", "An error has occurred downloading the image: " + url + " Exception: "+e.toString());
                bitmapThumb=mPlaceholder;
            }

            return bitmapThumb;
        }

        /**
         * A null or empty address yields null. A missing or unreadable file yields the
         * placeholder, so an image not yet downloaded shows the placeholder until the background
         * task replaces it.
         */
        @Nullable
        private Bitmap loadBitmapLocallyFirst(String url){
            Bitmap local;
            if(url==null || url.equals("")){
                local=null;
            }else{
                final String escaped_url = url.replace("/", "_");
                try {
                    final FileInputStream fis = openFileInput(escaped_url);
                    final BufferedInputStream buf = new BufferedInputStream(fis);
                    final Bitmap bm = BitmapFactory.decodeStream(buf);
                    buf.close();
                    fis.close();
                    local=bm;
                } catch (final Exception e) {
                    local=mPlaceholder;
                }
            }
            return local;
        }
    }
}
