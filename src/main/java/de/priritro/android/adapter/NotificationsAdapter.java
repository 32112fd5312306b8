package de.priritro.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import de.priritro.android.R;
import de.priritro.android.cim_notifications.NotificationsManager;
import de.priritro.android.entity.Notification;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Listadapter for Notifications
 */
public class NotificationsAdapter extends BaseAdapter {

    /**
     * Interface to listen to some events in the adapter
     */
    public interface NotificationAdapterListener {

        /**
         * A new notification was shown
         * @param notification notification
         */
        void didShowItem(Notification notification, String positionString);

        /**
         * A notification was clicked
         * @param notification notification
         */
        void didClickItem(Notification notification, String positionString);
    }

    /**
     * Order of cell types
     */
    private static enum CellType {

        /**
         * The only cell type. Its ordinal 0 is the single view type, so getViewTypeCount reports
         * 1.
         */
        NOTIFICATION
    }

    private final LayoutInflater mInflater;

    private final List<Notification> mValues;

    /**
     * Optional. While it is null, show and click events are dropped.
     */
    private NotificationAdapterListener mListener = null;

    private final Context mContext;

    private NotificationsManager mNotificationsManager;

    //
    // -------------------- Methods
    //

    /**
     * Creates a new instance of the custom list adapter used by the listview for
     * displaying the notification list
     */
    public NotificationsAdapter(Context context) {
        mContext = context;
        // The manager supplies the last-read timestamp that decides whether a row is unread.
        mNotificationsManager = NotificationsManager.getInstance();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mValues = new ArrayList<Notification>();
    }

    /**
     * Gets the listener
     *
     * @return listener
     */
    public NotificationAdapterListener getListener() {
        return mListener;
    }

    /**
     * Sets the listener
     *
     * @param listener The listener to set
     */
    public void setListener(NotificationAdapterListener listener) {
        mListener = listener;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end also give type 0, so every row shares one recycled layout.
        int resultValue = 0;
        if (position < mValues.size()) {
            resultValue = CellType.NOTIFICATION.ordinal();
        }
        return resultValue;
    }

    @Override
    public int getViewTypeCount() {
        return CellType.values().length;
    }

    /**
     * Replace the list cell values
     *
     * @param values Values to set
     */
    public void updateValues(List<Notification> values) {

        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list show only after the next update. A null list makes addAll throw.
        mValues.clear();
        mValues.addAll(values);
        notifyDataSetChanged();
    }

    //
    // -------------------- ListAdapter
    //

    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public Object getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from Notification.hashCode(), so they stay stable across updateValues only
        // while equal notifications hash alike. A null entry gets -1.
        Notification object = mValues.get(position);
        return object != null ? object.hashCode() : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated against the parent for its layout params but not attached, because the list
            // attaches the row itself.
            convertView = mInflater.inflate(R.layout.notifications_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        final Notification itemRow = mValues.get(position);
        // One-based label for the listener. For example, position 0 of 12 items gives "1/12".
        final String positionLabel = "" + (position + 1) + "/" + mValues.size();

        setupItemView(itemRow, convertView, positionLabel);

        return convertView;
    }

    static class ViewHolder {

        @Bind(R.id.itemCircle)
        View itemCircle;

        @Bind(R.id.itemTimestamp)
        TextView itemTimestamp;

        @Bind(R.id.itemText)
        TextView itemText;

        @Bind(R.id.itemDescription)
        TextView itemDescription;

        @Bind(R.id.itemImage)
        ImageView itemImage;

        public ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Setup the given view
     *
     * @param itemRow The data for the given view
     * @param itemTemplate The row layout
     */
    private void setupItemView(final Notification itemRow, View itemTemplate,
                               final String positionLabel) {

        final ViewHolder holder = (ViewHolder) itemTemplate.getTag();
        String url = itemRow.getUrl();
        String imageUrl = itemRow.getImageUrl();
        String text = itemRow.getText();
        String description = itemRow.getDescription();
        Date date = itemRow.getDate();

        long lastRead = mNotificationsManager.getNotificationsLastReadTimestamp();
        // Unread means strictly newer than the last-read timestamp. A notification with no date
        // always counts as read, and so does one with an equal timestamp.
        boolean isUnread = (date != null && lastRead < date.getTime());;

        if (holder.itemCircle != null) {
            // INVISIBLE keeps the circle's space, so read and unread rows line up.
            holder.itemCircle.setVisibility(isUnread ? View.VISIBLE : View.INVISIBLE);
        }

        TextView itemTimeStamp = holder.itemTimestamp;
        if ( itemTimeStamp != null) {

            if (date != null) {

                Date now = new Date();
                CharSequence displayTS;

                long diffSec = now.getTime() - (date != null ? date.getTime() : 0);
                // The difference is in milliseconds. Anything up to one minute shows "just now",
                // including future dates, which give a negative difference.
                if (diffSec <= DateUtils.MINUTE_IN_MILLIS) {
                    displayTS = mContext.getString(R.string.notifications_just_now);
                }
                else {

                    // Use buitin relative time span string
                    displayTS = DateUtils.getRelativeTimeSpanString(date.getTime(),
                            now.getTime(), 0);
                }

                itemTimeStamp.setText(displayTS);
                itemTimeStamp.setTypeface(null, Typeface.BOLD);
                // OR-ing keeps the flags already set on the view and adds subpixel rendering.
                itemTimeStamp.setPaintFlags(itemTimeStamp.getPaintFlags()|Paint.SUBPIXEL_TEXT_FLAG);
                itemTimeStamp.setVisibility(View.VISIBLE);
            }
            else {
                // No date, remove it from the view
                if (itemTimeStamp.getParent() != null) {
                    ((LinearLayout)itemTimeStamp.getParent()).removeView(itemTimeStamp);
                }
            }
        }

        TextView itemText = holder.itemText;
        if (text != null && text.length() > 0 && itemText != null) {

            itemText.setText(text);
            // The colour is set on every bind because a recycled view may come from a row in the
            // other read state.
            itemText.setTextColor((isUnread)?mContext.getResources().getColor(R.color.priritro_ci_red)
                    :mContext.getResources().getColor(R.color.contents_text));
            itemText.setPaintFlags(itemText.getPaintFlags()|Paint.SUBPIXEL_TEXT_FLAG);
            itemText.setVisibility(View.VISIBLE);
        }

        ImageView itemImage = holder.itemImage;
        if (itemImage != null) {

            itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // No load starts when the image URL is null or empty.
        if (imageUrl != null && imageUrl.length() > 0 && itemImage != null) {

            Picasso.with(mContext).load(imageUrl).into(itemImage);

        }

        TextView itemDescription = holder.itemDescription;
        if (itemDescription != null) {

            if (description != null && description.length() > 0) {

                itemDescription.setText(description);

                itemText.setPaintFlags(((itemText != null)?itemText.getPaintFlags():0)
                        |Paint.SUBPIXEL_TEXT_FLAG);

                itemDescription.setVisibility(View.VISIBLE);
            }
            else {
                // No description, remove it from the view
                if (itemDescription.getParent() != null) {
                    ((LinearLayout)itemDescription.getParent()).removeView(itemDescription);
                }
            }
        }

        // Rows with a null or empty url get no click listener here.
        if (url != null && url.length() > 0) {

            itemTemplate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                if (mListener != null)
                    mListener.didClickItem(itemRow, positionLabel);
                }
            });
        }

        // This fires on every bind, so scrolling a row back into view reports the same
        // notification again.
        if (mListener != null) {
            mListener.didShowItem(itemRow, positionLabel);
        }
    }
}
