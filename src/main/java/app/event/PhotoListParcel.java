/*
 * Carries a list of MediaItem objects across a Parcel. writeToParcel writes the element count and
 * then each item's own parcel form. PhotoListCreator reads the count back and rebuilds that many
 * items through MediaItem.CREATOR. Both sides must therefore keep exactly this order of writes and
 * reads.
 */
package app.event;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.album.api.MediaItem;

import kotlin.jvm.internal.Intrinsics;

public final class PhotoListParcel implements Parcelable {
    public static final Parcelable.Creator<PhotoListParcel> CREATOR = new PhotoListCreator();
    private final List<MediaItem> photos;

    public final List<MediaItem> getPhotos() {
        return this.photos;
    }

    public PhotoListParcel(List<MediaItem> photos) {
        Intrinsics.checkNotNullParameter(photos, "photos");
        this.photos = photos;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        List source = this.photos;
        // The count goes first so the reader knows how many items follow; an empty list writes
        // only 0.
        out.writeInt(source.size());
        Iterator iterator = source.iterator();

        while(iterator.hasNext()) {
            MediaItem item = (MediaItem)iterator.next();
            item.writeToParcel(out, flags);
        }

    }

    public static final class PhotoListCreator implements Parcelable.Creator {
        @Override
        public PhotoListParcel createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            int count = parcel.readInt();
            int remaining = count;
            // The list is presized to the count, and a count of 0 skips the loop and gives an
            // empty list.
            ArrayList list = new ArrayList(count);
            while(remaining != 0) {
                list.add(MediaItem.CREATOR.createFromParcel(parcel));
                --remaining;
            }
            PhotoListParcel res = new PhotoListParcel(list);

            return res;
        }

        @Override
        public PhotoListParcel[] newArray(int size) {
            return new PhotoListParcel[size];
        }
    }
}
