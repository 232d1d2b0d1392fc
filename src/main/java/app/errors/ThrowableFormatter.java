/*
 * Formats any value as a stack-trace string by casting it to a Throwable and handing it to the
 * xlog stack-trace utility.
 */
package app.errors;

import com.elvishew.xlog.formatter.Formatter;
import com.elvishew.xlog.internal.util.StackTraceUtil;

public class ThrowableFormatter implements Formatter {
	@Override
	public String format(Object value) {
		// The cast assumes only Throwables reach this formatter; any other object fails here with
		// a ClassCastException.
		Throwable throwable = (Throwable) value;
		return formatThrowable(throwable);
	}

	public String formatThrowable(Throwable throwable) {
		return StackTraceUtil.getStackTraceString(throwable);
	}
}
