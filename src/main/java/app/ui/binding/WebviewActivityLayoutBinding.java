/*
 * Binds a web page screen with a toolbar, a ProgressWebView and an error view inside a FrameLayout
 * root. inflate creates the tree from the layout detached and hands its root to bind. bind casts
 * the root, finds the three children by id in order, and throws naming the first missing one.
 * container and getRoot() return the same FrameLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cytano.gallery.activity.ProgressWebView;
import com.cytano.gallery.preview.R;

public final class WebviewActivityLayoutBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Typed as ProgressWebView, so the view under the webview id in this layout must be of that
     * class. UseractivityLayoutBinding types its view under the same id only as WebView.
     */
    @NonNull
    public final ProgressWebView webview;

    @NonNull
    public final LinearLayout webviewErrorView;

    private WebviewActivityLayoutBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
                                         @NonNull Toolbar toolbar, @NonNull ProgressWebView webview,
                                         @NonNull LinearLayout webviewErrorView) {
        this.rootView = rootView;
        this.container = container;
        this.toolbar = toolbar;
        this.webview = webview;
        this.webviewErrorView = webviewErrorView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WebviewActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached with no parent; the caller attaches getRoot() itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WebviewActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout parameters. It must be non-null when attachToParent is
        // true, since addView is then called on it.
        View root = inflater.inflate(R.layout.webview_activity_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebviewActivityLayoutBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block and is reported by its id.
        int id;
        missingId: {
            // The root cast comes first, so a root that is not a FrameLayout throws
            // ClassCastException before any child is looked up.
            FrameLayout container = (FrameLayout) rootView;

            id = com.cytano.gallery.preview.R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = com.cytano.gallery.preview.R.id.webview;
            ProgressWebView webview = ViewBindings.findChildViewById(rootView, id);
            if (webview == null) {
                break missingId;
            }

            id = com.cytano.gallery.preview.R.id.webview_error_view;
            LinearLayout webviewErrorView = ViewBindings.findChildViewById(rootView, id);
            if (webviewErrorView == null) {
                break missingId;
            }

            return new WebviewActivityLayoutBinding((FrameLayout) rootView, container, toolbar,
                    webview, webviewErrorView);
        }
        // With the toolbar and webview present but webview_error_view absent, id holds the
        // webview_error_view id and the message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
