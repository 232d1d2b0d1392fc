/*
 * A single process-wide Logger that forwards error and debug messages to a LogSink delegate and
 * drops them whenever no delegate is set.
 */
package app.util;

public class Logger implements LogSink {

    public static Logger getInstance(){
        // The holder class is initialised on the first call, so the instance is created once and
        // only when first needed.
        return Logger.InstanceHolder.get();
    }

    /**
     * Each logging method checks this for null before forwarding.
     */
    private LogSink delegate;

    private Logger(){
    }


    @Override
    public void error(String tag, String msg, Exception ex) {
        if (this.delegate != null){
            this.delegate.error(tag,msg,ex);
        }
    }

    @Override
    public void debug(String tag, String msg) {
        if (this.delegate != null){
            this.delegate.debug(tag,msg);
        }
    }

    private static abstract class InstanceHolder {
        private static final Logger instance = new Logger();

        static Logger get(){
            return instance;
        }
    }
}
