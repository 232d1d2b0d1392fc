/*
 * Binds the WebDAV login form under a ConstraintLayout root. The form has address, username and
 * password fields with their TextInputLayout views, a depth-infinity switch, save and delete
 * buttons, and an included toolbar. inflate creates the tree from the layout detached and passes
 * its root to bind. bind looks up each view by id in a fixed order, wraps the included toolbar in
 * its own data binding, and throws naming the first missing id. The root is exposed both by
 * getRoot() and as container, and the fields are set only after all lookups succeed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cytano.gallery.preview.R;

public final class WebdavLoginLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatButton deleteButton;

    @NonNull
    public final AppCompatButton saveButton;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final SwitchCompat depthInfinitySupport;

    /**
     * A nested data binding for the included toolbar, not a view itself.
     */
    @NonNull
    public final LayoutToolbarBinding toolbar;

    @NonNull
    public final TextInputEditText password;

    @NonNull
    public final TextInputLayout passwordInputLayout;

    /**
     * Found under the til_name id.
     */
    @NonNull
    public final TextInputLayout nameInputLayout;

    @NonNull
    public final TextInputEditText usernameInput;

    @NonNull
    public final TextInputLayout webdavAddrLayout;

    @NonNull
    public final TextInputEditText webdavAddrEdit;

    private WebdavLoginLayoutBinding(@NonNull ConstraintLayout rootView,
                                     @NonNull AppCompatButton deleteButton, @NonNull AppCompatButton saveButton,
                                     @NonNull ConstraintLayout container, @NonNull SwitchCompat depthInfinitySupport,
                                     @NonNull LayoutToolbarBinding toolbar, @NonNull TextInputEditText password,
                                     @NonNull TextInputLayout passwordInputLayout,
                                     @NonNull TextInputLayout nameInputLayout,
                                     @NonNull TextInputEditText usernameInput,
                                     @NonNull TextInputLayout webdavAddrLayout,
                                     @NonNull TextInputEditText webdavAddrEdit) {
        this.rootView = rootView;
        this.deleteButton = deleteButton;
        this.saveButton = saveButton;
        this.container = container;
        this.depthInfinitySupport = depthInfinitySupport;
        this.toolbar = toolbar;
        this.password = password;
        this.passwordInputLayout = passwordInputLayout;
        this.nameInputLayout = nameInputLayout;
        this.usernameInput = usernameInput;
        this.webdavAddrLayout = webdavAddrLayout;
        this.webdavAddrEdit = webdavAddrEdit;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WebdavLoginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WebdavLoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent passed to inflate only supplies layout parameters. When attachToParent is
        // true it must be non-null, since the root is then added with addView.
        View root = inflater.inflate(R.layout.webdav_login_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebdavLoginLayoutBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block and is reported by its id.
        int id;
        missingId: {
            id = com.cytano.gallery.preview.R.id.btn_delete;
            AppCompatButton deleteButton = ViewBindings.findChildViewById(rootView, id);
            if (deleteButton == null) {
                break missingId;
            }

            id = com.cytano.gallery.preview.R.id.btn_save;
            AppCompatButton saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            // The container is the root itself and needs no lookup. The cast throws
            // ClassCastException if the root is not a ConstraintLayout, and the two button lookups
            // have already run by then.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = com.cytano.gallery.preview.R.id.depth_infinity_support;
            SwitchCompat depthInfinitySupport = ViewBindings.findChildViewById(rootView, id);
            if (depthInfinitySupport == null) {
                break missingId;
            }

            // Only the presence of a view under my_toolbar is checked here; its contents are left
            // to the nested binding.
            id = com.cytano.gallery.preview.R.id.my_toolbar;
            View toolbarView = ViewBindings.findChildViewById(rootView, id);
            if (toolbarView == null) {
                break missingId;
            }
            // This call goes through the data binding library with the toolbar layout's id, so the
            // view found must be that layout's root. It leaves id unchanged, so a later failure
            // still reports its own view.
            LayoutToolbarBinding toolbar = LayoutToolbarBinding.bind(toolbarView);

            id = com.cytano.gallery.preview.R.id.password;
            TextInputEditText password = ViewBindings.findChildViewById(rootView, id);
            if (password == null) {
                break missingId;
            }

            id = com.cytano.gallery.preview.R.id.password_input_layout;
            TextInputLayout passwordInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (passwordInputLayout == null) {
                break missingId;
            }

            id = com.cytano.gallery.preview.R.id.til_name;
            TextInputLayout nameInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (nameInputLayout == null) {
                break missingId;
            }

            // The account configuration row uses the same username id. The lookup only searches
            // under this root, so it finds this form's field.
            id = com.cytano.gallery.preview.R.id.username;
            TextInputEditText usernameInput = ViewBindings.findChildViewById(rootView, id);
            if (usernameInput == null) {
                break missingId;
            }

            // webdav_addr_input holds the TextInputLayout and webdav_addr_input_edit holds its
            // edit text. If the two ids were exchanged, both typed assignments would throw
            // ClassCastException.
            id = com.cytano.gallery.preview.R.id.webdav_addr_input;
            TextInputLayout webdavAddrLayout = ViewBindings.findChildViewById(rootView, id);
            if (webdavAddrLayout == null) {
                break missingId;
            }

            id = com.cytano.gallery.preview.R.id.webdav_addr_input_edit;
            TextInputEditText webdavAddrEdit = ViewBindings.findChildViewById(rootView, id);
            if (webdavAddrEdit == null) {
                break missingId;
            }

            // Several constructor parameters share a type, so the argument order must match the
            // private constructor exactly. The compiler would not catch two swapped arguments of
            // the same type.
            return new WebdavLoginLayoutBinding((ConstraintLayout) rootView, deleteButton, saveButton,
                    container, depthInfinitySupport, toolbar, password, passwordInputLayout,
                    nameInputLayout, usernameInput, webdavAddrLayout, webdavAddrEdit);
        }
        // For example, if every view up to password_input_layout is found but til_name is missing,
        // id holds the til_name id and the message ends with that resource's name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
