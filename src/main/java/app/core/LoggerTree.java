package app.core;

import a5.PhotoGroup;

import gh.Logger;

public class LoggerTree extends Logger.Tree {

   @Override
   protected void log(int priority, String tag, String message, Throwable t) {
      // Every entry goes on to the tag's logger unfiltered, whatever its priority.
      PhotoGroup.d(tag).v(priority, message, t);
   }
}
