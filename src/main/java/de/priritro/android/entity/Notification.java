/*
 * A notification whose fields Gson fills from the SerializedName keys; the Root annotation is only
 * for SimpleXML.
 */
package de.priritro.android.entity;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.simpleframework.xml.Root;

@Root
public final class Notification implements Comparable<Notification>{

    @SerializedName("date")
    private Date mDate;
    @Nullable
    @SerializedName("text")
    private String mText;
    @Nullable
    @SerializedName("image_url")
    private String mImageUrl;
    @Nullable
    @SerializedName("description")
    private String mDescription;
    @Nullable
    @SerializedName("url")
    private String mUrl;
    @Nullable
    @SerializedName("tracking_key")
    private String mTrackingKey;
    @Nullable
    @SerializedName("additional1")
    private String mAdditional1;
    @Nullable
    @SerializedName("additional2")
    private String mAdditional2;
    @Nullable
    @SerializedName("term")
    private String mTerm;


    public Date getDate() {
        return mDate;
    }

    @Nullable
    public String getText() {
        return mText;
    }

    @Nullable
    public String getImageUrl() {
        return mImageUrl;
    }

    @Nullable
    public String getDescription() {
        return mDescription;
    }

    @Nullable
    public String getUrl() {
        return mUrl;
    }

    @Nullable
    public String getTrackingKey() {
        return mTrackingKey;
    }

    @Nullable
    public String getAdditional1() {
        return mAdditional1;
    }

    @Nullable
    public String getAdditional2() {
        return mAdditional2;
    }

    @Nullable
    public String getTerm() {
        return mTerm;
    }

    /**
     * Newer dates sort first, and a missing date sorts after any present one.
     */
    @Override
    public int compareTo(Notification another) {
        int result = 0;

        if (this == another) {
            result = 0;
        } else {

            // For example, if this notification is one day later than another, otherDate is before
            // mDate and the result is -1, so this one sorts first. A null date on this side
            // against a dated other gives 1, and two null dates give 0.
            Date otherDate = another.getDate();

            if (otherDate == null) {
                result = mDate == null ? 0 : -1;
            } else if (mDate == null) {
                result = 1;
            } else if (otherDate.before(mDate)) {
                result = -1;
            } else if (otherDate.after(mDate)) {
                result = 1;
            }
        }
        return result;
    }
}
