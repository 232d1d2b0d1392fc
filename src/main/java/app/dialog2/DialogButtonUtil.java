package app.dialog2;

import com.afollestad.materialdialogs.internal.button.DialogActionButtonLayout;

import app.prompt.PromptUtils;

public abstract class DialogButtonUtil {

    /**
     * A null layout has no actions. With no visible buttons, only a checked checkbox prompt counts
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

            return !noVisibleButtons ? true : PromptUtils.isChecked(layout.getCheckBoxPrompt());
        }
    }
}
