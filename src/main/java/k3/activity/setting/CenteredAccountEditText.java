/*
 * Text input whose left and right compound paddings are both reported as the largest of a fixed
 * side-space dimension and the parent's two paddings, so the text area stays symmetric when only
 * one side has extra padding. Example: with a 16 px dimension, a parent left padding of 40 and a
 * right padding of 8, both sides return 40.
 */
package k3.activity.setting;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;
import com.cytano.gallery.preview.R;

public final class CenteredAccountEditText extends TextInputEditText {
    public CenteredAccountEditText(Context context) {
        this(context, null, R.attr.editTextStyle);
    }

    public CenteredAccountEditText(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.editTextStyle);
    }

    public CenteredAccountEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public int getCompoundPaddingLeft() {
        return Math.max(
                getResources().getDimensionPixelSize(R.dimen.file_helper_input_side_space),
                Math.max(super.getCompoundPaddingLeft(), super.getCompoundPaddingRight())
        );
    }

    @Override
    public int getCompoundPaddingRight() {
        return Math.max(
                getResources().getDimensionPixelSize(R.dimen.file_helper_input_side_space),
                Math.max(super.getCompoundPaddingLeft(), super.getCompoundPaddingRight())
        );
    }

}
