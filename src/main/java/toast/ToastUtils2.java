/*
 * Holds one app context and one style, both set by init. show reads them and posts the toast to
 * the main looper, so it can be called from any thread. Until init runs, show and showRes do
 * nothing.
 */
package toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.callbacks.ViewProvider;

/** The app's toasts: callable from any thread, shown on the main thread in the view of the chosen style. */
public final class ToastUtils2 {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Context context;
    private static ViewProvider style;

    private ToastUtils2() {
    }

    public static void init(Context ctx, ViewProvider toastStyle) {
        // The application context is kept where there is one; otherwise the context is kept as
        // given.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        style = toastStyle;
    }

    public static void show(CharSequence text) {
        // The context is read once at call time, while style is read later, when the posted work
        // runs.
        final Context ctx = context;
        if (ctx == null || text == null) return;
        HANDLER.post(() -> {
            // Texts longer than 20 characters stay up longer: 21 characters gives LENGTH_LONG and
            // 20 gives LENGTH_SHORT.
            int duration = text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            if (style == null) {
                Toast.makeText(ctx, text, duration).show();
                return;
            }
            // The style's view must contain a TextView with the id android.R.id.message, or
            // setting the text fails on the main thread.
            View view = style.createView(ctx);
            ((TextView) view.findViewById(android.R.id.message)).setText(text);
            Toast toast = new Toast(ctx);
            toast.setView(view);
            toast.setDuration(duration);
            toast.setGravity(style.getGravity(), style.getXOffset(), style.getYOffset());
            toast.setMargin(style.getHorizontalMargin(), style.getVerticalMargin());
            toast.show();
        });
    }

    public static void showRes(int resId) {
        if (context != null) show(context.getString(resId));
    }
}
