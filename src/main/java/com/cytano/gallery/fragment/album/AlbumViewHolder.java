package com.cytano.gallery.fragment.album;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import callbacks.CompletionListener;

import com.cytano.gallery.preview.R;

/**
 * RecyclerView ViewHolder 类，用于为 RecyclerView 的项目提供视图的包装
 *
 * @param imageClick      点击图片时回调
 * @param view            列表项的 View
 * @param galleryAdapter  适配器
 */
public final class AlbumViewHolder extends RecyclerView.ViewHolder {
    /**
     * Clicks do nothing until the item view's tag holds a PickerPhoto.
     */
    public AlbumViewHolder(final CompletionListener imageClick, final View view, final CoverSelectPhotoActivity.GalleryAdapter galleryAdapter) {
        super(view);

        this.itemView = view;
        /* 图标和选中标记是两个不同的 ImageView */
        pickerImage = view.findViewById(R.id.picker_image);
        selectedImage = view.findViewById(R.id.picker_image_selected);

        // imageClick fires on every click with a PickerPhoto tag, even when that photo is already
        // the selected one.
        pickerImage.setOnClickListener(v -> {
            /* 从 view 的 tag 中取出对应的 PickerPhoto */
            PickerPhoto pickerPhoto;
            Object tag = AlbumViewHolder.this.itemView.getTag();
            if (tag instanceof PickerPhoto) {
                pickerPhoto = (PickerPhoto) tag;
            } else {
                pickerPhoto = null;
            }

            if (pickerPhoto == null) {
                return;
            }
            /* 调用 */
            imageClick.onComplete();
            /* 判断选中的项目和当前选择的项目是否相同，若不同则需要更新 */
            if (galleryAdapter.getSelectedId() != pickerPhoto.getMediaId()) {
                // The adapter only stores the new id. notifyDataSetChanged lets the other rows
                // update, while this row's views are changed directly below.
                galleryAdapter.setSelectedId(pickerPhoto.getMediaId());

                selectedImage.setVisibility(View.VISIBLE);
                selectedImage.setSelected(true);
                pickerImage.setAlpha(0.3f);
                galleryAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 返回用于显示图标的 PickerImage View
     */
    public final ImageView getPickerImage() {
        return pickerImage;
    }

    private final ImageView pickerImage;
    private final View itemView;

    /**
     * 返回列表项的 View
     */
    public final View getItemView() {
        return itemView;
    }

    /**
     * 返回用于显示选中状态的 SelectedImage View
     */
    public final ImageView getSelectedImage() {
        return selectedImage;
    }

    private final ImageView selectedImage;

}
