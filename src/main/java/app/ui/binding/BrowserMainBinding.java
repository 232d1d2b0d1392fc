/*
 * Gives typed access to the browser screen: app bar, count label, progress bar, menu button, URL
 * field and WebView. inflate creates the layout and passes the root to bind. bind looks up the six
 * ids one after another. It either builds a binding holding all six views plus the root, or throws
 * a NullPointerException naming the first id it could not find. No listeners are set here; callers
 * wire the views after obtaining the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.cytano.gallery.preview.R;

/**
 * A view binding for layout file {@code browser_main.xml}.
 */
public final class BrowserMainBinding implements ViewBinding {
    /**
     * Cast from the inflated view in bind, so the layout root must be a ConstraintLayout or bind
     * throws ClassCastException.
     */
    private final ConstraintLayout rootView;

    public final AppBarLayout appBarLayout;

    public final AppCompatTextView countText;

    public final ProgressBar loadProgress;

    public final ImageButton menuButton;

    public final EditText urlEditText;

    /**
     * Found under the webView id like the other views.
     */
    public final WebView webView;

    private BrowserMainBinding(ConstraintLayout rootView,
            AppBarLayout appBarLayout, AppCompatTextView countText,
            ProgressBar loadProgress, ImageButton menuButton,
            EditText urlEditText, WebView webView) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.countText = countText;
        this.loadProgress = loadProgress;
        this.menuButton = menuButton;
        this.urlEditText = urlEditText;
        this.webView = webView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static BrowserMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BrowserMainBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false makes the call return the layout root itself, which
        // bind needs. The optional attach happens on the next lines.
        View root = inflater.inflate(R.layout.browser_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static BrowserMainBinding bind(View rootView) {
        // Stops at the first missing view and reports its id.
        int id;
        // Each lookup stores its id before searching, so on a break id names exactly the view that
        // was null. For example, if menuButton is absent, appBarLayout, countText and loadProgress
        // were found and the message names menuButton.
        missingId: {
            id = R.id.appBarLayout;
            AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }

            id = R.id.countText;
            AppCompatTextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }

            id = R.id.loadProgress;
            ProgressBar loadProgress = ViewBindings.findChildViewById(rootView, id);
            if (loadProgress == null) {
                break missingId;
            }

            id = R.id.menuButton;
            ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
            if (menuButton == null) {
                break missingId;
            }

            id = R.id.urlEditText;
            EditText urlEditText = ViewBindings.findChildViewById(rootView, id);
            if (urlEditText == null) {
                break missingId;
            }

            id = R.id.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // Only reached once all six lookups succeed. Argument order must match the
            // constructor's parameters.
            return new BrowserMainBinding((ConstraintLayout) rootView, appBarLayout, countText, loadProgress, menuButton, urlEditText, webView);
        }
        // getResourceName gives the readable name of the id, which the exception message reports.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
