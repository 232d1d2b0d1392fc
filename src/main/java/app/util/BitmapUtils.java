/*
 * Converts drawables to bitmaps and reshapes a photo into the outline of the running app's
 * application icon. overlayAppIcon uses drawableToBitmap to get the icon's pixels. It then uses
 * the icon's alpha as a mask for a scaled copy of the photo.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public abstract class BitmapUtils {

    /**
     * drawable转换为bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                // Returns the drawable's own bitmap object, not a copy, so the caller shares it
                // with the drawable.
                return bitmapDrawable.getBitmap();
            }
        }
        //没有intrinsic大小的Drawable，例如纯色Drawable
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // Any opacity other than OPAQUE gets ARGB_8888 to keep an alpha channel; opaque
            // drawables use RGB_565, which has two bytes per pixel and no alpha.
            bitmap = Bitmap.createBitmap(1, 1, drawable.getOpacity() != PixelFormat.OPAQUE ?
                    Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        } else {
            //intrinsic大小的Drawable，例如图片
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        }
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas; otherwise the drawable draws into whatever bounds it
        // already had and may not fill the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * 将图片缩放后按应用图标的形状裁剪，出错时返回原图
     */
    public static Bitmap overlayAppIcon(Bitmap photo, Context mContext) {
        try {
            Bitmap icon = BitmapUtils.drawableToBitmap(mContext.getPackageManager()
                    .getApplicationIcon(
                            mContext.getPackageName()));

            int iconWidth = icon.getWidth();
            int iconHeight = icon.getHeight();
            //图标中间一列第一个不透明像素的位置作为边距
            int borderWidth = 0;
            // A pixel value of 0 counts as empty, and a fully empty centre column leaves the
            // margin at 0. For a 192×192 icon whose first non-zero pixel is at row 16, borderWidth
            // becomes 32. The photo is then scaled to 160×160 and drawn at (16, 16).
            for (int i = 0; i < iconHeight; i++) {
                int pixel = icon.getPixel(iconWidth / 2, i);
                if (pixel != 0) {
                    borderWidth = i;
                    break;
                }
            }
            borderWidth = 2 * borderWidth;


            // The photo is stretched to this size without keeping its aspect ratio. A margin that
            // leaves zero or negative size makes createScaledBitmap throw, which reaches the catch
            // and returns the original photo.
            Bitmap scaleBitmap = Bitmap.
                    createScaledBitmap(photo, iconWidth - borderWidth, iconHeight - borderWidth, true);

            Bitmap newPhoto = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(newPhoto);
            Paint transparentPaint = new Paint();
            // The icon is drawn first so that its alpha becomes the destination that SRC_IN tests
            // against.
            canvas.drawBitmap(icon, 0, 0, transparentPaint);

            // With SRC_IN, each photo pixel is kept only where the icon has alpha and is scaled by
            // it; icon pixels in the margin outside the scaled photo stay as they were.
            transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(
                    scaleBitmap,
                    borderWidth / 2,
                    borderWidth / 2,
                    transparentPaint);//这里使用transparentPaint进行裁剪才有效果
            canvas.save();
            canvas.restore();
            return newPhoto;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing application icon, prints the stack trace and
            // returns the input photo unchanged.
            return photo;
        }
    }

}
