/*
 * Binds a settings row for an account configuration inside a ConstraintLayout. The row holds
 * address, username and status text, a description area, and a switch for the default
 * configuration. inflate creates the row from its layout detached and hands the root to bind. bind
 * checks each required child by id in order and, if one is missing, throws naming the first
 * missing id before any binding is built. The root view serves both as getRoot() and as the
 * container field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cytano.gallery.preview.R;

public final class ThridAccountConfigItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView address;

    /**
     * A ConstraintLayout sub-area found under the config_desc id.
     */
    @NonNull
    public final ConstraintLayout configDesc;

    @NonNull
    public final AppCompatTextView connIsOkTv;

    /**
     * The same object as the root view; bind assigns it without a lookup.
     */
    @NonNull
    public final ConstraintLayout container;

    /**
     * Found under the default_config_btn id but typed as SwitchCompat. A view of another class
     * under that id makes the typed assignment throw ClassCastException.
     */
    @NonNull
    public final SwitchCompat defaultConfigSwitch;

    @NonNull
    public final AppCompatTextView username;

    private ThridAccountConfigItemBinding(@NonNull ConstraintLayout rootView,
                                          @NonNull AppCompatTextView address, @NonNull ConstraintLayout configDesc,
                                          @NonNull AppCompatTextView connIsOkTv, @NonNull ConstraintLayout container,
                                          @NonNull SwitchCompat defaultConfigSwitch, @NonNull AppCompatTextView username) {
        this.rootView = rootView;
        this.address = address;
        this.configDesc = configDesc;
        this.connIsOkTv = connIsOkTv;
        this.container = container;
        this.defaultConfigSwitch = defaultConfigSwitch;
        this.username = username;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ThridAccountConfigItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the caller places getRoot() in a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ThridAccountConfigItemBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent, boolean attachToParent) {
        // The row is always inflated detached and attached afterwards with addView. That step
        // requires a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.thrid_account_config_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ThridAccountConfigItemBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block and is reported by its id.
        int id;
        missingId: {
            id = com.cytano.gallery.preview.R.id.addr;
            AppCompatTextView address = ViewBindings.findChildViewById(rootView, id);
            if (address == null) {
                break missingId;
            }

            id = com.cytano.gallery.preview.R.id.config_desc;
            ConstraintLayout configDesc = ViewBindings.findChildViewById(rootView, id);
            if (configDesc == null) {
                break missingId;
            }

            id = com.cytano.gallery.preview.R.id.connIsOkTV;
            AppCompatTextView connIsOkTv = ViewBindings.findChildViewById(rootView, id);
            if (connIsOkTv == null) {
                break missingId;
            }

            // The container needs no lookup because it is the root itself. The cast still throws
            // ClassCastException if the root is not a ConstraintLayout, and the three lookups
            // before it have already run by then.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = com.cytano.gallery.preview.R.id.default_config_btn;
            SwitchCompat defaultConfigSwitch = ViewBindings.findChildViewById(rootView, id);
            if (defaultConfigSwitch == null) {
                break missingId;
            }

            id = com.cytano.gallery.preview.R.id.username;
            AppCompatTextView username = ViewBindings.findChildViewById(rootView, id);
            if (username == null) {
                break missingId;
            }

            return new ThridAccountConfigItemBinding((ConstraintLayout) rootView, address, configDesc,
                    connIsOkTv, container, defaultConfigSwitch, username);
        }
        // Only a break reaches this line, so id holds the lookup that failed. For example, a
        // missing username view makes the message end in that view's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
