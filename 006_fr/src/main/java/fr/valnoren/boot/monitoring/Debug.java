/*
 * Times a caller-supplied operation with a Stopwatch and returns the elapsed nanoseconds,
 * optionally printing them to standard output as milliseconds; println is the shared output used
 * for that report.
 */
package fr.valnoren.boot.monitoring;

import fr.valnoren.boot.functional.UnsafeRunnable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

@UtilityClass
public class Debug {

	public void println(@NonNull String message) {
		System.out.println(message);
	}

	public long time(@NonNull String id, @NonNull UnsafeRunnable<?> operation, boolean print) {
		Stopwatch stopwatch = new Stopwatch();
		stopwatch.start();
		try {
			operation.run();
			stopwatch.stop();
			long elapsedTime = stopwatch.getElapsedTime();
			if (print) {
				// Nanoseconds become milliseconds with two decimals in the default locale, so
				// 1,234,567 ns prints as "1.23" here, with grouping for large values.
				println(String.format("[DEBUG][TIME] Operation \"%s\" took %s ms to execute.", id, new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.getDefault())).format(elapsedTime / 1000000.0D)));
			}
			return elapsedTime;
		} catch (Exception ex) {
			// Any Exception from the operation or the report is rethrown as an unchecked
			// exception, and no time is returned.
			throw new IllegalStateException("Unable to time operation.", ex);
		}
	}
}
