/*
 * Builds and starts Glide loads for media entries by mime type, with branches for WebP, GIF, video
 * and other images. buildImageRequest only assembles a RequestBuilder for the caller to finish,
 * while loadMedia makes the same kind of choice and loads straight into an ImageView. Each load is
 * keyed by a MediaStoreSignature and shows ImageOptions.placeholder while pending and the
 * not-supported drawable on error. The private listeners switch the ImageView to CENTER scaling
 * when a load fails and otherwise leave Glide's handling unchanged.
 */
package app.album.move

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import app.store.ImageOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.MediaStoreSignature
import com.cytano.gallery.preview.R
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter

object MediaImageLoader {
    /**
     * Gives Java callers a static field for this object, as in ImageViewLoader.
     */
    @JvmField val instance = this

    /** 构建 Glide 请求：封装 GIF/WebP/普通图片/视频的通用 Options 配置。 */
    fun buildImageRequest(
        act: Context,
        uri: Uri,
        mime: String,
        dateModifiedMills: Long,
        orientation: Int
    ): RequestBuilder<Drawable> {
        // Mime, modification time and orientation together form the cache key, so a file edited in
        // place (new time) or rotated (new orientation) is decoded again instead of read from
        // cache.
        val sign = MediaStoreSignature(mime, dateModifiedMills, orientation)

        // Branches are tried in order and the first match wins; a mime that matches none, such as
        // image/jpeg, takes the plain image branch.
        return when {
            mime.contains("image/webp") -> {
                // WebpDrawableTransformation applies CenterCrop to every frame of an animated WebP
                // as well as to static ones; being optional, it is skipped for resource types it
                // cannot transform instead of failing.
                Glide.with(act)
                    .load(uri)
                    .signature(sign)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(CenterCrop()))
                    .placeholder(ImageOptions.placeholder)
                    .error(R.drawable.outline_image_not_supported_24)
            }

            mime.contains("image/gif") -> {
                // asGif yields RequestBuilder<GifDrawable>. The cast to RequestBuilder<Drawable>
                // is unchecked, but it holds at runtime because generics are erased and
                // GifDrawable is a Drawable.
                Glide.with(act).asGif()
                    .load(uri)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .signature(sign)
                    .placeholder(ImageOptions.placeholder)
                    .error(R.drawable.outline_image_not_supported_24) as RequestBuilder<Drawable>
            }

            mime.startsWith("video/") -> {
                // Video requests use DiskCacheStrategy.RESOURCE, so only the decoded frame is
                // cached, not the video data.
                Glide.with(act)
                    .load(uri)
                    .signature(sign)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .apply(ImageOptions.rgbOptions)
                    .apply(ImageOptions.noTransformOptions)
                    .placeholder(ImageOptions.placeholder)
                    .error(R.drawable.outline_image_not_supported_24)
            }

            else -> {
                Glide.with(act)
                    .load(uri)
                    .signature(sign)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .apply(ImageOptions.rgbOptions)
                    .apply(ImageOptions.noTransformOptions)
                    .placeholder(ImageOptions.placeholder)
                    .error(R.drawable.outline_image_not_supported_24)
            }
        }
    }

    /** 根据媒体类型加载到 ImageView：封装通用分支（GIF/WebP/视频/普通/占位/错误）。 */
    fun loadMedia(
        act: Context,
        mime: String,
        sign: MediaStoreSignature,
        displayUri: Uri?,
        imageView: ImageView,
        dateModifiedMills: Long
    ) {

        // A zero modification time or a TIFF mime skips displayUri entirely. The not-supported
        // icon is loaded as the image itself and shown unscaled through CENTER. dateModifiedMills
        // is used only for this check.
        if (dateModifiedMills == 0L || mime.contains("image/tiff")) {
            imageView.scaleType = ImageView.ScaleType.CENTER
            Glide.with(act).load(R.drawable.outline_image_not_supported_24)
                .apply(ImageOptions.noTransformOptions)
                .error(R.drawable.outline_image_not_supported_24)
                .placeholder(ImageOptions.placeholder)
                .into(imageView)
            return
        }

        if (mime.contains("image/webp")) {
            // The WebP transform follows the view's current scale type: FIT_CENTER gives
            // FitCenter, and any other value, including CENTER left by an earlier failed load,
            // gives CenterCrop.
            Glide.with(act).load(displayUri)
                .signature(sign)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(if (imageView.scaleType == ImageView.ScaleType.FIT_CENTER) FitCenter() else CenterCrop()))
                .placeholder(ImageOptions.placeholder)
                .error(R.drawable.outline_image_not_supported_24)
                .into(imageView)
        } else if (mime.contains("image/gif")) {
            // Unlike the other branches, no rgbOptions or noTransformOptions are applied;
            // GifCenterScaleListener only acts on failure.
            Glide.with(act)
                .asGif().load(displayUri)
                .signature(sign)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(ImageOptions.placeholder)
                .listener(GifCenterScaleListener(imageView))
                .error(R.drawable.outline_image_not_supported_24)
                .into(imageView)
        } else if (mime.startsWith("video/")) {
            // Video frames are cached as decoded resources only, as in buildImageRequest; a null
            // displayUri in this or any other branch fails the load and shows the error drawable.
            Glide.with(act)
                .load(displayUri)
                .signature(sign)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .apply(ImageOptions.noTransformOptions)
                .apply(ImageOptions.rgbOptions)
                .placeholder(ImageOptions.placeholder)
                .error(R.drawable.outline_image_not_supported_24)
                .listener(VideoCenterScaleListener(imageView))
                .into(imageView)
        } else {
            Glide.with(act).load(displayUri)
                .signature(sign)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .apply(ImageOptions.noTransformOptions)
                .apply(ImageOptions.rgbOptions)
                .placeholder(ImageOptions.placeholder)
                .error(R.drawable.outline_image_not_supported_24)
                .listener(ImageCenterScaleListener(imageView))
                .into(imageView)
        }
    }

    // ==================== 私有 RequestListener ====================

    private class GifCenterScaleListener(
        private val imageView: ImageView
    ) : RequestListener<GifDrawable> {
        override fun onLoadFailed(
            e: GlideException?, model: Any?,
            target: Target<GifDrawable>,
            isFirstResource: Boolean
        ): Boolean {
            // On failure, the view switches to CENTER so the error drawable keeps its own size
            // instead of being scaled. Returning false lets Glide still set that drawable. Nothing
            // here restores the scale type on a later successful load into the same view.
            imageView.scaleType = ImageView.ScaleType.CENTER
            return false
        }

        override fun onResourceReady(
            resource: GifDrawable, model: Any,
            target: Target<GifDrawable>?,
            dataSource: DataSource, isFirstResource: Boolean
        ): Boolean {
            // Returning false lets Glide set the loaded GIF as usual.
            return false
        }
    }

    /**
     * Same failure handling as GifCenterScaleListener, used for video frames.
     */
    private class VideoCenterScaleListener(
        private val imageView: ImageView
    ) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?, model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            imageView.scaleType = ImageView.ScaleType.CENTER
            return false
        }

        override fun onResourceReady(
            resource: Drawable, model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource, isFirstResource: Boolean
        ): Boolean {
            return false
        }
    }

    /**
     * Same failure handling as GifCenterScaleListener, used for plain images.
     */
    private class ImageCenterScaleListener(
        private val imageView: ImageView
    ) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?, model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            imageView.scaleType = ImageView.ScaleType.CENTER
            return false
        }

        override fun onResourceReady(
            resource: Drawable, model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource, isFirstResource: Boolean
        ): Boolean {
            return false
        }
    }
}
