package fr.valnoren.boot.event;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * Fired when the progress of a running operation changes.
 */
@Getter
@RequiredArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ProgressChangeEvent extends Event<ProgressChangeHandler> {

	/**
	 * All progress change events share this single TYPE.
	 */
	public static final Event.Type<ProgressChangeHandler> TYPE = new Event.Type<>();

	/**
	 * The progress reached, from 0 (not started) to 1 (done).
	 */
	private final double progress;

	@Override
	protected Event.Type<ProgressChangeHandler> getType() {
		return TYPE;
	}

	@Override
	protected void dispatch(final ProgressChangeHandler handler) {
		handler.onProgressChange(this);
	}

}
