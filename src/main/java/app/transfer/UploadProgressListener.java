/*
 * Progress callback for one upload that also acts as its pause switch. On every report it asks
 * checkPause; when a pause is wanted it sets the shared flag and closes the shared response if one
 * is set, otherwise it forwards the byte counts as ints to updateProgress.
 */
package app.transfer;

import okhttp3.Response;

import kotlin.Unit;

import okhttp3.internal.Util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class UploadProgressListener implements ProgressListener {

    final Function0<Boolean> checkPause;
    final BooleanRef pausedRef ;
    /**
     * Holds an OkHttp Response or null; it is read here and written by the caller, so closing only
     * happens once the caller has stored a response.
     */
    final ObjectRef responseRef;
    final Function2<? super Integer, ? super Integer, Unit> updateProgress;

    UploadProgressListener(Function0<Boolean> checkPause,BooleanRef pausedRef ,ObjectRef responseRef,Function2<? super Integer, ? super Integer, Unit> updateProgress) {
       this.checkPause = checkPause;
       this.pausedRef = pausedRef;
       this.responseRef = responseRef;
       this.updateProgress = updateProgress;
    }

    @Override
    public void onProgress(long bytesRead, long contentLength) {
       boolean pause = checkPause.invoke();
       if (pause) {
          // The flag is shared with the caller, which uses it to tell a pause-driven socket
          // failure apart from a real network error.
          this.pausedRef.element = true;
          // closing the response aborts the running upload
          Response response = (Response)this.responseRef.element;
          if (response != null) {
             Util.closeQuietly(response);
          }
       } else {
          // above the int range both counts are scaled down by the same power of two to keep their ratio
          long max = Math.max(bytesRead, contentLength);
          int shift = 0;
          // Example: 3,000,000,000 of 6,000,000,000 bytes stops at shift 2, reporting 750,000,000
          // of 1,500,000,000; counts within the int range keep shift 0.
          while ((max >> shift) > Integer.MAX_VALUE) {
             shift++;
          }
          updateProgress.invoke((int)(bytesRead >> shift), (int)(contentLength >> shift));
       }

    }
}
