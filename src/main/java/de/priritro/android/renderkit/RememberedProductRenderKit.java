package de.priritro.android.renderkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import de.priritro.android.R;
import de.priritro.android.provider.RememberedProductProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Render kit to list remembered products.
 */
public final class RememberedProductRenderKit extends ProductSelectionRenderKit
{
    /**
     * Key string to access the database id value in a list item. Only used for remembered products.
     */
    public static final String DB_ID_KEY = "dbId";

    /**
     * Created lazily by getListAdapter, which returns this same instance on every later call.
     */
    private RememberedProductListAdapter listAdapter;

    /**
     * -1 means no item has been selected yet. It is updated only by the selection listener that
     * finish attaches.
     */
    private int selectedPosition = -1;

    public RememberedProductRenderKit(Activity context)
    {
        super(context);
    }

    @Override
    public AbstractListAdapter getListAdapter()
    {
        // The adapter is built on first access, so every caller shares one adapter for this kit.
        if (this.listAdapter == null)
        {
            this.listAdapter = new RememberedProductListAdapter(this.context);
        }

        return this.listAdapter;
    }
    
    @Override
    public void finish()
    {
        // When the list is empty, the wait text and progress are hidden and the empty-list text is
        // shown instead. No selection or long-click listeners are attached in that case.
        if (getList().size() == 0)
        {
            // if list is empty show info text instead
            this.context.findViewById(R.id.productSelectWaitText).setVisibility(View.GONE);
            this.context.findViewById(R.id.productSelectWaitProgress).setVisibility(View.GONE);
            
            View textField = this.context.findViewById(R.id.rememberProductEmptyText);
            textField.setVisibility(View.VISIBLE);
        }
        else
        {
            super.finish();
           
            // listener for tracking the selected item
            this.listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    setSelectedPosition(position);
                }

                public void onNothingSelected(AdapterView<?> parent)
                {
                }

            });
            
            // listener for deletion on long click
            this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                // Position is final so the dialog's delete button acts on the item that was
                // long-clicked. Returning true consumes the long click.
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
                {
                    // get product name for dialog
                    Map<?,?> item = (Map<?,?>)mAdapter.getItem(position);
                    // Every item map must carry a "title" entry; the confirmation text is built
                    // from it.
                    String title = item.get("title").toString();

                    String deleteText = context.getString(R.string.history_should_product) + " \"" + title + "\" "
                            + context.getString(R.string.history_removed_from_list);

                    // show deletion dialog
                    AlertDialog.Builder deleteDialog = new AlertDialog.Builder(context).setMessage(deleteText).setPositiveButton(
                        context.getString(R.string.history_delete), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                deleteRememberedProduct(mAdapter, context, position);
                            }

                        }).setNegativeButton(context.getString(R.string.history_abort), null);

                    deleteDialog.show();

                    return true;
                }

            });
        }
    }
    
    /**
     * Removes the product at the given position from the list and the database.
     * 
     * @param adapter the adapter associated with the listview
     * @param context the context to access db
     * @param position the position to delete from
     */
    public static void deleteRememberedProduct(AbstractListAdapter adapter, Activity context, int position)
    {
        try
        {
            // The item is removed from the adapter before its row is deleted. The "_id" filter
            // uses the item's DB_ID_KEY entry. Exceptions from either step are caught here and are
            // not passed on.
            Map<String, ?> item = (Map<String, ?>)adapter.getItem(position);
            
            adapter.removeItem(item);
            context.getContentResolver().delete(RememberedProductProvider.CONTENT_URI,
                "_id=" + item.get(RememberedProductRenderKit.DB_ID_KEY), null);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Sets the database id of the most recently added remember product.
     * 
     * @param dbId the database id
     */
    public void setDbId(String dbId)
    {
        // This always tags the last list item, so it must be called right after that product was
        // added. With an empty list the index is -1.
        HashMap<String,Object> map = (HashMap<String,Object>)getList().get(getList().size() - 1);
        map.put(RememberedProductRenderKit.DB_ID_KEY, dbId);
    }

    /**
     * Sets the current position in the list.
     */
    public void setSelectedPosition(int position)
    {
        this.selectedPosition = position;
    }

    /**
     * @return the currently selected item position
     */
    public int getSelectedPosition()
    {
        return this.selectedPosition;
    }
}
