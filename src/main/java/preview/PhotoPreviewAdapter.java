/*
 * Feeds a pager of privacy photos from a list of path strings. onCreateViewHolder inflates one
 * page layout and wraps it in PrivacyPhotoViewHolder. onBindViewHolder passes the holder this
 * adapter and the path at its position, and onViewRecycled has the holder release its load.
 * removeItem drops an entry and then rewrites the activity toolbar. The title comes from the
 * matching Photo name or the path's last segment, and the subtitle shows the page count.
 */
package preview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.album.api.Photo;
import app.file.FilePathUtils;

import com.cytano.gallery.MyApplication;
import com.cytano.gallery.activity.privacy.viewpager.PrivacyPhotoViewPagerActivity;
import com.cytano.gallery.preview.R;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class PhotoPreviewAdapter extends RecyclerView.Adapter {
   private final PrivacyPhotoViewPagerActivity activity;

   /**
    * Mutable list of paths; its size is the item count and its order is the page order.
    */
   public List<String> items = new ArrayList<>();
   public void replaceItem(Integer index, String imagePath) {
      items.set(index, imagePath);
   }
   @Override
   public int getItemViewType(int position) {
      // Every page uses a single view type, and onCreateViewHolder ignores viewType.
      return 1;
   }


   public PhotoPreviewAdapter(PrivacyPhotoViewPagerActivity activity, List<String> allImagePaths) {
      items.addAll(allImagePaths);
      this.activity = activity;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast holds because onCreateViewHolder only creates PrivacyPhotoViewHolder instances.
      bindViewHolder(((PrivacyPhotoViewHolder) holder), position);
   }


   @Override
   public void onViewRecycled(RecyclerView.ViewHolder holder) {
      recycleViewHolder((PrivacyPhotoViewHolder) holder);
   }


   public void bindViewHolder(PrivacyPhotoViewHolder holder, int position) {
      holder.setAdapter(this);
      String imagePath = (String) items.get(position);
      holder.bindImage(position, imagePath);
   }

   @Override
   public int getItemCount() {
      return items.size();
   }

   @Override
   public PrivacyPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(activity).inflate(R.layout.layout_viewpager2_item, parent, false);
      return new PrivacyPhotoViewHolder(activity, view);
   }

   public  void recycleViewHolder(PrivacyPhotoViewHolder holder) {
      // Runs the base recycle hook before the holder clears its Glide request and any WebView.
      super.onViewRecycled(holder);
      holder.recycle();
   }

   public  void removeItem(int position) {
      // A position past the end removes nothing but still updates the toolbar.
      if (position <= items.size() - 1) {
         items.remove(position);
         notifyItemRemoved(position);
      }
      // The title uses the item now at the removed position, or the last item. At least one item
      // must remain, since this read is outside the try.
      int back = Math.max(0, Math.min(position, items.size() - 1));
      String firstPhoto = (String) items.get(back);
      try {
         // Treats the string as a Photo id. A non-numeric path, or an id with no match, which
         // makes filtered.get(0) throw, falls to the catch.
         long id = Long.parseLong(firstPhoto);
         List<Photo> filtered = MyApplication.getApp().getPhotos().stream().filter(p -> p.getId() == id).collect(Collectors.toList());
         activity.binding.toolbar.setTitle(filtered.get(0).getName());
      } catch (Exception e) {
         // Any exception from the lookup falls back to the file name taken from the path.
         activity.binding.toolbar.setTitle(FilePathUtils.INSTANCE.getLastSegment(firstPhoto));
      }
      // The page counter is one-based. Removing position 4 of 5 leaves 4 items, back is 3, and the
      // subtitle reads 4/4.
      activity.binding.toolbar.setSubtitle((back + 1) + "/" + items.size());
   }



}
