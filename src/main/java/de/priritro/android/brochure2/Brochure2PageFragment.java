/*
 * Shows one brochure page in a pager. It reads the brochure and page from its arguments, then
 * binds the frame and image view and loads the page image once the view has a real size. On zoom
 * it reloads at double or normal size. Clickout visibility requests that arrive before the views
 * exist are queued and run after the frame has its page. It times how long the page is the visible
 * one and reports that to TrackingService when the page is hidden or the fragment pauses.
 */
package de.priritro.android.brochure2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import de.priritro.android.R;
import de.priritro.android.entity.Brochure;
import de.priritro.android.misc.Preconditions;
import de.priritro.android.misc.SessionTimer;
import de.priritro.android.misc.TrackingService;

import java.util.LinkedList;
import java.util.Queue;

public final class Brochure2PageFragment extends Fragment {

    public static final String ARG_BROCHURE = "brochure";
    public static final String ARG_PAGE     = "page";

    @Bind(R.id.brochure2_frame) Brochure2PageLayout mFrame;
    @Bind(R.id.brochure2_image_view) Brochure2ImageView mImageView;

    private CharSequence mActivityTitle;
    private Brochure     mBrochure;
    private Brochure.PageList.Page mPage;
    /**
     * Holds clickout visibility actions requested while mFrame is still null; initImageView runs
     * them.
     */
    private final Queue<Runnable> mViewRunnableQueue = new LinkedList<>();

    private final SessionTimer mSessionTimer = new SessionTimer();

    /**
     * Brochure and page go in through the arguments Bundle, so they are restored after the
     * fragment is recreated.
     */
    public static Brochure2PageFragment getInstance(final Brochure brochure, final Brochure.PageList.Page page) {
        final Bundle args = new Bundle();
        args.putParcelable(ARG_BROCHURE, brochure);
        args.putParcelable(ARG_PAGE, page);

        final Brochure2PageFragment fragment = new Brochure2PageFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        injectFragmentArguments();

        // Both must be present; onCreateView, the tracking calls and the image loading all use
        // them.
        Preconditions.checkNotNull(mBrochure);
        Preconditions.checkNotNull(mPage);

        mActivityTitle = getActivity().getTitle();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_brochure2_page, container, false);

        ButterKnife.bind(this, rootView);

        initImageView();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        stopImageView();

        ButterKnife.unbind(this);

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts timing only if this page is the one the user is looking at, which matches the
        // check in onPause.
        if (getUserVisibleHint()) {
            mSessionTimer.startTimer();
        }
    }

    @Override
    public void onPause() {
        if (getUserVisibleHint()) {
            // Reports the time since the timer last started, but only for the page that was
            // visible.
            TrackingService.trackShow(getActivity(), mBrochure, mActivityTitle, null, mPage, mSessionTimer.getDuration());
        }
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        if (isVisibleToUser) {
            mSessionTimer.startTimer();
        } else {
            // The hint can arrive before onCreate has read the arguments, so no tracking is sent
            // until a page is known.
            if(mPage != null) {
                TrackingService.trackShow(getActivity(), mBrochure, mActivityTitle, null, mPage, mSessionTimer.getDuration());
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void setClickoutVisibility(final boolean enabled) {
        // With the view not yet bound, the request is kept in the queue and applied once the frame
        // has its page.
        if (mFrame != null) {
            mFrame.setClickoutVisibility(enabled);
        } else {
            mViewRunnableQueue.add(new Runnable() {

                @Override
                public void run() {
                    mFrame.setClickoutVisibility(enabled);
                }

            });
        }
    }

    private void injectFragmentArguments() {
        final Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(ARG_BROCHURE)) {
                mBrochure = args.getParcelable(ARG_BROCHURE);
            }

            if (args.containsKey(ARG_PAGE)) {
                mPage = args.getParcelable(ARG_PAGE);
            }
        }
    }

    /**
     * Sets up image loading and zoom handling, then gives the frame its page; it must run after
     * ButterKnife.bind because it uses both bound views.
     */
    private void initImageView() {
        class OnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
            @Override
            public boolean onPreDraw() {
                if (mImageView != null) {
                    final int width = mImageView.getWidth();
                    final int height = mImageView.getHeight();
                    // Width and height are 0 before layout, so loading waits until a pre-draw with
                    // a real size, then removes the listener so the image loads only once.
                    if (width > 0 && height > 0) {
                        mImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // The image URL is built from the view size in pixels, and 2048 is passed
                        // through as the third argument.
                        Picasso.with(getActivity()).load(mPage.getImage().getUrl(width, height, 2048))
                                .noPlaceholder()
                                .into(mImageView);
                    }
                }

                return true;
            }
        }

        mImageView.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener());

        // mCurrentlyZoomed prevents repeated zoom-in or zoom-out events from reloading the same
        // size again.
        class OnZoomListener implements Brochure2PageLayout.OnZoomListener {
            boolean mCurrentlyZoomed = false;

            @Override
            public void onZoomIn() {
                if (!mCurrentlyZoomed) {
                    mCurrentlyZoomed = true;
                    // Zooming in asks for an image twice the view's size; for example, a 540×960
                    // view requests 1080×1920.
                    final int width = mImageView.getWidth() * 2;
                    final int height = mImageView.getHeight() * 2;
                    loadImage(width, height);
                }
            }

            @Override
            public void onZoomOut() {
                if (mCurrentlyZoomed) {
                    mCurrentlyZoomed = false;
                    final int width = mImageView.getWidth();
                    final int height = mImageView.getHeight();
                    loadImage(width, height);
                }
            }

            void loadImage(int width, int height) {
                Picasso.with(getActivity()).load(mPage.getImage().getUrl(width, height, 2048))
                        .noPlaceholder()
                        .noFade()
                        .into(mImageView);
            }
        }

        mFrame.setOnZoomListener(new OnZoomListener());
        mFrame.setPage(getActivity(), mBrochure, mPage);
        mFrame.setTrackingSource(mActivityTitle);

        // Runs queued clickout requests in order only now that the frame is bound and has its
        // page.
        while (mViewRunnableQueue.peek() != null) {
            mViewRunnableQueue.poll().run();
        }
    }

    private void stopImageView() {
        // Cancels any pending Picasso load into this view; onDestroyView calls this before unbind,
        // which would otherwise set mImageView to null.
        Picasso.with(getActivity()).cancelRequest(mImageView);
    }

}
