/*
 * Shows a non-cancelable dialog whose body is built by looking up each given name as a string
 * resource and concatenating the results. The confirm and close buttons call the Listener and then
 * dismiss the dialog. With a null listener, neither button does anything.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.cytano.gallery.preview.R;

public class PermissionTipsDialog extends AppCompatDialog {

    private final Context context;
    private final String[] messages;
    private final Listener listener;

    private TextView btnClose;
    private TextView contentView;
    private TextView titleView;
    private TextView btnConfirm;


    public PermissionTipsDialog(Context context, String[] messages, Listener listener) {
        super(context);
        this.context = context;
        this.messages = messages;
        this.listener = listener;
    }

    /**
     * Joins the resolved strings with no separator and then drops the last four characters. If the
     * joined text is shorter than four characters, substring throws; onCreate swallows that, and
     * the content view stays unset.
     */
    private String buildContent() {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < messages.length; i ++) {
            sb.append(getStringByName(messages[i]));
        }
        String content = sb.toString();
        return content.substring(0, content.length() - 4);
    }


    private String getStringByName(String name) {
       //通过获取string.xml中key获取相应的值
        int ind = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 for an unknown name, so that name contributes an empty string
        // instead of causing a lookup exception.
        if (ind == 0) {
            return "";
        }
        return context.getString(ind);

    }

    private void onConfirmClick(View v) {
        if (listener != null) {
            listener.onConfirm();
            dismiss();
        }
    }

    private void onCloseClick(View v) {
        if (listener != null) {
            listener.onClose();
            dismiss();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty BitmapDrawable draws nothing, so only the layout's own background is visible.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setContentView(R.layout.permission_tips_alert);
        // Back presses and outside touches cannot close the dialog; only the buttons can, and only
        // when a listener is set.
        setCancelable(false);

        btnClose = findViewById(R.id.btn_close);
        contentView = findViewById(R.id.content);
        titleView = findViewById(R.id.title);
        btnConfirm = findViewById(R.id.btn_confirm);
            // Any failure while building or setting the text is ignored, so the dialog still
            // appears with empty content and active buttons.
            try {

            String content =  buildContent();
            contentView.setText(content);

            }
            catch (Exception e){

            }
            btnConfirm.setOnClickListener(this::onConfirmClick);
            btnClose.setOnClickListener(this::onCloseClick);

    }

    public interface Listener {

        void onClose();

        void onConfirm();
    }


}
