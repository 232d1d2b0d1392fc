/*
 * Binds one row of the exclude-album list: path text, a switch, a square thumbnail and a size
 * label inside a ConstraintLayout root. inflate creates the layout and passes its root to bind.
 * bind searches for the four ids in a fixed order (addr, close, picker_image, size). It returns a
 * binding only when all four are present, and otherwise throws a NullPointerException naming the
 * first id that was missing. Callers fill the row through the public fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cytano.gallery.imageview.MySquareImageView;
import com.cytano.gallery.preview.R;

public final class ExcludeAlbumLayoutBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final AppCompatTextView addr;

    /**
     * A SwitchCompat despite its name, found under the close id.
     */
    public final SwitchCompat close;

    /**
     * The app's own MySquareImageView class, so the layout must declare that class under
     * picker_image or the assignment fails.
     */
    public final MySquareImageView pickerImage;

    public final AppCompatTextView size;

    private ExcludeAlbumLayoutBinding(ConstraintLayout rootView,
            AppCompatTextView addr, SwitchCompat close,
            MySquareImageView pickerImage, AppCompatTextView size) {
        this.rootView = rootView;
        this.addr = addr;
        this.close = close;
        this.pickerImage = pickerImage;
        this.size = size;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ExcludeAlbumLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ExcludeAlbumLayoutBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so that the layout root, not the parent, comes back for bind
        // to use.
        View root = inflater.inflate(R.layout.exclude_album_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ExcludeAlbumLayoutBinding bind(View rootView) {
        // Stops at the first missing view and reports its id.
        int id;
        // A break from any lookup lands after the block with id naming the failed view. For
        // example, a missing picker_image means addr and close were found and size was never
        // searched.
        missingId: {
            id = R.id.addr;
            AppCompatTextView addr = ViewBindings.findChildViewById(rootView, id);
            if (addr == null) {
                break missingId;
            }

            id = R.id.close;
            SwitchCompat close = ViewBindings.findChildViewById(rootView, id);
            if (close == null) {
                break missingId;
            }

            id = R.id.picker_image;
            MySquareImageView pickerImage = ViewBindings.findChildViewById(rootView, id);
            if (pickerImage == null) {
                break missingId;
            }

            id = R.id.size;
            AppCompatTextView size = ViewBindings.findChildViewById(rootView, id);
            if (size == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only here, after all four lookups have
            // succeeded.
            return new ExcludeAlbumLayoutBinding((ConstraintLayout) rootView, addr, close, pickerImage, size);
        }
        // The id's resource name is added to the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
