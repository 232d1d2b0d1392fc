/*
 * Parcelable wrapper around a list of Photo objects. writeToParcel writes the count, then each
 * Photo through its own writeToParcel. The Creator reads the count and calls Photo.CREATOR that
 * many times, so three photos go out as the int 3 followed by three Photo records.
 */
package app.album.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PhotoBatch implements Parcelable {

    public static final Parcelable.Creator<PhotoBatch> CREATOR = new Creator();
    private final List photos;

    public PhotoBatch(List photos) {
        Intrinsics.checkNotNullParameter(photos, "photos");
        this.photos = photos;
    }

    public final List<Photo> getPhotos() {
        return this.photos;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        List photos = this.photos;
        out.writeInt(photos.size());

        for (Photo photo : (List<Photo>) photos) {
            photo.writeToParcel(out, flags);
        }

    }

    public static final class Creator implements Parcelable.Creator {
        @Override
        public final PhotoBatch createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // The count must be read first, because it sizes the list and bounds the loop.
            int size = parcel.readInt();
            List photos = new ArrayList(size);
            int i = 0;

            while(i != size) {
                photos.add(Photo.CREATOR.createFromParcel(parcel));
                ++i;
            }

            return new PhotoBatch(photos);
        }

        @Override
        public final PhotoBatch[] newArray(int size) {
            return new PhotoBatch[size];
        }
    }
}
