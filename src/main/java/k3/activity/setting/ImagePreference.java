/*
 * Preference row that, when bound, looks up an icon and a summary text through the holder, fills
 * the summary with a fixed version label and attaches click and long-click handlers to both views.
 */
package k3.activity.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.preference.Preference;

import com.cytano.gallery.preview.R;

import unnamed.ClickHandler;
import unnamed.IconClickListener;
import unnamed.SummaryClickListener2;
import unnamed.lm3;

public class ImagePreference extends Preference {

    /**
     * Both fields stay null until p runs, and each later binding replaces them with the newly
     * bound views.
     */
    public ImageView appIcon;
    public AppCompatTextView versionText;

    public ImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagePreference(Context context) {
        super(context, null);
    }

    public ImagePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    public ImagePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void p(lm3 holder) {
        // The superclass binding runs first, before the two views are looked up by id and wired.
        super.p(holder);
        appIcon = (ImageView) holder.s(R.id.app_icon);
        versionText = (AppCompatTextView) holder.s(R.id.summary);
        versionText.setText("0.1.59-beta01");
        versionText.setOnClickListener(new SummaryClickListener2(this));
        versionText.setOnLongClickListener(new ClickHandler(this, 6));
        appIcon.setOnClickListener(new IconClickListener(this));
    }

}
