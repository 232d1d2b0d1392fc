/*
 * Opens the system folder picker on first creation, keeps read and write access to the chosen
 * tree, and then closes the host activity.
 */
package k3.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

/** Asks once for a document tree (SAF), keeps the grant across restarts, then closes its activity. */
public final class AddDocumentTreeFragment extends Fragment {
    /**
     * Registered at construction, as registerForActivityResult requires before the fragment is
     * created.
     */
    private final ActivityResultLauncher<Uri> picker = registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(), this::onTreePicked);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, the pending result is delivered to the re-registered launcher instead
        // of a second picker being opened.
        if (savedInstanceState == null) picker.launch(null);
    }

    private void onTreePicked(Uri uri) {
        if (uri != null) {
            requireContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // Runs whether or not a tree was chosen, since a cancelled picker delivers null.
        requireActivity().finish();
    }
}
