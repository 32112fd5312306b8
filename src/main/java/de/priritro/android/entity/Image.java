package de.priritro.android.entity;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;

import de.priritro.android.misc.Preconditions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The {@code Image} resource represents an image. It has a unique priritro identifier ({@code id}),
 * a host URL ({@code url}) and an image suffix ({@code type}) used for addressing it, as well as
 * the image's native width ({@code width}) and height ({@code height}) in pixels.
 */
@Root
public final class Image implements Parcelable {

    /**
     * Every field is a required element, so XML missing any of them fails to parse.
     */
    @Element
    private long id;
    @Element
    private String url;
    @Element
    private int width;
    @Element
    private int height;
    @Element
    private String type;

    /**
     * Parcel order is id, url, width, height, type; Image(Parcel) reads in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the URL for the image compatible with the given maximum dimensions.
     *
     * @param maxWidth  the desired maximum width
     * @param maxHeight the desired maximum height
     * @return the URL for the image
     */
    public String getUrl(int maxWidth, int maxHeight) {
        // 2048 is the same value as TEXTURE_SIZE_2048.
        return getUrl(maxWidth, maxHeight, 2048);
    }

    /**
     * Returns the URL for the image compatible with the given maximum dimensions.
     *
     * @param maxWidth  the desired maximum width
     * @param maxHeight the desired maximum height
     * @param maxTextureSize the maximum texture size in either dimension
     * @return the URL for the image
     */
    public String getUrl(int maxWidth, int maxHeight, int maxTextureSize) {
        Point dimensions = getDimensions(maxWidth, maxHeight, maxTextureSize);
        return String.format(Locale.US, "http://%s/%d_%dx%d.%s", url, id, dimensions.x, dimensions.y, type);
    }

    /**
     * Returns the URL for a scaled image with a specified fill color, compatible with the given maximum dimensions.
     *
     * @param maxWidth  the desired maximum width
     * @param maxHeight the desired maximum height
     * @return the URL for the image
     */
    public String getUrl(int maxWidth, int maxHeight, String fillColor) {
        // Unlike the other overloads, the bounds go into the URL as given, with no scaling or
        // texture limit.
        return String.format(Locale.US, "http://%s/%d_%dx%d_fill%s.%s", url, id, maxWidth, maxHeight, fillColor, type);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getType() {
        return type;
    }

    /**
     * Source retention only: lint checks the allowed values, and nothing is enforced at runtime.
     */
    @IntDef({TEXTURE_SIZE_1024, TEXTURE_SIZE_2048, TEXTURE_SIZE_4096, TEXTURE_SIZE_8192})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TextureSize {
    }

    public static final int TEXTURE_SIZE_1024 = 1024;
    public static final int TEXTURE_SIZE_2048 = 2048;
    public static final int TEXTURE_SIZE_4096 = 4096;
    public static final int TEXTURE_SIZE_8192 = 8192;

    @Deprecated
    public Point getDimensions(int maxWidth, int maxHeight) {
        return getDimensions(maxWidth, maxHeight, TEXTURE_SIZE_2048);
    }

    /**
     * Returns the largest dimensions that would fit properly within the given maximum bounds.
     *
     * @param maxWidth  the desired maximum width
     * @param maxHeight the desired maximum height
     * @return the largest dimensions that would fit properly within the given maximum bounds
     */
    private Point getDimensions(int maxWidth, int maxHeight, @TextureSize int maxTextureSize) {
        // Each bound is capped at maxTextureSize, and each ratio is at least 1, so the image is
        // never scaled up. maxWidth and maxHeight must be positive.
        float ratioWidth = Math.max((float) width / Math.min(maxWidth, maxTextureSize), 1f);
        float ratioHeight = Math.max((float) height / Math.min(maxHeight, maxTextureSize), 1f);
        // The larger ratio keeps the aspect ratio. Example: 3000x2000 within 1000x1000 gives
        // ratios 3 and 2, so the result is 1000x667.
        float ratio = Math.max(ratioWidth, ratioHeight);
        int newWidth = Math.round(width / ratio);
        int newHeight = Math.round(height / ratio);
        return new Point(newWidth, newHeight);
    }

    /**
     * Returns the URL of the image in its native dimensions.
     *
     * @return the URL of the image
     */
    @Override
    public String toString() {
        // Native width and height, in the same pattern as getUrl.
        return String.format(Locale.US, "http://%s/%d_%dx%d.%s", url, id, width, height, type);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    public Image() {
    }

    /**
     * url and type must not be null; both are checked here.
     */
    public Image(String url, long id, int width, int height, String type) {
        this.url = Preconditions.checkNotNull(url);
        this.id = id;
        this.width = width;
        this.height = height;
        this.type = Preconditions.checkNotNull(type);
    }

    private Image(Parcel source) {
        id = source.readLong();
        url = source.readString();
        width = source.readInt();
        height = source.readInt();
        type = source.readString();
    }
}
