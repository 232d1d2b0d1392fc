/*
 * An animatable property that reads and writes an ImageView's image matrix, so a matrix evaluator
 * can animate between two transforms. Reads go through one Matrix owned by the property instance.
 */
package app.anim;

import android.graphics.Matrix;
import android.util.Property;
import android.widget.ImageView;

public class ImageMatrixProperty extends Property<ImageView, Matrix> {

  private final Matrix matrix = new Matrix();

  public ImageMatrixProperty() {
    super(Matrix.class, "imageMatrixProperty");
  }

  /**
   * The view's matrix is copied into the single field matrix, and that same object is returned
   * each time. The next get overwrites it, so a caller that keeps the value must copy it.
   */
  public Matrix getMatrix(ImageView imageView) {
    matrix.set(imageView.getImageMatrix());
    return matrix;
  }

  public void setMatrix(ImageView imageView, Matrix matrix) {
    imageView.setImageMatrix(matrix);
  }

  @Override
  public Matrix get(ImageView imageView) {
    return getMatrix(imageView);
  }

  @Override
  public void set(ImageView imageView, Matrix matrix) {
    setMatrix(imageView, matrix);
  }
}
