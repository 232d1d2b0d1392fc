/*
 * Sends each Timber log call to XLog with the same tag, priority, message and throwable.
 */
package app.core;

import com.elvishew.xlog.XLog;

import timber.log.Timber;

public class LoggerTree extends Timber.Tree {

   @Override
   protected void log(int priority, String tag, String message, Throwable t) {
      XLog.tag(tag).log(priority, message, t);
   }
}
