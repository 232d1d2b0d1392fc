/*
 * Reads its MediaFile back from the container's tag. Selection is the flagged state held on the
 * MediaFile objects in the adapter's sections, found by scanning them rather than kept in a count.
 * Taps and long presses report to the ViewHost through showLoading and setLoading, and bind
 * redraws the checkbox, video badge and thumbnail.
 */
package app.album2;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytano.gallery.preview.R;

import app.album.api.MediaFile;
import app.album.api.ViewHost;

/**
 * Privacy album grid cell. A tap opens the photo, or toggles it while any photo is selected; a
 * long press starts the selection.
 */
public class PhotoHolder extends RecyclerView.ViewHolder {
    public final View photoContainer;
    public final ImageView imageView;
    private final ImageView videoSign;
    private final TextView videoTimes;
    private final CheckBox checkBox;
    private final ViewHost host;
    private final PhotoAlbumAdapter adapter;

    public PhotoHolder(View view, ViewHost host, PhotoAlbumAdapter adapter) {
        super(view);
        this.host = host;
        this.adapter = adapter;
        photoContainer = view.findViewById(R.id.container);
        imageView = view.findViewById(R.id.p1image);
        videoSign = view.findViewById(R.id.video_sign);
        videoTimes = view.findViewById(R.id.video_times);
        checkBox = view.findViewById(R.id.iv_select);
        imageView.setOnClickListener(v -> onClick());
        imageView.setOnLongClickListener(v -> {
            ((MediaFile) photoContainer.getTag()).setFlagged(true);
            host.showLoading();
            // True here because this photo has just been flagged.
            host.setLoading(true);
            return true;
        });
    }

    /**
     * Stops at the first flagged item; with no sections or only unflagged items it returns false,
     * and each call may walk the whole album.
     */
    private boolean hasSelected() {
        for (app.album.api.Section section : adapter.sections)
            for (MediaFile item : section.items)
                if (item.isFlagged()) return true;
        return false;
    }

    private void onClick() {
        // A cell without a MediaFile tag ignores taps.
        if (!(photoContainer.getTag() instanceof MediaFile)) return;
        MediaFile photo = (MediaFile) photoContainer.getTag();
        // Selection mode is inferred from any flag, so after the last photo is unflagged the next
        // tap opens a photo again.
        if (hasSelected()) {
            photo.setFlagged(!photo.isFlagged());
            host.showLoading();
            // Checked after the toggle: unflagging the only selected photo passes false.
            host.setLoading(hasSelected());
        } else {
            host.showData(photo);
        }
    }

    public void bind(MediaFile photo) {
        // While anything is selected every bound cell shows its checkbox, selected when its item
        // is flagged.
        checkBox.setVisibility(hasSelected() ? View.VISIBLE : View.GONE);
        checkBox.setSelected(photo.isFlagged());
        boolean video = photo.getMediaType() == 3;
        videoSign.setVisibility(video ? View.VISIBLE : View.GONE);
        videoTimes.setVisibility(video ? View.VISIBLE : View.GONE);
        // getBitrate's value is divided by 1000 before formatting: 125000 gives 125 seconds, shown
        // as 02:05.
        if (video) videoTimes.setText(DateUtils.formatElapsedTime(photo.getBitrate() / 1000));
        adapter.buildRequest(photo).into(imageView);
    }
}
