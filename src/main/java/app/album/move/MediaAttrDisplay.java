/*
 * Fills up to three caption rows for a photo or video with the attributes the user enabled;
 * AppConfig's media attribute set holds the string keys "0" to "6". Row one gets dimensions and
 * file size. For mediaType 1, EXIF data read from the content uri fills row two with aperture,
 * exposure and ISO, and row three with date and duration. Other media put date and duration on row
 * two and clear row three. Every view change is posted to the view's queue, so it runs on the UI
 * thread whichever thread builds the text.
 */
package app.album.move;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import app.album.api.Photo;
import app.config.AppConfig;

import timber.log.Timber;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.exif.ExifUtils;
import app.file.FileUtils;

public final class MediaAttrDisplay {

    private static final String logTag = "MediaAttrutil";

    public static final MediaAttrDisplay INSTANCE = new MediaAttrDisplay();

    private MediaAttrDisplay() {
    }

    /**
     * Each show helper sets the text, makes the view visible and calls forceLayout so the view is
     * re-measured on the next layout pass; the hide helpers only set GONE and leave the old text
     * in place.
     */
    private static final void showText1(TextView textView, StringBuilder sb) {
        Intrinsics.checkNotNullParameter(textView, "$text1");
        Intrinsics.checkNotNullParameter(sb, "$sb");
        textView.setText(sb.toString());
        textView.setVisibility(View.VISIBLE);
        textView.forceLayout();
    }

