/*
 * Maps a user with a username element and an optional id attribute.
 */
package de.priritro.android.entity;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root()
@SuppressWarnings("unused")
public final class User {

    @Element(name = "username")
    private String mUserName;

    @Nullable
    @Attribute(name = "id", required = false)
    private Long mId;

    @Nullable
    public Long getId() {
        return mId;
    }

    /**
     * Rejects both null and empty names, since TextUtils.isEmpty is true for both, so this setter
     * never stores an empty name.
     */
    public void setUserName(final String userName) {
        if (TextUtils.isEmpty(userName)) {
            throw new IllegalArgumentException("Empty string");
        }
        mUserName = userName;
    }
}
