package unnamed;

import android.net.Uri;

/**
 * Content Uris of the phenotype flag provider.
 */
public final class UriBuilder {
    public static Uri getUri(String packageName) {
        return Uri.parse("content://com.google.android.gms.phenotype/" + Uri.encode(packageName));
    }
}
