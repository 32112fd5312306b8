/*
 * Replaces an offers preview for one company or store with a short poll, and tracks when the poll
 * is shown and when its button is clicked. The constructors reduce a company or store to a title
 * and a tracking label. initOffersPoll hides the preview widgets, inflates the poll into the
 * preview frame and wires up the button. A click crossfades the poll text and button to a backside
 * text, and both tracked events use the same label.
 */
package de.priritro.android.misc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.GridLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.priritro.android.R;
import de.priritro.android.entity.Company;
import de.priritro.android.entity.Store;
import de.priritro.android.tracking.GoogleAnalyticsTracker;
import de.priritro.android.tracking.TrackerFactory;

public final class OfferPollHelper {

    private final Activity mActivity;

    private final GoogleAnalyticsTracker mTracker;

    private final int mShortAnimTime;

    private final String mTitle;

    private final String mTrackingLabel;

    public OfferPollHelper(final Activity activity, final Company company) {
        // The tracking label is just the company id as text, for example "42".
        this(activity, company.getTitle(), String.valueOf(company.getId()));
    }

    public OfferPollHelper(final Activity activity, final Store store) {
        // The label joins the company id and the store id with a colon: company 42 and store 7
        // give "42:7", so store polls can be told apart from company polls.
        this(activity, store.getTitle(), String.valueOf(store.getCompanyLink().getId()) + ":" + store.getId());
    }

    private OfferPollHelper(final Activity activity, final String title, final String trackingLabel) {
        mActivity = activity;
        mTitle = title;
        mTrackingLabel = trackingLabel;
        // The platform's short animation duration in milliseconds, used for every fade in the
        // crossfade.
        mShortAnimTime = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
        mTracker = TrackerFactory.createGoogleAnalyticsTracker(activity);
    }

    /**
     * Hides the offers preview elements and shows a poll asking the user whether he is interested in more offers.
     * When the user clicks the button the backside text is shown.
     *
     * @param wrapper the view containing the offers preview
     */
    public void initOffersPoll(final View wrapper) {
        final OffersPreviewViewHolder previewViewHolder = new OffersPreviewViewHolder(wrapper);
        previewViewHolder.button.setVisibility(View.GONE);
        previewViewHolder.progress.setVisibility(View.GONE);
        previewViewHolder.hint.setVisibility(View.GONE);
        previewViewHolder.grid.setVisibility(View.GONE);
        previewViewHolder.header.setText(mActivity.getString(R.string.offers));
        // Inflating with attachToRoot true adds the poll to the frame and returns the frame
        // itself; the poll's child views are then looked up inside it.
        final View content = mActivity.getLayoutInflater().inflate(R.layout.list_preview_offers_poll, previewViewHolder.frame, true);
        // Recorded once per initOffersPoll call, before any click can happen.
        mTracker.trackEvent(mActivity.getString(R.string.ga_category_poll), mActivity.getString(R.string.ga_action_poll_show), mTrackingLabel, null, true);
        final OffersPollViewHolder viewHolder = new OffersPollViewHolder(content);
        final String str1 = mActivity.getString(R.string.poll_text1);
        final String str2 = mActivity.getString(R.string.poll_text2);
        // The title sits between the two poll strings, and only the title's range is styled.
        // Example: a first string of length 10 and a title of length 5 style characters 10 up to
        // 15. The range is exclusive at both ends, so text added at its edges would not take the
        // style.
        final Spannable sp = new SpannableString(str1 + mTitle + str2);
        final int index = str1.length();
        final int len = index + mTitle.length();
        sp.setSpan(new TextAppearanceSpan(mActivity, R.style.Text_Bold_Grey), index, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.text.setText(sp);
        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                mTracker.trackEvent(mActivity.getString(R.string.ga_category_poll), mActivity.getString(R.string.ga_action_poll_click), mTrackingLabel);
                crossFadeToBackside(viewHolder);
            }
        });
    }

    private void crossFadeToBackside(final OffersPollViewHolder viewHolder) {
        // From API 15 on, the views are crossfaded with property animations; below that, the
        // visibility is switched at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // Set the backside text to 0% opacity but visible, so that it is visible (but transparent) during the animation.
            viewHolder.textBackside.setAlpha(0f);
            viewHolder.textBackside.setVisibility(View.VISIBLE);

            // Animate the backside text to 100% opacity.
            viewHolder.textBackside.animate().alpha(1f).setDuration(mShortAnimTime);

            // Animate the text to 0% opacity. After the animation ends, set its visibility to View.INVISIBLE.
            viewHolder.text.animate().alpha(0f).setDuration(mShortAnimTime).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    // INVISIBLE keeps the view's space in the layout, unlike GONE.
                    viewHolder.text.setVisibility(View.INVISIBLE);
                }
            });

            // Animate the button to 0% opacity. After the animation ends, set its visibility to View.INVISIBLE.
            viewHolder.button.animate().alpha(0f).setDuration(mShortAnimTime).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    viewHolder.button.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            // Without animation support simply swap the visibility of the views.
            viewHolder.text.setVisibility(View.INVISIBLE);
            viewHolder.button.setVisibility(View.INVISIBLE);
            viewHolder.textBackside.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Views of the inflated poll layout, looked up once so the click listener and the crossfade
     * can reach them.
     */
    private static class OffersPollViewHolder {

        public final TextView textBackside;

        public final TextView text;

        public final Button button;

        public OffersPollViewHolder(final View view) {
            textBackside = (TextView) view.findViewById(R.id.text_backside);
            text = (TextView) view.findViewById(R.id.text);
            button = (Button) view.findViewById(R.id.button);
        }

    }

    /**
     * Views of the existing offers preview: all but the header are hidden, and the frame receives
     * the poll.
     */
    private static class OffersPreviewViewHolder {

        public final TextView header;

        public final Button button;

        public final ProgressBar progress;

        public final TextView hint;

        public final FrameLayout frame;

        public final GridLayout grid;

        public OffersPreviewViewHolder(final View view) {
            header = (TextView) view.findViewById(R.id.header_offers);
            button = (Button) view.findViewById(R.id.button_all_offers);
            progress = (ProgressBar) view.findViewById(R.id.progress_offers);
            hint = (TextView) view.findViewById(R.id.hint_no_offers);
            frame = (FrameLayout) view.findViewById(R.id.frame_offers);
            grid = (GridLayout) view.findViewById(R.id.preview_offers_grid);
        }
    }

}
