/*
 * Hosts AddDocumentTreeFragment in the window's content view.
 */
package k3.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.album.api.LocalizedActivity;

public final class AddDocumentTreeActivity extends LocalizedActivity {
    public final boolean isEnabled() {
        return false;
    }

    public final void initViews() {
    }

    @Override
    public final void onCreate(Bundle outState) {
        super.onCreate(outState);
        findViewById(android.R.id.content);
        // On recreation the fragment manager restores the existing fragment, so it is added only
        // on a fresh start to avoid a second copy.
        if (outState == null) {
            FragmentManager childFragmentManager = getSupportFragmentManager();
            FragmentTransaction beginTransaction = childFragmentManager.beginTransaction();
            beginTransaction.add(android.R.id.content, new AddDocumentTreeFragment());
            beginTransaction.commit();
        }
    }
}
