/*
 * Opens a document location through DocumentLauncher when created, then launches a startup
 * coroutine. Without a package-name extra it opens BASE_URI followed by an encoded root path. With
 * one, it opens that package's Android/data files folder on primary external storage. The
 * coroutine owner comes from lazyHolder.getValue(), whose holder is built in the constructor.
 */
package k3.activity;

import android.net.Uri;
import android.os.Bundle;

import unnamed.Constants;
import unnamed.CoroutineLauncher;
import unnamed.CoroutineOwner;
import unnamed.CoroutineOwnerFactory;
import unnamed.BaseActivity4;
import unnamed.ConfigSection;
import unnamed.DocumentLauncher;
import unnamed.StartupBlock;
import unnamed.StringPrefixUtils;

public final class EmptyActivity extends BaseActivity4 {
    public static final int defaultFlags = 0;
    public final ConfigSection lazyHolder;

    public EmptyActivity() {
        CoroutineOwnerFactory factory = new CoroutineOwnerFactory(4);
        this.lazyHolder = new ConfigSection(factory);
    }

    @Override
    public final void onCreate(Bundle outState) {
        super.onCreate(outState);
        String dataPath = StringPrefixUtils.encodePath("/", "/", "%2F");
        String pName = getIntent().getStringExtra(Constants.KEY_PACKAGE_NAME);
        if (pName == null) {
            String defAuthority = Constants.BASE_URI;
            Uri parse = Uri.parse(defAuthority + dataPath);
            DocumentLauncher.openDocument(this, parse);
        } else {
            String defAuthority2 = "content://com.android.externalstorage.documents/document/primary:";
            // Uri.encode escapes the slashes, so a package "pkg" gives the document id
            // primary:%2FAndroid%2Fdata%2Fpkg%2Ffiles%2F.
            Uri parse2 = Uri.parse(defAuthority2 + Uri.encode("/Android/data/" + pName + "/files/"));
            DocumentLauncher.openDocument(this, parse2);
        }
        // The launch runs with no transition animation, and the activity itself does not finish
        // here.
        overridePendingTransition(0, 0);
        CoroutineOwner coroutineOwner = (CoroutineOwner) this.lazyHolder.getValue();
        StartupBlock block = new StartupBlock(this, null, 11);
        CoroutineLauncher.launch(coroutineOwner, null, null, block, 3);
    }
}
