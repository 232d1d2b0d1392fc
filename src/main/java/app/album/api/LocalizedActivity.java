/*
 * Wraps the base context with MultiLanguages.attach before the activity attaches to it, so
 * resources resolve in the language that library selects.
 */
package app.album.api;

import android.content.Context;

import com.hjq.language.MultiLanguages;

import kotlin.jvm.internal.Intrinsics;

public abstract class LocalizedActivity extends FileChooserActivity {

    protected void attachBaseContext(Context newBase) {
        Intrinsics.checkNotNullParameter(newBase, "newBase");
        super.attachBaseContext(MultiLanguages.attach(newBase));
    }
}
