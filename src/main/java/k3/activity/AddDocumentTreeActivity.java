package k3.activity;

import android.os.Bundle;

import androidx.fragment.app.a;

import unnamed.AddDocumentTreeFragment;
import unnamed.BaseActivity2;
import unnamed.ComponentFragmentManager;

public final class AddDocumentTreeActivity extends BaseActivity2 {
    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final void initViews() {
    }

    @Override
    public final void onCreate(Bundle outState) {
        super.onCreate(outState);
        findViewById(android.R.id.content);
        // The fragment is added only on first creation; after recreation the restored fragment
        // manager already holds it, and adding it again would stack a second copy.
        if (outState == null) {
            ComponentFragmentManager childFragmentManager = getSupportFragmentManager();
            a beginTransaction = new a(childFragmentManager);
            beginTransaction.h(android.R.id.content, new AddDocumentTreeFragment(), null, 1);
            beginTransaction.f();
        }
    }
}
