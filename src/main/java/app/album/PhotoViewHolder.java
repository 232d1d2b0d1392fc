package app.album;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.cytano.gallery.preview.R;

import app.album.api.FragmentHost;
import app.album.api.MediaFile;

/**
 * Grid cell of the timeline. A tap opens the item, or toggles it while any item is selected; a
 * long press starts the selection.
 */
public class PhotoViewHolder extends RecyclerView.ViewHolder {
    public final ImageView imageView;
    private final ImageView videoSign;
    private final TextView videoTimes;
    private final CheckBox checkBox;
    private final FragmentHost host;
    private final AlbumSectionAdapter adapter;

    public PhotoViewHolder(View view, FragmentHost host, AlbumSectionAdapter adapter) {
        super(view);
        this.host = host;
        this.adapter = adapter;
        imageView = view.findViewById(R.id.p1image);
        videoSign = view.findViewById(R.id.video_sign);
        videoTimes = view.findViewById(R.id.video_times);
        checkBox = view.findViewById(R.id.iv_select);
        imageView.setOnClickListener(v -> onClick());
        imageView.setOnLongClickListener(v -> {
            ((MediaFile) itemView.getTag()).setFlagged(true);
            host.hideLoading();
            host.setRefreshing(true);
            return true;
        });
    }

    private void onClick() {
        if (!(itemView.getTag() instanceof MediaFile)) return;
        MediaFile photo = (MediaFile) itemView.getTag();
        if (adapter.hasSelectedItems()) {
            photo.setFlagged(!photo.isFlagged());
            host.hideLoading();
            host.setRefreshing(adapter.hasSelectedItems());
        } else {
            host.bindItems(photo);
        }
    }

    public void bind(MediaFile photo) {
        checkBox.setVisibility(adapter.hasSelectedItems() ? View.VISIBLE : View.GONE);
        checkBox.setSelected(photo.isFlagged());
        boolean video = photo.getMediaType() == 3;
        videoSign.setVisibility(video ? View.VISIBLE : View.GONE);
        videoTimes.setVisibility(video ? View.VISIBLE : View.GONE);
        if (video) videoTimes.setText(DateUtils.formatElapsedTime(photo.getBitrate() / 1000));
        RequestBuilder request = adapter.buildRequestBuilder(photo);
        if (request != null) request.into(imageView);
        else imageView.setImageDrawable(null);
    }
}
