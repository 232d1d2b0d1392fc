package in.aabhasjindal.otptextview;

/**
 * Stands for OtpTextView's listener (aabhasjindal/otp-textview, not served). Callers override either
 * onOtpComplete/onOtpCleared or onComplete/onEmpty; the view calls the first pair, which default to the second.
 */
public interface OtpListener {
    default void onOtpComplete(String otp) { onComplete(otp); }

    default void onOtpCleared() { onEmpty(); }

    default void onComplete(String otp) {}

    default void onEmpty() {}
}
