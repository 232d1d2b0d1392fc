/*
 * Holds one list row: its root view, which carries the bound Photo as a tag, and its image view. A
 * long press on the image passes that Photo to the callback supplied by the adapter.
 */
package com.cytano.gallery.activity.browsing;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytano.gallery.preview.R;

import app.album.api.Photo;

import kotlin.jvm.functions.Function1;

final class PhotoViewHolder extends RecyclerView.ViewHolder {
    private final View rootView;
    private final ImageView imageView;

    public PhotoViewHolder(View view, Function1 onClick) {
        super(view);
        rootView = view;
        // The image view is looked up once here and reused for every later bind of this holder.
        imageView = view.findViewById(R.id.broser_image);
        PhotoViewHolder holder = this;
        imageView.setOnLongClickListener(v -> onImageLongClick(holder, onClick, v));
    }

    // 长按时把根视图上绑定的图片交给回调
    private static boolean onImageLongClick(PhotoViewHolder holder, Function1 onClick, View view) {
        // The tag is set in bindViewHolder, and anything other than a Photo, including no tag,
        // skips the callback.
        Object tag = holder.rootView.getTag();
        if (tag != null && tag instanceof Photo) {
            onClick.invoke(tag);
        }
        // Returning true consumes the long press even when no Photo was found, so it never falls
        // through as a normal click.
        return true;
    }

    public final ImageView getImageView() {
        return imageView;
    }

    public final View getRootView() {
        return rootView;
    }
}
