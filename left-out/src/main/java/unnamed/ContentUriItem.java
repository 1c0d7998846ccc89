/*
 * Holds a content Uri and a title copied from a ContentUriItemBuilder. Equality and hashing use
 * only those two fields. The static block prepares a shared empty instance, the bundle field keys
 * and a creator.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

public final class ContentUriItem implements BundleConvertible {
    public static final ContentUriItem EMPTY;
    public static final String FIELD_URI;
    public static final String FIELD_TITLE;
    public static final String FIELD_EXTRA;
    public static final BundleCreator CREATOR;
    public final String title;
    public final Uri uri;

    public ContentUriItem(ContentUriItemBuilder builder) {
        this.uri = builder.uri;
        this.title = builder.title;
        Bundle bundle = builder.extras;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ContentUriItem)) {
            return false;
        }
        ContentUriItem contentUriItem = (ContentUriItem) obj;
        return CommonUtil.areEqual(this.uri, contentUriItem.uri) && CommonUtil.areEqual(this.title, contentUriItem.title);
    }

    @Override
    public int hashCode() {
        Uri uri = this.uri;
        int iHashCode = uri == null ? 0 : uri.hashCode();
        String str = this.title;
        // Combines the two as 31 * uriHash + titleHash, with null counting as 0, so a null uri and
        // null title give 0; this matches equals, which also looks only at uri and title.
        return (iHashCode * 31) + (str != null ? str.hashCode() : 0);
    }

    static {
        ContentUriItemBuilder builder = new ContentUriItemBuilder();
        EMPTY = new ContentUriItem(builder);
        int i = CommonUtil.SDK_VERSION;
        // The keys are small integers written in base 36, so 0, 1 and 2 become "0", "1" and "2".
        FIELD_URI = Integer.toString(0, 36);
        FIELD_TITLE = Integer.toString(1, 36);
        FIELD_EXTRA = Integer.toString(2, 36);
        CREATOR = new BundleCreator(11);
    }
}