    private static final void hideText1(TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "$text1");
        textView.setVisibility(View.GONE);
    }

    private static final void showText2(TextView textView, StringBuilder sb) {
        Intrinsics.checkNotNullParameter(textView, "$text2");
        Intrinsics.checkNotNullParameter(sb, "$sb2");
        textView.setVisibility(View.VISIBLE);
        textView.setText(sb.toString());
        textView.forceLayout();
    }

    private static final void hideText2(TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "$text2");
        textView.setVisibility(View.GONE);
    }

    private static final void showText3(TextView textView, StringBuilder sb) {
        Intrinsics.checkNotNullParameter(textView, "$text3");
        Intrinsics.checkNotNullParameter(sb, "$sb3");
        textView.setVisibility(View.VISIBLE);
        textView.setText(sb.toString());
        textView.forceLayout();
    }

    private static final void hideText3(TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "$text3");
        textView.setVisibility(View.GONE);
    }

    /**
     * Used for the date and duration row of non-image media.
     */
    private static final void showTextRow2(TextView textView, StringBuilder sb) {
        Intrinsics.checkNotNullParameter(textView, "$text2");
        Intrinsics.checkNotNullParameter(sb, "$sb2");
        textView.setVisibility(View.VISIBLE);
        textView.setText(sb.toString());
        textView.forceLayout();
    }

    private static final void hideTextRow2(TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "$text2");
        textView.setVisibility(View.GONE);
    }

    public final void showPhotoAttributes(Context ctx, TextView text1, TextView text2, TextView text3, Photo photo) throws IOException {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(text1, "text1");
        Intrinsics.checkNotNullParameter(text2, "text2");
        Intrinsics.checkNotNullParameter(text3, "text3");
        Intrinsics.checkNotNullParameter(photo, "photo");
        Set mediaAttrs = AppConfig.INSTANCE.getMediaAttrs();
        StringBuilder sb = new StringBuilder();
        // Key "0" adds the dimensions only when both are positive; for example 4000 by 3000 gives
        // "4000*3000" plus a two-space separator before the size.
        if (mediaAttrs.contains("0") && photo.getWidth() > 0 && photo.getHeight() > 0) {
            sb.append(photo.getWidth() + "*" + photo.getHeight());
            sb.append("  ");
        }
        // Key "1" adds the formatted size; with only key "0" enabled, the row keeps its trailing
        // two spaces.
        if (mediaAttrs.contains("1") && photo.getSize() > 0) {
            long size = photo.getSize();
            sb.append(FileUtils.formatFileSize(size));
        }
        String summary = sb.toString();
        Intrinsics.checkNotNullExpressionValue(summary, "toString(...)");
        if (summary.length() > 0) {
            text1.post(() -> showText1(text1, sb));
        } else {
            text1.post(() -> hideText1(text1));
        }
        try {
            StringBuilder sb2 = new StringBuilder();
            StringBuilder sb3 = new StringBuilder();
            if (photo.getMediaType() == 1) {
                // A null stream skips both EXIF rows entirely, so text2 and text3 keep whatever
                // they showed before.
                InputStream openInputStream = ctx.getContentResolver().openInputStream(photo.getUri());
                if (openInputStream != null) {
                    ExifInterface exifInterface;
                    // The finally block closes the stream even if ExifInterface fails to parse it;
                    // ExifInterface reads its tags during construction, so the getters below still
                    // work after the close.
                    try {
                        exifInterface = new ExifInterface(openInputStream);
                    } finally {
                        openInputStream.close();
                    }
                    // Keys "2", "3" and "4" add aperture, exposure time and ISO; each is skipped
                    // when the EXIF helper returns an empty string, and a row holding only an
                    // aperture keeps its two-space separator.
                    if (mediaAttrs.contains("2")) {
                        String aperture = ExifUtils.INSTANCE.getAperture(exifInterface);
                        if (aperture.length() > 0) {
                            sb2.append("F/" + aperture);
                            sb2.append("  ");
                        }
                    }
                    if (mediaAttrs.contains("3")) {
                        String shutterSpeed = ExifUtils.INSTANCE.getExposureTime(exifInterface);
                        if (shutterSpeed.length() > 0) {
                            sb2.append(shutterSpeed + "s");
                            sb2.append("  ");
                        }
                    }
                    if (mediaAttrs.contains("4")) {
                        String iso = ExifUtils.INSTANCE.getIso(exifInterface);
                        if (iso.length() > 0) {
                            sb2.append("ISO-" + iso);
                        }
                    }
                    if (sb2.length() > 0) {
                        text2.post(() -> showText2(text2, sb2));
                    } else {
                        text2.post(() -> hideText2(text2));
                    }
                    // Key "5" uses dateToken when isHt is true and dateModified otherwise, passes
                    // either to Date as milliseconds, and formats it with a weekday suffix.
                    if (mediaAttrs.contains("5")) {
                        sb3.append(DateFormat.format("yyyy-MM-dd HH:mm:ss E", photo.isHt() ? new Date(photo.getDateToken()) : new Date(photo.getDateModified())));
                        sb3.append("  ");
                    }
                    // Key "6" applies only to positive durations; the value is divided by 1000
                    // before formatting, and the result is trimmed of surrounding whitespace.
                    if (mediaAttrs.contains("6") && photo.getDuration() > 0) {
                        sb3.append(StringsKt.trim(AlbumHelper.formatDuration(photo.getDuration() / 1000)).toString());
                    }
                    if (sb3.length() > 0) {
                        text3.post(() -> showText3(text3, sb3));
                    } else {
                        text3.post(() -> hideText3(text3));
                    }
                }
            } else {
                if (mediaAttrs.contains("5")) {
                    sb2.append(DateFormat.format("yyyy-MM-dd HH:mm:ss E", photo.isHt() ? new Date(photo.getDateToken()) : new Date(photo.getDateModified())));
                    sb2.append("  ");
                }
                if (mediaAttrs.contains("6") && photo.getDuration() > 0) {
                    sb2.append(StringsKt.trim(AlbumHelper.formatDuration(photo.getDuration() / 1000)).toString());
                }
                if (sb2.length() > 0) {
                    text2.post(() -> showTextRow2(text2, sb2));
                } else {
                    text2.post(() -> hideTextRow2(text2));
                }
                // Non-image media never use the third row, so it is hidden and its text cleared.
                text3.post(() -> {
                    text3.setVisibility(View.GONE);
                    text3.setText("");
                    text3.forceLayout();
                });
            }
        } catch (FileNotFoundException e) {
            // Only a missing file is caught and logged here. Other IOExceptions, such as a failed
            // EXIF read or close, reach the caller, and rows that were already posted stay as
            // posted.
            Timber.tag(logTag).e("展示媒体属性报错:" + Log.getStackTraceString(e));
        }
    }
}
