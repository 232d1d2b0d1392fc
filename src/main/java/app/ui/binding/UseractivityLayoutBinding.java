/*
 * Binds an activity screen built around a WebView under a LinearLayout root. The screen has a
 * toolbar, a progress bar, a content area, a full-screen video frame and an error view. inflate
 * creates the tree from the layout detached and passes its root to bind. bind casts the root, then
 * finds each remaining child by id in order and throws on the first one missing, naming it.
 * container is the root itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cytano.gallery.preview.R;

public final class UseractivityLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The same LinearLayout as the root; no lookup is made for it.
     */
    @NonNull
    public final LinearLayout container;

    /**
     * Found under the fl_full_video id.
     */
    @NonNull
    public final FrameLayout flFullVideo;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final LinearLayout useractivityContent;

    @NonNull
    public final WebView webview;

    @NonNull
    public final LinearLayout webviewErrorView;

    private UseractivityLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
                                      @NonNull FrameLayout flFullVideo, @NonNull ProgressBar progressBar,
                                      @NonNull Toolbar toolbar, @NonNull LinearLayout useractivityContent,
                                      @NonNull WebView webview, @NonNull LinearLayout webviewErrorView) {
        this.rootView = rootView;
        this.container = container;
        this.flFullVideo = flFullVideo;
        this.progressBar = progressBar;
        this.toolbar = toolbar;
        this.useractivityContent = useractivityContent;
        this.webview = webview;
        this.webviewErrorView = webviewErrorView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UseractivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UseractivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, only supplies layout parameters. Attaching is a separate addView
        // step, which needs a non-null parent.
        View root = inflater.inflate(R.layout.useractivity_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UseractivityLayoutBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block and is reported by its id.
        int id;
        missingId: {
            // The root is cast before any lookup. A root of another type therefore throws
            // ClassCastException at once, not the missing-view exception.
            LinearLayout container = (LinearLayout) rootView;

            id = com.cytano.gallery.preview.R.id.fl_full_video;
            // ViewBindings.findChildViewById searches the root's children and their descendants,
            // not the root itself, so a view nested deeper is still found.
            FrameLayout flFullVideo = ViewBindings.findChildViewById(rootView, id);
            if (flFullVideo == null) {
                break missingId;
            }

            id = com.cytano.gallery.preview.R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = com.cytano.gallery.preview.R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = com.cytano.gallery.preview.R.id.useractivity_content;
            LinearLayout useractivityContent = ViewBindings.findChildViewById(rootView, id);
            if (useractivityContent == null) {
                break missingId;
            }

            id = com.cytano.gallery.preview.R.id.webview;
            // Typed as the platform WebView. A view of an unrelated class under this id makes the
            // typed assignment throw ClassCastException.
            WebView webview = ViewBindings.findChildViewById(rootView, id);
            if (webview == null) {
                break missingId;
            }

            id = com.cytano.gallery.preview.R.id.webview_error_view;
            LinearLayout webviewErrorView = ViewBindings.findChildViewById(rootView, id);
            if (webviewErrorView == null) {
                break missingId;
            }

            return new UseractivityLayoutBinding((LinearLayout) rootView, container, flFullVideo,
                    progressBar, toolbar, useractivityContent, webview, webviewErrorView);
        }
        // id still holds the last id tried, so the message names exactly the view that caused the
        // break. For example, with progress_bar present but toolbar absent, it names toolbar.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
