/*
 * A text view that always reports itself as focused; only the two-argument constructor also
 * attaches a long-click listener.
 */
package k3.player;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import unnamed.ClickHandler;

public class MarqueeTextView extends AppCompatTextView {

  public static final int DEFAULT_STATE = 0x00;
  public MarqueeTextView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    // Only the attribute-set constructor attaches this listener; the other two constructors leave
    // long clicks unset.
    this.setOnLongClickListener(new ClickHandler(context, 7));
  }

  public MarqueeTextView(Context context) {
    super(context);
  }

  public MarqueeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * TextView runs marquee scrolling only for a focused or selected view, so returning true keeps
   * the marquee moving without real focus.
   */
  @Override
  public final boolean isFocused() {
    return true;
  }

}
