/*
 * Measures elapsed time from System.nanoTime readings; call start then stop before reading the
 * elapsed time.
 */
package fr.valnoren.boot.monitoring;

import fr.valnoren.boot.util.Resettable;
import fr.valnoren.boot.util.Startable;
import fr.valnoren.boot.util.Stoppable;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class Stopwatch implements Startable, Stoppable, Resettable {

	private long startTime;
	private long stopTime;

	public long getElapsedTime() {
		// Before the first stop, or after reset, this holds no meaningful interval, for example
		// the negated start time.
		return stopTime - startTime;
	}

	@Override
	public void start() {
		startTime = System.nanoTime();
	}

	@Override
	public void stop() {
		stopTime = System.nanoTime();
	}

	@Override
	public void reset() {
		startTime = 0L;
		stopTime = 0L;
	}
}
