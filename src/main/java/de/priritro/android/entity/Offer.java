/*
 * Abstract base for products and brochures: subclasses supply the getters, and this class derives
 * display text and day counts from the two validity dates.
 */
package de.priritro.android.entity;

import android.content.res.Resources;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import de.priritro.android.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * Validity text is measured against a time fixed when the object is built. Day counts are measured
 * against today's date in the device's zone.
 */
public abstract class Offer
        implements Parcelable, Trackable {

    /**
     * Captured once at construction, so an offer held for a long time still reports its status as
     * of that moment.
     */
    private final Date mNow = new Date();

    public abstract long getId();

    public abstract String getTitle();

    @Nullable
    public abstract Image getLogo();

    @Nullable
    public abstract Date getValidFrom();

    @Nullable
    public abstract Date getValidTo();

    public abstract CompanyLink getCompanyLink();

    @Nullable
    public abstract Store getStore();

    public abstract void setStore(@Nullable Store store);

    /**
     * Both dates present: ended gives invalid, started gives valid until the end, otherwise valid
     * after the start. Only a start: started gives currently valid, otherwise valid after. Only an
     * end: ended gives invalid, otherwise valid until. Neither date gives currently valid.
     */
    public String getValidityFormatted(Resources resources) {
        Date validFrom = getValidFrom();
        Date validTo = getValidTo();
        StringBuilder sb = new StringBuilder();

        // The pattern comes from resources, and the German locale fixes the month and day names.
        DateFormat format = new SimpleDateFormat(resources.getString(R.string.date_format), Locale.GERMANY);

        if (null != validFrom && null != validTo) {
            if (validTo.before(mNow)) {
                sb.append(resources.getString(R.string.invalid));
            } else if (validFrom.before(mNow)) {
                sb.append(resources.getString(R.string.valid_until, format.format(validTo)));
            } else {
                sb.append(resources.getString(R.string.valid_after, format.format(validFrom)));
            }
        } else if (null != validFrom) {
            if (validFrom.before(mNow)) {
                sb.append(resources.getString(R.string.currently_valid));
            } else {
                sb.append(resources.getString(R.string.valid_after, format.format(validFrom)));
            }
        } else if (null != validTo) {
            if (validTo.before(mNow)) {
                sb.append(resources.getString(R.string.invalid));
            } else {
                sb.append(resources.getString(R.string.valid_until, format.format(validTo)));
            }
        } else {
            sb.append(resources.getString(R.string.currently_valid));
        }
        return sb.toString();
    }

    @Nullable
    public Integer getDaysBeforeValidTimeStart() {
        return this.getDiffDaysBeforeValidTimeStartEnd(this.getValidFrom());
    }

    @Nullable
    public Integer getDaysBeforeValidTimeEnd() {
        return this.getDiffDaysBeforeValidTimeStartEnd(this.getValidTo());
    }

    @Override
    public String toString() {
        return getTitle();
    }

    /**
     * Shared by both getDaysBefore methods; returns null for a null date or one already past, and
     * 0 when it falls today.
     */
    @Nullable
    private Integer getDiffDaysBeforeValidTimeStartEnd(@Nullable Date goal) {
        Integer result = null;

        if (goal != null) {

            LocalDate today = LocalDate.now();
            // The date is converted at a fixed +01:00 offset with no daylight saving. For example,
            // 23:30 UTC on day 11 becomes 00:30 on day 12, so from day 10 the result is 2.
            LocalDate dueDay = Instant.ofEpochMilli(goal.getTime())
                    .atZone(ZoneId.of("UTC+01:00"))
                    .toLocalDate();

            int daysLeft = (int) ChronoUnit.DAYS.between(today, dueDay);

            if (daysLeft >= 0) {
                result = daysLeft;
            }
        }

        return result;
    }
}
