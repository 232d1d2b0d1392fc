/*
 * Supplies the MediaStore Files content URI for the external volume. MediaQueryBuilder wraps the
 * shared instance in a lazy, so the URI is built once.
 */
package app.album.move;

import android.net.Uri;
import android.provider.MediaStore;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class ExternalFilesUri extends Lambda implements Function0 {
    public static final ExternalFilesUri instance = new ExternalFilesUri();

    ExternalFilesUri() {
        super(0);
    }

    @Override
    public final Uri invoke() {
        Uri contentUri;
        contentUri = MediaStore.Files.getContentUri("external");
        return contentUri;
    }
}
