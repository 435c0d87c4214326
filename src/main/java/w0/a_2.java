package w0;

import android.content.Context;
import android.net.Uri;

/**
 * A document given by its Uri; b() is its MIME type.
 */
public final class a_2 {

    public Context context;

    public Uri uri;

    private a_2(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public static a_2 a(Context context, Uri uri) {
        return new a_2(context, uri);
    }

    public final String b() {
        return b_2.e(context, uri);
    }
}
