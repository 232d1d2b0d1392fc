package app.dialog2;

import com.afollestad.materialdialogs.internal.button.DialogActionButtonLayout;

import com.afollestad.materialdialogs.utils.ViewsKt;

public abstract class DialogButtonUtil {

    /**
     * A null layout has no actions. With no visible buttons, only a visible checkbox prompt counts
     * as one.
     */
    public static final boolean hasActions(DialogActionButtonLayout layout) {
        boolean noVisibleButtons = false;
        if (layout == null) {
            return false;
        } else {
            if (layout.getVisibleButtons().length == 0) {
                noVisibleButtons = true;
            }

            return !noVisibleButtons ? true : ViewsKt.isVisible(layout.getCheckBoxPrompt());
        }
    }
}
