/*
 * Converts view-style image settings into matrix and layout values. applyTransform rebuilds an
 * Android Matrix from an ImageTransform's rotation, scale and translation, measured against a
 * packed Size. toAlignment and toContentScale turn an ImageView.ScaleType into an Alignment and a
 * ContentScale. The functions share no state and can be used separately.
 */
package compose.image;

import android.graphics.Matrix;
import android.widget.ImageView;

import jb.o_2;

import compose.image.ImageTransform;
import geometry.Offset;
import geometry.ScaleFactor;
import geometry.Size;

import layout.Alignment;
import layout.ContentScale;

import wb.r_2;

public abstract class ImageTransformKt {
    public static final Matrix applyTransform(Matrix $this$applyTransform, ImageTransform transform, long size) {
        r_2.g($this$applyTransform, "$this$applyTransform");
        r_2.g(transform, "transform");
        // Resetting first makes the result depend only on transform, so reusing a matrix does not
        // stack earlier operations onto it.
        $this$applyTransform.reset();
        // Post-concatenation applies rotate, then scale, then translate. The pivot is a fraction
        // of size: a 200x100 size with pivot 0.5, 0.5 rotates about (100, 50). Scale and
        // translation take no pivot, so scaling is about the origin.
        $this$applyTransform.postRotate(transform.getRotation(), Size.getWidth(size) * transform.getPivotX(), Size.getHeight(size) * transform.getPivotY());
        $this$applyTransform.postScale(ScaleFactor.getScaleX(transform.getScale()), ScaleFactor.getScaleY(transform.getScale()));
        $this$applyTransform.postTranslate(Offset.getX(transform.getTranslation()), Offset.getY(transform.getTranslation()));
        return $this$applyTransform;
    }

    /**
     * MATRIX, FIT_XY and FIT_START map to TopStart, FIT_END maps to CenterEnd, and the remaining
     * listed types map to Center.
     */
    public static final Alignment toAlignment(ImageView.ScaleType $this$toAlignment) {
        r_2.g($this$toAlignment, "<this>");
        switch ($this$toAlignment) {
            case MATRIX:
                return Alignment.Companion.getTopStart();
            case FIT_XY:
                return Alignment.Companion.getTopStart();
            case FIT_START:
                return Alignment.Companion.getTopStart();
            case FIT_CENTER:
                return Alignment.Companion.getCenter();
            case FIT_END:
                return Alignment.Companion.getCenterEnd();
            case CENTER:
                return Alignment.Companion.getCenter();
            case CENTER_CROP:
                return Alignment.Companion.getCenter();
            case CENTER_INSIDE:
                return Alignment.Companion.getCenter();
            // Reached only for a ScaleType constant not listed above.
            default:
                throw new o_2();
        }
    }

    /**
     * FIT_START, FIT_CENTER and FIT_END all become Fit, so toAlignment alone carries their
     * difference in placement.
     */
    public static final ContentScale toContentScale(ImageView.ScaleType $this$toContentScale) {
        r_2.g($this$toContentScale, "<this>");
        switch ($this$toContentScale) {
            case MATRIX:
                return ContentScale.Companion.getNone();
            case FIT_XY:
                return ContentScale.Companion.getFillBounds();
            case FIT_START:
                return ContentScale.Companion.getFit();
            case FIT_CENTER:
                return ContentScale.Companion.getFit();
            case FIT_END:
                return ContentScale.Companion.getFit();
            case CENTER:
                return ContentScale.Companion.getNone();
            case CENTER_CROP:
                return ContentScale.Companion.getCrop();
            case CENTER_INSIDE:
                return ContentScale.Companion.getInside();
            default:
                throw new o_2();
        }
    }
}
