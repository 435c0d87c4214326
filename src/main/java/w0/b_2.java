package w0;

import android.content.Context;
import android.net.Uri;

/**
 * Reads a document's raw MIME type from the ContentResolver.
 */
public final class b_2 {

    /**
     * A folder gives "vnd.android.document/directory"; a Uri that no provider knows gives null.
     */
    public static String e(Context context, Uri uri) {
        return context.getContentResolver().getType(uri);
    }
}
