/*
 * An animatable integer alpha property for Drawables, exposed as the single shared ALPHA instance.
 * get and set pass straight through to Drawable.getAlpha and setAlpha, whose range is 0 to 255.
 */
package app.anim;

import android.graphics.drawable.Drawable;
import android.util.Property;

import java.util.WeakHashMap;

public class DrawableAlphaProperty extends Property<Drawable, Integer> {

  public static final Property<Drawable, Integer> ALPHA = new DrawableAlphaProperty();

  private final WeakHashMap<Drawable, Integer> alphaCache = new WeakHashMap<>();

  private DrawableAlphaProperty() {
    super(Integer.class, "drawableAlphaCompat");
  }


  public Integer getAlpha(Drawable drawable) {
    return drawable.getAlpha();
  }

  public void setAlpha(Drawable drawable, Integer alpha) {
    drawable.setAlpha(alpha);
  }

  @Override
  public Integer get(Drawable drawable) {
    return getAlpha(drawable);
  }

  @Override
  public void set(Drawable drawable, Integer alpha) {
    setAlpha(drawable, alpha);
  }
}
