/*
 * An ImageView that fetches its picture through ImageLoader, using a URL chosen for the view's
 * current pixel size. It shows a default drawable while nothing is loaded, on errors, and when no
 * image is set. setImage stores the loader, image and default, and loadImageIfNecessary runs again
 * on every layout pass. A request is therefore issued once the view has a nonzero size, and again
 * whenever the size yields a different URL. When one layout dimension is wrap_content,
 * onSizeChanged makes the view square from the other, and detaching cancels any pending request.
 */
package de.priritro.android.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;

import de.priritro.android.entity.Image;

public final class NetworkImageView extends ImageView {

    @Nullable
    private Image mImage;

    @Nullable
    private Drawable mDefaultDrawable;

    private ImageLoader mImageLoader;

    private ImageLoader.ImageContainer mImageContainer;

    public NetworkImageView(final Context context) {
        this(context, null);
    }

    public NetworkImageView(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImage(final ImageLoader loader, @Nullable final Image image, @Nullable final Drawable defaultDrawable) {
        // The loader must not be null because loadImageIfNecessary calls it without checking. If
        // the view has no size yet, this call does nothing and onLayout tries again later.
        mImageLoader = Preconditions.checkNotNull(loader);
        mDefaultDrawable = defaultDrawable;
        mImage = image;
        loadImageIfNecessary(false);
    }

    private void loadImageIfNecessary(final boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();
        // A zero width or height means the view has not been laid out yet, so no URL can be chosen
        // and nothing is changed.
        if (width != 0 && height != 0) {
            if (null == mImage) {
                if (null != mImageContainer) {
                    mImageContainer.cancel();
                    mImageContainer = null;
                }
                setDefaultImage();
            } else {
                final String url = mImage.getUrl(width, height);
                // A request for the same URL is kept as it is. A different URL cancels the old
                // request and shows the default until the new bitmap arrives.
                if (null != mImageContainer) {
                    if (mImageContainer.getUrl().equals(url)) {
                        return;
                    } else {
                        mImageContainer.cancel();
                        setDefaultImage();
                    }
                }
                mImageContainer = mImageLoader.get(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(final Bitmap bitmap, final boolean isImmediate) {
                        // Defer immediate responses during a layout pass
                        if (isImmediate && isInLayoutPass) {
                            // Posting moves the update out of the layout pass. The reposted call
                            // passes false, so it applies the bitmap instead of posting again.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    onResponse(bitmap, false);
                                }
                            });
                            return;
                        }
                        if (null != bitmap) {
                            setImageBitmap(bitmap);
                        } else {
                            setDefaultImage();
                        }
                    }

                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        setDefaultImage();
                    }
                });
            }
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final ViewGroup.LayoutParams lp = getLayoutParams();
        // Example: width wrap_content and height 200px set both to 200. After the first branch the
        // height is no longer wrap_content, so the second branch is skipped. If both are
        // wrap_content they are equal, and the next check throws.
        if (null != lp && (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT || lp.height == ViewGroup.LayoutParams.WRAP_CONTENT)) {
            // A square size can only be derived if one dimension is fixed
            if (lp.width == lp.height) {
                throw new RuntimeException("At least one dimension must be != wrap_content");
            }
            if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                lp.width = h;
                lp.height = h;
            }
            if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                lp.width = w;
                lp.height = w;
            }
            setLayoutParams(lp);
            // Posted so that the new layout request runs after the current size change has
            // finished.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (null != mImageContainer) {
            mImageContainer.cancel();
            setImageDrawable(null);
            mImageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    protected void setDefaultImage() {
        setImageDrawable(mDefaultDrawable);
    }

}
