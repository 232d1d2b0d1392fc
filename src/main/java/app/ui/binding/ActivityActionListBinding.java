package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.cytano.gallery.preview.R;

/** View binding for activity_action_list: the sort screen's root (toolbar and list are looked up by id). */
public final class ActivityActionListBinding implements ViewBinding {
    public final View root;

    private ActivityActionListBinding(View root) {
        this.root = root;
    }

    @Override
    public View getRoot() {
        return root;
    }

    public static ActivityActionListBinding inflate(LayoutInflater inflater) {
        return new ActivityActionListBinding(inflater.inflate(R.layout.activity_action_list, null, false));
    }
}
