package fr.valnoren.boot.functional;

import java.io.Serializable;

import lombok.Data;

/**
 * POJO to store a {@link Triplet} of values.
 * 
 * @param <T1>
 *            type of first value
 * @param <T2>
 *            type of second value
 * @param <T3>
 *            type of third value
 */
@Data
public class Triplet<T1, T2, T3> implements Serializable {

	private static final long serialVersionUID = 8259695093841069125L;

	/**
	 * Serializable only when every value is serializable.
	 */
	private final T1 firstValue;
	private final T2 secondValue;
	private final T3 thirdValue;

}
