package app.errors;

import app.util.Throwables;

public class ThrowableFormatter implements Formatter {
	@Override
	public String format(Object value) {
		// Throws ClassCastException if the value is not a Throwable.
		Throwable throwable = (Throwable) value;
		return formatThrowable(throwable);
	}

	public String formatThrowable(Throwable throwable) {
		return Throwables.describe(throwable);
	}
}
