/*
 * Feeds the pager from its own copy of the photo id list. Each page is an ImageItemHolder inflated
 * from one layout, bound by id and released on recycle. removeItem edits that list, notifies the
 * RecyclerView, and then updates the activity's toolbar title and position subtitle.
 */
package app.preview;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.album.api.Photo;
import app.file.FilePathUtils;

import com.cytano.gallery.MyApplication;
import com.cytano.gallery.pagerview.ViewPagerActivity;
import com.cytano.gallery.preview.R;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PhotoPagerAdapter extends RecyclerView.Adapter {
  public List photoIds;

  private final ViewPagerActivity activity;

  public PhotoPagerAdapter(ViewPagerActivity activity, List list) {
    // A copy, so removeItem never changes the caller's list and the caller's later changes never
    // reach the pager.
    this.photoIds = new ArrayList();
    this.photoIds.addAll(list);

    this.activity = activity;
  }

  @Override
  public int getItemCount() {
    return this.photoIds.size();
  }

  @Override
  public int getItemViewType(int i) {
    return 1;
  }

  @Override
  public ImageItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    // attachToRoot is false because RecyclerView attaches item views itself.
    return new ImageItemHolder(this.activity, LayoutInflater.from(this.activity).inflate(R.layout.layout_viewpager2_item, viewGroup, false));
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    bindHolder((ImageItemHolder) viewHolder, i);
  }

  public void bindHolder(ImageItemHolder imageItemHolder, int i) {
    // The adapter is set before bind, so the holder already has it during bind.
    imageItemHolder.setAdapter(this);
    imageItemHolder.bind(i, (String) this.photoIds.get(i));
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
    recycleHolder((ImageItemHolder) viewHolder);
  }

  public void recycleHolder(ImageItemHolder imageItemHolder) {
    // After the base call, the holder's Glide request and any WebView are released before the
    // holder is reused.
    super.onViewRecycled(imageItemHolder);
    imageItemHolder.releaseResources();
  }

  private static boolean matchesId(long id, Photo photo) {
    return photo.getId() == id;
  }

  /**
   * Removes a page, then titles the toolbar with the page that moves into the same position, or
   * with the new last page when none does. An
   * out-of-range position skips the removal but still updates the title.
   */
  public void removeItem(int position) {
    if (position <= this.photoIds.size() - 1) {
      this.photoIds.remove(position);
      notifyItemRemoved(position);
    }
    if (this.photoIds.isEmpty()) {
      return;
    }
    // Clamps to the new last index, e.g. removing index 4 of 5 leaves 4 ids and position becomes
    // 3.
    position = Math.min(position, this.photoIds.size() - 1);
    String currentId = "";
    try {
      // Past the end, position was moved back to the new last page, which the pager now shows.
      String nextId = (String) this.photoIds.get(position);
      currentId = nextId;
      long id = Long.parseLong(nextId);
      Stream stream = MyApplication.getApp().getPhotos().stream();

      List list = (List) stream.filter(photo -> PhotoPagerAdapter.matchesId(id, (Photo) photo)).collect(Collectors.toList());

      // list.get(0) throws when no Photo has this id, which sends control to the catch; a
      // non-numeric id throws in parseLong the same way.
      this.activity.binding.toolbar.setTitle(((Photo) list.get(0)).getName());
    } catch (Exception e) {
      System.out.println("报错了:" + Log.getStackTraceString(e));
      // Fallback title: the last segment of the id string, or of an empty string when the lookup
      // failed before the id was read.
      this.activity.binding.toolbar.setTitle(FilePathUtils.INSTANCE.getLastSegment(currentId));
    }

    // 1-based subtitle, e.g. position 2 with 5 ids left reads 3/5.
    this.activity.binding.toolbar.setSubtitle((position + 1) + "/" + this.photoIds.size());
  }
}
