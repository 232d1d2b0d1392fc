/*
 * Binds the settings screen with port, username and password text fields, a start switch, a save
 * button and an included toolbar. inflate creates the layout and hands the root to bind. bind
 * looks up the children in order, taking the root itself as contentLayout. It wraps the toolbar
 * view in a LayoutToolbarBinding and stops with a NullPointerException at the first missing id.
 * Several fields carry names that differ from their layout ids: allow_self_start becomes
 * allowSelfStartSwitch, btn_save becomes saveButton and til_name becomes nameLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cytano.gallery.preview.R;

public final class FileHelperSettingsLayoutBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final SwitchCompat allowSelfStartSwitch;

    /**
     * The same object as rootView; bind passes the root cast twice.
     */
    public final ConstraintLayout contentLayout;

    /**
     * The TextInputLayout container for the port field; the text itself is read from filePortEdit,
     * found under its own id.
     */
    public final TextInputLayout filePortLayout;

    public final TextInputEditText filePortEdit;

    /**
     * A nested binding for the included toolbar rather than a view.
     */
    public final LayoutToolbarBinding myToolbar;

    public final TextInputEditText passwordEdit;

    public final TextInputLayout passwordInputLayout;

    public final AppCompatButton saveButton;

    /**
     * Found under the til_name id. It is the container whose text field is usernameEdit.
     */
    public final TextInputLayout nameLayout;

    public final TextInputEditText usernameEdit;

    /**
     * Parameter names follow the layout ids while fields use other names: password fills
     * passwordEdit and username fills usernameEdit. bind must pass arguments in exactly this
     * order.
     */
    private FileHelperSettingsLayoutBinding(ConstraintLayout rootView,
            SwitchCompat allowSelfStart, AppCompatButton saveButton,
            ConstraintLayout contentLayout,
            TextInputLayout filePortLayout,
            TextInputEditText filePortEdit, LayoutToolbarBinding myToolbar,
            TextInputEditText password,
            TextInputLayout passwordInputLayout,
            TextInputLayout tilName, TextInputEditText username) {
        this.rootView = rootView;
        this.allowSelfStartSwitch = allowSelfStart;
        this.saveButton = saveButton;
        this.contentLayout = contentLayout;
        this.filePortLayout = filePortLayout;
        this.filePortEdit = filePortEdit;
        this.myToolbar = myToolbar;
        this.passwordEdit = password;
        this.passwordInputLayout = passwordInputLayout;
        this.nameLayout = tilName;
        this.usernameEdit = username;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FileHelperSettingsLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FileHelperSettingsLayoutBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that bind gets the layout root, which it casts to
        // ConstraintLayout.
        View root = inflater.inflate(R.layout.file_helper_settings_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FileHelperSettingsLayoutBinding bind(View rootView) {
        // Stops at the first missing view and reports its id.
        int id;
        // Every break leaves id at the lookup that failed, and the code after the block turns it
        // into the exception. For example, a missing password id means the toolbar was already
        // bound and the message names password.
        missingId: {
            id = R.id.allow_self_start;
            SwitchCompat allowSelfStart = ViewBindings.findChildViewById(rootView, id);
            if (allowSelfStart == null) {
                break missingId;
            }

            id = R.id.btn_save;
            AppCompatButton saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            // The root cast happens after two lookups, so a missing allow_self_start or btn_save
            // is reported before any ClassCastException a non-ConstraintLayout root would cause.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = R.id.file_helper_port;
            TextInputLayout filePortLayout = ViewBindings.findChildViewById(rootView, id);
            if (filePortLayout == null) {
                break missingId;
            }

            id = R.id.file_helper_port_edit;
            TextInputEditText filePortEdit = ViewBindings.findChildViewById(rootView, id);
            if (filePortEdit == null) {
                break missingId;
            }

            id = R.id.my_toolbar;
            View myToolbar = ViewBindings.findChildViewById(rootView, id);
            if (myToolbar == null) {
                break missingId;
            }
            // Binding the included toolbar here means any failure inside LayoutToolbarBinding.bind
            // stops bind before the remaining ids are searched.
            LayoutToolbarBinding binding_myToolbar = LayoutToolbarBinding.bind(myToolbar);

            id = R.id.password;
            TextInputEditText password = ViewBindings.findChildViewById(rootView, id);
            if (password == null) {
                break missingId;
            }

            id = R.id.password_input_layout;
            TextInputLayout passwordInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (passwordInputLayout == null) {
                break missingId;
            }

            id = R.id.til_name;
            TextInputLayout tilName = ViewBindings.findChildViewById(rootView, id);
            if (tilName == null) {
                break missingId;
            }

            id = R.id.username;
            TextInputEditText username = ViewBindings.findChildViewById(rootView, id);
            if (username == null) {
                break missingId;
            }

            // contentLayout fills both the root and the contentLayout field.
            return new FileHelperSettingsLayoutBinding(contentLayout, allowSelfStart, saveButton, contentLayout, filePortLayout, filePortEdit, binding_myToolbar, password, passwordInputLayout, tilName, username);
        }
        // The missing view is reported by its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
