/*
 * A hidden EditText holds the digits, and each change repaints every box grey and tells the
 * listener only when the text is empty or fills every box. The box count is read from
 * android:maxLength, whereas the library's view takes it from its own length attribute.
 */
package in.aabhasjindal.otptextview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stands for OtpTextView (aabhasjindal/otp-textview, not served): one box per digit (android:maxLength boxes,
 * default 4) over a transparent EditText that takes the input; the listener hears when all boxes are filled or
 * the entry is cleared.
 */
public class OtpTextView extends FrameLayout {
    private final EditText otpChildEditText;
    private final TextView[] boxes;
    private OtpListener otpListener;

    public OtpTextView(Context context) { this(context, null); }

    public OtpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int length = attrs == null ? 4 : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4);
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        boxes = new TextView[length];
        for (int i = 0; i < length; i++) {
            boxes[i] = new TextView(context);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setTextSize(22);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (48 * dp), (int) (48 * dp));
            lp.setMargins((int) (6 * dp), 0, (int) (6 * dp), 0);
            row.addView(boxes[i], lp);
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        otpChildEditText = new EditText(context);
        otpChildEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        otpChildEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        otpChildEditText.setBackgroundColor(Color.TRANSPARENT);
        otpChildEditText.setTextColor(Color.TRANSPARENT);
        otpChildEditText.setCursorVisible(false);
        otpChildEditText.setLongClickable(false);
        addView(otpChildEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        otpChildEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) { onOtpChanged(s.toString()); }
        });
        resetState();
    }

    private void onOtpChanged(String otp) {
        resetState();
        if (otpListener == null) return;
        if (otp.isEmpty()) otpListener.onOtpCleared();
        else if (otp.length() == boxes.length) otpListener.onOtpComplete(otp);
    }

    private void paintBoxes(int strokeColor) {
        String otp = getOtp();
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setText(i < otp.length() ? String.valueOf(otp.charAt(i)) : "");
            GradientDrawable box = new GradientDrawable();
            box.setCornerRadius(8 * getResources().getDisplayMetrics().density);
            box.setStroke((int) (2 * getResources().getDisplayMetrics().density), strokeColor);
            boxes[i].setBackground(box);
        }
    }

    public EditText getOtpChildEditText() { return otpChildEditText; }

    public void setOtpListener(OtpListener otpListener) { this.otpListener = otpListener; }

    public String getOtp() { return otpChildEditText.getText().toString(); }

    public void setOTP(String otp) { otpChildEditText.setText(otp); }

    public void requestFocusOTP() { otpChildEditText.requestFocus(); }

    /** Marks every box as wrong until the entry changes or resetState is called. */
    public void showError() { paintBoxes(Color.RED); }

    public void resetState() { paintBoxes(Color.GRAY); }
}
