/*
 * Describes a device for messaging: uri, visitor id, a platform string, an optional id and user,
 * and the list of enabled message types, all mapped to XML elements. Setters fill these fields,
 * and only setUri checks its input. The message type list is replaced, never edited in place,
 * whenever a type is switched on or off.
 */
package de.priritro.android.entity;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The Device resource for identifying the user's device (e.g. a smartphone) in messaging contexts.
 */
@SuppressWarnings({"NullableProblems", "UnusedDeclaration"})
@Root
public final class Device {

    @Element(name = "uri")
    private String mUri;

    @Element(name = "visitor_id")
    private String mVisitorId;

    // Starts as "android" and has no setter, so only XML reading can change it.
    @Element(name = "platform")
    private String mPlatform = "android";

    // Optional attribute; it stays null until set or read, and getId reports that case as 0.
    @Attribute(name = "id", required = false)
    @Nullable
    private Long mId;

    @Element(name = "user", required = false)
    @Nullable
    private UserLink mUser;

    // Starts empty; setMessageTypeEnabled swaps in a new list on each change.
    @ElementList(empty = false, entry = "message_type_enabled", name = "message_types_enabled", required = false)
    private List<String> mMessageTypesEnabled = new ArrayList<>(2);

    public long getId() {
        return mId != null ? mId : 0L;
    }

    public void setId(long id) {
        mId = id;
    }

    @Nullable
    public UserLink getUser() {
        return mUser;
    }

    public void setUser(@Nullable UserLink user) {
        mUser = user;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        // TextUtils.isEmpty treats null and "" alike, so both are rejected with
        // IllegalArgumentException.
        if (TextUtils.isEmpty(uri)) {
            throw new IllegalArgumentException("Empty string");
        }
        mUri = uri;
    }

    public void setVisitorId(String visitorId) {
        mVisitorId = visitorId;
    }

    public void setMessageTypeGeneralEnabled(boolean enabled) {
        setMessageTypeEnabled("general", enabled);
    }

    public void setMessageTypeFavoriteStoresEnabled(boolean enabled) {
        setMessageTypeEnabled("favorite_stores", enabled);
    }

    // Copies every entry except messageType, then appends messageType when enabled. After a call
    // the type appears at most once. For example, ["general"] with ("favorite_stores", true) gives
    // ["general", "favorite_stores"], and then ("general", false) gives ["favorite_stores"].
    private void setMessageTypeEnabled(String messageType, boolean enabled) {
        List<String> messageTypesEnabled = mMessageTypesEnabled;
        int size = messageTypesEnabled.size();
        // size + 1 leaves room for all the copies plus the one appended type.
        List<String> clone = new ArrayList<>(size + 1);
        for (int i = 0; i < size; i++) {
            String item = messageTypesEnabled.get(i);
            if (!messageType.equals(item)) {
                clone.add(item);
            }
        }
        if (enabled) {
            clone.add(messageType);
        }
        // The old list object is left unchanged; the field now points at the copy.
        mMessageTypesEnabled = clone;
    }
}
