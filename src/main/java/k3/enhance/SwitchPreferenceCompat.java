package k3.enhance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceViewHolder;

import com.cytano.gallery.preview.R;

/**
 * A switch row whose row click can be taken over (clickListener); the switch itself then takes its own
 * taps and toggles the value as before.
 */
public class SwitchPreferenceCompat extends androidx.preference.SwitchPreferenceCompat {

    public View.OnClickListener clickListener;

    public SwitchPreferenceCompat(Context context) {
        this(context, null);
    }

    public SwitchPreferenceCompat(Context context, AttributeSet attrs) {
        this(context, attrs,R.attr.switchPreferenceCompatStyle);
    }

    public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void performClick(View view) {
        View.OnClickListener listener = clickListener;
        if (listener != null) {
            listener.onClick(view);
            return;
        }

        super.performClick(view);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View switchView = holder.findViewById(R.id.switchWidget);
        // A click listener makes the switch take its taps; the switch's own change listener saves the value.
        if (clickListener != null && switchView != null) {
            switchView.setOnClickListener(v -> { });
        }
    }
}
