package k3.enhance;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Checkable;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.TwoStatePreference;

import com.cytano.gallery.preview.R;

import unnamed.Attrs;
import unnamed.CheckedChangeListener;
import unnamed.ClickListenerRef;
import unnamed.NoOpCheckedListener;
import unnamed.NoOpClickListener;
import unnamed.PreferenceClickListener;
import unnamed.PrefUtils;
import unnamed.lm3;

public class SwitchPreferenceCompat extends TwoStatePreference {

    public final CheckedChangeListener checkedChangeListener = new CheckedChangeListener(this,3);
    public final String switchTextOn;
    public final String switchTextOff;
    public ClickListenerRef clickListener;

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

        TypedArray a = context.obtainStyledAttributes(attrs, Attrs.b,defStyleAttr,defStyleRes);
        K(PrefUtils.A(a,7,0));
        String t = a.getString(6);

        Q = t != null ? t : a.getString(1);
        if (!O) l();

        t = a.getString(9);

        switchTextOn = t != null ? t : a.getString(3);
        l();

        t = a.getString(8);
        switchTextOff = t != null ? t : a.getString(4);
        l();

        S = a.getBoolean(5,a.getBoolean(2,false));
        a.recycle();
    }

    @Override
    public final void x(View view) {
        PreferenceClickListener listener = clickListener;
        if (listener != null) {
            listener.onClick(view);
            return;
        }

        w();

        Context c = a;
        AccessibilityManager manager = (AccessibilityManager)c.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (!manager.isEnabled()) return;

        View switchView = view.findViewById(R.id.switchWidget);
        switchView.setOnClickListener(new NoOpClickListener());
        bindSwitch(switchView);
        L(view.findViewById(android.R.id.summary));
    }

    public final void bindSwitch(View view) {
        boolean it = view instanceof SwitchCompat;
        if (it) {
            SwitchCompat switchView = (SwitchCompat) view;
            switchView.setOnCheckedChangeListener(null);
            switchView.setOnClickListener(new NoOpCheckedListener());
        }
        if (view instanceof Checkable) {
            ((Checkable)view).setChecked(O);
        }
        if (it) {
            SwitchCompat switchView = (SwitchCompat) view;
            switchView.setTextOn(switchTextOn);
            switchView.setTextOff(switchTextOff);
            switchView.setOnCheckedChangeListener(checkedChangeListener);
        }
    }

    @Override
    public final void p(lm3 holder) {
        super.p(holder);
        bindSwitch(holder.s(R.id.switchWidget));
        L(holder.s(android.R.id.summary));
    }
}
