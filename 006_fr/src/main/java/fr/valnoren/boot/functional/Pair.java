package fr.valnoren.boot.functional;

import java.io.Serializable;

import lombok.Data;

/**
 * POJO to store a {@link Pair} of values.
 * 
 * @param <T1>
 *            type of first value
 * @param <T2>
 *            type of second value
 */
@Data
public class Pair<T1, T2> implements Serializable {

	private static final long serialVersionUID = 1902740780031180998L;

	/**
	 * Serializable only when both values are serializable.
	 */
	private final T1 firstValue;
	private final T2 secondValue;

}
